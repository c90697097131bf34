/*
 * Walks LoginActivity against the fake BackendServer, reached the way a user reaches it: through
 * FirstActivity and the parents screen. It covers the password form, skip, the recovery link,
 * sign-up, the Facebook, Google and Account Kit flows, and the profile screen that follows a new
 * or incomplete account. Each external sign-in screen is opened by its request code and its result
 * returned with no input, so success depends on whether a device account was set on it first.
 * Success is read from the login screen finishing, Globals.token and the token file; failure is
 * read from the form coming back.
 */
package com.nornelin.math.zero.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import backend.BackendServer;

import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookActivity;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.nornelin.math.zero.android.AppTest;
import com.nornelin.math.zero.android.Globals;
import com.nornelin.math.zero.android.Helpers;
import com.nornelin.math.zero.android.MainActivity;
import com.nornelin.math.zero.android.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Password login, skip, recovery, register, social sign-in and profile completion.
 */
public class LoginActivityTest extends AppTest {

    /**
     * Both activities are kept so a test can hand the login result back to the first screen and
     * see where it goes next.
     */
    private FirstActivity first;
    private LoginActivity login;

    @Before
    public void openLogin() throws Exception {
        // Every test starts with the server running and the login screen open, so a test that
        // needs other answers sets them with answerEveryRequest before acting.
        BackendServer.start();
        first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.findViewById(R.id.parentsBtn).performClick();
        ParentsActivity parents = open(first, ParentsActivity.class, 18881);
        parents.findViewById(R.id.parentsLoginBtn).performClick();
        returnResult(parents, first);
        login = open(first, LoginActivity.class, 13579);
    }

    private void submit(String account, String password) {
        ((EditText) login.findViewById(R.id.reg_phone_or_email)).setText(account);
        ((EditText) login.findViewById(R.id.reg_password)).setText(password);
        login.findViewById(R.id.signin_button).performClick();
    }

    /**
     * The form counts as shown when the social buttons are visible and the message line is gone;
     * while a request or external sign-in is pending this check is false, as the Facebook test
     * checks right after its click.
     */
    private boolean formShown() {
        return login.findViewById(R.id.social_login).getVisibility() == View.VISIBLE
                && login.findViewById(R.id.login_message).getVisibility() == View.GONE;
    }

    @Test
    public void emptyAccountOrPasswordShowsThatFieldsErrorAndSendsNothing() {
        // An account of a single space counts as empty, so the error is set on the account field
        // and the form stays up, with nothing sent.
        submit(" ", "x");
        assertEquals("Bạn chưa nhập email hoặc số điện thoại",
                ((TextInputLayout) login.findViewById(R.id.login_input_layout_name)).getError());
        assertTrue(formShown());

        submit("parent@example.com", "");
        // Once the account is filled its error is cleared before the password error is set, so
        // only one field shows an error at a time.
        assertNull(((TextInputLayout) login.findViewById(R.id.login_input_layout_name)).getError());
        assertEquals("Bạn chưa nhập mật khẩu",
                ((TextInputLayout) login.findViewById(R.id.login_input_layout_pass)).getError());
        assertTrue(formShown());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        submit("parent@example.com", "sai");
        waitFor("the error toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Sai tài khoản hoặc mật khẩu", ShadowToast.getTextOfLatestToast());
        assertTrue(formShown());
        assertNull(Globals.token);
    }

    @Test
    public void rightPasswordSavesTheTokenLoadsTheProfileAndEndsOnMain() throws Exception {
        submit("parent@example.com", "matkhau123");
        waitFor("login to finish", () -> login.isFinishing());

        assertEquals(1001, Globals.token.getUserId());
        assertTrue(Helpers.getData(login, "token_math_zero.json").contains(Globals.token.getTokenId()));
        assertEquals("Phụ huynh Lan", Globals.profile.getName());
        // A password login returns an empty userType in its result, unlike skip, which returns
        // skip=1. FirstActivity then starts MainActivity with the profile's course 8 and saves the
        // profile file.
        assertEquals("", shadowOf(login).getResultIntent().getStringExtra("userType"));

        returnResult(login, first);
        Intent main = started(first, MainActivity.class);
        assertEquals(8, main.getIntExtra("courseIdFromSplash", 0));
        assertTrue(Helpers.getData(first, "profile_math_zero.json").contains("Phụ huynh Lan"));
    }

