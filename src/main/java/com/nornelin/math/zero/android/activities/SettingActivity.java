/*
 * Shows and drives the download of course 8's sections. A tap by a subscribed user fetches the
 * section list if none is held, then asks Globals to download the section at its current index. A
 * Timer polls every two seconds, and its task hops onto the UI thread to compare the size of
 * Globals' update-times list with the section count. State is shared through Globals (download
 * flag, section list, current index), so reopening the screen mid-download restores the progress
 * views and restarts polling. Users without a subscription are sent to the shop screen instead.
 */
package com.nornelin.math.zero.android.activities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nornelin.math.zero.android.Globals;
import com.nornelin.math.zero.android.Helpers;
import com.nornelin.math.zero.android.R;
import com.nornelin.math.zero.android.custom.GZipRequest;
import com.nornelin.math.zero.android.objects.Section;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    static final String TAG  = "SettingActivity";
    /**
     * True only between onStart and onStop of an instance.
     */
    static boolean active = false;
    private LinearLayout math8_download_btn;
    private TextView math8_percent,math8_downloading_text;
    private ProgressBar math8_download_progress;
    private ImageView icon_8;

    private Activity activity;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private Gson gson;

    /**
     * Replaced in onCreate by what Globals holds; while it is empty a tap goes through GetSections
     * first.
     */
    private ArrayList<Section> sections8 = new ArrayList<>();

    /**
     * Kept in 0..100 by setProgress8; onClick ignores taps once it reaches 100.
     */
    private int percentDownloaded8 = 0;
    /**
     * Set only when onCreate restores a running download, so polling starts there without a tap.
     */
    private boolean isDownloading = false;
    /**
     * Stops repeated taps from pushing several shop screens; cleared in onResume once the user is
     * back.
     */
    private boolean openShop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        setActionBar();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        gson = new Gson();
        // Created here because the restore branch below may schedule it before any tap.
        mTimerTask = new MyTimerTask();

        activity = this;

        sections8 = Globals.getSections8();

        math8_download_btn = findViewById(R.id.math8_download_btn);
        math8_percent = findViewById(R.id.math8_percent);
        math8_downloading_text = findViewById(R.id.math8_downloading_text);
        math8_download_progress = findViewById(R.id.math8_download_progress);
        icon_8 = findViewById(R.id.icon_8);

        //restore the downloading state if a download is already running
        if(Globals.isPressDownload8) {
            math8_percent.setVisibility(View.VISIBLE);
            math8_downloading_text.setVisibility(View.VISIBLE);
            math8_download_progress.setVisibility(View.VISIBLE);
            isDownloading = true;
        }

        //event handle
        math8_download_btn.setOnClickListener(this);

        //execute auto update progress
        setProgress8();
        if(isDownloading && mTimer == null) {
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(mTimerTask, 2000L, 2000L);
        }
    }

    @Override
    protected void onResume() {
        Log.e(TAG,"RESUME");
        openShop = false;
        super.onResume();
    }

    /** Auto update progress 8 phép tính */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Timer callbacks run on the timer's own background thread, and views may only be
            // touched on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    autoUpdateProgress();
                }
            });
        }
    }

    /**
     * Each tick while the flag is set shows the current section name and percent; after the flag
     * clears it does a final update, hides the bar and stops the timer.
     */
    public void autoUpdateProgress(){
        if(Globals.isPressDownload8){
            String currentDownloading = Globals.getCurrentSectionDownload8().getName();
            math8_downloading_text.setText(currentDownloading);
            setProgress8();
            Log.e(TAG," & " + Globals.getDataUpdateTimes8().size());
        }else{
            setProgress8();
            math8_download_progress.setVisibility(View.GONE);
            // Stops polling once the download flag clears. A later tap schedules a new timer and
            // task, since a cancelled one cannot be scheduled again.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
                mTimerTask = new MyTimerTask();
            }
        }
    }

    public void setProgress8(){
        if(sections8.size() > 0) {
            // Integer division truncates: 3 entries over 8 sections gives 300 / 8 = 37%. More
            // entries than sections, such as 10 of 8, gives 125, which the next line clamps to
            // 100.
            percentDownloaded8 = Globals.getDataUpdateTimes8().size() * 100 / sections8.size();
            percentDownloaded8 = (percentDownloaded8 > 100) ? 100: percentDownloaded8;
        } else {
            // No sections means no divisor, so 0% is shown.
            percentDownloaded8 = 0;
        }

        math8_percent.setText(percentDownloaded8 + "%");
        Log.e(TAG,"percentDownloaded8 " + percentDownloaded8);
        // Only exactly 100 switches the icon and text to the finished state; lower values leave
        // them as they are.
        if(percentDownloaded8 == 100){
            icon_8.setImageResource(R.drawable.ic_updated);
            icon_8.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
            math8_downloading_text.setVisibility(View.VISIBLE);
            math8_downloading_text.setText("Đã tải xong");
            math8_download_progress.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            //Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // && binds tighter than ||, so this reads as (course present and subscribed) or the store
        // subscription flag.
        if (Globals.getGlobalCourse() != null && Globals.getGlobalCourse().isSubscription() || Globals.isSubByGooglePlay()) {
            // Taps on other views, during a running download, or after completion do nothing.
            if(v == math8_download_btn && !Globals.isPressDownload8 && percentDownloaded8 < 100) {
                math8_downloading_text.setVisibility(View.VISIBLE);
                math8_download_progress.setVisibility(View.VISIBLE);
                // With no sections yet, the list is fetched first and its response starts the
                // download.
                if(sections8.size() <= 0){
                    GetSections(8);
                }else{
                    downloadCourse8();
                }
            }
        } else if (!openShop) {
            startActivity(new Intent(this, ShopActivity.class));
            openShop = true;
        }
    }

    public void downloadCourse8(){
        // Set before the request so a second tap is ignored and the first poll sees a running
        // download.
        Globals.setIsPressDownload8(true);
        Globals.downloadZip8(activity ,sections8.get(Globals.getCurrentIndexDownload8()).getSectionId());
        // Only one timer at a time; if polling already runs it simply continues.
        if(mTimer == null) {
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(mTimerTask, 2000L, 2000L);
        }
    }

    /* animates a percentage text from one value to another */
    public static void animateTextView(int initialValue, int finalValue, final TextView textview) {

        // Counts from initialValue to finalValue over one second, writing each value followed by
        // "%" into the given view.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialValue, finalValue);
        valueAnimator.setDuration(1000);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                String valueAnimated = animation.getAnimatedValue().toString() + "%";
                textview.setText(valueAnimated);
            }
        });
        valueAnimator.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops future polls so the task no longer runs against this activity's views.
        if(mTimer != null){
            mTimer.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * Sends a GET with the token, course id and app id, then expects a JSON array of sections in
     * the response.
     */
    public void GetSections(final int courseSelected) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", Globals.token.getTokenId());
        params.put("courseId", courseSelected+"");
        params.put("type","");
        params.put("appId","com.nornelin.math.zero.android");
        String encodedUrl = Helpers.encodeUrl("https://api.mathapp.example/v1/courses/sections", params);
        Log.e(TAG, encodedUrl);
        GZipRequest request = new GZipRequest(Request.Method.GET, encodedUrl,
                params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                if (response != null && !response.isEmpty()) {
                    // The raw response is stored under a per-course file name before parsing, so
                    // it is kept even if parsing fails.
                    Helpers.saveData(activity, response, "section_math_zero" + courseSelected + ".json");
                    ArrayList<Section> sectionList = new ArrayList<Section>();
                    try {
                        // Each element is turned back into a string and mapped by Gson onto
                        // Section; a JSONException ends the loop but keeps the sections parsed
                        // before it.
                        JSONArray sectionListArray = new JSONArray(response);
                        for (int i = 0; i < sectionListArray.length(); i++) {
                            Section section = gson.fromJson(sectionListArray.get(i).toString(), Section.class);
                            sectionList.add(section);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only course 8 updates the in-memory list and starts the download, once:
                    // the answer to a second tap finds the list filled. Other courses are only
                    // saved. With no sections there is nothing to download.
                    if(courseSelected == 8 && sections8.isEmpty()) {
                        sections8.addAll(sectionList);
                        Globals.setSections8(sections8);
                        if (sections8.isEmpty()) {
                            math8_download_progress.setVisibility(View.GONE);
                        } else {
                            downloadCourse8();
                        }
                    }
                } else{
                    //there were problems with connection, or content not found
                    Globals.report(new Exception("GetSections - Offline return: " + response));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures reach the user as a toast built by Helpers.
                Helpers.toastVolleyMessage(error, activity);
            }
        });

        // Volley neither serves nor stores a cached copy, so each call fetches the list again.
        request.setShouldCache(false);
        Globals.queue.add(request);
    }

    public void setActionBar(){
        // getSupportActionBar returns null when the theme has no action bar; the resulting
        // exception is logged instead of crashing the screen.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setElevation(0);
        } catch (Exception e) {
            Log.e(TAG + "Exception", e.toString());
        }
    }
}
