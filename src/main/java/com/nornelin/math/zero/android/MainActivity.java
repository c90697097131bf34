/*
 * Hosts a course's home screen: a drawer menu, a profile header, a three-column grid of sections
 * and a banner ad. At start a logged-in user goes through callGetUserCourses, which checks the
 * token and refreshes the user record, then loads sections from a saved file via getSectionCache.
 * An empty cache falls back to GetSectionOnline; a guest goes straight to the cache. Downloaded
 * sections and videos are written to the same file names the cache task reads, so the next start
 * can show them offline. The isDataLoading flag gates refreshes and section taps, and sectionList
 * is refilled in place with the adapter notified rather than replaced.
 */
package com.nornelin.math.zero.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.login.LoginManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornelin.math.zero.android.activities.ActiveActivity;
import com.nornelin.math.zero.android.activities.BookmarkActivity;
import com.nornelin.math.zero.android.activities.FirstActivity;
import com.nornelin.math.zero.android.activities.LoginActivity;
import com.nornelin.math.zero.android.activities.MyAchievementActivity;
import com.nornelin.math.zero.android.activities.SectionActivity;
import com.nornelin.math.zero.android.activities.SettingActivity;
import com.nornelin.math.zero.android.activities.ShopActivity;
import com.nornelin.math.zero.android.activities.VideoLibraryActivity;
import com.nornelin.math.zero.android.activities.WalletActivity;
import com.nornelin.math.zero.android.adapters.SectionAdapter;
import com.nornelin.math.zero.android.adapters.SectionRecyclerAdapter;
import com.nornelin.math.zero.android.custom.CacheSectionTask;
import com.nornelin.math.zero.android.custom.GZipRequest;
import com.nornelin.math.zero.android.custom.MyGridView;
import com.nornelin.math.zero.android.custom.TopToast;
import com.nornelin.math.zero.android.interfaces.CacheResponse;
import com.nornelin.math.zero.android.objects.Section;
import com.nornelin.math.zero.android.objects.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the section cache result itself through CacheResponse; the video cache reports to a
 * separate anonymous callback in getLocalVideos.
 */
public class MainActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, CacheResponse {

    /**
     * Set to the latest created instance in onCreate so other code can reach the screen; nothing
     * in this class clears it.
     */
    public static MainActivity shared;

    private final String TAG = MainActivity.class.getSimpleName();

    private Toolbar toolbar;
    private DrawerLayout drawer;
    private NavigationView navigationView;

    private ImageView profileIcon = null;
    private TextView profileName = null;
    private ImageView vipGroup = null;
    private TextView profile_warning = null;

    private GoogleSignInOptions gso;
    private GoogleApiClient mGoogleApiClient;

    private RecyclerView sectionRecyclerView;
    private SectionRecyclerAdapter sectionRecyclerAdapter;
    private MyGridView sectionGridView;
    private SectionAdapter sectionAdapter;
    private Resources resources;
    /**
     * Cleared and refilled, never reassigned after onCreate, so gotoSection's position lookup and
     * the adapter built from it read the same list object.
     */
    private ArrayList<Section> sectionList = new ArrayList<Section>();
    /**
     * Filled from the video cache or from GetRemoteVideos, then published as Globals.videos.
     */
    private ArrayList<Section> videos = new ArrayList<>();
    private Gson gson = new Gson();
    /**
     * True while sections are being loaded; swipe refresh, getSectionCache and gotoSection do
     * nothing while it is set. It is cleared by stopLoading or by a non-empty cache result.
     */
    private boolean isDataLoading = false;

    /**
     * Course id put into every request and cache file name; onCreate replaces this default from
     * the launching intent.
     */
    private int courseSelected = 8;
    /**
     * Drawer item treated as current: swipe refresh reloads only when this is nav_math_8, and
     * picking math 8 changes course only when it is not.
     */
    private int currentNavMenuSelected = R.id.nav_math_8;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Armed by a first back press and disarmed by a 2000 ms timer in onBackPressed.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Same object as this, used inside callbacks where this would mean the callback.
     */
    private MainActivity main;

    /**
     * Index of the section last opened by gotoSection, -1 before any; onActivityResult redraws
     * just that cell.
     */
    private int currentLessonSelected = -1;

    private AdView mAdView;

    /**
     * Shows the offline message from parseData; hidden whenever a refresh or cache load starts.
     */
    private TopToast mTopToast;