    @Test
    public void incompleteProfileIsCompletedThenLoginReturns() throws Exception {
        // This account's profile is incomplete on the fake server, so login does not finish; it
        // opens ProfileActivity with request code 112 and waits for its result.
        submit("moi@example.com", "matkhau456");
        waitFor("the profile screen", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        assertTrue(!login.isFinishing());
        ProfileActivity profile = open(login, ProfileActivity.class, 112);

        ((EditText) profile.findViewById(R.id.profileNameInput)).setText("Bé Na");
        ((EditText) profile.findViewById(R.id.profileBirthdayInput)).setText("2099-01-01");
        ((RadioButton) profile.findViewById(R.id.profileGirl)).setChecked(true);
        // A birthday in the future is refused with an error on the field, matching the Helpers
        // birthday rule. The accepted year-month-day input is stored with a midnight time, so
        // 2020-02-03 becomes 2020-02-03T00:00:00, and the girl button gives gender 0.
        profile.findViewById(R.id.profileSaveBtn).performClick();
        assertEquals("Ngày sinh chưa đúng (năm-tháng-ngày)",
                ((EditText) profile.findViewById(R.id.profileBirthdayInput)).getError());

        ((EditText) profile.findViewById(R.id.profileBirthdayInput)).setText("2020-02-03");
        profile.findViewById(R.id.profileSaveBtn).performClick();
        waitFor("the profile to be saved", () -> profile.isFinishing());
        assertEquals("Bé Na", Globals.profile.getName());
        assertEquals("2020-02-03T00:00:00", Globals.profile.getBirthday());
        assertEquals(0, Globals.profile.getGender());

        // Login finishes with RESULT_OK only after the profile screen's result has reached it.
        returnResult(profile, login);
        waitFor("login to finish", () -> login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void vaoHocGoesOnAsAGuest() {
        login.findViewById(R.id.vao_hoc_button).performClick();
        // Skip returns skip=1. FirstActivity treats that as the guest path, saves user -99 and
        // starts MainActivity.
        assertEquals(1, shadowOf(login).getResultIntent().getIntExtra("skip", 0));

        returnResult(login, first);
        assertEquals(-99, Globals.profile.getUserId());
        assertEquals(-99, Globals.token.getUserId());
        started(first, MainActivity.class);
    }

    @Test
    public void forgotPasswordOpensTheRecoveryPage() {
        login.findViewById(R.id.forgot_button).performClick();
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://nornelin.com/account/recovery"), view.getData());
    }

    @Test
    public void registerCreatesTheAccountSavesTheTokenAndLoadsTheProfile() throws Exception {
        login.findViewById(R.id.register_button).performClick();
        // Register opens SignUpActivity with request code 113. An account the fake server already
        // has is refused with a toast and the screen stays open; a new one finishes with RESULT_OK
        // after the token file is written.
        SignUpActivity signUp = open(login, SignUpActivity.class, 113);
        ((EditText) signUp.findViewById(R.id.signUpAccount)).setText("parent@example.com");
        ((EditText) signUp.findViewById(R.id.signUpPassword)).setText("abc12345");
        signUp.findViewById(R.id.signUpBtn).performClick();
        waitFor("the taken-account toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Tài khoản đã tồn tại", ShadowToast.getTextOfLatestToast());

        ((EditText) signUp.findViewById(R.id.signUpAccount)).setText("ba@example.com");
        signUp.findViewById(R.id.signUpBtn).performClick();
        waitFor("sign-up to finish", () -> signUp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        assertTrue(Helpers.getData(signUp, "token_math_zero.json").contains(Globals.token.getTokenId()));

        returnResult(signUp, login);
        // A new account has no profile details yet, so back on login it leads to ProfileActivity,
        // and the profile in Globals already carries the new token's user id.
        waitFor("the new user's profile", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        open(login, ProfileActivity.class, 112);
        assertEquals(Globals.token.getUserId(), Globals.profile.getUserId());
    }

    @Test
    public void facebookWithoutADeviceAccountIsCancelledAndShowsTheForm() throws Exception {
        login.findViewById(R.id.face_button).performClick();
        // The form hides as soon as the button is pressed, before the Facebook screen has been
        // started, which is why that screen is awaited next.
        assertTrue(!formShown());
        waitFor("the Facebook screen", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        // With no device account, the Facebook screen returns empty, which login treats as a
        // cancel: the form comes back and no token is stored.
        returnResult(open(login, FacebookActivity.class, CallbackManagerImpl.LOGIN_REQUEST_CODE), login);
        assertTrue(formShown());
        assertNull(Globals.token);
    }

    @Test
    public void facebookWithADeviceAccountSignsInThroughOauth() throws Exception {
        FacebookActivity.setDeviceAccount("fb-77", "Mẹ Hoa", "hoa@example.com");
        login.findViewById(R.id.face_button).performClick();
        waitFor("the Facebook screen", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        returnResult(open(login, FacebookActivity.class, CallbackManagerImpl.LOGIN_REQUEST_CODE), login);

        waitFor("the new user's profile", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        open(login, ProfileActivity.class, 112);
        // The check only requires an id above 1002, so it holds whichever new id the server gives
        // the OAuth account.
        assertTrue(Globals.token.getUserId() > 1002);
    }

    @Test
    public void answersWithoutATokenShowTheFormAgainAndFacebookCanBeTriedAgain() throws Exception {
        // Every request answers 200 with a userId but no token, so the password login and each
        // Facebook exchange fail, and the form returns with a retry message instead of a saved
        // token.
        answerEveryRequest(200, "{\"userId\":5}");
        submit("parent@example.com", "matkhau123");
        waitFor("the form", this::formShown);
        assertTrue(texts(login).contains("Không thể đăng nhập\nVui lòng thử lại."));

        FacebookActivity.setDeviceAccount("fb-77", "Mẹ Hoa", "hoa@example.com");
        // Facebook is tried twice to show that a failed attempt leaves the button working, with
        // the form shown again each time.
        for (int attempt = 0; attempt < 2; attempt++) {
            login.findViewById(R.id.face_button).performClick();
            waitFor("the Facebook screen", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
            returnResult(open(login, FacebookActivity.class, CallbackManagerImpl.LOGIN_REQUEST_CODE), login);
            waitFor("the form", this::formShown);
        }
        assertNull(Globals.token);
    }

    @Test
    public void googleWithoutADeviceAccountIsCancelledWithAMessage() throws Exception {
        login.findViewById(R.id.google_button).performClick();
        waitFor("the Google screen", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        // Google's screen uses request code 12321; without a device account its empty result
        // brings the form back with a connection message.
        returnResult(open(login, SignInHubActivity.class, 12321), login);
        assertTrue(formShown());
        assertTrue(texts(login).contains("Không thể kết nối với Google\nVui lòng thử lại."));
    }

    @Test
    public void googleWithADeviceAccountSignsInThroughOauth() throws Exception {
        SignInHubActivity.setDeviceAccount("g-5", "bo@example.com", "Bố Minh");
        login.findViewById(R.id.google_button).performClick();
        waitFor("the Google screen", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        returnResult(open(login, SignInHubActivity.class, 12321), login);

        waitFor("the new user's profile", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        open(login, ProfileActivity.class, 112);
        assertTrue(Globals.token.getUserId() > 1002);
    }

    @Test
    public void phoneAndEmailWithoutADeviceAccountAreCancelled() throws Exception {
        // The register methods are called with a null View. Without a device account, Account Kit
        // returns nothing for both phone and email, and no sign-up screen follows.
        login.phoneRegister(null);
        returnResult(open(login, AccountKitActivity.class, LoginActivity.APP_PHONE_REQUEST_CODE), login);
        login.emailRegister(null);
        returnResult(open(login, AccountKitActivity.class, LoginActivity.APP_EMAIL_REQUEST_CODE), login);
        assertNull(shadowOf(login).peekNextStartedActivityForResult());
    }

    @Test
    public void phoneAndEmailWithADeviceAccountOpenSignUpPrefilled() throws Exception {
        AccountKitActivity.setDeviceAccount("ak-1", "+84912345678", "me@example.com");
        ((EditText) login.findViewById(R.id.reg_phone_or_email)).setText("0912345678");
        login.phoneRegister(null);
        returnResult(open(login, AccountKitActivity.class, LoginActivity.APP_PHONE_REQUEST_CODE), login);
        waitFor("sign-up", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        SignUpActivity signUp = open(login, SignUpActivity.class, 113);
        assertEquals("0912345678", ((EditText) signUp.findViewById(R.id.signUpAccount)).getText().toString());
        assertEquals("sms", signUp.getIntent().getStringExtra("Type"));

        login.emailRegister(null);
        returnResult(open(login, AccountKitActivity.class, LoginActivity.APP_EMAIL_REQUEST_CODE), login);
        waitFor("sign-up", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        signUp = open(login, SignUpActivity.class, 113);
        assertEquals("me@example.com", ((EditText) signUp.findViewById(R.id.signUpAccount)).getText().toString());
        assertEquals("email", signUp.getIntent().getStringExtra("Type"));
    }
}
