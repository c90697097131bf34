/*
 * Robolectric tests that drive the section screen against the local backend. openSection starts
 * the backend, signs in as a user or as a guest, and builds the main screen for course 8. It then
 * waits for the three section cells, clicks one and builds SectionActivity from the intent that
 * click started. The tests read the download state from the drawable on the activity's menuButton,
 * and check the results in Globals and in the files the activity writes under getFilesDir().
 */
package com.nornelin.math.zero.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;

import com.nornelin.math.zero.android.AppTest;
import com.nornelin.math.zero.android.Globals;
import com.nornelin.math.zero.android.Helpers;
import com.nornelin.math.zero.android.MainActivity;
import com.nornelin.math.zero.android.R;
import com.nornelin.math.zero.android.objects.Lecture;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The section screen: lecture grid, media download and update, the shop for a locked section,
 * and lectures.
 */
public class SectionActivityTest extends AppTest {

    /**
     * The main screen that openSection builds; it is kept so that started(main, ...) can take the
     * SectionActivity intent from it.
     */
    private MainActivity main;

    /** Opens the section in the given cell of the main grid, as a user does. */
    private SectionActivity openSection(int cell, boolean asUser) throws Exception {
        // The server starts first so that the sign-in and every request the screens make below get
        // an answer.
        BackendServer.start();
        if (asUser) {
            signIn("parent@example.com", "Phụ huynh Lan");
        } else {
            signInAsGuest();
        }
        // Course 8 is the course whose shared state the tests read through getSections8,
        // getDataUpdateTimes8 and math_zero_zip_info8.json.
        Intent intent = new Intent(app(), MainActivity.class).putExtra("courseIdFromSplash", 8);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        final RecyclerView grid = main.findViewById(R.id.sectionRecycler);
        // Three cells are expected: the tests treat cell 0 as a free section and cell 2 as a
        // locked one.
        waitFor("the sections", () -> grid.getChildCount() == 3);
        // The click is what starts SectionActivity; started(main, ...) then supplies that intent,
        // so the activity is built as the app would launch it.
        grid.findViewHolderForAdapterPosition(cell).itemView.performClick();
        SectionActivity section = Robolectric.buildActivity(SectionActivity.class,
                started(main, SectionActivity.class)).setup().get();
        // menuButton stays null until the activity has set it, so a test never clicks or reads the
        // icon before this point.
        waitFor("the download button", () -> menuButton(section) != null);
        return section;
    }

    /**
     * Reads the activity's menuButton field by reflection. A missing field becomes an
     * AssertionError rather than a checked exception, so the lambdas given to waitFor can call
     * this method.
     */
    private static ImageView menuButton(SectionActivity section) {
        try {
            Field field = SectionActivity.class.getDeclaredField("menuButton");
            field.setAccessible(true);
            return (ImageView) field.get(section);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The resource id the button's current drawable was made from. It is ic_updated once the media
     * is current, ic_refresh while a check runs and ic_download_black_24dp when nothing was
     * downloaded.
     */
    private static int icon(SectionActivity section) {
        return shadowOf(menuButton(section).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void freeSectionDownloadsItsMediaOnceAndRecordsTheUpdateTime() throws Exception {
        SectionActivity section = openSection(0, false);
        assertEquals("Đếm số", section.getTitle().toString());
        assertEquals(3, ((RecyclerView) section.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(Globals.getGlobalSection().getDescription(),
                ((TextView) section.findViewById(R.id.sectionDesc)).getText().toString());

        // The server's media time, 1500000001000, must reach both the stored JSON and the first
        // DataUpdateTime, and the zip's content must be unpacked.
        waitFor("the download", () -> icon(section) == R.drawable.ic_updated);
        assertTrue(Helpers.getData(section, "math_zero_zip_info8.json").contains("1500000001000"));
        assertEquals(1500000001000L, Globals.getDataUpdateTimes8().get(0).getmModifiedTime());
        assertTrue(new File(section.getFilesDir(), "unzipped/bai1-gioi-thieu.txt").exists());
        assertFalse(Globals.getSections8().get(0).isDownloading());

        // The zip is deleted so the second check can show that it does not download again. With
        // the time already recorded, the zip stays absent and no second DataUpdateTime is added.
        File zip = new File(section.getFilesDir(), "zipped/section.801.zip");
        assertTrue(zip.delete());
        section.checkUpdateAndDownload();
        // Right after the call the icon is already ic_refresh, so the check runs in the background
        // and shows its progress on the button.
        assertEquals(R.drawable.ic_refresh, icon(section));
        waitFor("the second check", () -> icon(section) == R.drawable.ic_updated);
        assertFalse(zip.exists());
        assertEquals(1, Globals.getDataUpdateTimes8().size());
    }

    @Test
    public void lockedSectionSendsANonSubscriberToTheShop() throws Exception {
        // Cell 2 as a guest: the click opens the shop instead of downloading, the icon returns to
        // the download icon and math_zero_zip_info8.json is never written.
        SectionActivity section = openSection(2, false);
        menuButton(section).performClick();
        started(section, ShopActivity.class);
        waitFor("the status check", () -> icon(section) == R.drawable.ic_download_black_24dp);
        assertNull(Helpers.getData(section, "math_zero_zip_info8.json"));
    }

    @Test
    public void withoutNetworkItSaysSoAndRecordsNothing() throws Exception {
        // The active network is removed before the screen opens, so the click gives the
        // no-connection message instead of a request.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SectionActivity section = openSection(0, false);
        menuButton(section).performClick();
        assertTrue(texts(section).contains("Vui lòng kiểm tra kết nối mạng!"));
        waitFor("the status check", () -> icon(section) == R.drawable.ic_download_black_24dp);
        assertNull(Helpers.getData(section, "math_zero_zip_info8.json"));
    }

    @Test
    public void lectureCellsOpenTheLectureOrTheVideoAndReturnFinishLecture() throws Exception {
        // This test signs in as a user, not as a guest; the first lecture cell then shows its
        // points as "10 điểm".
        SectionActivity section = openSection(0, true);
        RecyclerView lectures = section.findViewById(R.id.recycler_view);
        waitFor("the lectures", () -> lectures.getChildCount() == 3);
        assertEquals("10 điểm", ((TextView) lectures.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.lecturePoint)).getText().toString());

        lectures.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Cell 0 opens LectureActivity for request code 11411. Its intent carries the Lecture (id
        // 8011) and the current section's image URL.
        LectureActivity lecture = open(section, LectureActivity.class, 11411);
        assertEquals("Bài 1 - Đếm số", lecture.getTitle().toString());
        assertEquals(8011, ((Lecture) lecture.getIntent().getSerializableExtra("Lecture")).getId());
        assertEquals(Globals.getGlobalSection().getImageUrl(), lecture.getIntent().getStringExtra("SectionImage"));
        // The finish button puts finishLecture=true in the result, and returnResult hands that
        // result back to the section screen.
        lecture.findViewById(R.id.lectureFinishBtn).performClick();
        assertTrue(shadowOf(lecture).getResultIntent().getBooleanExtra("finishLecture", false));
        returnResult(lecture, section);

        // Cell 1 opens VideoActivity instead; the test reads lecture 8012 from
        // Globals.getGlobalLecture, not from an extra.
        lectures.findViewHolderForAdapterPosition(1).itemView.performClick();
        VideoActivity video = open(section, VideoActivity.class, 11411);
        assertEquals(8012, Globals.getGlobalLecture().getId());
        video.findViewById(R.id.lectureFinishBtn).performClick();
        returnResult(video, section);
    }
}