    /**
     * Setup order matters: the navigation view must exist before the menu and title are updated,
     * and the header views before updateProfile writes into them. Data loading starts near the
     * end, once the grid and swipe layout exist, because the load methods use both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.e(TAG, "onCreate");
        main = this;
        shared = this;

        String[] permissions = {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // All four permissions are requested together when any one of them is not yet granted.
        if (!Globals.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }

        // Keeps the screen on for as long as this window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // An extra from the launching intent wins; without it the course id saved in the profile
        // is used.
        this.courseSelected = this.getIntent().getIntExtra("courseIdFromSplash", Globals.profile.getCourseId());

        // The switch has only a default branch, so every course id maps to the math 8 drawer item.
        switch (this.courseSelected) {
            default:
                this.currentNavMenuSelected = R.id.nav_math_8;
                break;
        }

        Log.e(TAG, "CREATE" + courseSelected);

        resources = this.getResources();
        sectionList = new ArrayList<Section>();
        mTopToast = new TopToast(this);

        this.toolbar = findViewById(R.id.mainToolbar);
        setSupportActionBar(this.toolbar);

        this.drawer = findViewById(R.id.drawer_layout_main);
        // One object acts as drawer toggle and menu listener so it can hold an item's action until
        // the drawer has finished closing; see onDrawerClosed.
        LazyNavigationItemSelectedListener listener = new LazyNavigationItemSelectedListener(this, drawer,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(listener);
        listener.syncState();

        this.navigationView = findViewById(R.id.nav_view_main);
        this.navigationView.setNavigationItemSelectedListener(listener);
        this.navigationView.setItemIconTintList(null);

        this.changeNavigationMenu();
        this.updateAppTitle();

        RelativeLayout headerView = (RelativeLayout) navigationView.getHeaderView(0);
        this.profileIcon = headerView.findViewById(R.id.profileIcon);
        this.profileName = headerView.findViewById(R.id.profileName);
        this.profile_warning = headerView.findViewById(R.id.profile_warning);
        this.vipGroup = headerView.findViewById(R.id.vipGroup);
        this.updateProfile();

        this.sectionRecyclerView = this.findViewById(R.id.sectionRecycler);
        // Three sections per row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this.getApplicationContext(), 3);
        this.sectionRecyclerView.setLayoutManager(mLayoutManager);

        mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, android.R.color.holo_red_light, R.color.speakerColor);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull while a load runs, or while a drawer item other than math 8 is
                        // current, starts no load.
                        if (!isDataLoading) {
                            mTopToast.hide();
                            switch (currentNavMenuSelected) {
                                case R.id.nav_math_8:
                                    MainActivity.this.sectionRecyclerView.setAlpha(0.7f);
                                    isDataLoading = true;
                                    mSwipeRefreshLayout.setRefreshing(true);
                                    // The online load runs 500 ms later on the main thread and
                                    // skips the cache, so a pull always asks the server.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            GetSectionOnline();
                                        }
                                    }, 500);
                                    break;
                            }
                        }
                        Log.e(TAG, "mSwipeRefreshLayout");
                    }
                }
        );

        // Course 8 sections and their update times are read from files into Globals before any
        // network work starts.
        Globals.setSections8(Globals.getSectionDataFromFile(8));
        Globals.setDataUpdateTimes8(Globals.getDataUpdateTimeFromFile(8));

        // -99 marks a missing user in both the token and the profile; if either is missing the
        // screen takes the guest path, which only reads the section cache.
        if (Globals.token.getUserId() != -99 && Globals.profile.getUserId() != -99) {
            this.callGetUserCourses();
        } else {
            this.getSectionCache();
        }

        // AD
        Bundle extras = new Bundle();
        // The G rating and child-directed tag limit which ads may be served.
        extras.putString("max_ad_content_rating", "G");

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .tagForChildDirectedTreatment(true)
                .build();

        this.mAdView = findViewById(R.id.adView);
        this.mAdView.loadAd(adRequest);
        this.mAdView.bringToFront();
        this.mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("mAdView", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On any load failure the banner's height is set to 0 so it takes no space; the
                // log only records whether the cause was no fill.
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
     * Used when no videos could be loaded, so the drawer no longer offers the video library.
     */
    public void hideLibraryMenuItem() {
        navigationView.getMenu().findItem(R.id.nav_video).setVisible(false);
    }

    /**
     * Reads the course's saved video list on a pool thread. A null or empty result falls back to
     * GetRemoteVideos, which writes the same file name on success, so a later run can hit the
     * cache.
     */
    public void getLocalVideos() {

        new CacheSectionTask(this, new CacheResponse() {
            @Override
            public void processFinishCache(ArrayList<Section> output) {
                if (output != null && output.size() > 0) {
                    // Refilled in place, so Globals.videos, which is assigned this same list, sees
                    // the new entries.
                    videos.clear();
                    videos.addAll(output);
                    Log.e(TAG, "Video cache " + courseSelected + " , " + videos.size());
                    Globals.videos = videos;
                } else {
                    GetRemoteVideos();
                }
            }
        }, Globals.checkInternet()
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "video_math_zero" + courseSelected + ".json");
    }


