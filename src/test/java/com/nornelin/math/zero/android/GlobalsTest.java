/*
 * Exercises Globals' statics and files, one behaviour per test, each starting from the state
 * AppTest resets. Inputs are built from JSON text through Gson, in the same shapes the saved files
 * and answers take. Most tests trace a small input through one call and check the exact result.
 */
package com.nornelin.math.zero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import backend.BackendServer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.disklrucache.DiskLruCache;
import com.nornelin.math.zero.android.objects.DataUpdateTime;
import com.nornelin.math.zero.android.objects.Lecture;
import com.nornelin.math.zero.android.objects.NorneLinNotify;
import com.nornelin.math.zero.android.objects.Section;
import com.nornelin.math.zero.android.objects.Token;
import com.nornelin.math.zero.android.objects.UserCourse;
import com.nornelin.math.zero.android.objects.Wallet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Globals' public calls and the rules the jobs rest on.
 */
public class GlobalsTest extends AppTest {

    private static final Gson GSON = new Gson();

    private static <T> ArrayList<T> list(String json, TypeToken<ArrayList<T>> type) {
        // The TypeToken subclass keeps the element type that erasure would drop, so Gson builds
        // the right element objects.
        return GSON.fromJson(json, type.getType());
    }

    private static ArrayList<UserCourse> userCourses(String json) {
        return list(json, new TypeToken<ArrayList<UserCourse>>() {
        });
    }

    @Test
    public void notificationsAreAppendedToTheirFile() {
        // A null notification is refused, and no file is created.
        assertFalse(Globals.saveNotifyToLocal(null));
        assertNull(Helpers.getData(app(), "math_zero_notify.json"));

        assertTrue(Globals.saveNotifyToLocal(GSON.fromJson("{\"message\":\"Một\"}", NorneLinNotify.class)));
        assertTrue(Globals.saveNotifyToLocal(GSON.fromJson("{\"message\":\"Hai\"}", NorneLinNotify.class)));
        // Two saves leave a two-element array in save order, with the second message last.
        List<NorneLinNotify> saved = list(Helpers.getData(app(), "math_zero_notify.json"),
                new TypeToken<ArrayList<NorneLinNotify>>() {
                });
        assertEquals(2, saved.size());
        assertEquals("Hai", saved.get(1).getMessage());
    }

    @Test
    public void progressAndPointsTakeTheLastEntryOfTheirOwnType() {
        // With user courses null after the reset, progress reads as 0.
        assertEquals(0, Globals.getProgressOfLesson(801));
        Globals.setGlobalUserCourses(userCourses("[{\"keyValue\":801,\"type\":\"Progress\",\"dataValue\":20},"
                + "{\"keyValue\":801,\"type\":\"Point\",\"dataValue\":7},"
                + "{\"keyValue\":801,\"type\":\"progress\",\"dataValue\":60}]"));
        // Of the three entries for 801, Point 7 is ignored for progress, and the later lowercase
        // "progress" 60 replaces Progress 20: case is ignored and the last entry wins.
        assertEquals(60, Globals.getProgressOfLesson(801));
        assertEquals(7, Globals.getPointOfLecture(801));
        // 802 has no entries, so its point is 0.
        assertEquals(0, Globals.getPointOfLecture(802));
    }

    @Test
    public void bookmarksAreFlashCardsOfPositiveFavourites() {
        // One section holding one lecture, whose items are 1 and 2 as FlashCards and 3 as a Game.
        Globals.setSections(list("[{\"children\":[{\"children\":[{\"sectionId\":1,\"type\":\"FlashCard\"},"
                + "{\"sectionId\":2,\"type\":\"FlashCard\"},{\"sectionId\":3,\"type\":\"Game\"}]}]}]",
                new TypeToken<ArrayList<Section>>() {
                }));
        Globals.setBookmarks(null);
        Globals.findBookmarkList();
        // With no user courses, the bookmarks stay null instead of becoming an empty list.
        assertNull(Globals.getBookmarks());

        Globals.setGlobalUserCourses(userCourses("[{\"keyValue\":1,\"type\":\"Favourite\",\"dataValue\":1},"
                + "{\"keyValue\":2,\"type\":\"Favourite\",\"dataValue\":0},"
                + "{\"keyValue\":3,\"type\":\"Favourite\",\"dataValue\":1}]"));
        Globals.findBookmarkList();
        // Item 1 is kept; item 2's favourite value 0 is not positive, and item 3 is not a
        // FlashCard.
        assertEquals(1, Globals.getBookmarks().size());
        assertEquals(1, Globals.getBookmarks().get(0).getSectionId());
    }

