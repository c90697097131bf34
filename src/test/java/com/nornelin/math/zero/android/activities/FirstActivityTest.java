/*
 * Checks how FirstActivity routes a user. With no saved profile it shows the children and parents
 * buttons, opens the chosen screen for a result and then acts on that result. A saved profile and
 * token, or a GoFrom extra of Main, decide the next screen at start instead. Both sub-screens use
 * request code 18881. The parents screen then leads either to LoginActivity with 13579 or straight
 * to MainActivity as a guest.
 */
package com.nornelin.math.zero.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.nornelin.math.zero.android.AppTest;
import com.nornelin.math.zero.android.Globals;
import com.nornelin.math.zero.android.Helpers;
import com.nornelin.math.zero.android.MainActivity;
import com.nornelin.math.zero.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Start, children screen and parents screen.
 */
public class FirstActivityTest extends AppTest {

    @Test
    public void newUserSeesTheChoiceAndChildrenOpensTheChildrenScreen() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        View children = first.findViewById(R.id.childrenBtn);
        View parents = first.findViewById(R.id.parentsBtn);
        assertEquals(View.VISIBLE, children.getVisibility());
        assertEquals(View.VISIBLE, parents.getVisibility());

        children.performClick();

        // After a choice the tapped button is hidden and the other disabled, so no second screen
        // can be started while the first is open.
        assertEquals(View.INVISIBLE, children.getVisibility());
        assertTrue(!parents.isEnabled());
        open(first, ChildrenActivity.class, 18881);
    }

    @Test
    public void backFromTheChildrenScreenShowsAndEnablesBothButtons() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.findViewById(R.id.childrenBtn).performClick();
        ChildrenActivity children = open(first, ChildrenActivity.class, 18881);

        children.findViewById(R.id.childrenBackBtn).performClick();
        // The children screen's result comes back to FirstActivity, which must make both buttons
        // visible and enabled again.
        returnResult(children, first);

        for (int id : new int[]{R.id.childrenBtn, R.id.parentsBtn}) {
            assertEquals(View.VISIBLE, first.findViewById(id).getVisibility());
            assertTrue(first.findViewById(id).isEnabled());
        }
    }

    @Test
    public void savedProfileAndTokenAreRestoredAndGoStraightToMain() {
        Helpers.saveData(app(), "{\"userId\":1001,\"name\":\"Lan\",\"courseId\":0}", "profile_math_zero.json");
        Helpers.saveData(app(), "{\"tokenId\":\"abc\",\"userId\":1001}", "token_math_zero.json");
        // Running the application's onCreate again after the two files are saved loads them into
        // Globals, as a fresh start would.
        app().onCreate();
        assertEquals("abc", Globals.token.getTokenId());
        assertEquals("Lan", Globals.profile.getName());

        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();

        Intent main = started(first, MainActivity.class);
        // The saved profile has course 0, yet FirstActivity starts MainActivity with course 8 and
        // writes 8 back into the profile.
        assertEquals(8, main.getIntExtra("courseIdFromSplash", 0));
        assertEquals(8, Globals.profile.getCourseId());
        assertTrue(first.isFinishing());
        // The children button stays invisible, so the choice is not shown when a saved session
        // goes straight on.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.childrenBtn).getVisibility());
    }

    @Test
    public void parentsGoingOnAsGuestSaveAGuestAndOpenMain() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.findViewById(R.id.parentsBtn).performClick();
        ParentsActivity parents = open(first, ParentsActivity.class, 18881);

        parents.findViewById(R.id.parentsGuestBtn).performClick();
        returnResult(parents, first);

        // Going on as a guest stores user id -99 in both the profile and the token and writes both
        // files; the login screen's skip button ends in the same state.
        assertEquals(-99, Globals.profile.getUserId());
        assertEquals(-99, Globals.token.getUserId());
        assertTrue(Helpers.getData(first, "profile_math_zero.json").contains("-99"));
        assertTrue(Helpers.getData(first, "token_math_zero.json").contains("-99"));
        started(first, MainActivity.class);
    }

    @Test
    public void parentsChoosingToSignInOpenLogin() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        first.findViewById(R.id.parentsBtn).performClick();
        ParentsActivity parents = open(first, ParentsActivity.class, 18881);

        parents.findViewById(R.id.parentsLoginBtn).performClick();
        returnResult(parents, first);

        open(first, LoginActivity.class, 13579);
    }

    @Test
    public void comingBackFromMainOpensTheParentsScreen() {
        Intent intent = new Intent(app(), FirstActivity.class).putExtra("GoFrom", "Main");
        Activity first = Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
        // With GoFrom set to Main and no saved profile, the choice is skipped and the parents
        // screen opens directly.
        open(first, ParentsActivity.class, 18881);
    }

    @Test
    public void comingBackFromMainWithASavedProfileOnlyGoesToMain() {
        Helpers.saveData(app(), "{\"userId\":1001,\"name\":\"Lan\",\"courseId\":8}", "profile_math_zero.json");
        Intent intent = new Intent(app(), FirstActivity.class).putExtra("GoFrom", "Main");
        Activity first = Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
        started(first, MainActivity.class);
        // With a saved profile the GoFrom extra does not matter: only MainActivity starts, and no
        // parents screen follows it.
        assertNull(shadowOf(first).getNextStartedActivity());
    }
}