    /**
     * Returns false at the first permission that is not granted and true otherwise; a null context
     * or a null array also yields true. For example, with RECORD_AUDIO granted and WAKE_LOCK
     * denied, the loop returns false when it reaches WAKE_LOCK.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Only course 8 has a title here. Any other id leaves both the title and
     * currentNavMenuSelected unchanged before the check mark moves to the current item.
     */
    public void updateAppTitle() {
        switch (this.courseSelected) {
            case 8:
                this.setTitle(R.string.math_8);
                this.currentNavMenuSelected = R.id.nav_math_8;
                break;
        }
        this.navigationView.setCheckedItem(this.currentNavMenuSelected);
    }


    /**
     * Fills the drawer header for a logged-in user with name, avatar and VIP badge. For a guest
     * only the badge is hidden, and name and icon keep whatever they showed before.
     */
    public void updateProfile() {
        if (Globals.token.getUserId() != -99 && Globals.profile.getUserId() != -99) {
            String name = Globals.profile.getName();
            // A null avatar URL becomes empty so that the default-icon branch handles it.
            String avatarUrl = Globals.profile.getAvatarUrl() != null ? Globals.profile.getAvatarUrl() : "";
            this.profileName.setText(name);
            Log.e(TAG, name + " = " + avatarUrl);
            if (avatarUrl != null && !avatarUrl.isEmpty()) {
                // The image request is skipped once the activity is destroyed, since this method
                // is also reached from asynchronous load callbacks.
                if (!isDestroyed()) {
                    Glide.with(this).load(avatarUrl).error(R.drawable.ic_user).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().into(this.profileIcon);
                }
            } else {
                this.profileIcon.setImageResource(R.drawable.ic_user);
            }

            // The badge shows when the current global course is a subscription or a Google Play
            // subscription is active.
            if ((Globals.getGlobalCourse() != null && Globals.getGlobalCourse().isSubscription()) || Globals.isSubByGooglePlay()) {
                this.vipGroup.setVisibility(View.VISIBLE);
            } else {
                this.vipGroup.setVisibility(View.GONE);
            }
        } else {
            this.vipGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Each check can only set the flag, so the header warning shows if any one check fails and
     * hides only when all pass. The name is assumed non-null, as isEmpty is called on it directly.
     */
    public void checkWarning() {
        // The profile is incomplete if the name, birthday or gender is missing or invalid
        boolean incomplete = Globals.profile.getName().isEmpty();

        // Whether a birthday counts as valid is decided by Helpers.checkBirthdayValid.
        if (!Helpers.checkBirthdayValid(Globals.profile.getBirthday())) {
            incomplete = true;
        }

        if (Globals.profile.getGender() < 0) {
            incomplete = true;
        }

        if (incomplete) {
            this.profile_warning.setVisibility(View.VISIBLE);
        } else {
            this.profile_warning.setVisibility(View.GONE);
        }
    }

    /**
     * Starts reading the course's section file on a pool thread, with this activity receiving
     * processFinishCache. Nothing happens while a load runs, so calls from startup, course changes
     * and user-course callbacks do not stack tasks.
     */
    private void getSectionCache() {
        if (!isDataLoading) {
            mTopToast.hide();
            Log.e(TAG, "getSectionCache " + courseSelected);
            this.sectionRecyclerView.setAlpha(0.7f);
            this.mSwipeRefreshLayout.setRefreshing(true);
            // The file name is the same one parseData writes, so an online result becomes the next
            // cache hit.
            new CacheSectionTask(this, this, Globals.checkInternet()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "section_math_zero" + courseSelected + ".json");
            isDataLoading = true;
        }
    }

    /**
     * A non-empty result is shown and ends the load. A null or empty one keeps the spinner and the
     * loading flag and falls through to GetSectionOnline. Either way Globals, the title, the
     * bookmark list and the profile header are refreshed afterwards.
     */
    @Override
    public void processFinishCache(ArrayList<Section> output) {

        Log.e(TAG, "processFinishCache " + courseSelected);

        if (output != null && output.size() > 0) {
            // Filled in place, so an adapter made earlier shows the new sections.
            this.sectionList.clear();
            this.sectionList.addAll(output);
            for (Section section : sectionList) {
                // Each section's subscription flag is recomputed from its children through Globals
                // on every load rather than taken as read from the file.
                section.setSubscription(Globals.checkSectionIsSubscription(section.getChildren()));
            }
            // The adapter is built on the first non-empty load; later loads only notify it.
            if (this.sectionRecyclerAdapter == null) {
                this.sectionRecyclerAdapter = new SectionRecyclerAdapter(sectionList, main);
                this.sectionRecyclerView.setAdapter(this.sectionRecyclerAdapter);
            } else {
                this.sectionRecyclerAdapter.notifyDataSetChanged();
            }

            this.sectionRecyclerView.setAlpha(1.0f);
            this.sectionRecyclerView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
            this.isDataLoading = false;
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            this.mSwipeRefreshLayout.setRefreshing(true);
            isDataLoading = true;
            GetSectionOnline();
        }
        // On a cache miss this publishes the list as it is, possibly empty, because the online
        // load finishes later.
        Globals.setSections(sectionList);
        this.updateAppTitle();
        this.sectionRecyclerView.setVisibility(View.VISIBLE);
        Globals.findBookmarkList();
        this.updateProfile();
    }


    /**
     * Checks the token, then starts the video load and the user-courses check. An expired token
     * logs the user out and returns to the first screen instead.
     */
    public void callGetUserCourses() {
        Log.e(TAG, "callGetUserCourses");

        // The spinner starts here; it is stopped later by the section handling or by stopLoading,
        // not by this method.
        mSwipeRefreshLayout.setRefreshing(true);
        if (!Globals.tokenIsExpired()) {
            // Videos are fetched with the token, so only for a session that is still valid.
            this.getLocalVideos();
            this.GetUserCourses();
        } else {
            resetUser();
        }
    }

    /**
     * Ignored while loading. The section is stored in Globals both as the global and the current
     * learning section, and request code 111 brings the result back so onActivityResult redraws
     * only this position.
     */
    public void gotoSection(int position) {

        if (!isDataLoading) {
            this.currentLessonSelected = position;
            Section selected = sectionList.get(position);
            Globals.setGlobalSection(selected);
            Intent sectionIntent = new Intent(this, SectionActivity.class);
            sectionIntent.putExtra("Section", selected);
            Globals.setCurrentSectionLearning(selected);
            startActivityForResult(sectionIntent, 111);
            customTransition();
        }
    }

    /**
     * For a guest, the account-only items are hidden and the login entry gets the login title; a
     * logged-in user's menu is left as it is. In both cases the about item's title is overwritten
     * with a fixed text.
     */
    public void changeNavigationMenu() {
        Menu menu = navigationView.getMenu();
        if (Globals.token.getUserId() == -99 || Globals.profile.getUserId() == -99) {
            menu.findItem(R.id.nav_login_logout).setTitle(R.string.login_string);
            menu.findItem(R.id.nav_score_board).setVisible(false);
            menu.findItem(R.id.nav_achievement).setVisible(false);
            menu.findItem(R.id.nav_active).setVisible(false);
            menu.findItem(R.id.nav_setting).setVisible(false);
        }
        menu.findItem(R.id.nav_about).setTitle("Phiên bản: 1.0.18");
    }

    public void gotoLoginActivity() {
        startActivityForResult(new Intent(this, LoginActivity.class), 13579);
    }

    /**
     * The bookmark screen receives the current course under courseId.
     */
    public void gotoBookmarkActivity() {
        Intent intent = new Intent(MainActivity.this, BookmarkActivity.class);
        intent.putExtra("courseId", MainActivity.this.courseSelected);
        startActivity(intent);
        MainActivity.this.customTransition();
    }

    /**
     * Request code 19991 lets onActivityResult reload user courses when ActiveActivity reports an
     * activated code.
     */
    public void gotoActiveActivity() {
        startActivityForResult(new Intent(MainActivity.this, ActiveActivity.class), 19991);
        MainActivity.this.customTransition();
    }

    public void gotoVideoLibraryActivity() {
        Log.e(TAG, "courseSelected = " + MainActivity.this.courseSelected);
        startActivity(new Intent(MainActivity.this, VideoLibraryActivity.class));
        MainActivity.this.customTransition();
    }

    /**
     * The achievement screen receives the current course under courseId.
     */
    public void gotoAchievementActivity() {
        Intent intent = new Intent(MainActivity.this, MyAchievementActivity.class);
        intent.putExtra("courseId", MainActivity.this.courseSelected);
        startActivity(intent);
        MainActivity.this.customTransition();
    }

    /**
     * The score board entry opens WalletActivity with the current course under courseId.
     */
    public void gotoScoreBoardActivity() {
        Intent intent = new Intent(MainActivity.this, WalletActivity.class);
        intent.putExtra("courseId", MainActivity.this.courseSelected);
        startActivity(intent);
        MainActivity.this.customTransition();
    }

    /**
     * Only with a connected Google client: signs out, then clears the default account and
     * disconnects once that call completes. Without such a client it only logs.
     */
    private void revokeAccess() {
        if (this.mGoogleApiClient != null && this.mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            Log.e(TAG, "REVOKEACCESS " + status);
                        }
                    }
            );

            mGoogleApiClient.clearDefaultAccountAndReconnect().setResultCallback(new ResultCallback<Status>() {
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
     * Required by OnConnectionFailedListener; connection failures get no handling.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * An open drawer is closed first. Otherwise the first press shows a toast and arms the flag,
     * and a second press within 2000 ms exits. Example: presses at 0 ms and 1500 ms exit; presses
     * at 0 ms and 2500 ms show the toast twice.
     */
    @Override
    public void onBackPressed() {
        if (this.drawer.isDrawerOpen(GravityCompat.START)) {
            this.drawer.closeDrawer(GravityCompat.START);
        } else {
            if (this.doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Nhấn lần nữa để thoát.", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings action opens login only when Globals.token is null, and the item counts as
        // handled either way.
        if (id == R.id.action_settings) {
            if (Globals.token == null) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
                gotoLoginActivity();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Holds a picked menu item until the drawer has closed, then runs its action. This keeps
     * screen changes and reloads from starting while the drawer is still sliding.
     */
    private class LazyNavigationItemSelectedListener extends ActionBarDrawerToggle implements NavigationView.OnNavigationItemSelectedListener {

        private int selectedMenuItemID;
        DrawerLayout drawer;

        private LazyNavigationItemSelectedListener(Activity activity, DrawerLayout drawerLayout,
                                                   Toolbar onSameToolbar,
                                                   @StringRes int openDrawerDescriptionRes,
                                                   @StringRes int closeDrawerDescriptionRes) {
            super(activity, drawerLayout, onSameToolbar, openDrawerDescriptionRes, closeDrawerDescriptionRes);
            drawer = drawerLayout;
        }

        /**
         * First call: the drawer is told to close and the id is stored. The drawer still counts as
         * open while it animates shut, so the switch is skipped. onDrawerClosed then replays the
         * id through the menu, which re-enters this method with the drawer closed, and the switch
         * runs.
         */
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            if (MainActivity.this.drawer.isDrawerOpen(GravityCompat.START)) {
                MainActivity.this.drawer.closeDrawer(GravityCompat.START);
            }

            this.selectedMenuItemID = item.getItemId();
            if (!MainActivity.this.drawer.isDrawerOpen(GravityCompat.START)) {
                switch (this.selectedMenuItemID) {
                    case R.id.nav_login_logout:
                        // Guest branch: signs out of all providers and returns to FirstActivity,
                        // marked with GoFrom as coming from Main, finishing this screen.
                        if (Globals.token.getUserId() == -99 || Globals.profile.getUserId() == -99) {
                            LoginManager.getInstance().logOut();
                            Globals.resetUser();
                            MainActivity.this.revokeAccess();
                            Intent intent = new Intent(MainActivity.this, FirstActivity.class);
                            intent.putExtra("GoFrom", "Main");
                            MainActivity.this.startActivity(intent);
                            MainActivity.this.finish();
                            MainActivity.this.customTransition();
                        } else {
                            // Logged-in branch: the spinner shows and Logout runs 250 ms later.
                            MainActivity.this.currentNavMenuSelected = 0;
                            if (Globals.token != null) {
                                MainActivity.this.mSwipeRefreshLayout.setRefreshing(true);
                                Log.e(TAG, "nav_login_logout");
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        MainActivity.this.Logout();
                                    }
                                }, 250);
                            }
                        }
                        break;
                    case R.id.nav_setting:
                        MainActivity.this.goSettingActivity();
                        break;
                    case R.id.nav_achievement:
                        MainActivity.this.currentNavMenuSelected = R.id.nav_achievement;
                        MainActivity.this.gotoAchievementActivity();
                        break;
                    case R.id.nav_score_board:
                        MainActivity.this.currentNavMenuSelected = R.id.nav_score_board;
                        MainActivity.this.gotoScoreBoardActivity();
                        break;
                    case R.id.nav_shop:
                        MainActivity.this.goShopActivity();
                        break;
                    case R.id.nav_active:
                        MainActivity.this.gotoActiveActivity();
                        break;
                    case R.id.nav_video:
                        MainActivity.this.gotoVideoLibraryActivity();
                        break;
                    case R.id.nav_support:
                        // Opens the support page in whatever app handles ACTION_VIEW.
                        Intent supportIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/hoc/hotro/"));
                        MainActivity.this.startActivity(supportIntent);
                        break;
                    case R.id.nav_math_8:
                        // changeCourse runs only when another item was current, and it also
                        // returns early for an unchanged course id. So picking math 8 after the
                        // achievement item, while on course 8, only resets the selection.
                        switch (MainActivity.this.currentNavMenuSelected) {
                            case R.id.nav_math_8:
                                break;
                            default:
                                MainActivity.this.currentNavMenuSelected = R.id.nav_math_8;
                                MainActivity.this.changeCourse(8);
                                break;
                        }
                        break;
                    case R.id.nav_rate:
                        Globals.openAppRating();
                        break;
                    case R.id.nav_more:
                        Globals.openDeveloperPage();
                        break;
                    case R.id.nav_share:
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.this.getString(R.string.app_name));
                        // The shared text is fixed and does not depend on the current course.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Ứng dụng học Toán Mầm non Song ngữ:\nhttps://play.google.com/store/apps/details?id=com.nornelin.math.zero.android");
                        MainActivity.this.startActivity(Intent.createChooser(shareIntent, "Chia sẻ ứng dụng"));
                        break;
                }
            }
            return true;
        }

        @Override
        public void onDrawerClosed(View view) {
            // Only a stored positive id is replayed. The replay stores the id again inside
            // onNavigationItemSelected, which is why the reset to -1 follows it; a later close
            // with no new pick then does nothing.
            if (this.selectedMenuItemID > 0 && (view instanceof NavigationView)) {
                ((NavigationView) view).getMenu().performIdentifierAction(this.selectedMenuItemID, 0);
                this.selectedMenuItemID = -1;
            }
        }
    }

    /**
     * The same id does nothing. A new id is saved to the profile before the reload, which also
     * moves GetUserCourses to that course's cache file, and then sections reload from the cache.
     */
    public void changeCourse(int newCourseId) {
        Log.e(TAG, "changeCourse " + newCourseId);

        if (this.courseSelected != newCourseId) {
            this.courseSelected = newCourseId;
            Globals.profile.setCourseId(this.courseSelected);
            Globals.SaveProfileToLocal();
            mSwipeRefreshLayout.setRefreshing(true);
            this.getSectionCache();
        }
    }

    /**
     * Signs out of Facebook login, clears the user in Globals, revokes Google sign-in and leaves
     * for the first screen.
     */
    public void resetUser() {
        LoginManager.getInstance().logOut();
        Globals.resetUser();
        this.revokeAccess();
        this.goBackFirstActivity();
    }

    /**
     * Finishing removes this screen from the back stack, so Back from FirstActivity does not come
     * back here.
     */
    public void goBackFirstActivity() {
        startActivity(new Intent(this, FirstActivity.class));
        this.finish();
        this.customTransition();
    }

    public void goShopActivity() {
        startActivity(new Intent(this, ShopActivity.class));
        this.customTransition();
    }

    public void goSettingActivity() {
        startActivity(new Intent(this, SettingActivity.class));
        this.customTransition();
    }

    /**
     * Fast fade between screens; it must follow startActivity or finish to apply to that change.
     */
    public void customTransition() {
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Acts only on RESULT_OK with a data intent. 111 redraws the section just opened, 19991
     * reloads user courses if a code was activated, and 112 copies the global bitmap and the
     * profile name into the header.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 111:
                    if (currentLessonSelected > -1) {
                        // sectionList is filled only where the adapter is also created, so a
                        // section opened from it has an adapter here.
                        sectionRecyclerAdapter.notifyItemChanged(currentLessonSelected);
                    }
                    break;
                case 19991:
                    boolean isActived = data.getBooleanExtra("isCodeActived", false);
                    if (isActived) {
                        this.callGetUserCourses();
                    }
                    break;
                case 112:
                    if (Globals.globalBitmap != null) {
                        this.profileIcon.setImageBitmap(Globals.globalBitmap);
                    }
                    profileName.setText(Globals.profile.getName());
                    break;
            }
        }
    }

