/*
 * Base class for the Robolectric tests. Before each test it empties Globals' statics and the
 * signed-in accounts, and after each test it stops the backend server. The helpers sign in, swap
 * the app's Volley queue, run the main looper until a condition holds, and follow activity
 * hand-offs. open records the request intent that returnResult later needs, so the two are called
 * as a pair.
 */
package com.nornelin.math.zero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.toolbox.NoCache;

import com.facebook.FacebookActivity;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.gson.Gson;
import com.nornelin.math.zero.android.objects.NorneLinProfile;
import com.nornelin.math.zero.android.objects.Token;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Shared setup: Globals' statics and the sign-in stand-ins start empty in every test (Robolectric
 * keeps statics between tests), the backend stand-in is stopped after each test, and helpers move
 * between activities the way Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetState() {
        Globals.resetUser();
        Globals.setSections(null);
        Globals.setSections8(null);
        Globals.setDataUpdateTimes8(null);
        Globals.setGlobalCourse(null);
        Globals.setGlobalUser(null);
        Globals.setGlobalWallets(null);
        Globals.setGlobalUserCourses(null);
        Globals.setIsPressDownload8(false);
        Globals.setCurrentIndexDownload8(0);
        Globals.videos = null;
        // Clears any account a previous test put on the sign-in activities, so each test starts
        // signed out of Google and Facebook.
        SignInHubActivity.setDeviceAccount(null, null, null);
        FacebookActivity.setDeviceAccount(null, null, null);
        AccountKitActivity.setDeviceAccount(null, null, null);
        AccountKit.setCurrentLogin(null, null);
        LoginManager.getInstance().logOut();
        // An installed app always has its signing certificate; Robolectric's package has none.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .signatures = new Signature[]{new Signature("3082")};
    }

    @After
    public void stopBackend() {
        // JUnit runs this even when the test fails, so a started server does not outlive its test.
        BackendServer.stop();
    }

    protected static Globals app() {
        return (Globals) RuntimeEnvironment.getApplication();
    }

    /** Signs in as a data-file user of the backend stand-in, as a finished login leaves it. */
    protected static void signIn(String userName, String name) {
        Gson gson = new Gson();
        // issueToken returns a token as JSON text; the profile then takes that token's user id, so
        // the two agree.
        Globals.token = gson.fromJson(BackendServer.issueToken(userName), Token.class);
        // name is pasted into the JSON unescaped, so it must not contain a double quote or a
        // backslash.
        Globals.profile = gson.fromJson("{\"userId\":" + Globals.token.getUserId() + ",\"name\":\"" + name
                + "\",\"birthday\":\"2019-05-01T00:00:00\",\"gender\":1,\"courseId\":8}", NorneLinProfile.class);
        Globals.SaveTokenToLocal();
        Globals.SaveProfileToLocal();
    }

    protected static void signInAsGuest() {
        // Kept in memory only: unlike signIn, nothing is written to file, and both constructors
        // give user id -99.
        Globals.profile = new NorneLinProfile("", 8);
        Globals.token = new Token("");
    }

    /** Puts a queue in place of the app's network that answers every request with this status and body. */
    protected static void answerEveryRequest(int status, String body) {
        // The lambda is the Volley Network: it runs on dispatcher threads, and NoCache means every
        // request reaches it.
        Globals.queue = new RequestQueue(new NoCache(), request -> {
            // An empty header list means no Content-Encoding or Content-Type, so a GZipRequest
            // reads the body unpacked, as UTF-8.
            NetworkResponse response = new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8), false, 0,
                    new ArrayList<>());
            if (status >= 400) {
                // Throwing ServerError routes status 400 and above to the request's error
                // listener, with the response attached.
                throw new ServerError(response);
            }
            return response;
        });
        Globals.queue.start();
    }

    /** Runs the main looper, 100 ms of clock at a time, until the condition holds (20 s at most). */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        // The condition is checked before the looper runs, so one that is already true returns at
        // once. Each round advances looper time by 100 ms, so three rounds move it 300 ms, and the
        // 10 ms sleep gives worker threads real time to post.
        while (!condition.getAsBoolean()) {
            // The deadline is wall-clock time, not looper time, so a timeout means 20 real seconds
            // passed.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The activity that `from` started last, which must be of the given class. */
    protected static Intent started(Activity from, Class<? extends Activity> type) {
        // Robolectric removes the intent it returns, so a second call yields the one started after
        // it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Creates the activity that `from` started last for a result, as Android would. */
    protected static <T extends Activity> T open(Activity from, Class<T> type, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started, expected " + type.getSimpleName(), next);
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        // Remembered for returnResult; only the latest intent is kept, so open and returnResult
        // must alternate.
        lastRequest = next.intent;
        return Robolectric.buildActivity(type, next.intent).setup().get();
    }

    private static Intent lastRequest;

    /** The texts of the visible text views of the activity, top to bottom. */
    protected static List<String> texts(Activity activity) {
        List<String> all = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), all);
        return all;
    }

    private static void collect(View view, List<String> all) {
        // A view that is not visible hides its whole subtree, so texts inside a GONE or INVISIBLE
        // parent are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their texts are collected; the order is
        // depth first, with a parent's text before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            all.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    /** Hands the finished child's result back to `to`, as Android would. */
    protected static void returnResult(Activity child, Activity to) {
        // The child must have called finish, or there is no result to hand back.
        assertTrue(child.isFinishing());
        // Passing the recorded request intent lets Robolectric match it to its request code for
        // onActivityResult.
        shadowOf(to).receiveResult(lastRequest, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
