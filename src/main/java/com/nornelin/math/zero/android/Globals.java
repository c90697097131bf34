/*
 * Holds the app's process-wide state as static fields on the Application subclass, plus the
 * helpers that read and write it. onCreate runs first. It sets the static instance that the static
 * helpers use for context and files, creates the Volley queue, raises a quiet media volume,
 * restores the saved profile and token, starts analytics and crash reporting, and chains a default
 * uncaught-exception handler. Profile JSON from the server fills the user, wallet, user-course and
 * course fields, which the progress, point and bookmark lookups then scan. Offline media for
 * course 8 downloads one section at a time. downloadZip8 and addDataUpdateTimes call each other
 * through async callbacks, advancing currentIndexDownload8 and appending to dataUpdateTimes8 until
 * the record count reaches the size of sections8.
 */
package com.nornelin.math.zero.android;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.disklrucache.DiskLruCache;
import com.nornelin.math.zero.android.custom.CheckUpdateTask;
import com.nornelin.math.zero.android.custom.DownloadTask;
import com.nornelin.math.zero.android.custom.OfflineMediaInfo;
import com.nornelin.math.zero.android.custom.ZipManager;
import com.nornelin.math.zero.android.interfaces.ActivityLifeCycleCallbackImpl;
import com.nornelin.math.zero.android.interfaces.AsyncResponse;
import com.nornelin.math.zero.android.objects.Course;
import com.nornelin.math.zero.android.objects.DataUpdateTime;
import com.nornelin.math.zero.android.objects.Item;
import com.nornelin.math.zero.android.objects.Lecture;
import com.nornelin.math.zero.android.objects.Section;
import com.nornelin.math.zero.android.objects.Token;
import com.nornelin.math.zero.android.objects.User;
import com.nornelin.math.zero.android.objects.UserCourse;
import com.nornelin.math.zero.android.objects.NorneLinNotify;
import com.nornelin.math.zero.android.objects.NorneLinProfile;
import com.nornelin.math.zero.android.objects.Wallet;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform creates this object only when it is named as the application class. Until its
 * onCreate runs, instance is null, and any static helper below that dereferences it throws a
 * NullPointerException.
 */
public class Globals extends Application {

    static final String TAG = "Globals";

    /**
     * Base address for static content. It is public and replaceable at runtime through setCDN, so
     * readers see whatever value was set last.
     */
    public static String CDN = "https://static.mathapp.example";

    /**
     * Set in onCreate. The static helpers use it as the Context for file storage, system services
     * and starting activities.
     */
    public static Globals instance;
    static FirebaseAnalytics firebaseAnalytics;

    /**
     * Created when the class loads and registered in onCreate, so it receives the lifecycle of
     * every activity started afterwards.
     */
    public static ActivityLifeCycleCallbackImpl activityLifeCycleCallback = new ActivityLifeCycleCallbackImpl();

    /**
     * The single Volley request queue for the process, built in onCreate over HurlStack, which
     * uses HttpURLConnection.
     */
    public static RequestQueue queue;

    /**
     * Session token. It is restored from token_math_zero.json at start, reloaded lazily by
     * tokenIsExpired when null, persisted by SaveTokenToLocal and cleared by resetUser.
     */
    public static Token token;
    public static NorneLinProfile profile;
    public static Bitmap globalBitmap;
    public static ArrayList<Section> sections;
    public static ArrayList<Item> bookmarks;
    public static Section currentSectionLearning;
    /**
     * globalWallets, globalCourse, globalUserCourses and globalUser are filled together by
     * getProfile from one profile JSON string. Passing the string "null" to getProfile empties the
     * lists and nulls the objects.
     */
    public static ArrayList<Wallet> globalWallets;
    public static Course globalCourse;
    /**
     * Per-user records, each with a type, an integer key and an integer value.
     * getProgressOfLesson, getPointOfLecture and findBookmarkList filter them by the types
     * Progress, Point and Favourite.
     */
    public static ArrayList<UserCourse> globalUserCourses;
    public static User globalUser;
    public static boolean isSubByGooglePlay;
    public static Section globalSection;
    public static Lecture globalLecture;

