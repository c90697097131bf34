/*
 * Robolectric tests of the whole-course download on the settings screen for course 8. The @Before
 * step starts the backend and signs in. openSettings builds the main screen once, waits for its
 * three sections, opens settings through the drawer's setting item and builds SettingActivity from
 * the intent that item started. The tests steer the download through the backend's subscription
 * switch and the shared Globals: recorded update times, the section list and the press flag. They
 * then check the percent text and the zip files on disk.
 */
package com.nornelin.math.zero.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.nornelin.math.zero.android.AppTest;
import com.nornelin.math.zero.android.Globals;
import com.nornelin.math.zero.android.Helpers;
import com.nornelin.math.zero.android.MainActivity;
import com.nornelin.math.zero.android.R;
import com.nornelin.math.zero.android.objects.DataUpdateTime;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Settings: download of the whole course.
 */
public class SettingActivityTest extends AppTest {

    /**
     * Built lazily by openSettings and kept, so a second call reuses the same main screen instead
     * of loading the sections again.
     */
    private MainActivity main;

    /** Signs in and lets the main screen load, as the drawer's settings item needs. */
    @Before
    public void openMain() throws Exception {
        BackendServer.start();
        signIn("parent@example.com", "Phụ huynh Lan");
    }

    private SettingActivity openSettings() throws Exception {
        if (main == null) {
            Intent intent = new Intent(app(), MainActivity.class).putExtra("courseIdFromSplash", 8);
            main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            // The wait is on the shared Globals.getSections8 list, not on the grid, because the
            // settings screen works from that list.
            waitFor("the sections", () -> Globals.getSections8().size() == 3);
        }
        ((NavigationView) main.findViewById(R.id.nav_view_main)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        return Robolectric.buildActivity(SettingActivity.class, started(main, SettingActivity.class)).setup().get();
    }

    /** A subscriber's settings screen before the sections are fetched. */
    private SettingActivity openSubscribersSettingsWithNoSections() throws Exception {
        // Subscription must be on before the first open. That screen is finished, and the shared
        // list is then emptied, so the second screen has no sections and must fetch them itself
        // when download is pressed.
        BackendServer.setSubscription(true);
        openSettings().finish();
        Globals.getSections8().clear();
        return openSettings();
    }

    private static String percent(SettingActivity settings) {
        return ((TextView) settings.findViewById(R.id.math8_percent)).getText().toString();
    }

    @Test
    public void nonSubscriberIsSentToTheShop() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.math8_download_btn).performClick();
        started(settings, ShopActivity.class);
        // The press flag stays false, so a non-subscriber's click starts no download.
        assertFalse(Globals.isIsPressDownload8());
    }

    @Test
    public void subscriberDownloadsEverySectionNotYetRecorded() throws Exception {
        BackendServer.setSubscription(true);
        SettingActivity settings = openSettings();
        // One of three sections is already recorded, so setProgress8 shows 1/3 as 33%. The
        // download then fetches only 802 and 803, which is why no 801 zip appears below.
        Globals.getDataUpdateTimes8().add(new DataUpdateTime(801, 8, 1));
        settings.setProgress8();
        assertEquals("33%", percent(settings));

        settings.findViewById(R.id.math8_download_btn).performClick();
        // A finished download shows 100% and the done text, and it clears the press flag. The last
        // section's time, 1500000003000, ends up in the stored JSON.
        waitFor("the whole course", () -> percent(settings).equals("100%"));
        assertEquals("Đã tải xong", ((TextView) settings.findViewById(R.id.math8_downloading_text)).getText().toString());
        assertFalse(Globals.isIsPressDownload8());
        File zipped = new File(settings.getFilesDir(), "zipped");
        assertFalse(new File(zipped, "section.801.zip").exists());
        assertTrue(new File(zipped, "section.802.zip").exists());
        assertTrue(new File(zipped, "section.803.zip").exists());
        assertTrue(new File(settings.getFilesDir(), "unzipped/bai3-vi-du.txt").exists());
        assertTrue(Helpers.getData(settings, "math_zero_zip_info8.json").contains("1500000003000"));
    }

    @Test
    public void subscriberWithNoSectionsFetchesThemOnceFirst() throws Exception {
        SettingActivity settings = openSubscribersSettingsWithNoSections();

        settings.findViewById(R.id.math8_download_btn).performClick();
        // The button is pressed twice, yet the result is three sections and three recorded times,
        // not six: the sections are fetched and recorded only once.
        settings.findViewById(R.id.math8_download_btn).performClick();
        waitFor("the whole course", () -> percent(settings).equals("100%"));
        assertEquals(3, Globals.getSections8().size());
        assertEquals(3, Globals.getDataUpdateTimes8().size());
    }

    @Test
    public void anEmptySectionListDownloadsNothing() throws Exception {
        SettingActivity settings = openSubscribersSettingsWithNoSections();
        // Every request gets an empty JSON array, so the section fetch finds nothing. The progress
        // bar is hidden, the flag is cleared and the percent stays at 0%.
        answerEveryRequest(200, "[]");

        settings.findViewById(R.id.math8_download_btn).performClick();
        waitFor("the progress to hide",
                () -> settings.findViewById(R.id.math8_download_progress).getVisibility() == View.GONE);
        assertFalse(Globals.isIsPressDownload8());
        assertEquals("0%", percent(settings));
    }
}