    /**
     * Fetches the course's sections as a gzip GET with the token, without Volley caching. A
     * failure while sections are already shown only restores the grid. With nothing shown, a
     * server error is toasted and a failure with no response offers a dialog whose button calls
     * this method again.
     */
    public void GetSectionOnline() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", Globals.token.getTokenId());
        params.put("courseId", "" + courseSelected);
        // The type value is what separates this from GetRemoteVideos, which sends Video to the
        // same endpoint.
        params.put("type", "");
        params.put("appId", "com.nornelin.math.zero.android");

        String endpoint = "https://apis.company.example/v1/courses/sections";
        String url = Helpers.encodeUrl(endpoint, params);
        // The full URL carries the token, so only the endpoint is logged
        Log.e(TAG, endpoint);

        GZipRequest gZipRequest = new GZipRequest(
                Request.Method.GET, url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.e(TAG, response);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                parseData(response);
                            }
                        }, 250);

                        MainActivity.this.sectionRecyclerView.setAlpha(1f);
                        // stopLoading runs right away while parseData waits 250 ms, so refresh and
                        // section taps reopen while the old list is still shown.
                        stopLoading();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (sectionList.size() > 0) {
                            Log.e(TAG, "SectionOnline onErrorResponse : " + error.getLocalizedMessage());
                            MainActivity.this.sectionRecyclerView.setAlpha(1f);
                        } else {
                            if (error.networkResponse != null) {
                                Helpers.toastVolleyMessage(error.networkResponse, main);
                            } else {
                                new AlertDialog.Builder(MainActivity.this.main)
                                        .setTitle("")
                                        .setMessage("Kết nối mạng có vẻ bị gián đoạn, hãy kiểm tra và thử lại!")
                                        .setPositiveButton("THỬ LẠI", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                GetSectionOnline();
                                            }
                                        }).show();
                            }
                        }
                        stopLoading();
                    }
                }
        );

        // Volley's own response cache is off; saved copies go through the JSON files named per
        // course.
        gZipRequest.setShouldCache(false);
        Globals.queue.add(gZipRequest);
    }

    /**
     * A non-empty response is saved to the section cache file and parsed. sectionList is refilled
     * only when the parse has entries, so an empty array keeps the current sections. Flags are
     * recomputed and the list goes to Globals, plus the course 8 slot when on course 8. An empty
     * response with nothing shown shows the top toast.
     */
    public void parseData(final String response) {
        Log.e(TAG, "parseData");
        if (response != null && !response.isEmpty()) {
            Helpers.saveData(main, response, "section_math_zero" + this.courseSelected + ".json");
            ArrayList<Section> output = gson.fromJson(response, new TypeToken<List<Section>>() {
            }.getType());
            if (output.size() > 0) {
                this.sectionList.clear();
                this.sectionList.addAll(output);
            }
            if (this.sectionList.size() == 0) {
                this.sectionRecyclerView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
            }
            for (Section section : this.sectionList) {
                section.setSubscription(Globals.checkSectionIsSubscription(section.getChildren()));
            }
            Globals.setSections(sectionList);
            if (courseSelected == 8) {
                Globals.setSections8(this.sectionList);
            }
        } else if (sectionList.size() == 0) {
            mTopToast.show("Mở kết nối mạng để tải\nkhóa học này!");
        }

        // The adapter is created here even for an empty list, so the grid has one after any online
        // result.
        if (this.sectionRecyclerAdapter == null) {
            this.sectionRecyclerAdapter = new SectionRecyclerAdapter(this.sectionList, main);
            this.sectionRecyclerView.setAdapter(this.sectionRecyclerAdapter);
        } else {
            this.sectionRecyclerAdapter.notifyDataSetChanged();
            this.sectionRecyclerView.setAlpha(1f);
        }
        Globals.findBookmarkList();
    }

    public void stopLoading() {
        mSwipeRefreshLayout.setRefreshing(false);
        isDataLoading = false;
    }

    /**
     * Refreshes the user record for the current course. The response, or a saved copy when the
     * body is empty or the request fails with no response, is parsed for its User. An
     * unauthenticated user is logged out; otherwise Globals takes the profile and sections load
     * from cache.
     */
    public void GetUserCourses() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", Globals.token.getTokenId());
        params.put("courseId", "" + courseSelected);
        params.put("type", "");
        params.put("appId", "com.nornelin.math.zero.android");

        String endpoint = "https://apis.company.example/v1/courses/usercourses";
        String url = Helpers.encodeUrl(endpoint, params);
        // The full URL carries the token, so only the endpoint is logged
        Log.e(TAG, endpoint);

        GZipRequest strReq = new GZipRequest(
                Request.Method.GET, url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, response);
                        if (response != null && !response.isEmpty()) {
                            // Saved under the profile's course id, not courseSelected;
                            // changeCourse updates both together.
                            Helpers.saveData(main, response, "math_zero_user_courses" + Globals.profile.getCourseId() + ".json");
                        } else {
                            // An empty body falls back to the last saved copy.
                            response = Helpers.getData(main, "math_zero_user_courses" + Globals.profile.getCourseId() + ".json");
                        }

                        if (response != null && !response.equals("")) {
                            try {
                                JSONObject root = new JSONObject(response);
                                String strUser = root.getString("User");
                                User globalUser = new Gson().fromJson(strUser, User.class);
                                // The CDN from the User entry is stored before the authentication
                                // check, so it is set even when the user is then logged out.
                                Globals.setCDN(globalUser.getCDN());
                                if (!globalUser.isAuthenticated()) {
                                    resetUser();
                                } else {
                                    Globals.getProfile(response);
                                    getSectionCache();
                                }
                            } catch (JSONException e) {
                                // A parse failure is only printed; no section load or logout
                                // follows.
                                e.printStackTrace();
                            }
                        } else {
                            // No live or saved data: the failure is reported, Globals.getProfile
                            // is given the text null, and the user is logged out.
                            Globals.report(new Exception("user " + Globals.profile.getUserName() + " cant getUserCourse"));
                            Globals.getProfile("null");
                            resetUser();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse " + error.getLocalizedMessage());
                        // A server error response is toasted and the sections still load. Only a
                        // failure with no network response tries the saved copy.
                        if (error.networkResponse != null) {
                            Helpers.toastVolleyMessage(error.networkResponse, main);
                            getSectionCache();
                        } else {
                            String response = Helpers.getData(main, "math_zero_user_courses" + Globals.profile.getCourseId() + ".json");
                            if (response != null && !response.isEmpty()) {
                                try {
                                    JSONObject root = new JSONObject(response);
                                    String strUser = root.getString("User");
                                    User globalUser = new Gson().fromJson(strUser, User.class);
                                    Globals.setCDN(globalUser.getCDN());
                                    if (!globalUser.isAuthenticated()) {
                                        resetUser();
                                    } else {
                                        Globals.getProfile(response);
                                        getSectionCache();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // With nothing to fall back on, loading ends and the dialog's
                                // button retries through callGetUserCourses, so the token check
                                // runs again.
                                stopLoading();
                                new AlertDialog.Builder(MainActivity.this.main)
                                        .setTitle("")
                                        .setMessage("Kết nối mạng có vẻ bị gián đoạn, hãy kiểm tra và thử lại!")
                                        .setPositiveButton("THỬ LẠI", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                callGetUserCourses();
                                            }
                                        }).show();
                            }
                        }
                    }
                }
        );

        strReq.setShouldCache(false);
        Globals.queue.add(strReq);
    }

    /**
     * Fetches the course's video sections from the sections endpoint with type Video and saves a
     * non-empty body under the file name getLocalVideos reads.
     */
    public void GetRemoteVideos() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", Globals.token.getTokenId());
        params.put("courseId", "" + this.courseSelected);
        params.put("type", "Video");
        params.put("appId", "com.nornelin.math.zero.android");

        String endpoint = "https://apis.company.example/v1/courses/sections";
        String url = Helpers.encodeUrl(endpoint, params);
        // The full URL carries the token, so only the endpoint is logged
        Log.e(TAG, endpoint);

        GZipRequest strReq = new GZipRequest(
                Request.Method.GET, url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, response);
                        if (response != null && !response.isEmpty()) {
                            Helpers.saveData(main, response, "video_math_zero" + courseSelected + ".json");
                            ArrayList<Section> videos = new ArrayList<>();
                            try {
                                // Elements are converted one at a time. A JSON error stops the
                                // loop but keeps the sections already parsed, which still count
                                // for the size check below.
                                JSONArray arr = new JSONArray(response);
                                for (int i = 0; i < arr.length(); i++) {
                                    Section section = gson.fromJson(arr.get(i).toString(), Section.class);
                                    videos.add(section);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Only a non-empty result replaces the shared list. Zero parsed
                            // videos, an empty body or a request error all hide the library item
                            // instead.
                            if (videos.size() > 0) {
                                MainActivity.this.videos.clear();
                                MainActivity.this.videos.addAll(videos);
                                Globals.videos = MainActivity.this.videos;
                                Log.e(TAG, "Video online (" + MainActivity.this.courseSelected + ") , " + MainActivity.this.videos.size());
                            } else {
                                Log.e(TAG, "Video online 0");
                                hideLibraryMenuItem();
                            }
                        } else {
                            hideLibraryMenuItem();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLibraryMenuItem();

                    }
                }
        );

        strReq.setShouldCache(false);
        Globals.queue.add(strReq);
    }

    /**
     * Same as resetUser; reached from the drawer's delayed logout.
     */
    public void Logout() {
        this.resetUser();
    }
}
