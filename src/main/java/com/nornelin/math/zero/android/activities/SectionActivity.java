/*
 * Shows one course section as a three-column grid of lectures and manages downloading that
 * section's offline media archive from the action-bar button. onCreate resolves the section, finds
 * its index in the shared course-8 section list and its stored update time, then starts a polling
 * timer if a download was already running. After the menu is built, checkStatus calls
 * checkUpdateAndDownload, which asks the server for the latest update time and calls
 * downloadCourseResources only when the server copy is newer. mIsDownloading, newTime and
 * dataUpdateTime carry state between these asynchronous callbacks, and toggleOverFlowMenu mirrors
 * that state in the button icon.
 */
package com.nornelin.math.zero.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.nornelin.math.zero.android.Globals;
import com.nornelin.math.zero.android.Helpers;
import com.nornelin.math.zero.android.R;
import com.nornelin.math.zero.android.adapters.RecyclerViewAdapter;
import com.nornelin.math.zero.android.custom.CheckUpdateTask;
import com.nornelin.math.zero.android.custom.DownloadTask;
import com.nornelin.math.zero.android.custom.OfflineMediaInfo;
import com.nornelin.math.zero.android.custom.TopToast;
import com.nornelin.math.zero.android.interfaces.AsyncResponse;
import com.nornelin.math.zero.android.objects.DataUpdateTime;
import com.nornelin.math.zero.android.objects.Lecture;
import com.nornelin.math.zero.android.objects.Section;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Opened with an optional serialized "Section" extra and a "CurrentLecture" position; it returns
 * to the caller with a "goBackMain" result.
 */
public class SectionActivity extends AppCompatActivity {

    static final String TAG = "SectionActivity";

    // objects
    private Section section;
    /**
     * Children of the section; the same list backs the grid adapter, so cell positions match list
     * indexes.
     */
    private ArrayList<Lecture> lectures;
    /**
     * Self reference used by anonymous callbacks that need the activity as a Context or Activity
     * argument.
     */
    private SectionActivity activity;

    // downloading
    private static final int NOT_DOWNLOAD = -1;
    /**
     * Button modes for toggleOverFlowMenu: NOT_DOWNLOAD shows the download icon, CAN_UPDATE the
     * refresh icon with rotation, and READY the updated icon.
     */
    private static final int CAN_UPDATE = 0;
    private static final int READY = 1;
    /**
     * Stored update record for this section; a modified time of 0 means no archive has been
     * recorded, and any positive value is the server time of the last finished download.
     */
    private DataUpdateTime dataUpdateTime;
    /**
     * Every section's update record for the course, saved as JSON by changeDataUpdateTimes; it is
     * only loaded from Globals for course 8 and starts empty otherwise.
     */
    private ArrayList<DataUpdateTime> globalDataUpdateTimes;
    /**
     * Set to true before the server check starts and cleared on every finishing path, so repeated
     * button clicks and the delayed checkStatus call cannot start a second download.
     */
    private boolean mIsDownloading;
    /**
     * True when the section's lectures require a subscription; download clicks then need a
     * subscription or lead to the shop.
     */
    private boolean mIsSubscription;
    /**
     * Polls every two seconds for a download started earlier and still running; cancelled in
     * destroyTimer or onDestroy.
     */
    private Timer mTimer;

    // data
    private Gson gson;
    /**
     * Server update time found by the update check, kept until the download succeeds and
     * changeDataUpdateTimes stores it.
     */
    private long newTime = 0;

    // views
    private Animation mItemAnim;
    private ImageView menuButton;

    /**
     * Position of this section in Globals.sections8, found by checkSectionIsDownloading; it stays
     * 0 for other courses.
     */
    private int sectionIndex;
    /**
     * Grid position of the lecture last opened, refreshed in onActivityResult when that lecture is
     * finished.
     */
    private int currentLecture;

    // Recycler View
    RecyclerView mRecyclerView;
    RecyclerViewAdapter mRcvAdapter;

    // Ads
    private AdView mAdView;

    /**
     * Set only by a button click, so the no-network toast appears for user actions and not for the
     * automatic check.
     */
    private boolean userClick = false;

    /**
     * Damped cosine easing: it starts at 0 and swings around 1 with shrinking overshoot.
     */
    class MyBounceInterpolator implements Interpolator {
        double mAmplitude = 1;
        double mFrequency = 10;

        MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        /**
         * Computes 1 - e^(-t/amplitude)·cos(frequency·t); at t = 0 this is 1 - 1·1 = 0, and with
         * amplitude 0.105 and frequency 8 at t = 1 the exponential is about 7.3e-5, so the result
         * is about 1.
         */
        public float getInterpolation(float time) {
            return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
    }

    /**
     * oncreate activity
     * @param savedInstanceState base
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_section);

        setActionBar();

        activity = this;
        gson = new Gson();
        SectionTimerTask sectionTimerTask = new SectionTimerTask();

        // get the section from calling intent
        Intent intent = getIntent();
        // A missing extra falls back to the section held in Globals, so later lines assume section
        // is never null.
        section = (Section) intent.getSerializableExtra("Section");

        if (section != null)
            lectures = section.getChildren();
        else {
            section = Globals.getGlobalSection();
            lectures = section.getChildren();
        }

        // Records the course id on the profile; checkUpdateAndDownload later reads it back to
        // build its request.
        Globals.profile.setCourseId(section.getCourseId()); // set course Id

        // get current lecture position
        currentLecture = intent.getIntExtra("CurrentLecture", 0);

        // get short name
        String sectionName, shortSectionName;

        // Keeps only the text after the first separator, trimmed; for "Chapter 2 - Fractions" this
        // gives "Fractions", and for "A-B-C" it gives "B". A colon is only checked when there is
        // no dash.
        if (section.getName().contains("-")) {
            sectionName = section.getName().split("-")[1];
            shortSectionName = sectionName.trim();
        } else if (section.getName().contains(":")) {
            sectionName = section.getName().split(":")[1];
            shortSectionName = sectionName.trim();
        } else
            shortSectionName = section.getName();

        // set action bar title
        setTitle(shortSectionName);

        // check subscription lock
        mIsSubscription = Globals.checkSectionIsSubscription(lectures);
        // Must run before any download status update, because it also sets sectionIndex, which
        // those updates use.
        mIsDownloading = checkSectionIsDownloading(); // check if section is downloading

        // find views
        TextView sectionDesc = findViewById(R.id.sectionDesc);
        ImageView sectionImage = findViewById(R.id.sectionBigImage);
        // The scroll view stays hidden for 500 ms and is scrolled to the top before being shown,
        // so the first visible frame starts at the top.
        final NestedScrollView lectureScroll = findViewById(R.id.lecture_scroll);

        // hide scroll view until it is scrolled to top
        lectureScroll.setVisibility(View.INVISIBLE);

        // init Recycler View
        mRecyclerView  = findViewById(R.id.recycler_view);
        mRcvAdapter    = new RecyclerViewAdapter(lectures, activity);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 3);

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mRcvAdapter);

        // delay and slide to top
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                lectureScroll.fullScroll(View.FOCUS_UP);
                lectureScroll.setVisibility(View.VISIBLE);
            }
        },500);

        // load animation
        mItemAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_menu_item);
        Animation aDown = AnimationUtils.loadAnimation(this, R.anim.go_up);
        // Applies the bounce easing to the go_up animation.
        aDown.setInterpolator(new SectionActivity.MyBounceInterpolator(0.105, 8));

        sectionDesc.setText((section.getDescription() != null) ? section.getDescription() : section.getName());

        Helpers.loadImageCircle(activity, sectionImage, section.getImageUrl());

        sectionImage.setColorFilter(null);

        // get DataTimeUpdates by courseId
        if (section.getCourseId() == 8)
            globalDataUpdateTimes = Globals.getDataUpdateTimes8();

        // init DataUpdateTime
        if (globalDataUpdateTimes == null)
            globalDataUpdateTimes = new ArrayList<>();
        // The loop keeps the last entry whose lesson id equals this section id; if none matches, a
        // zero-time record is created below.
        Log.e(TAG, mIsSubscription + " G.D.U.Time " + globalDataUpdateTimes.size());
        for (int i = 0; i < globalDataUpdateTimes.size(); i++) {
            DataUpdateTime dut = globalDataUpdateTimes.get(i);
            if (dut.getmLessonId() == section.getSectionId()) {
                dataUpdateTime = dut;
                Log.e(TAG, dut.getmLessonId() + " c.last " + dut.getmModifiedTime());
            }
        }

        if (dataUpdateTime == null)
            dataUpdateTime = new DataUpdateTime(section.getSectionId(), section.getCourseId(), 0);

        // keep watching a download that is already in progress
        if (mIsDownloading && mTimer == null) {
            Log.e(TAG, "quay lai khi dang tai");
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(sectionTimerTask,2000,2000);
        }

        // Ads
        Bundle extras = new Bundle();
        // Asks the ad network for general-audience content and tags the request as child-directed.
        extras.putString("max_ad_content_rating", "G");

        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .tagForChildDirectedTreatment(true)
                .build();

        mAdView = findViewById(R.id.adView);
        mAdView.loadAd(request);
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.e("mAdView", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On any load failure the banner's height is set to 0 so it takes no room in the
                // layout.
                Log.e("mAdView", "onAdFailedToLoad AdRequest.ERROR_CODE_NO_FILL = " + (AdRequest.ERROR_CODE_NO_FILL == errorCode));

                ViewGroup.LayoutParams params = mAdView.getLayoutParams();
                params.height = 0;

                mAdView.setLayoutParams(params);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * set action bar
     */
    public void setActionBar() {
        // Any exception, such as a missing support action bar, is logged so setup continues
        // without the home arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setElevation(0); // hide shadow
        } catch (Exception e) {
            Log.e(TAG + "Exception", e.toString());
        }
    }