    /**
     * Records of sections whose offline media has been downloaded, one list per course id.
     * checkDownloaded looks up section ids here, and addDataUpdateTimes appends to the list and
     * saves it to math_zero_zip_info<courseId>.json.
     */
    public static ArrayList<DataUpdateTime> dataUpdateTimes4;
    public static ArrayList<DataUpdateTime> dataUpdateTimes8;

    /**
     * Set false by the course-8 chain when it runs out of sections or when a download returns no
     * output.
     */
    public static boolean isPressDownload4 = false;
    public static boolean isPressDownload8 = false;

    public static Section currentSectionDownload4;
    public static Section currentSectionDownload8;

    /**
     * The course-8 download chain reads sections8 by position through currentIndexDownload8, so
     * the list must keep its order while a chain runs.
     */
    public static ArrayList<Section> sections4;
    public static ArrayList<Section> sections8;

    /**
     * Position in sections8 of the section the download chain is handling. downloadZip8 reads it,
     * and it advances by one before each next section.
     */
    public static int currentIndexDownload4 = 0;
    public static int currentIndexDownload8 = 0;
    public static ArrayList<Section> videos;

    /**
     * An empty string means no login type is recorded; resetUser sets it back to empty.
     */
    public static String loginType = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so the helpers called below, and later components, have a
        // context to use.
        instance = this;

        registerActivityLifecycleCallbacks(activityLifeCycleCallback);

        firebaseAnalytics = FirebaseAnalytics.getInstance(instance);

        queue = Volley.newRequestQueue(instance, new HurlStack());

        Log.e(TAG, "onCreate");