    @Test
    public void aSectionIsSubscriptionByItsLastLectureWithReadableMetadata() {
        TypeToken<ArrayList<Lecture>> lectures = new TypeToken<ArrayList<Lecture>>() {
        };
        // A null lecture list is not a subscription.
        assertFalse(Globals.checkSectionIsSubscription(null));
        // Only the first lecture has readable metadata; null, the text "null" and non-JSON are
        // skipped, so the first lecture's true decides.
        assertTrue(Globals.checkSectionIsSubscription(list("[{\"metaData\":\"{\\\"IsSubscription\\\":true}\"},"
                + "{\"metaData\":null},{\"metaData\":\"null\"},{\"metaData\":\"not json\"}]", lectures)));
        // The last readable metadata, "{}", lacks the flag, which counts as false and overrides
        // the earlier true.
        assertFalse(Globals.checkSectionIsSubscription(list("[{\"metaData\":\"{\\\"IsSubscription\\\":true}\"},"
                + "{\"metaData\":\"{}\"}]", lectures)));
        assertFalse(Globals.checkSectionIsSubscription(list("[{\"metaData\":\"{\\\"IsSubscription\\\":false}\"}]",
                lectures)));
    }

    @Test
    public void tokenExpiryIsReadFromTheTokenOrItsFile() {
        // No token in memory and no file means expired.
        assertTrue(Globals.tokenIsExpired());

        Helpers.saveData(app(), "{\"tokenId\":\"t\",\"userId\":1,\"expiredOn\":\"2999-01-01T00:00:00\"}",
                "token_math_zero.json");
        // The far-future expiry in the file is loaded into the in-memory token, which getToken
        // then returns.
        assertFalse(Globals.tokenIsExpired());
        assertEquals("t", Globals.getToken().getTokenId());

        Globals.setToken(GSON.fromJson("{\"expiredOn\":\"2001-01-01T00:00:00\"}", Token.class));
        // A past expiry, an unparsable one and a missing one all count as expired.
        assertTrue(Globals.tokenIsExpired());
        Globals.setToken(GSON.fromJson("{\"expiredOn\":\"ngày mai\"}", Token.class));
        assertTrue(Globals.tokenIsExpired());
        Globals.setToken(new Token(""));
        assertTrue(Globals.tokenIsExpired());
    }

    @Test
    public void userCoursesAnswerIsReadAndTheTextNullClearsIt() {
        // One answer fills the User, Wallets, UserCourses and Course parts at once.
        Globals.getProfile("{\"User\":{\"CDN\":\"https://cdn\",\"authenticated\":true},"
                + "\"Wallets\":[{\"name\":\"Ngôi sao\",\"amount\":3}],"
                + "\"UserCourses\":[{\"keyValue\":1,\"type\":\"Point\",\"dataValue\":2}],\"Course\":{\"subscription\":true}}");
        assertTrue(Globals.getGlobalUser().isAuthenticated());
        ArrayList<Wallet> wallets = Globals.getGlobalWallets();
        assertEquals(3, wallets.get(0).getAmount());
        assertTrue(Globals.getGlobalCourse().isSubscription());

        // The text NULL sets user and course to null and empties the wallet and user-course lists
        // in place. The wallets reference taken earlier is now empty, so the same list object was
        // cleared.
        Globals.getProfile("NULL");
        assertNull(Globals.getGlobalUser());
        assertNull(Globals.getGlobalCourse());
        assertTrue(wallets.isEmpty());
        assertTrue(Globals.getGlobalUserCourses().isEmpty());
    }