    /**
     * check and update
     */
    public void checkUpdateAndDownload(){
        // Marks the section as downloading, then ends in one of four ways: a download is started,
        // the server data is not newer, the response is missing or bad, or there is no network.
        // Each way except a started download clears the flag again; a started download clears it
        // in downloadCourseResources.
        if (!mIsDownloading) {
            Log.e(TAG, "mIsDownloading " + mIsDownloading);
            setIsDownloading(true);
            boolean network = Globals.checkInternet();
            if (network) {
                // Also records the downloading state in the shared section list, so a reopened
                // activity can find it through checkSectionIsDownloading.
                Globals.setSectionDownloadStatus(section.getCourseId(), sectionIndex, true);

                toggleOverFlowMenu(CAN_UPDATE);

                HashMap<String, String> postData = new HashMap<>();
                postData.put("courseId", String.valueOf(Globals.profile.getCourseId()));
                postData.put("sectionId", section.getSectionId() + "");

                CheckUpdateTask checkUpdateTask = new CheckUpdateTask(activity, new AsyncResponse() {
                    @Override
                    public void processFinish(String[] results) {
                        // results[1] holds the JSON body; a null body or a status other than 1
                        // resets the state like a not-newer answer.
                        if (results[1] != null) {
                            Log.e(TAG, results[1]);
                            OfflineMediaInfo mediaInfo = gson.fromJson(results[1], OfflineMediaInfo.class);

                            if (mediaInfo != null && mediaInfo.getStatus() == 1) {
                                // Parses characters 6 to 18 (thirteen characters) of the
                                // last-update string as a long; a shorter string or non-digits
                                // there would throw out of this callback.
                                long serverTime = Long.valueOf(mediaInfo.getLastUpdateTime().substring(6, 19));

                                Log.e(TAG, "có file / s: ");
                                Log.e(TAG, "sv: " + serverTime + " cl: " + dataUpdateTime.getmModifiedTime());

                                // Downloads only when the server time is strictly newer than the
                                // stored time; for example, server 1500 against stored 0
                                // downloads, but 1500 against 1500 keeps the READY icon.
                                if (serverTime > dataUpdateTime.getmModifiedTime()) {

                                    // ready to download
                                    if (dataUpdateTime.getmModifiedTime() == 0) {

                                        TopToast topToast = new TopToast(activity, 0);
                                        topToast.setBackColor(R.color.web_color);
                                        topToast.show("Đang tải dữ liệu bài học!");

                                    } else if (dataUpdateTime.getmModifiedTime() > 0) {

                                        TopToast topToast = new TopToast(activity, 0);
                                        topToast.setBackColor(R.color.web_color);
                                        topToast.show("Đang cập nhật dữ liệu bài học!");

                                    }

                                    // download from server

                                    newTime = serverTime;
                                    downloadCourseResources(activity, section.getSectionId());

                                } else {
                                    setIsDownloading(false);
                                    Globals.setSectionDownloadStatus(section.getCourseId(), sectionIndex, false);
                                    // Shows the download icon when nothing was ever stored,
                                    // otherwise the updated icon.
                                    toggleOverFlowMenu(dataUpdateTime.getmModifiedTime() == 0 ? NOT_DOWNLOAD : READY);
                                }
                            } else {
                                setIsDownloading(false);
                                Globals.setSectionDownloadStatus(section.getCourseId(), sectionIndex, false);
                                toggleOverFlowMenu(dataUpdateTime.getmModifiedTime() == 0 ? NOT_DOWNLOAD : READY);
                            }
                        } else {
                            setIsDownloading(false);
                            Globals.setSectionDownloadStatus(section.getCourseId(), sectionIndex, false);
                            toggleOverFlowMenu(dataUpdateTime.getmModifiedTime() == 0 ? NOT_DOWNLOAD : READY);
                        }
                    }

                    @Override
                    public void processFinish(ArrayList<Section> output) {}
                }, Globals.checkInternet());

                try {
                    checkUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            "https://courses.example/hoc/offline/GetOfflineMediaInfo", Helpers.getPostDataString(postData));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "no network");
                // The toast is shown once per click because the flag is cleared here.
                if (userClick) {
                    userClick = false;

                    TopToast topToast = new TopToast(activity, 0);
                    topToast.show("Vui lòng kiểm tra kết nối mạng!");
                }

                toggleOverFlowMenu(CAN_UPDATE);
                Globals.setSectionDownloadStatus(section.getCourseId(), sectionIndex, false);
                // After 500 ms the flag is cleared and the icon settles; until then it shows the
                // refresh state.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setIsDownloading(false);
                        toggleOverFlowMenu(dataUpdateTime.getmModifiedTime() <= 0 ? NOT_DOWNLOAD : READY);
                    }
                }, 500);
            }
        } else {
            // A check or download is already running, so only the refresh icon is shown.
            Log.e(TAG, "downloading");
            toggleOverFlowMenu(CAN_UPDATE);
        }
    }

    /**
     *
     * @param dp dp
     * @param context context
     * @return px
     */
    public static float dpToPixels(int dp, Context context){
        // Multiplies by screen density; for example, 16 dp at density 2.0 gives 32 px.
        return dp * (context.getResources().getDisplayMetrics().density);
    }

    /**
     * go to Lecture Activity or Video Activity
     * @param lecture lecture
     * @param currentLecture currentLecture
     */
    public void gotoLecture(Lecture lecture, int currentLecture) {
        Intent intent;
        // Lectures of type "Video" open VideoActivity and all others open LectureActivity; both
        // use request code 11411, which onActivityResult checks.
        if (Objects.equals(lecture.getType(), "Video"))
            intent = new Intent(this, VideoActivity.class);
        else
            intent = new Intent(this, LectureActivity.class);

        intent.putExtra("SectionName", section.getName());
        intent.putExtra("Lecture", lecture);
        // The lecture is passed both as an extra and through Globals.
        Globals.setGlobalLecture(lecture);
        intent.putExtra("SectionImage", section.getImageUrl());
        // Remembered so that the matching grid cell can be refreshed when the lecture returns
        // finished.
        this.currentLecture = currentLecture;
        startActivityForResult(intent, 11411);
        overridePendingTransition(R.anim.fade_in_fast,R.anim.fade_out_fast);
    }

    /**
     * create option menu
     * @param menu menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_section_menu, menu);

        // Set an icon in the ActionBar
        menuButton = (ImageView) menu.findItem(R.id.action_download).getActionView();
        if (menuButton != null) {

            // set initial icon
            menuButton.setImageResource(dataUpdateTime == null
                    ? R.drawable.ic_download_black_24dp
                    : R.drawable.ic_refresh);

            // reset start rotation
            menuButton.setRotation(0);

            menuButton.setScaleX(0.7f);
            menuButton.setScaleY(0.7f);

            // set on click listener
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Subscription sections download only for users with a subscription course or
                    // a Google Play subscription; others go to the shop. Free sections always try
                    // to download unless a download is running.
                    if (mIsSubscription) {
                        // has vip
                        if ((Globals.getGlobalCourse() != null && Globals.getGlobalCourse().isSubscription())
                                || Globals.isSubByGooglePlay()) {
                            if (!mIsDownloading) {
                                userClick = true;
                                checkUpdateAndDownload();
                            }
                        }
                        // free
                        else {
                            goShopActivity();
                        }
                    } else {
                        // free
                        if (!mIsDownloading){
                            userClick = true;
                            checkUpdateAndDownload();
                        }
                    }
                }
            });

            // animation
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dataUpdateTime != null)
                        menuButton.startAnimation(mItemAnim);
                }
            }, 250);
        }

        // check download status
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
               checkStatus();
            }
        }, 1000);

        return true;
    }

    /**
     * (non-Javadoc)
     * @param menu menu
     * @return boolean
     * @see android.support.v7.app.AppCompatActivity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Decides whether to run the update check: users with a subscription always run it, free users
     * run it only for free sections, and otherwise the state is reset and the download icon is
     * shown.
     */
    public void checkStatus() {
        // not downloaded yet
        if (dataUpdateTime == null) {
            Log.e(TAG, "(free) chua tai");
            dataUpdateTime = new DataUpdateTime();
            dataUpdateTime.setmCourseId(section.getCourseId());
            dataUpdateTime.setmLessonId(section.getSectionId());
            dataUpdateTime.setmModifiedTime(0);
        }

        // has vip
        if ((Globals.getGlobalCourse() != null && Globals.getGlobalCourse().isSubscription())
                || Globals.isSubByGooglePlay()) {

            Log.e(TAG, "vip");
            checkUpdateAndDownload();

        } else {

            if (!mIsSubscription){
                checkUpdateAndDownload();
                Log.e(TAG, "(free)");
            } else {
                Log.e(TAG, "(free) chua");
                setIsDownloading(false);
                Globals.setSectionDownloadStatus(section.getCourseId(), sectionIndex, false);
                toggleOverFlowMenu(NOT_DOWNLOAD);
            }

        }
    }

    /**
     * change menu icon
     * @param mode mode
     */
    public void toggleOverFlowMenu(int mode) {
        // Returns early before the menu is built, so early state changes leave no mark on the
        // icon.
        if (menuButton == null)
            return;

        // ready
        menuButton.setImageResource(mode == READY   ? R.drawable.ic_updated
                                  : mode == CAN_UPDATE ? R.drawable.ic_refresh
                                  : R.drawable.ic_download_black_24dp);

        // can update
        if (mode == CAN_UPDATE && menuButton.getAnimation() == null) {
            menuButton.clearAnimation();
            menuButton.startAnimation(mItemAnim); // animation

        } else if (mode == NOT_DOWNLOAD) {
            menuButton.clearAnimation();

        } else if (mode == READY) {
            menuButton.clearAnimation();

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the lecture screens with a "finishLecture" flag refresh the grid, and
        // only when both the token and profile user ids differ from -99.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 11411) {
                Log.e(TAG, "" + currentLecture);
                boolean finishLecture = data.getBooleanExtra("finishLecture", false);

                if (Globals.token.getUserId() != -99 &&
                        Globals.profile.getUserId() != -99 && finishLecture)
                    mRcvAdapter.notifyItemChanged(currentLecture);
            }
        }
    }

    /**
     * action menu
     * @param item item
     * @return boolean
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_download:
				// Consumed without action because the action view's own click listener handles
				// download clicks.
				return true;

            case android.R.id.home:
                goBackMainActivity();
                return true;
        }
		return super.onOptionsItemSelected(item);

	}

    public void moveToNextPager(){}

    /**
     * Runs after a successful download: it swaps this section's record for one holding newTime,
     * then writes the whole list to the course's JSON file, for example "math_zero_zip_info8.json"
     * for course 8.
     */
    public void changeDataUpdateTimes() {
        toggleOverFlowMenu(READY);

        if (globalDataUpdateTimes.size() > 0) {
            // Removal goes through the list's equals lookup on the current record; the new record
            // is then added at the end.
            globalDataUpdateTimes.remove(dataUpdateTime);
        }

        dataUpdateTime  = new DataUpdateTime(section.getSectionId(), section.getCourseId(), newTime);
        globalDataUpdateTimes.add(dataUpdateTime);

        String json = gson.toJson(globalDataUpdateTimes);
        Helpers.saveData(Globals.instance, json, "math_zero_zip_info" + section.getCourseId() + ".json");

        // set Data Update Times
        if (section.getCourseId() == 8)
            Globals.setDataUpdateTimes8(globalDataUpdateTimes);
    }

    /**
     * Downloads the archive to the app files directory as "/zipped/section.<id>.zip"; for section
     * 42 this is ".../zipped/section.42.zip". It then unpacks it by file name on success.
     */
    public void downloadCourseResources(Activity activity, int sectionId) {
        String rootAppDirectory = activity.getFilesDir().toString();
        String folderName = "/zipped/";
        String fileName = "section." + sectionId + ".zip";

        File zipDir = new File(rootAppDirectory + folderName);

        // Creates the zipped folder on the first download so the task has a place to write the
        // file.
        if (!zipDir.exists()) {
            zipDir.mkdirs();
        }

        File destination = new File(zipDir, fileName);

        DownloadTask downloadTask = new DownloadTask(activity, new AsyncResponse() {
            @Override
            public void processFinish(String[] output) {
                // Only an output whose first element equals "done", ignoring case, counts as
                // success; any other output leaves the stored time unchanged and restores the
                // icon.
                if (output != null && output[0].equalsIgnoreCase("done")) {

                    TopToast topToast = new TopToast(activity, 0);
                    topToast.setBackColor(R.color.web_color);
                    topToast.show("Đã tải xuống\n" + "\"" + section.getName() + "\"");

                    // The time is recorded before unpacking and before the downloading flags are
                    // cleared, so the stored time already matches the file.
                    changeDataUpdateTimes();
                    Globals.decompress(fileName);

                    // reset downloading state
                    setIsDownloading(false);
                    Globals.setSectionDownloadStatus(section.getCourseId(), sectionIndex, false);
                } else {
                    toggleOverFlowMenu(dataUpdateTime.getmModifiedTime() == 0 ? NOT_DOWNLOAD : READY);

                    // reset downloading state
                    setIsDownloading(false);
                    Globals.setSectionDownloadStatus(section.getCourseId(), sectionIndex, false);
                }
            }

            @Override
            public void processFinish(ArrayList<Section> output) {}
        }, destination, "Đang tải dữ liệu", true);

        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("courseId", section.getCourseId() + "");
        postDataParams.put("sectionId", sectionId + "");
        // The task is marked cancelable; a cancel ends in the failure branch unless the task
        // reports "done".
        downloadTask.setCancelable(true);
        try {
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "https://courses.example/hoc/offline/GetOfflineMedia", Helpers.getPostDataString(postDataParams));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        goBackMainActivity();
    }

    public void goShopActivity() {
        Intent goShopActivity = new Intent(SectionActivity.this, ShopActivity.class);
        SectionActivity.this.startActivity(goShopActivity);
    }

    /**
     * Returns "goBackMain" true with RESULT_OK for both back navigation and the home arrow.
     */
    public void goBackMainActivity() {
        Intent intent = new Intent();
        intent.putExtra("goBackMain", true);
        setResult(RESULT_OK, intent);
        SectionActivity.this.finish();
    }

    /**
     * Scans Globals.sections8 for this section's id, setting sectionIndex to the last match and
     * returning whether that entry is flagged as downloading; for other courses it returns false
     * and leaves sectionIndex unchanged.
     */
    public boolean checkSectionIsDownloading() {
        boolean isDownloading = false;
        if (section.getCourseId() == 8 && Globals.sections8 != null) {

            for (int i = 0; i < Globals.sections8.size(); i++) {
                if (Globals.sections8.get(i) != null && Globals.sections8.get(i).getSectionId() == section.getSectionId()) {
                    sectionIndex = i;
                    if (Globals.sections8.get(i).isDownloading())
                        isDownloading = true;
                }
            }

        }
        Log.e(TAG, "checkIsDownloading " + isDownloading);
        return isDownloading;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling timer so its task no longer posts work to a destroyed activity.
        if (mTimer != null)
            mTimer.cancel();
    }

    /**
     * SectionTimerTask
     */
    class SectionTimerTask extends TimerTask {
        @Override
        public void run() {
            // Timer tasks run on a background thread, so the check is posted to the UI thread,
            // which is where the icon can be changed.
            SectionActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    destroyTimer();
                }
            });
        }
    }

    public void setIsDownloading(boolean isDownloading) {
        mIsDownloading = isDownloading;
    }

    /**
     * Each timer tick checks the shared download flag; once it is cleared, the icon shows READY,
     * polling stops, and dataUpdateTime is reloaded from Globals so a finished download's time is
     * picked up.
     */
    public void destroyTimer() {
        if (!checkSectionIsDownloading()) {
            setIsDownloading(false);
            toggleOverFlowMenu(READY);
            mTimer.cancel(); // destroy timer

            if (section.getCourseId() == 8)
                globalDataUpdateTimes = Globals.getDataUpdateTimes8();

            if (globalDataUpdateTimes == null)
                globalDataUpdateTimes = new ArrayList<>();
            for (int i = 0; i < globalDataUpdateTimes.size(); i++) {
                DataUpdateTime dut = globalDataUpdateTimes.get(i);
                if (dut != null && dut.getmLessonId() == section.getSectionId()) {
                    dataUpdateTime = dut;
                }
            }
        }
    }
}