        // Tự động tăng âm lượng nếu quá nhỏ
        try {
            // Any failure from the audio service is caught and only logged, so a device that
            // refuses volume changes does not stop startup.
            AudioManager audioManager =
                    (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            if (audioManager != null) {
                int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // The floor is half the maximum, rounded down by integer division. Example: with
                // max 15, count is 30 / 4 = 7, so a volume of 3 is raised to 7 and a volume of 10
                // stays 10. Flags of 0 means no volume UI is shown.
                int count = (2 * max) / 4;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current < count ? count : current, 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "không thể chỉnh âm lượng của máy");
        }

        // Nạp lại hồ sơ và token đã lưu nếu có
        Gson gson = new Gson();

        // The saved profile replaces the field only when parsing yields an object. When the file
        // yields nothing, profile keeps its current value, which is null in a fresh process.
        NorneLinProfile _profile =
                gson.fromJson(Helpers.getData(Globals.this, "profile_math_zero.json"), NorneLinProfile.class);

        if (_profile != null) {
            profile = _profile;
        }

        Token _token =
                gson.fromJson(Helpers.getData(Globals.this, "token_math_zero.json"), Token.class);

        if (_token != null) {
            token = _token;
        }

        // Facebook App Event
        AppEventsLogger.activateApp(this);

        // Init Fabric
        Fabric.with(this, new Crashlytics());

        // Báo cáo mọi lỗi chưa được bắt
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The earlier default handler is read before this call replaces it. That lets the new
        // handler forward to the earlier one instead of to itself.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Uncaught exceptions on any thread are logged and sent to Crashlytics through
                // report, then handed on to the handler that was there before, which ends the
                // process.
                handleUncaughtException(thread, ex);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        });

    }

    /**
     * Shows a long toast from the application context and records a synthetic exception in
     * Crashlytics, so low-memory events appear in crash reports. It frees nothing itself.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e(TAG, "onLowMemory");
        Toast.makeText(getApplicationContext(), "Cảnh báo: thiếu bộ nhớ!", Toast.LENGTH_LONG).show();
        Crashlytics.logException(new RuntimeException("Thiếu bộ nhớ"));
    }

    /**
     * Logs the thread's description and forwards the throwable to report. It is called from the
     * default handler installed in onCreate.
     */
    public void handleUncaughtException(Thread thread, Throwable e) {
        Log.e(TAG, thread.toString());
        report(e);
    }

    /**
     * Does nothing unless the whole string matches Patterns.WEB_URL. FLAG_ACTIVITY_NEW_TASK is
     * required because the activity is started from the application context, which has no task of
     * its own.
     */
    public static void openUrl(String theUrl) {
        if (Patterns.WEB_URL.matcher(theUrl).matches()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(theUrl));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            instance.getApplicationContext().startActivity(i);
        }
    }

    public static void openAppRating() {
        Uri uri = Uri.parse("market://details?id=" + "com.nornelin.math.zero.android");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        final Context ctx = instance.getApplicationContext();

        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        boolean isConsumed = false;
        PackageManager pckManager = ctx.getPackageManager();
        List<ResolveInfo> otherApps = pckManager.queryIntentActivities(goToMarket, 0);
        for (ResolveInfo otherApp : otherApps) {
            // look for Play package name (not sure if any other apps can handle
            // market:// intents)
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals("com.android.vending")) {
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );
                // make sure it does NOT open in the stack of your activity
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // task reparenting if needed
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // if the Play Store app is already open, this will bring it to the
                // front and not create a new instance
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // this make sure only the Google Play app is allowed to
                // intercept the intent
                goToMarket.setComponent(componentName);
                ctx.startActivity(goToMarket);
                isConsumed = true;
                break;
            }
        }
        // if GP app not installed, it will open in your browser
        if (!isConsumed) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" +
                            "com.nornelin.math.zero.android")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Opens the publisher page in whatever handles the web link, with the same three flags as the
     * Play Store intent above.
     */
    public static void openDeveloperPage() {
        final Context ctx = instance.getApplicationContext();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/apps/dev?id=1234567890123456789"
        ));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(i);
    }

    /**
     * Returns false as soon as one permission is not granted. Before M, where permissions are
     * granted at install, it returns true without checking. It also returns true when context or
     * permissions is null, and for an empty array.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Logs the message and records the throwable in Crashlytics as a non-fatal exception, so the
     * process keeps running.
     */
    public static void report(Throwable e) {
        Log.e(TAG, "report : " + e.getLocalizedMessage());
        Crashlytics.logException(e);
    }

    /**
     * The literal "null", in any letter case, clears the in-memory user data. Any other string is
     * parsed as a JSON object, and the keys User, Wallets, UserCourses and Course are each read as
     * a string and parsed with Gson. A missing key throws JSONException, which is caught and
     * printed. Fields assigned before the failing key keep their new values; the rest keep their
     * old ones.
     */
    public static void getProfile(String profile) {
        if (!profile.equalsIgnoreCase("null")) {
            JSONObject obj;
            try {
                Gson gson = new Gson();
                obj = new JSONObject(profile);
                globalUser = gson.fromJson(obj.getString("User"), User.class);
                globalWallets = gson.fromJson(obj.getString("Wallets"), new TypeToken<List<Wallet>>() {
                }.getType());
                globalUserCourses = gson.fromJson(obj.getString("UserCourses"), new TypeToken<List<UserCourse>>() {
                }.getType());
                globalCourse = gson.fromJson(obj.getString("Course"), Course.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The lists are emptied in place rather than replaced, so code holding a reference to
            // them also sees them empty. A list that is null stays null.
            globalUser = null;
            if (globalWallets != null) {
                globalWallets.clear();
            }
            if (globalUserCourses != null) {
                globalUserCourses.clear();
            }
            globalCourse = null;
        }
    }

    /**
     * Reads, appends and writes math_zero_notify.json. The saved list is parsed (a null result
     * starts a new list), the notification is added at the end, and the whole list is written
     * back. There is no duplicate check, so saving the same notification twice stores it twice. A
     * null notification writes nothing and returns false.
     */
    public static boolean saveNotifyToLocal(NorneLinNotify notification) {
        Log.e(TAG, "" + (notification != null ? notification.getMessage() : null));
        if (notification != null) {
            // Lấy về giá trị cũ, gán vào giá trị mới.
            Gson gson = new Gson();
            ArrayList<NorneLinNotify> notis =
                    gson.fromJson(Helpers.getData(instance, "math_zero_notify.json"),
                            new TypeToken<List<NorneLinNotify>>() {
                            }.getType());
            if (notis == null) {
                notis = new ArrayList<>();
            }
            notis.add(notification);
            // Lưu giá trị mới vào tệp.
            Helpers.saveData(instance, gson.toJson(notis), "math_zero_notify.json");
            return true;
        }
        return false;
    }

    /**
     * A null profile is saved as an empty string. The file then exists but holds no JSON object,
     * so the next onCreate leaves profile unset.
     */
    public static void SaveProfileToLocal() {
        Helpers.saveData(instance, (profile != null ? new Gson().toJson(profile) : ""),
                "profile_math_zero.json");
    }

    /**
     * Same as SaveProfileToLocal, for the token: null is written as an empty string.
     */
    public static void SaveTokenToLocal() {
        Helpers.saveData(instance, (token != null ? new Gson().toJson(token) : ""),
                "token_math_zero.json");
    }

    /**
     * Opens or creates a DiskLruCache in the application's cache directory with app version 1 and
     * one value per entry. The size cap is 50 * 1024 * 1024 = 52,428,800 bytes; past it, the least
     * recently used entries are evicted. Closing the returned cache is the caller's job.
     */
    public static DiskLruCache getDiskCache(Context context) throws IOException {
        return DiskLruCache.open(instance.getCacheDir(), 1, 1, 50 * 1024 * 1024);
    }

    /**
     * True when the active network is connected or still connecting, so a network that is coming
     * up counts as online. No active network gives false.
     */
    public static boolean checkInternet() {
        ConnectivityManager cm =
                (ConnectivityManager) instance.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Returns true, meaning expired, when there is no token, no expiry string, or an unparsable
     * string. Expiry is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss in the device's default time
     * zone, since the formatter sets none, and compared with the current time in milliseconds.
     * parse ignores text after the pattern, such as fractions of a second. Locale.US keeps parsing
     * independent of the device language.
     */
    public static boolean tokenIsExpired() {
        // A null token is first reloaded from its saved file, which also assigns the shared field.
        if (token == null) {
            token = new Gson().fromJson(Helpers.getData(instance, "token_math_zero.json"), Token.class);
        }
        Log.e(TAG, "TOKEN GET = " + (token != null ? token.getTokenId() : null));
        // Nếu đã có token
        if (Globals.token != null) {
            String time = Globals.token.getExpiredOn();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            if (time != null) {
                try {
                    Date date = formatter.parse(time);
                    System.out.println(date);
                    return date.getTime() < System.currentTimeMillis();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Deletes the saved course records, progress, profile and token files. Then it resets
     * bookmarks to an empty list, the Google Play subscription flag to false, loginType to empty,
     * and token and profile to null.
     */
    public static void resetUser() {
        // Xóa danh sách khóa học đã sở hữu:
        Helpers.clearData(instance, "math_zero_user_courses8.json");

        // Xóa tiến độ:
        Helpers.clearData(instance, "math_zero_achieve.json");

        // Xóa thông tin người dùng.
        Helpers.clearData(instance, "profile_math_zero.json");

        // The token file goes too, so tokenIsExpired cannot reload the old token.
        Helpers.clearData(instance, "token_math_zero.json");

        // Xóa bookmark
        setBookmarks(new ArrayList<>());

        // Xóa trạng thái subcribe
        setIsSubByGooglePlay(false);

        // Xóa giá trị loginType
        loginType = "";

        // Reset token, profile
        token = null;
        profile = null;
    }

    /**
     * Keeps the value of the last record whose key equals lessonId and whose type is Progress,
     * ignoring case. With no match or no records the result is 0. Example: records (5, Progress,
     * 40) then (5, Progress, 70) give 70 for lesson 5.
     */
    public static int getProgressOfLesson(int lessonId) {
        int lessonProgress = 0;
        if (globalUserCourses != null && globalUserCourses.size() > 0) {
            for (UserCourse uc : globalUserCourses) {
                if (uc.getKeyValue() == lessonId && uc.getType().equalsIgnoreCase("Progress")) {
                    lessonProgress = uc.getDataValue();
                }
            }
        }
        return lessonProgress;
    }

    /**
     * Same scan as getProgressOfLesson, for type Point: the last matching record wins, and 0 means
     * none was found.
     */
    public static int getPointOfLecture(int lectureId) {
        int earnedPoint = 0;
        if (globalUserCourses != null && globalUserCourses.size() > 0) {
            for (UserCourse uc : globalUserCourses) {
                if (uc.getKeyValue() == lectureId && uc.getType().equalsIgnoreCase("Point")) {
                    earnedPoint = uc.getDataValue();
                }
            }
        }
        return earnedPoint;
    }

    /**
     * Unpacks files/zipped/<fileName> into files/unzipped/ under the app's internal files
     * directory. downloadZip8 passes the same name it downloaded to, for example section.12.zip
     * for section 12.
     */
    public static void decompress(final String fileName) {
        ZipManager.unzip(new File(instance.getFilesDir().toString() + "/zipped/" + fileName),
                new File(instance.getFilesDir().toString() + "/unzipped/"));
    }

    /**
     * Example: metadata {IsSubscription:true} on one lecture, then {} on a later one, gives false.
     * JSONObject.getBoolean also accepts the strings "true" and "false". Any other value throws
     * JSONException, which is caught, and isSub keeps its previous value.
     */
    public static boolean checkSectionIsSubscription(ArrayList<Lecture> lectures) {
        // Kết quả theo bài giảng cuối cùng có metadata hợp lệ
        boolean isSub = false;

        if (lectures != null) {
            for (int i = 0; i < lectures.size(); i++) {
                if (lectures.get(i) != null) {
                    String metaData = lectures.get(i).getMetaData();
                    if (metaData != null) {
                        if (!Objects.equals(metaData, "null")) {
                            JSONObject json;
                            try {
                                json = new JSONObject(metaData);
                                if (!json.has("IsSubscription") ||
                                        !json.getBoolean("IsSubscription")) {
                                    isSub = false;
                                } else {
                                    isSub = true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        }

        return isSub;
    }

    /**
     * Collects, as strings, the keys of Favourite records with a positive value. It then walks
     * every section, lecture and item in Globals.sections and keeps each FlashCard item whose
     * section id is in that set. When user courses exist, bookmarks is replaced even if the new
     * list is empty. When globalUserCourses is null, bookmarks is left unchanged. sections must be
     * non-null whenever at least one favourite exists.
     */
    public static void findBookmarkList() {
        if (globalUserCourses != null) {
            ArrayList<Item> mList = new ArrayList<>();
            ArrayList<String> favs = new ArrayList<>();
            for (UserCourse uc : globalUserCourses) {

                if (uc.getType().equalsIgnoreCase("Favourite")) {
                    if (uc.getDataValue() > 0) {
                        favs.add("" + uc.getKeyValue());
                    }
                }
            }

            if (favs.size() > 0) {
                for (Section s : Globals.sections) {
                    for (Lecture l : s.getChildren()) {
                        for (Item item : l.getChildren()) {
                            if (Objects.equals(item.getType(), "FlashCard")) {
                                if (favs.contains(String.valueOf(item.getSectionId()))) {
                                    mList.add(item);

                                    Log.e(TAG, "add item " + item.getSectionId());

                                }
                            }
                        }
                    }
                }
            }
            Globals.setBookmarks(mList);

        }
    }

    /**
     * Only course 8 is handled. sectionId is used as a position in sections8, so it must be below
     * the list size, or get throws IndexOutOfBoundsException.
     */
    public static void setSectionDownloadStatus(int courseId, final int sectionId, boolean isDl) {
        if (courseId == 8 && sections8 != null &&
                sections8.size() > 0 && sections8.get(sectionId) != null) {
            sections8.get(sectionId).isDownloading = isDl;
        }
    }

    /**
     * Downloads the offline zip for the section at currentIndexDownload8. sectionId names the file
     * and the request, so it should belong to that same section. sections8 and dataUpdateTimes8
     * must be non-null. The context must be an Activity, because addDataUpdateTimes casts it.
     */
    public static void downloadZip8(final Context context, final int sectionId) {
        final int sectionIndex = getCurrentIndexDownload8();

        setCurrentSectionDownload8(sections8.get(sectionIndex));

        // Creates files/zipped/ when missing. The zip is written there as section.<sectionId>.zip,
        // the same name decompress reads.
        String targetPath = context.getFilesDir().toString() + "/zipped/";
        final String fileName = "section." + sectionId + ".zip";

        File zipFile = new File(targetPath);
        if (!zipFile.exists()) {
            zipFile.mkdirs();
        }

        zipFile = new File(zipFile, fileName);

        // A section already recorded or already downloading is skipped. Example: with three
        // sections and the first already recorded, index 0 fails this test. The else branch then
        // sets the index to 1 and calls itself for the second section. Past the last section, it
        // clears isPressDownload8.
        if (!checkDownloaded(sectionId,dataUpdateTimes8) &&
                !sections8.get(sectionIndex).isDownloading()) {
            AsyncResponse downloadResponse = new AsyncResponse() {

                @Override
                public void processFinish(String[] output) {
                    // A result whose first entry is "done" records the section and unzips it. Any
                    // other non-null result only clears the downloading flag. A null result also
                    // clears isPressDownload8.
                    if (output != null) {
                        if (output[0].equalsIgnoreCase("done")) {
                            // The chain continues from addDataUpdateTimes after the server's media
                            // info comes back, not from this callback.
                            addDataUpdateTimes(context, sectionId, 8, dataUpdateTimes8);
                            decompress(fileName);
                        }
                    } else {
                        Globals.setIsPressDownload8(false);
                    }
                    // Cleared on every completion, so a later chain can start this section again
                    // if it was not recorded.
                    sections8.get(sectionIndex).isDownloading = false;
                }

                @Override
                public void processFinish(ArrayList<Section> output) {

                }
            };

            DownloadTask downloadTask = new DownloadTask(downloadResponse, zipFile, true);
            HashMap<String, String> zipInfo = new HashMap<>();
            zipInfo.put("courseId", String.valueOf(8));
            zipInfo.put("sectionId", String.valueOf(sectionId));
            downloadTask.setCancelable(true);
            try {
                // Marked as downloading before the task starts, so a second call for the same
                // index takes the skip branch instead of starting a parallel download.
                sections8.get(sectionIndex).isDownloading = true;
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // queueing behind them on the default serial executor.
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "https://api.mathapp.example/hoc/offline/GetOfflineMedia",
                        Helpers.getPostDataString(zipInfo));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            if (sectionIndex < sections8.size() - 1) {
                setCurrentIndexDownload8(sectionIndex + 1);
                downloadZip8(context, sections8.get(sectionIndex + 1).getSectionId());
            } else {
                setIsPressDownload8(false);
            }
        }
    }

    /**
     * Asks the server for the section's media info. On status 1, it appends a DataUpdateTime built
     * from the returned last-update time and saves the list to math_zero_zip_info<courseId>.json.
     * For course 8 it also drives the chain: it stops when the record count reaches the size of
     * sections8, and otherwise advances the index and starts the next section. Other statuses are
     * only logged, which leaves the chain where it is.
     */
    public static void addDataUpdateTimes(final Context context, final int mLessonId,
                                          final int mCourseId, final ArrayList<DataUpdateTime> dataUpdateTimes) {
        HashMap<String, String> zipInfo = new HashMap<>();
        zipInfo.put("courseId", String.valueOf(mCourseId));
        zipInfo.put("sectionId", String.valueOf(mLessonId));
        AsyncResponse checkUpdateResponse = new AsyncResponse() {
            @Override
            public void processFinish(String[] output) {
                if (output[1] != null) {
                    OfflineMediaInfo info = new Gson()
                            .fromJson(output[1], OfflineMediaInfo.class);
                    if (info.getStatus() == 1) {
                        // The 13 characters at positions 6 to 18 are parsed as a long. A string
                        // shorter than 19 characters throws StringIndexOutOfBoundsException, and a
                        // non-digit in that range throws NumberFormatException.
                        long downloadToTime =
                                Long.valueOf(info.getLastUpdateTime()
                                        .substring(6, 19));

                        // There is no duplicate check, so a section reported twice gets two
                        // records, and both count toward the stop test below.
                        dataUpdateTimes.add(new DataUpdateTime(mLessonId, mCourseId,downloadToTime));
                        // Serialized before the course-8 branch runs, so the saved JSON holds the
                        // list exactly as it was right after this append.
                        String downloaded = new Gson().toJson(dataUpdateTimes);

                        if (mCourseId == 8) {
                            setDataUpdateTimes8(dataUpdateTimes);
                            int sectionIndex = getCurrentIndexDownload8();
                            // Compares counts, not ids. Example: with 5 sections, 5 records stop
                            // the chain, while 3 records move the index on by one and start the
                            // next download.
                            if (dataUpdateTimes.size() >= sections8.size()) {
                                // Dừng lại khi đã xong
                                setIsPressDownload8(false);
                                Log.e("SettingActivity",
                                        Globals.getSections8().size() + " --- " + Globals.getDataUpdateTimes8().size());
                            } else {
                                // Tải tiếp
                                sectionIndex = sectionIndex + 1;
                                setCurrentIndexDownload8(sectionIndex);
                                downloadZip8(context, sections8.get(sectionIndex).getSectionId());
                            }
                        }

                        Helpers.saveData(Globals.instance, downloaded, "math_zero_zip_info" + mCourseId + ".json");

                    } else {
                        Log.e("SettingActivity", info.getMessage());
                    }
                }
            }

            @Override
            public void processFinish(ArrayList<Section> output) {
            }
        };
        // The context is cast to Activity, so any other Context throws ClassCastException. The
        // current connectivity is checked here and passed in at construction.
        CheckUpdateTask checkUpdateTask =
                new CheckUpdateTask((Activity) context, checkUpdateResponse, checkInternet());
        try {
            checkUpdateTask
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            "https://api.mathapp.example/hoc/offline/GetOfflineMediaInfo", Helpers.getPostDataString(zipInfo));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * True if any record's lesson id equals sectionId; the loop does not stop at the first match.
     * An empty list gives false, and the list must not be null.
     */
    public static boolean checkDownloaded(int sectionId, ArrayList<DataUpdateTime> dataUpdateTimes) {
        boolean isDownloaded = false;
        for (int i = 0; i < dataUpdateTimes.size(); i++) {
            if (dataUpdateTimes.get(i).getmLessonId() == sectionId) {
                isDownloaded = true;
            }
        }
        return isDownloaded;
    }

    public static Token getToken() {
        return token;
    }

    public static void setToken(Token token) {
        Globals.token = token;
    }

    public static void setProfile(NorneLinProfile profile) {
        Globals.profile = profile;
    }

    public static Bitmap getGlobalBitmap() {
        return globalBitmap;
    }

    public static void setGlobalBitmap(Bitmap globalBitmap) {
        Globals.globalBitmap = globalBitmap;
    }

    public static ArrayList<Section> getSections() {
        return sections;
    }

    public static void setSections(ArrayList<Section> sections) {
        Globals.sections = sections;
    }

    public static ArrayList<Item> getBookmarks() {
        return bookmarks;
    }

    public static void setBookmarks(ArrayList<Item> bookmarks) {
        Globals.bookmarks = bookmarks;
    }

    public static Section getCurrentSectionLearning() {
        return currentSectionLearning;
    }

    public static void setCurrentSectionLearning(Section currentSectionLearning) {
        Globals.currentSectionLearning = currentSectionLearning;
    }

    public static ArrayList<Wallet> getGlobalWallets() {
        return globalWallets;
    }

    public static void setGlobalWallets(ArrayList<Wallet> globalWallets) {
        Globals.globalWallets = globalWallets;
    }

    public static Course getGlobalCourse() {
        return globalCourse;
    }

    public static void setGlobalCourse(Course globalCourse) {
        Globals.globalCourse = globalCourse;
    }

    public static ArrayList<UserCourse> getGlobalUserCourses() {
        return globalUserCourses;
    }

    public static void setGlobalUserCourses(ArrayList<UserCourse> globalUserCourses) {
        Globals.globalUserCourses = globalUserCourses;
    }

    public static User getGlobalUser() {
        return globalUser;
    }

    public static void setGlobalUser(User globalUser) {
        Globals.globalUser = globalUser;
    }

    public static boolean isSubByGooglePlay() {
        return isSubByGooglePlay;
    }

    public static void setIsSubByGooglePlay(boolean isSubByGooglePlay) {
        Globals.isSubByGooglePlay = isSubByGooglePlay;
    }

    public static Section getGlobalSection() {
        return globalSection;
    }

    public static void setGlobalSection(Section globalSection) {
        Globals.globalSection = globalSection;
    }

    public static Lecture getGlobalLecture() {
        return globalLecture;
    }

    public static void setGlobalLecture(Lecture globalLecture) {
        Globals.globalLecture = globalLecture;
    }

    public static String getCDN() {
        return CDN;
    }

    /**
     * Replaces the base address that every later reader of CDN sees.
     */
    public static void setCDN(String CDN) {
        Globals.CDN = CDN;
    }

    public static ArrayList<DataUpdateTime> getDataUpdateTimes4() {
        return dataUpdateTimes4;
    }

    public static void setDataUpdateTimes4(ArrayList<DataUpdateTime> dataUpdateTimes4) {
        Globals.dataUpdateTimes4 = dataUpdateTimes4;
    }

    public static ArrayList<DataUpdateTime> getDataUpdateTimes8() {
        return dataUpdateTimes8;
    }

    public static void setDataUpdateTimes8(ArrayList<DataUpdateTime> dataUpdateTimes8) {
        Globals.dataUpdateTimes8 = dataUpdateTimes8;
    }

    public static boolean isIsPressDownload4() {
        return isPressDownload4;
    }

    public static void setIsPressDownload4(boolean isPressDownload4) {
        Globals.isPressDownload4 = isPressDownload4;
    }

    public static boolean isIsPressDownload8() {
        return isPressDownload8;
    }

    public static void setIsPressDownload8(boolean isPressDownload8) {
        Globals.isPressDownload8 = isPressDownload8;
    }

    public static Section getCurrentSectionDownload4() {
        return currentSectionDownload4;
    }

    public static void setCurrentSectionDownload4(Section currentSectionDownload4) {
        Globals.currentSectionDownload4 = currentSectionDownload4;
    }

    public static Section getCurrentSectionDownload8() {
        return currentSectionDownload8;
    }

    public static void setCurrentSectionDownload8(Section currentSectionDownload8) {
        Globals.currentSectionDownload8 = currentSectionDownload8;
    }

    public static ArrayList<Section> getSections4() {
        return sections4;
    }

    public static void setSections4(ArrayList<Section> sections4) {
        Globals.sections4 = sections4;
    }

    public static ArrayList<Section> getSections8() {
        return sections8;
    }

    public static void setSections8(ArrayList<Section> sections8) {
        Globals.sections8 = sections8;
    }

    public static int getCurrentIndexDownload4() {
        return currentIndexDownload4;
    }

    public static void setCurrentIndexDownload4(int currentIndexDownload4) {
        Globals.currentIndexDownload4 = currentIndexDownload4;
    }

    public static int getCurrentIndexDownload8() {
        return currentIndexDownload8;
    }

    /**
     * downloadZip8 uses this value, not its sectionId argument, to pick the entry in sections8.
     */
    public static void setCurrentIndexDownload8(int currentIndexDownload8) {
        Globals.currentIndexDownload8 = currentIndexDownload8;
    }

    /**
     * Returns the sections saved in section_math_zero<courseId>.json. When the file yields nothing
     * or fails to parse, it returns an empty list. It never returns null, so callers can iterate
     * without a check.
     */
    public static ArrayList<Section> getSectionDataFromFile(int courseId) {
        String localData = Helpers.getData(Globals.instance, "section_math_zero" + courseId + ".json");
        ArrayList<Section> sections = null;
        if (localData != null) {
            try {
                sections = new Gson().fromJson(localData,
                        new TypeToken<List<Section>>() {
                        }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (sections == null) {
            sections = new ArrayList<>();
        }
        return sections;
    }

    /**
     * Same contract for the downloaded-section records in math_zero_zip_info<courseId>.json, the
     * file addDataUpdateTimes writes. The non-null result suits checkDownloaded, which needs a
     * non-null list.
     */
    public static ArrayList<DataUpdateTime> getDataUpdateTimeFromFile(int courseId) {
        String localData = Helpers.getData(Globals.instance, "math_zero_zip_info" + courseId + ".json");
        ArrayList<DataUpdateTime> dataUpdateTimes = null;
        if (localData != null) {
            try {
                dataUpdateTimes =
                        new Gson().fromJson(localData, new TypeToken<List<DataUpdateTime>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (dataUpdateTimes == null) {
            dataUpdateTimes = new ArrayList<>();
        }
        return dataUpdateTimes;
    }
}