    @Test
    public void resetUserForgetsTheUserAndTheirToken() {
        for (String file : new String[]{"math_zero_user_courses8.json", "math_zero_achieve.json",
                "profile_math_zero.json", "token_math_zero.json"}) {
            Helpers.saveData(app(), "{}", file);
        }
        Globals.setIsSubByGooglePlay(true);
        signInAsGuest();

        // resetUser deletes all four files, so the later tokenIsExpired call finds nothing to
        // reload and the token stays null.
        Globals.resetUser();

        assertNull(Globals.getToken());
        assertNull(Globals.profile);
        assertFalse(Globals.isSubByGooglePlay());
        // The bookmarks become an empty list, not null.
        assertTrue(Globals.getBookmarks().isEmpty());
        assertNull(Helpers.getData(app(), "math_zero_user_courses8.json"));
        assertNull(Helpers.getData(app(), "math_zero_achieve.json"));
        assertNull(Helpers.getData(app(), "profile_math_zero.json"));
        assertNull(Helpers.getData(app(), "token_math_zero.json"));
        assertTrue(Globals.tokenIsExpired());
        assertNull(Globals.getToken());
    }

    @Test
    public void uncaughtExceptionsAreReportedThenHandedOn() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before onCreate, so the handler Globals sets up there receives this one as the
        // handler to pass exceptions on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            app().onCreate();
            RuntimeException crash = new RuntimeException("hỏng");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // The crash reaches the earlier handler exactly once, as the same object.
            assertEquals(1, handedOn.size());
            assertSame(crash, handedOn.get(0));
        } finally {
            // Restored so that later tests keep the runner's own handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void diskCacheKeepsEntriesInTheCacheDir() throws Exception {
        DiskLruCache cache = Globals.getDiskCache(app());
        DiskLruCache.Editor editor = cache.edit("bai1");
        editor.set(0, "đã lưu");
        // DiskLruCache shows an entry only after commit.
        editor.commit();
        assertEquals(app().getCacheDir(), cache.getDirectory());
        // A second getDiskCache call reads the entry written through the first, since both use the
        // app's cache directory.
        assertEquals("đã lưu", Globals.getDiskCache(app()).get("bai1").getString(0));
    }

    @Test
    public void openUrlOpensWebLinksOnly() {
        Globals.openUrl("không phải link");
        // Text that is not a web link starts no activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
        Globals.openUrl("https://company.example/hoc/hotro/");
        // A web link starts an activity whose data is that link.
        assertEquals("https://company.example/hoc/hotro/", shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void savedListsReadAsEmptyWhenMissingOrBroken() {
        // No file for course 8 reads as an empty list, not null.
        assertTrue(Globals.getSectionDataFromFile(8).isEmpty());
        // The file name carries the course id; broken JSON also reads as empty.
        Helpers.saveData(app(), "{broken", "math_zero_zip_info8.json");
        assertTrue(Globals.getDataUpdateTimeFromFile(8).isEmpty());
        Helpers.saveData(app(), "[{\"mLessonId\":801,\"mCourseId\":8,\"mModifiedTime\":5}]", "math_zero_zip_info8.json");
        ArrayList<DataUpdateTime> times = Globals.getDataUpdateTimeFromFile(8);
        // A lesson counts as downloaded when its id appears as mLessonId in the list.
        assertTrue(Globals.checkDownloaded(801, times));
        assertFalse(Globals.checkDownloaded(802, times));
    }

    @Test
    public void aFailedDownloadEndsTheDownloadAll() throws Exception {
        BackendServer.start();
        Globals.setSections8(list("[{\"sectionId\":811,\"courseId\":8,\"name\":\"Video 1\"}]",
                new TypeToken<ArrayList<Section>>() {
                }));
        Globals.setDataUpdateTimes8(new ArrayList<>());
        Globals.setIsPressDownload8(true);

        // With no recorded update times and the download-all flag on, this starts the download of
        // section 811.
        Globals.downloadZip8(app(), 811);

        // The marker is already set when the call returns.
        assertTrue(Globals.getSections8().get(0).isDownloading());
        waitFor("the failure", () -> !Globals.isIsPressDownload8());
        assertFalse(Globals.getSections8().get(0).isDownloading());
        // After the failure, the flag and the marker are cleared and no update time is recorded.
        assertTrue(Globals.getDataUpdateTimes8().isEmpty());
    }
}
