/*
 * Decides where the app goes on launch. If a saved profile is read back non-empty, it is parsed
 * into Globals.profile, the saved token is loaded, and control passes straight to MainActivity.
 * Otherwise two buttons lead to a children or parents screen, both started for result.
 * onActivityResult routes those results, and the later login result, either to MainActivity after
 * making sure a profile and token exist, or on to LoginActivity. Intent extras can also schedule
 * opening a link, or reopen the parents screen on return from MainActivity.
 */
package com.nornelin.math.zero.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.nornelin.math.zero.android.Globals;
import com.nornelin.math.zero.android.Helpers;
import com.nornelin.math.zero.android.MainActivity;
import com.nornelin.math.zero.android.R;
import com.nornelin.math.zero.android.objects.Token;
import com.nornelin.math.zero.android.objects.NorneLinProfile;

public class FirstActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = FirstActivity.class.getSimpleName();
    private Button parentsBtn;
    private Button childrenBtn;
    /**
     * Course id handed to MainActivity. It starts at 8, so the saved-profile path at startup
     * passes 8 rather than the profile's own course id; only the 24680 result reads another value.
     */
    private int courseIdSelected = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        Log.e(TAG, "onCreate");

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        childrenBtn = findViewById(R.id.childrenBtn);
        parentsBtn = findViewById(R.id.parentsBtn);

        Gson gson = new Gson();
        Log.e(TAG, "" + gson.toJson(Globals.profile));

        // A null or empty read of profile_math_zero.json counts as no saved profile and leads to
        // the two choice buttons.
        String profile = Helpers.getData(this, "profile_math_zero.json");

        if (profile != null && !profile.isEmpty()) {
            NorneLinProfile norneLinProfile = gson.fromJson(profile, NorneLinProfile.class);

            if (norneLinProfile != null) {
                Globals.profile = norneLinProfile;

                // A stored course id of zero or below is replaced by 8; for example, a profile
                // saved with courseId 0 becomes course 8.
                if (Globals.profile.getCourseId() <= 0) {
                    Globals.profile.setCourseId(8);
                }

                Log.e(TAG, "Globals.profile =  " + profile);

                String token = Helpers.getData(this, "token_math_zero.json");
                // Gson returns null for null or empty input, so Globals.token stays null if the
                // token read yields either.
                Globals.token = gson.fromJson(token, Token.class);

                goMainActivity();
            }
        } else {
            childrenBtn.setVisibility(View.VISIBLE);
            parentsBtn.setVisibility(View.VISIBLE);

            childrenBtn.setOnClickListener(this);
            parentsBtn.setOnClickListener(this);
        }

        Intent intent = getIntent();

        Log.e(TAG, "GoFrom =  " + intent.getStringExtra("GoFrom"));

        // Both branches wait 1500 ms before acting. The Handler does not track this activity, so
        // the runnable still fires after goMainActivity has finished it. A Play Store app-details
        // link goes to the rating flow; any other link goes to Globals.openUrl.
        if (intent.hasExtra("url")) {
            final String url = intent.getStringExtra("url");
            if (url != null && !url.isEmpty()) {
                Handler mHandler = new Handler();
                if (url.contains("play.google.com/store/apps/details?id")) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Globals.openAppRating();
                        }
                    }, 1500);
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Globals.openUrl(url);
                        }
                    }, 1500);
                }

            }
        }

        if (intent.hasExtra("GoFrom")) {
            String goFrom = intent.getStringExtra("GoFrom");
            Log.e(TAG, "GoFrom2 =  " + goFrom);
            // Coming back from MainActivity opens ParentsActivity, unless a saved profile has
            // already sent this finishing screen on to MainActivity.
            if (goFrom != null && goFrom.equalsIgnoreCase("Main") && !isFinishing()) {
                Log.e(TAG, "GoFrom3 =  " + goFrom);
                goParentActivity();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons are hidden and the other one is disabled before navigating, which blocks a
        // second choice during the transition.
        if (view == childrenBtn) {
            parentsBtn.setEnabled(false);
            childrenBtn.setVisibility(View.INVISIBLE);
            parentsBtn.setVisibility(View.INVISIBLE);
            goChildActivity();
        }

        if (view == parentsBtn) {
            childrenBtn.setEnabled(false);
            childrenBtn.setVisibility(View.INVISIBLE);
            parentsBtn.setVisibility(View.INVISIBLE);
            goParentActivity();
        }
    }


    public void goMainActivity() {
        Log.e(TAG, "goMainActivity()" + courseIdSelected);

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("courseIdFromSplash", courseIdSelected);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
        finish();
    }

    /**
     * The parents and children screens share request code 18881, so one case in onActivityResult
     * handles both.
     */
    public void goParentActivity() {
        Intent intent = new Intent(this, ParentsActivity.class);
        startActivityForResult(intent, 18881);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }

    public void goChildActivity() {
        Intent intent = new Intent(this, ChildrenActivity.class);
        startActivityForResult(intent, 18881);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 18881:
                    // A gotoooo value of 1 goes straight to MainActivity; any other value,
                    // including the default 0 when the extra is missing, opens LoginActivity.
                    int goTo = data.getIntExtra("gotoooo", 0);
                    Log.e(TAG, "goTo =  " + goTo);
                    if (goTo == 1) {
                        this.courseIdSelected = 8;

                        // Creates and saves a profile with an empty first field and course 8 only
                        // when none was loaded, so an existing profile is kept; the token is
                        // handled the same way.
                        if (Globals.profile == null) {
                            Globals.profile = new NorneLinProfile("", courseIdSelected);
                            Globals.SaveProfileToLocal();
                        }

                        if (Globals.token == null) {
                            Globals.token = new Token("");
                            Globals.SaveTokenToLocal();
                        }

                        goMainActivity();
                    } else {
                        goLoginActivity();
                    }
                    break;
                case 13579:
                    // A skip value of 1 takes the same create-if-missing path as 18881; otherwise
                    // the existing profile is set to course 8 and saved. Both paths then open
                    // MainActivity.
                    if (data.getIntExtra("skip", 0) == 1) {
                        this.courseIdSelected = 8;

                        if (Globals.profile == null) {
                            Globals.profile = new NorneLinProfile("", courseIdSelected);
                            Globals.SaveProfileToLocal();
                        }

                        if (Globals.token == null) {
                            Globals.token = new Token("");
                            Globals.SaveTokenToLocal();
                        }
                    } else {
                        this.courseIdSelected = 8;
                        Globals.profile.setCourseId(this.courseIdSelected);
                        Globals.SaveProfileToLocal();
                    }

                    goMainActivity();
                    break;
                case 24680:
                    // Falls back to 8 when the result carries no courseIdFromCourse extra.
                    courseIdSelected = data.getIntExtra("courseIdFromCourse", 8);

                    Globals.profile.setCourseId(courseIdSelected);
                    Globals.SaveProfileToLocal();

                    goMainActivity();
                    break;
            }
        } else {
            // Any result that is not OK with data ends here, which restores both buttons to
            // visible and enabled, undoing onClick.
            childrenBtn.setVisibility(View.VISIBLE);
            parentsBtn.setVisibility(View.VISIBLE);

            childrenBtn.setEnabled(true);
            parentsBtn.setEnabled(true);
        }
    }

    private void goLoginActivity() {
        // Started with 13579, so its result comes back through the second case of
        // onActivityResult.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 13579);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }

}
