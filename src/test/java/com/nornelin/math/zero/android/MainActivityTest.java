/*
 * Drives MainActivity under Robolectric and waits for the section grid, the Globals caches or a
 * started intent. Each test first either starts the fake BackendServer or leaves it off, and signs
 * in as a guest or as a user. The course arrives through the courseIdFromSplash extra. A grid of 3
 * is the fake server's answer for course 8, and a grid of 1 is the single entry of the saved cache
 * file, so tests tell server from cache by that count. Tests that never start the server check the
 * offline paths: the cache file, the retry dialog or a forced 500 answer.
 */
package com.nornelin.math.zero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.nornelin.math.zero.android.activities.ActiveActivity;
import com.nornelin.math.zero.android.activities.BookmarkActivity;
import com.nornelin.math.zero.android.activities.CourseActivity;
import com.nornelin.math.zero.android.activities.FirstActivity;
import com.nornelin.math.zero.android.activities.MyAchievementActivity;
import com.nornelin.math.zero.android.activities.SectionActivity;
import com.nornelin.math.zero.android.activities.SettingActivity;
import com.nornelin.math.zero.android.activities.ShopActivity;
import com.nornelin.math.zero.android.activities.VideoLibraryActivity;
import com.nornelin.math.zero.android.activities.WalletActivity;
import com.nornelin.math.zero.android.objects.Section;
import com.nornelin.math.zero.android.objects.Token;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Main screen, user courses, videos, drawer, course choice and the plain screens.
 */
public class MainActivityTest extends AppTest {

