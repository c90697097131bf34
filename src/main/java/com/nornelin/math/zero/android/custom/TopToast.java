/*
 * Builds one hidden TextView banner and adds it to the top of the activity's content frame. show
 * sets the text, makes the banner visible and schedules hideRunnable three seconds later; hide can
 * also be called directly. The banner stays in the view tree for the object's life, so one
 * instance serves repeated messages.
 */
package com.nornelin.math.zero.android.custom;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner at the top of the activity's content that hides itself after a few seconds.
 */
public class TopToast {
    private static final int DURATION = 3000;

    private final TextView banner;

    public TopToast(Activity activity) {
        this(activity, 0);
    }

    /**
     * @param topOffset distance in pixels from the top of the content
     */
    public TopToast(Activity activity, int topOffset) {
        banner = new TextView(activity);
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.parseColor("#D84315"));
        // Converts 12 density-independent pixels to pixels; for example, a density of 3 gives 36
        // px of padding.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        banner.setPadding(padding, padding, padding, padding);
        banner.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        // The content view is a FrameLayout, hence FrameLayout.LayoutParams; topMargin pushes the
        // banner down by topOffset pixels.
        params.topMargin = topOffset;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner, params);
    }

    /**
     * Takes a color resource id, not a color value, and resolves it against the banner's context.
     */
    public void setBackColor(int colorRes) {
        banner.setBackgroundColor(ContextCompat.getColor(banner.getContext(), colorRes));
    }

    public void show(String message) {
        banner.setText(message);
        banner.setVisibility(View.VISIBLE);
        banner.bringToFront();
        // Cancels any pending hide so that a second show restarts the timer: show at 0 s and again
        // at 2 s hides at 5 s, not at 3 s.
        banner.removeCallbacks(hideRunnable);
        banner.postDelayed(hideRunnable, DURATION);
    }

    public void hide() {
        banner.setVisibility(View.GONE);
    }

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
}
