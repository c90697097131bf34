/*
 * Signs a user in with a username and password, a Google account or a Facebook account, and starts
 * the phone or email verification flow that leads to sign-up. Each login route sends a POST to the
 * account service and parses the JSON reply into a Token. A reply with a tokenId is stored in
 * Globals and saved locally. GetProfile then loads the profile and either returns to the caller
 * with the login type or opens ProfileActivity to fill in a missing name or birthday. Every result
 * from the Google, Facebook, Account Kit, sign-up and profile screens comes back through
 * onActivityResult and is routed by request code. Starting a login shows the progress panel and
 * sets isReady to false; the failure and finish paths hide it again and most of them set isReady
 * back to true.
 */
package com.nornelin.math.zero.android.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.nornelin.math.zero.android.Globals;
import com.nornelin.math.zero.android.Helpers;
import com.nornelin.math.zero.android.R;
import com.nornelin.math.zero.android.custom.GZipRequest;
import com.nornelin.math.zero.android.custom.RetrieveTokenTask;
import com.nornelin.math.zero.android.custom.TopToast;
import com.nornelin.math.zero.android.interfaces.AccessTokenResponse;
import com.nornelin.math.zero.android.objects.Token;
import com.nornelin.math.zero.android.objects.NorneLinProfile;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Log tag for every Log call in this class.
     */
    private final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Refers to this activity from inside anonymous listeners, where this would mean the listener
     * itself.
     */
    private LoginActivity activity;
    /**
     * False while a login request is in flight. Set back to true when a login fails, is cancelled
     * or gets a profile reply.
     */
    private boolean isReady = false;
    /**
     * Panel that showProgress shows while a request runs. It swaps visibility with socialLogin.
     */
    private RelativeLayout loginMessage;
    /**
     * Container of the login form and social buttons. It is hidden while the progress panel is
     * shown.
     */
    private RelativeLayout socialLogin;
    private ProgressBar mProgressBar;

    /**
     * Parses the Token and NorneLinProfile JSON replies.
     */
    private Gson gson = new Gson();

    /**
     * Login type carried across the ProfileActivity round trip. phoneRegister and emailRegister
     * set it to "sms" or "email", and GetProfile overwrites it with its aType. onActivityResult
     * (code 112) passes it back to GetProfile, and goBackFirst returns it as "userType".
     */
    String type = "";
    private TextInputLayout inputLayoutName, inputLayoutPass;
    private Button regBtn, forgotBtn, signBtn, facebookBtn, googleBtn;
    private EditText regName, regPass;

    /**
     * Request codes. G_SIGN_IN starts the Google sign-in intent. onActivityResult compares results
     * against F_SIGN_IN and hands those to the Facebook callbackManager.
     */
    private static int G_SIGN_IN = 12321, F_SIGN_IN = 64206;
    private LoginButton facebook_login_button;

    private GoogleApiClient mGoogleApiClient;
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;

    /**
     * Request code for the Account Kit phone flow started by phoneRegister.
     */
    public static int APP_PHONE_REQUEST_CODE = 99;
    /**
     * Request code for the Account Kit email flow started by emailRegister.
     */
    public static int APP_EMAIL_REQUEST_CODE = 98;
    /**
     * Read once when the instance is constructed, before onCreate runs.
     */
    AccessToken accessToken = AccountKit.getCurrentAccessToken();

    private boolean isShowSocial = true;

    /**
     * Holds the last non-empty token from RetrieveTokenTask. A callback that gets an empty or null
     * token leaves the previous value, which is null before the first success, and that value is
     * still passed to OauthLogin.
     */
    private String googleAccessToken = null;

    /**
     * Builds the form and wires every login route. It creates the Google client and Facebook
     * callback, then clears any connected Google session and resets the global user, so each visit
     * starts signed out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity = this;

        setTitle(R.string.login_string);
        setActionBar();

        // Logs the Base64 SHA digest of each signing certificate of the app package. A lookup or
        // digest failure only prints a stack trace and does not stop setup.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.nornelin.math.zero.android",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(),
                        Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        inputLayoutName = findViewById(R.id.login_input_layout_name);
        inputLayoutPass = findViewById(R.id.login_input_layout_pass);

        regBtn = findViewById(R.id.register_button);
        regName = findViewById(R.id.reg_phone_or_email);
        regPass = findViewById(R.id.reg_password);
        signBtn = findViewById(R.id.signin_button);
        forgotBtn = findViewById(R.id.forgot_button);

        Button vaoHocBtn = findViewById(R.id.vao_hoc_button);

        signBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is hidden before focus is cleared because hideSoftKeyboard takes
                // its window token from the currently focused view.
                if (regName.hasFocus() || regPass.hasFocus()) {
                    Log.e(TAG, regName.hasFocus() + " ::: " + regPass.hasFocus());
                    hideSoftKeyboard();
                    regName.clearFocus();
                    regPass.clearFocus();
                }

                // Validates both fields and sends the login only when neither is empty.
                submitForm();
            }
        });

        forgotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (regName.hasFocus() || regPass.hasFocus()) {
                    hideSoftKeyboard();
                    regName.clearFocus();
                    regPass.clearFocus();
                }

                // Opens the account recovery page through Globals.openUrl.
                Globals.openUrl("https://nornelin.com/account/recovery");
            }
        });

        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (regName.hasFocus() || regPass.hasFocus()) {
                    hideSoftKeyboard();
                    regName.clearFocus();
                    regPass.clearFocus();
                }

                // Request code 113. When SignUpActivity finishes with RESULT_OK, onActivityResult
                // loads the profile with an empty type.
                Intent iRegister = new Intent(activity, SignUpActivity.class);
                startActivityForResult(iRegister, 113);
                overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
            }
        });

        vaoHocBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user continue without logging in: the caller gets RESULT_OK with "skip"
                // set to 1 and no userType.
                Intent resultIntent = new Intent();

                resultIntent.putExtra("skip", 1);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        loginMessage = findViewById(R.id.login_message);
        socialLogin = findViewById(R.id.social_login);

        // Tapping the form background hides the keyboard and drops focus from either field.
        socialLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hideSoftKeyboard();
                if (regName.hasFocus())
                    regName.clearFocus();

                if (regPass.hasFocus())
                    regPass.clearFocus();
            }
        });

        /**
         * Login Google
         */
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestScopes(new Scope(Scopes.PLUS_ME))
                .requestScopes(new Scope(Scopes.PROFILE))
                .build();
        // enableAutoManage ties the client's connection to this activity's lifecycle. Connection
        // errors it cannot resolve are delivered to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        mProgressBar = findViewById(R.id.login_progress);
        // Tints the progress bar with the app's primary colour.
        mProgressBar.setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimary));

        /**
         * Login Facebook Button
         */
        callbackManager = CallbackManager.Factory.create();

        // facebookBtn starts a Facebook login by calling performClick on this SDK button. Its
        // results reach facebookCallback.
        facebook_login_button = findViewById(R.id.facebook_login_button);
        // Turns a successful Facebook login into a backend login. The Graph "me" request returns
        // id, name and email, and the current access token is sent to OauthLogin with provider
        // "Facebook".
        FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(final LoginResult loginResult) {

                // When no Facebook Profile is cached yet, the Graph request waits for a
                // ProfileTracker, which starts tracking when constructed. The tracker stops on its
                // first change, so the request runs once per login.
                if (Profile.getCurrentProfile() == null) {
                    profileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                            // Tracking stops first so that later profile changes do not send more
                            // requests.
                            profileTracker.stopTracking();
                            Profile.setCurrentProfile(currentProfile);
                            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject object, GraphResponse response) {

                                            Log.e(TAG, response.toString());

                                            // name and email are read only when present, but id is
                                            // read without a has() check. A reply without id
                                            // throws JSONException, which is reported.
                                            String name = "", id = "", userEmail = "";

                                            if (object != null) {
                                                try {

                                                    if (object.has("name"))
                                                        name = object.getString("name");

                                                    id = object.getString("id");

                                                    if (object.has("email"))
                                                        userEmail = object.getString("email");
                                                    Log.e(TAG, id + "=" + name);

                                                    // The backend receives the SDK's current access
                                                    // token, not a token taken from the Graph reply.
                                                    OauthLogin(com.facebook.AccessToken.getCurrentAccessToken().getToken(), "Facebook", id);
                                                } catch (JSONException e) {

                                                    Globals.report(new Exception("Facebook GraphRequest JSONException -> " + e.getLocalizedMessage() + " => " + e.getMessage()));

                                                    e.printStackTrace();
                                                }

                                            } else {
                                                // A null object means the Graph request failed. The
                                                // response text is reported, the user is told, and
                                                // the form comes back.
                                                Globals.report(new Exception("Facebook GraphRequest-> " + response.toString()));
                                                new TopToast(activity).show("Không thể kết nối với Facebook\nVui lòng thử lại.");
                                                showProgress(false);
                                                isReady = true;
                                            }
                                        }
                                    });
                            Bundle parameters = new Bundle();
                            // Limits the reply to the three fields read in onCompleted.
                            parameters.putString("fields", "id,name,email");
                            request.setParameters(parameters);
                            request.executeAsync();
                        }
                    };
                } else {
                    // A Profile is already cached, so the Graph request runs at once. Its reply is
                    // handled the same way as in the tracker branch.
                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {

                                    Log.e(TAG, response.toString());

                                    String name = "", id = "", userEmail = "";

                                    if (object != null) {
                                        try {

                                            if (object.has("name"))
                                                name = object.getString("name");

                                            id = object.getString("id");

                                            if (object.has("email"))
                                                userEmail = object.getString("email");

                                            OauthLogin(com.facebook.AccessToken.getCurrentAccessToken().getToken(), "Facebook", id);
                                        } catch (JSONException e) {
                                            Globals.report(new Exception("Facebook GraphRequest JSONException -> " + e.getLocalizedMessage() + " => " + e.getMessage()));
                                            e.printStackTrace();
                                        }

                                    } else {
                                        Globals.report(new Exception("Facebook GraphRequest -> " + response.toString()));
                                        new TopToast(activity).show("Không thể kết nối với Facebook\nVui lòng thử lại.");
                                        showProgress(false);
                                        isReady = true;
                                    }
                                }
                            });
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id,name,email");
                    request.setParameters(parameters);
                    request.executeAsync();
                }

            }

            @Override
            public void onCancel() {
                Log.e(TAG, "onCancel Face");

                showProgress(false);
                isReady = true;
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e(TAG, "onError FacebookException :" + exception.getLocalizedMessage() + " => " + exception.getMessage());
                Globals.report(new Exception("Facebook onError FacebookException -> " + exception.getLocalizedMessage() + " => " + exception.getMessage()));

                showProgress(false);
                isReady = true;
            }
        };
        // Asks for the email permission so the Graph reply can include email.
        facebook_login_button.setPermissions("email");
        // Results of this button's login reach the callback only through callbackManager.
        // onActivityResult feeds it for F_SIGN_IN.
        facebook_login_button.registerCallback(callbackManager, facebookCallback);

        facebookBtn = findViewById(R.id.face_button);
        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows progress before the delayed start so that the user sees the panel straight
                // away.
                showProgress(true);
                isReady = false;
                // Starts after a 1000 ms delay, once the progress view is up. Login is only
                // started when no Facebook profile is cached, so the one left by an earlier try
                // is logged out first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoginManager.getInstance().logOut();
                        if (Profile.getCurrentProfile() == null)
                            facebook_login_button.performClick();
                    }
                }, 1000);

            }
        });

        googleBtn = findViewById(R.id.google_button);
        // Shows progress, then starts the Google account picker after 1000 ms with G_SIGN_IN.
        // onActivityResult passes the returned intent to handleSignInResult.
        googleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress(true);
                isReady = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                        startActivityForResult(signInIntent, G_SIGN_IN);
                    }
                }, 1000);

            }
        });

        // Signs out a Google client that is already connected. When the client is not yet
        // connected, it only logs.
        revokeAccess();

        Globals.resetUser();
    }

    /**
     * The fade transition is set right after finish so that it applies to this screen's exit.
     */
    public void closeActivity() {

        finish();
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }

    @Override
    public void onBackPressed() {

        if (isReady) {
            closeActivity();
        } else {
            closeActivity();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (isReady) {
                closeActivity();
            } else {
                closeActivity();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    private void showProgress(final boolean show) {

        // Both views change visibility immediately and again in onAnimationEnd, so they end in the
        // state that show asks for once the fade ends. With show false, the progress panel fades
        // out and the form fades in.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        loginMessage.setVisibility(show ? View.VISIBLE : View.GONE);
        loginMessage.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        loginMessage.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });

        socialLogin.setVisibility(show ? View.GONE : View.VISIBLE);
        socialLogin.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        socialLogin.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });
    }

    /**
     * Opens SignUpActivity with the verified account (a phone number or an email) and its type,
     * using request code 113. Nothing happens when either argument is null.
     */
    public void goSignUpActivity(String Account, String type) {

        if (Account != null && type != null) {

            showProgress(true);
            isReady = false;

            Intent iProfile = new Intent(this, SignUpActivity.class);
            iProfile.putExtra("Account", Account);
            iProfile.putExtra("Type", type);
            startActivityForResult(iProfile, 113);
        }
    }

    /**
     * Hides the progress panel, sleeps 250 ms on the calling thread, then returns RESULT_OK with
     * "userType" set to result and finishes. GetProfile calls it from a Volley reply on the main
     * thread.
     */
    public void goBackFirst(String result) {

        loginMessage.setVisibility(View.GONE);
        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("userType", result);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Request code 112. Whatever result comes back, onActivityResult reloads the profile.
     * ProfileActivity opens again for as long as the name or birthday still fails the check.
     */
    public void goProfileActivity() {

        Intent iProfile = new Intent(this, ProfileActivity.class);
        iProfile.putExtra("GoFrom", "Login");
        startActivityForResult(iProfile, 112);
    }

    /**
     * Logs in with a social provider's access token.
     *
     * @param authCode access token from the provider
     * @param aType    provider name
     * @param id       account id at the provider
     */
    public void OauthLogin(final String authCode, final String aType, final String id) {

        // Only appId and userId "0" are encoded into the URL by Helpers.encodeUrl. The provider
        // token goes in the body through getParams below.
        final Map<String, String> params = new HashMap<>();
        params.put("appId", "com.nornelin.math.zero.android");
        params.put("userId", "0");
        String siteUrl = "https://apis.nornelin.com/v1/account/oauth/login";

        siteUrl = Helpers.encodeUrl(siteUrl, params);
        Log.e(TAG, siteUrl);

        GZipRequest postRequest = new GZipRequest(Request.Method.POST, siteUrl, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The response is a Token JSON. Only a non-empty tokenId is saved and
                        // followed by the profile fetch; anything else is reported and the form
                        // is shown again.
                        if (response != null && !response.isEmpty()) {

                            Token token = gson.fromJson(response, Token.class);
                            if (token != null && !TextUtils.isEmpty(token.getTokenId())) {

                                Globals.token = token;
                                Globals.SaveTokenToLocal();

                                // The provider name becomes the login type that GetProfile stores
                                // and finally returns to the caller.
                                GetProfile(aType);

                            } else {
                                Globals.report(new Exception(aType + " : " + id + " token : " + response));
                                loginFailed();
                            }
                        } else {
                            Globals.report(new Exception(aType + " : " + id + " : " + response));
                            loginFailed();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network or HTTP error, Helpers shows a message and the form is restored.
                Helpers.toastVolleyMessage(error, activity);
                showProgress(false);
            }
        }) {
            // Volley builds the POST form body from getParams, so this map with AccessToken and
            // ProviderName is what the server receives in the body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("AccessToken", authCode);
                params.put("ProviderName", aType);
                return params;
            }
        };

        // Queued on the shared Globals queue. Volley calls the listeners on the main thread, so
        // they can touch views directly.
        Globals.queue.add(postRequest);
    }

    /**
     * An answer without a token: the user is told and the form is shown again.
     */
    private void loginFailed() {
        // Shared by Login and OauthLogin when the reply is empty or has no tokenId. It restores
        // the form and allows closing again.
        new TopToast(activity).show("Không thể đăng nhập\nVui lòng thử lại.");
        showProgress(false);
        isReady = true;
    }

    /**
     * Sends the trimmed username and password as the POST body, with appId in the URL. Its reply
     * is handled like an OAuth reply, except that a successful login is reported and the profile
     * is loaded with an empty type. The caller then gets an empty userType.
     */
    public void Login(final String username, final String password) {

        final Map<String, String> params = new HashMap<>();
        params.put("appId", "com.nornelin.math.zero.android");
        String siteUrl = "https://apis.nornelin.com/v1/account/login";

        siteUrl = Helpers.encodeUrl(siteUrl, params);
        Log.e(TAG, siteUrl);

        GZipRequest postRequest = new GZipRequest(Request.Method.POST, siteUrl, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response != null && !response.isEmpty()) {

                            Token token = gson.fromJson(response, Token.class);
                            if (token != null && !TextUtils.isEmpty(token.getTokenId())) {

                                Globals.token = token;
                                Globals.SaveTokenToLocal();

                                // A successful login is sent through Globals.report as an
                                // Exception, the same channel that failures use.
                                Globals.report(new Exception(username + " : " + Globals.token.getUserId() + " dang nhap thanh cong"));

                                GetProfile("");

                            } else {
                                Globals.report(new Exception(username + " token : " + response));
                                loginFailed();
                            }
                        } else {
                            Globals.report(new Exception(username + " response : " + response));
                            loginFailed();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Helpers.toastVolleyMessage(error, activity);
                showProgress(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("UserName", username);
                params.put("Password", password);
                return params;
            }
        };

        Globals.queue.add(postRequest);
    }

    /**
     * Loads the profile for the token in Globals.token, so a token must already be set. Login,
     * OauthLogin and the sign-up and profile results call it. tokenId and appId travel in the URL
     * of a GET request.
     */
    public void GetProfile(final String aType) {

        Map<String, String> params = new HashMap<>();
        params.put("tokenId", Globals.token.getTokenId());
        params.put("appId", "com.nornelin.math.zero.android");

        String siteUrl = "https://apis.nornelin.com/v1/account/profile";

        siteUrl = Helpers.encodeUrl(siteUrl, params);

        GZipRequest postRequest = new GZipRequest(Request.Method.GET, siteUrl, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e(TAG, response);

                        if (response != null && !response.isEmpty()) {

                            NorneLinProfile profile = gson.fromJson(response, NorneLinProfile.class);
                            if (profile != null) {

                                Globals.profile = profile;

                                // Overwrites the course id sent by the server with 8 before the
                                // profile is saved locally.
                                Globals.profile.setCourseId(8);//set mac dinh

                                Globals.SaveProfileToLocal();

                                // Kept in the field because onActivityResult needs it again after
                                // the ProfileActivity round trip.
                                type = aType;

                                // A complete profile returns to the caller, and any other profile
                                // opens ProfileActivity. With a non-empty name and a birthday that
                                // passes checkBirthdayValid, goBackFirst(type) runs; with name ""
                                // the profile screen opens. A null name counts as non-empty here,
                                // because "".equals(null) is false.
                                if (!"".equals(profile.getName()) && Helpers.checkBirthdayValid(profile.getBirthday())) {
                                    goBackFirst(type);
                                } else {
                                    goProfileActivity();
                                }
                            }
                        }

                        // Runs for every reply, including an empty body or a null parse, where
                        // neither screen is opened.
                        isReady = true;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {

                // The form is restored and closing is allowed again.
                Helpers.toastVolleyMessage(e, activity);
                showProgress(false);
                isReady = true;
            }
        });

        Globals.queue.add(postRequest);
    }

    /**
     * Shows the Up arrow and removes the action bar shadow. Any exception, such as from a missing
     * action bar, is only logged.
     */
    public void setActionBar() {

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);//后退键
            getSupportActionBar().setHomeButtonEnabled(true);

            getSupportActionBar().setElevation(0);
        } catch (Exception e) {
            Log.e(TAG + "Exception", e.toString());
        }
    }

    public void hideSoftKeyboard() {

        // Skips the call once the activity is destroyed. When no view has focus, there is no
        // window token to hide the keyboard from.
        if (!isDestroyed()) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
            // check if no view has focus:
            View v = getCurrentFocus();
            if (v != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(TAG, requestCode + " requestCode = " + resultCode);

        if (requestCode == G_SIGN_IN) {

            // The Google intent is parsed even when the user cancels. handleSignInResult uses
            // resultCode to decide whether to report the failure.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result, resultCode);
            Log.e(TAG, "Google responseCode = " + resultCode);
        }

        if (requestCode == F_SIGN_IN) {
            Log.e(TAG, "Facebook responseCode = " + resultCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // Runs for any result code from ProfileActivity, so leaving that screen always refetches
        // and rechecks the profile.
        if (requestCode == 112) {//from Hồ sơ

            Log.e(TAG, "Profile responseCode = " + resultCode);
            GetProfile(type);
        }

        // Account Kit phone verification. An error shows a toast, and a cancel is only logged. On
        // success the verified account is fetched and passed to sign-up as a local number.
        if (requestCode == APP_PHONE_REQUEST_CODE) {
            AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            String toastMessage;
            if (loginResult.getError() != null) {
                toastMessage = loginResult.getError().getErrorType().getMessage();

                new TopToast(this).show("Xảy ra lỗi, hãy thử lại.");
                Log.e(TAG, toastMessage);
            } else if (loginResult.wasCancelled()) {
                toastMessage = "Login Cancelled";

                Log.e(TAG, toastMessage);
            } else {
                if (loginResult.getAccessToken() != null) {
                    toastMessage = "Success:" + loginResult.getAccessToken().getAccountId();
                    Log.e(TAG, toastMessage);
                } else {
                    // With no access token, the result carries an authorization code. Only its
                    // first ten characters are logged.
                    toastMessage = String.format(
                            "Success:%s...",
                            loginResult.getAuthorizationCode().substring(0, 10));
                    Log.e(TAG, toastMessage);
                }

                // Runs asynchronously. Sign-up starts only if an Account Kit access token still
                // exists when the account arrives. An error callback does nothing.
                AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                    @Override
                    public void onSuccess(Account account) {

                        String id = account.getId();
                        String phone = account.getPhoneNumber().toString();

                        // Rewrites the country prefix to the local leading zero. For example,
                        // +84912345678 becomes 0912345678.
                        phone = phone.replace("+84", "0");

                        if (AccountKit.getCurrentAccessToken() != null) {

                            Log.e(TAG, id + " ::: " +
                                    phone);

                            goSignUpActivity(phone, "sms");
                        }
                    }

                    @Override
                    public void onError(AccountKitError accountKitError) {

                    }
                });
            }
        }

        // Account Kit email verification, handled the same way as the phone flow but passing the
        // account's email with type "email".
        if (requestCode == APP_EMAIL_REQUEST_CODE) {
            AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            String toastMessage;
            if (loginResult.getError() != null) {
                toastMessage = loginResult.getError().getErrorType().getMessage();
                Log.e(TAG, toastMessage);

                new TopToast(this).show("Xảy ra lỗi, hãy thử lại.");
            } else if (loginResult.wasCancelled()) {
                toastMessage = "Login Cancelled";

                Log.e(TAG, toastMessage);
            } else {
                if (loginResult.getAccessToken() != null) {
                    toastMessage = "Success:" + loginResult.getAccessToken().getAccountId();
                    Log.e(TAG, toastMessage);
                } else {
                    toastMessage = String.format(
                            "Success:%s...",
                            loginResult.getAuthorizationCode().substring(0, 10));
                    Log.e(TAG, toastMessage);
                }

                AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                    @Override
                    public void onSuccess(Account account) {

                        String id = account.getId();
                        String email = account.getEmail();

                        if (AccountKit.getCurrentAccessToken() != null) {

                            Log.e(TAG, id + " ::: " +
                                    email);

                            goSignUpActivity(email, "email");
                        }
                    }

                    @Override
                    public void onError(AccountKitError accountKitError) {

                    }
                });
            }
        }

        // A successful sign-up loads the profile with an empty type. GetProfile reads
        // Globals.token, so it depends on a token being present when sign-up returns.
        if (requestCode == 113 && resultCode == RESULT_OK) {

            Log.e(TAG, resultCode + " ::: -1");
            GetProfile("");
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        Globals.report(new Exception("Google onConnectionFailed -> " + connectionResult.toString()));

        showProgress(false);
        isReady = true;
    }

    /**
     * On success, obtains an access token for the signed-in Google account off the main thread and
     * logs in to the backend with provider "Google" and the account id. On failure, only
     * RESULT_CANCELED is reported and shown to the user, but the form is restored in every failure
     * case.
     */
    private void handleSignInResult(GoogleSignInResult result, final int resultCode) {

        Log.e(TAG, "handleSignInResult - result.isSuccess() =  " + result.isSuccess());

        if (result.isSuccess()) {
            // Signed in successfully, fetch an access token for the backend login.
            final GoogleSignInAccount acct = result.getSignInAccount();

            // A successful result with a null account does nothing further.
            if (acct != null) {

                new RetrieveTokenTask(activity, new AccessTokenResponse() {
                    @Override
                    public void processFinish(String token) {

                        // An empty or null token leaves googleAccessToken unchanged before
                        // OauthLogin runs.
                        if (token != null && !token.isEmpty()) {
                            googleAccessToken = token;
                        }

                        // Without a connection, the user is told to turn the network on and the
                        // form is restored instead of a request being sent.
                        if (Globals.checkInternet()) {
                            OauthLogin(googleAccessToken, "Google", acct.getId());
                        } else {
                            new TopToast(activity).show("Vui lòng mở kết nối mạng để đăng nhập.");
                            showProgress(false);
                            isReady = true;
                        }
                    }
                }, acct).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                Log.e(TAG, " nhan dc google id " + acct.getId());
            }

        } else {

            if (resultCode == RESULT_CANCELED) {

                Globals.report(new Exception("Google result.isSuccess = " +
                        result.isSuccess() + " -> " +
                        result.getStatus().getStatusMessage()));
                new TopToast(activity).show("Không thể kết nối với Google\nVui lòng thử lại.");
            }

            showProgress(false);
            isReady = true;
        }
    }

    /**
     * When the Google client is connected, signs out, clears the default account so the next
     * sign-in asks for an account, and disconnects once the reconnect result arrives. Otherwise it
     * only logs.
     */
    private void revokeAccess() {

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {

            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            Log.e(TAG, "REVOKEACCESS " + status);
                        }
                    });

            mGoogleApiClient.clearDefaultAccountAndReconnect().setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            mGoogleApiClient.disconnect();
                        }
                    });
        } else {

            Log.e(TAG, "REVOKEACCESS");
        }
    }

    /**
     * Its View parameter matches the signature of a layout onClick handler. Starts Account Kit
     * phone verification, prefilled with country code +84 and the typed number without a leading
     * zero: 0912345678 is offered as 912345678. The result comes back under
     * APP_PHONE_REQUEST_CODE.
     */
    public void phoneRegister(View view) {

        Intent intent = new Intent(this, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN);

        String phoneNumber = regName.getText().toString();

        if (phoneNumber.startsWith("0")) phoneNumber = phoneNumber.substring(1);

        PhoneNumber number = new PhoneNumber("+84", phoneNumber, "VNM");
        configurationBuilder.setInitialPhoneNumber(number);

        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());
        startActivityForResult(intent, APP_PHONE_REQUEST_CODE);

        // Set after the flow starts so the login type is known when the result returns.
        type = "sms";
    }

    /**
     * Starts Account Kit email verification, prefilled with the text in the name field. The result
     * comes back under APP_EMAIL_REQUEST_CODE, and type becomes "email".
     */
    public void emailRegister(View view) {

        Intent intent = new Intent(this, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.EMAIL,
                        AccountKitActivity.ResponseType.TOKEN);

        configurationBuilder.setInitialEmail(regName.getText().toString());

        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());
        startActivityForResult(intent, APP_EMAIL_REQUEST_CODE);

        type = "email";
    }

    /**
     * Stops at the first empty field, so when both are empty only the name error shows. Values are
     * trimmed before sending. Progress is shown after the request is queued; because the reply
     * arrives later on the main thread, it always finds the panel already shown.
     */
    private void submitForm() {

        if (!validateName()) {
            return;
        }

        if (!validatePassword()) {
            return;
        }

        Login(regName.getText().toString().trim(), regPass.getText().toString().trim());

        showProgress(true);
        isReady = false;
    }

    /**
     * Text of only spaces counts as empty and sets the error on the name layout. Otherwise the
     * layout's error is turned off, which also clears an earlier message.
     */
    private boolean validateName() {

        if (regName.getText().toString().trim().isEmpty()) {

            try {
                inputLayoutName.setError("Bạn chưa nhập email hoặc số điện thoại");
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }

            return false;
        } else {
            inputLayoutName.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same rule as validateName, applied to the password field and its layout.
     */
    private boolean validatePassword() {

        if (regPass.getText().toString().trim().isEmpty()) {

            try {
                inputLayoutPass.setError("Bạn chưa nhập mật khẩu");
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }

            return false;
        } else {
            inputLayoutPass.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * True only for non-empty text that matches the platform's EMAIL_ADDRESS pattern.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Opens CourseActivity and finishes this screen, so Back does not return to the login form.
     */
    private void goCourseActivity() {

        Intent iCourse = new Intent(this, CourseActivity.class);
        startActivity(iCourse);
        finish();
    }

}