    /**
     * Puts the course id in the courseIdFromSplash extra and runs setup, so create, start and
     * resume have all happened before the test looks at any view.
     */
    private MainActivity openMain(int courseId) {
        Intent intent = new Intent(app(), MainActivity.class).putExtra("courseIdFromSplash", courseId);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static RecyclerView.Adapter<?> grid(MainActivity main) {
        return ((RecyclerView) main.findViewById(R.id.sectionRecycler)).getAdapter();
    }

    /**
     * The adapter is checked for null before counting because the RecyclerView may not have one
     * until a section list arrives; waitFor polls this until the expected count shows.
     */
    private static boolean gridHas(MainActivity main, int count) {
        return grid(main) != null && grid(main).getItemCount() == count;
    }

    /**
     * Fires the drawer item through the menu's identifier action, so the navigation selection
     * handling runs without the drawer having to be opened.
     */
    private static void select(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view_main)).getMenu().performIdentifierAction(itemId, 0);
    }

    private static boolean menuItemVisible(MainActivity main, int itemId) {
        return ((NavigationView) main.findViewById(R.id.nav_view_main)).getMenu().findItem(itemId).isVisible();
    }

    @Test
    public void guestGridComesFromTheServerIsSavedAndACellOpensTheSection() throws Exception {
        BackendServer.start();
        signInAsGuest();
        MainActivity main = openMain(8);
        waitFor("the sections", () -> gridHas(main, 3));
        // Waiting for three laid-out children, not only the adapter count, is needed because
        // findViewHolderForAdapterPosition returns null for a cell that has not been laid out yet.
        waitFor("the grid to settle", () -> ((RecyclerView) main.findViewById(R.id.sectionRecycler)).getChildCount() == 3);

        assertTrue(Helpers.getData(main, "section_math_zero8.json").contains("Bài 1 - Đếm số"));
        assertEquals(3, Globals.getSections8().size());
        assertFalse(menuItemVisible(main, R.id.nav_setting));

        ((RecyclerView) main.findViewById(R.id.sectionRecycler)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Section opened = (Section) started(main, SectionActivity.class).getSerializableExtra("Section");
        assertEquals(802, opened.getSectionId());
        assertEquals(802, Globals.getGlobalSection().getSectionId());
    }

    @Test
    public void guestGridComesFromTheCacheFileAndPullToRefreshReloads() throws Exception {
        // The cache file holds one section, so a grid of one proves the file was read, and the
        // later grid of three proves the refresh went to the server.
        Helpers.saveData(app(), "[{\"sectionId\":5,\"courseId\":8,\"name\":\"Bài đã lưu\",\"children\":[]}]",
                "section_math_zero8.json");
        BackendServer.start();
        signInAsGuest();
        MainActivity main = openMain(8);
        waitFor("the cached section", () -> gridHas(main, 1));

        SwipeRefreshLayout swipe = main.findViewById(R.id.activity_main_swipe);
        // setRefreshing does not call the refresh listener, so the private mListener field is read
        // by reflection and called, as a pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor("the server's sections", () -> gridHas(main, 3));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void noNetworkAndNoCacheOffersARetry() throws Exception {
        // The backend is never started and no cache file exists, so the section request fails with
        // nothing to fall back on, and the network message appears in a dialog rather than a
        // toast.
        signInAsGuest();
        openMain(8);
        waitFor("the retry dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Kết nối mạng có vẻ bị gián đoạn, hãy kiểm tra và thử lại!",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void signedInUserGetsTheirCoursesProfileAndVideos() throws Exception {
        BackendServer.start();
        signIn("parent@example.com", "Phụ huynh Lan");
        MainActivity main = openMain(8);
        waitFor("the sections", () -> gridHas(main, 3));
        // Globals.videos is filled by its own request, so it is awaited separately after the grid.
        waitFor("the videos", () -> Globals.videos != null);

        assertEquals("Phụ huynh Lan", ((TextView) main.findViewById(R.id.profileName)).getText().toString());
        // Without a subscription the VIP group stays gone; the next test turns it on with
        // setSubscription.
        assertEquals(View.GONE, main.findViewById(R.id.vipGroup).getVisibility());
        assertEquals(2, Globals.getGlobalWallets().size());
        // The fake server's data for this user gives two wallets, lesson 801 at 100 percent and
        // two bookmarks, and all of these are in Globals by the time the videos have loaded.
        assertEquals(100, Globals.getProgressOfLesson(801));
        assertEquals(2, Globals.getBookmarks().size());
        assertEquals(2, Globals.videos.size());
        assertTrue(menuItemVisible(main, R.id.nav_video));
        assertTrue(menuItemVisible(main, R.id.nav_setting));

        select(main, R.id.nav_video);
        // Under Robolectric, startActivity only records the intent, so that intent is fed back
        // into buildActivity to bring up the library screen.
        VideoLibraryActivity library = Robolectric.buildActivity(VideoLibraryActivity.class,
                started(main, VideoLibraryActivity.class)).setup().get();
        assertTrue(texts(library).contains("Video 1 - Bài hát đếm số"));
    }

    @Test
    public void subscriberSeesTheVipBadge() throws Exception {
        BackendServer.start();
        BackendServer.setSubscription(true);
        signIn("parent@example.com", "Phụ huynh Lan");
        MainActivity main = openMain(8);
        waitFor("the sections", () -> gridHas(main, 3));
        assertEquals(View.VISIBLE, main.findViewById(R.id.vipGroup).getVisibility());
    }

    @Test
    public void courseWithoutVideosHidesTheLibrary() throws Exception {
        BackendServer.start();
        signIn("parent@example.com", "Phụ huynh Lan");
        // Course 9 has no videos on the fake server, so the library item is hidden and
        // Globals.videos stays null.
        MainActivity main = openMain(9);
        waitFor("the library item to hide", () -> !menuItemVisible(main, R.id.nav_video));
        assertNull(Globals.videos);
    }

    @Test
    public void aServerErrorForTheUsersCoursesIsShownAndTheSectionsStillLoad() throws Exception {
        Helpers.saveData(app(), "[{\"sectionId\":5,\"courseId\":8,\"name\":\"Bài đã lưu\",\"children\":[]}]",
                "section_math_zero8.json");
        signIn("parent@example.com", "Phụ huynh Lan");
        // Every request gets a 500 with a JSON message, so the user-course request fails and its
        // message is toasted. The cached list still fills the grid, and the spinner still stops.
        answerEveryRequest(500, "{\"message\":\"Lỗi máy chủ\"}");
        MainActivity main = openMain(8);
        waitFor("the cached section", () -> gridHas(main, 1));
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.activity_main_swipe)).isRefreshing());
        assertEquals("Lỗi máy chủ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredTokenLogsOut() throws Exception {
        BackendServer.start();
        signIn("parent@example.com", "Phụ huynh Lan");
        // The token's expiredOn is long past, so MainActivity logs out during startup without a
        // request. It starts FirstActivity, finishes, and clears both the profile in memory and
        // its saved file.
        Globals.token = new Gson().fromJson("{\"tokenId\":\"old\",\"userId\":1001,\"expiredOn\":\"2001-01-01T00:00:00\"}",
                Token.class);
        MainActivity main = openMain(8);
        started(main, FirstActivity.class);
        assertTrue(main.isFinishing());
        assertNull(Globals.profile);
        assertNull(Helpers.getData(main, "profile_math_zero.json"));
    }

    @Test
    public void userTheServerNoLongerKnowsIsLoggedOut() throws Exception {
        BackendServer.start();
        signIn("parent@example.com", "Phụ huynh Lan");
        // Here the token is still in date locally, but the server no longer accepts it, so the
        // logout only happens once a request is answered; hence the wait.
        BackendServer.expireToken(Globals.token.getTokenId());
        MainActivity main = openMain(8);
        waitFor("the logout", () -> main.isFinishing());
        started(main, FirstActivity.class);
        assertNull(Globals.token);
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        BackendServer.start();
        signIn("parent@example.com", "Phụ huynh Lan");
        MainActivity main = openMain(8);
        waitFor("the sections", () -> gridHas(main, 3));

        // Each drawer item is checked by the intent it starts. The data screens are built from
        // that intent and searched for a line only the signed-in user's data would give, such as
        // the lesson progress or the wallet total.
        select(main, R.id.nav_setting);
        started(main, SettingActivity.class);
        select(main, R.id.nav_achievement);
        List<String> achievements = texts(Robolectric.buildActivity(MyAchievementActivity.class,
                started(main, MyAchievementActivity.class)).setup().get());
        assertTrue(achievements.contains("Bài 1 - Đếm số: 100%"));
        select(main, R.id.nav_score_board);
        List<String> wallets = texts(Robolectric.buildActivity(WalletActivity.class,
                started(main, WalletActivity.class)).setup().get());
        assertTrue(wallets.contains("Ngôi sao: 120"));
        select(main, R.id.nav_shop);
        assertTrue(texts(Robolectric.buildActivity(ShopActivity.class, started(main, ShopActivity.class))
                .setup().get()).contains("Cửa hàng"));
        select(main, R.id.nav_active);
        assertTrue(texts(Robolectric.buildActivity(ActiveActivity.class, started(main, ActiveActivity.class))
                .setup().get()).contains("Kích hoạt mã"));
        main.gotoBookmarkActivity();
        assertTrue(texts(Robolectric.buildActivity(BookmarkActivity.class, started(main, BookmarkActivity.class))
                .setup().get()).contains("Đã lưu"));

        select(main, R.id.nav_support);
        assertEquals(Uri.parse("https://company.example/hoc/hotro/"), shadowOf(main).getNextStartedActivity().getData());
        select(main, R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        select(main, R.id.nav_rate);
        // The rate intent is started from the application context, so it is read from the app's
        // shadow, and it must carry FLAG_ACTIVITY_NEW_TASK as any start from a non-activity
        // context does.
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.nornelin.math.zero.android"),
                store.getData());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        select(main, R.id.nav_more);
        assertTrue(shadowOf(app()).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
        // Selecting the course-8 item on a screen opened for course 8 must start nothing, so the
        // next queued intent is peeked before and after and must be the very same object.
        Intent last = shadowOf(main).peekNextStartedActivity();
        select(main, R.id.nav_math_8);
        assertSame(last, shadowOf(main).peekNextStartedActivity());

        // For a signed-in user this item logs out asynchronously: the screen finishes,
        // FirstActivity starts and the token is cleared.
        select(main, R.id.nav_login_logout);
        waitFor("the logout", () -> main.isFinishing());
        started(main, FirstActivity.class);
        assertNull(Globals.token);
    }

    @Test
    public void guestLoginItemGoesBackToTheParentsScreen() throws Exception {
        BackendServer.start();
        signInAsGuest();
        MainActivity main = openMain(8);
        assertEquals("Đăng nhập", ((NavigationView) main.findViewById(R.id.nav_view_main)).getMenu()
                .findItem(R.id.nav_login_logout).getTitle().toString());

        select(main, R.id.nav_login_logout);
        // For a guest the same item reads as a login and returns to FirstActivity with GoFrom set
        // to Main, which FirstActivityTest shows leads to the parents screen.
        assertEquals("Main", started(main, FirstActivity.class).getStringExtra("GoFrom"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        BackendServer.start();
        signInAsGuest();
        MainActivity main = openMain(8);
        // The first back press only shows the hint and keeps the screen; the second, made with no
        // time passing in between, finishes it.
        main.onBackPressed();
        assertEquals("Nhấn lần nữa để thoát.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void choosingCourse8OpensTheMainScreen() throws Exception {
        CourseActivity course = Robolectric.buildActivity(CourseActivity.class).setup().get();
        waitFor("the course button", () -> course.findViewById(R.id.math_8_btn).getVisibility() == View.VISIBLE);
        // The button can be visible before its entrance animation has ended, and a click may not
        // take effect until then, so the click is repeated inside the wait until the screen
        // finishes.
        waitFor("the entrance animation", () -> {
            course.findViewById(R.id.math_8_btn).performClick();
            return course.isFinishing();
        });
        assertEquals(8, started(course, MainActivity.class).getIntExtra("courseIdFromSplash", 0));
    }
}
