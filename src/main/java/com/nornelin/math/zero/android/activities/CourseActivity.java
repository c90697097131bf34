/*
 * Course picker that fades in a single course-8 button a quarter second after creation. Once that
 * animation ends, a tap opens MainActivity with course 8 and closes this screen. The isReady flag,
 * set only from animation listeners, gates the click. The button's own enabled state then blocks
 * repeat taps.
 */
package com.nornelin.math.zero.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.nornelin.math.zero.android.MainActivity;
import com.nornelin.math.zero.android.R;

public class CourseActivity extends AppCompatActivity {
    static final String TAG = CourseActivity.class.getSimpleName();
    /**
     * Stays false until an entry animation ends; taps before then are ignored, not queued.
     */
    private boolean isReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course);
        setTitle("Chọn khóa học");
        setActionBar();

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final LinearLayout course8 = findViewById(R.id.math_8_btn);
        course8.setVisibility(View.INVISIBLE);

        course8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReady) {
                    // Disabled first so a second tap during the fade transition cannot start
                    // MainActivity again.
                    course8.setEnabled(false);
                    goBackSplash(8);
                }
            }
        });

        final Animation anim_left = AnimationUtils.loadAnimation(this, R.anim.zoom_fade_in);
        final Animation anim_right = AnimationUtils.loadAnimation(this, R.anim.zoom_fade_in);

        // Sets isReady when the course-8 zoom fade finishes; that is the point where the button
        // starts accepting taps.
        anim_left.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                course8.setVisibility(View.VISIBLE);
                isReady = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        anim_right.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isReady = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Waits 250 ms before the button appears and animates. The Handler is created on the main
        // thread in onCreate, so the runnable runs there too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                course8.setVisibility(View.VISIBLE);
                course8.startAnimation(anim_left);
            }
        }, 250);
    }

    /**
     * Passes the course under courseIdFromSplash, the same key FirstActivity uses. It then
     * finishes, so Back does not return to the picker.
     */
    public void goBackSplash(int courseId) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("courseIdFromSplash", courseId);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }

    public void setActionBar() {
        // getSupportActionBar() returns null when the theme has no action bar; the catch turns
        // that into a log line instead of a crash.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setElevation(0);
        } catch (Exception ex) {
            Log.e(TAG + "Exception", ex.toString());
        }
    }


}
