/*
 * Drives the guest path under Robolectric. FirstActivity opens ParentsActivity for a result, the
 * guest button finishes it, the result goes back, and FirstActivity then starts MainActivity. Each
 * screen's visible texts go to standard output, and its drawn decor view goes to a PNG file.
 */
package com.nornelin.math.zero.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import backend.BackendServer;

import com.nornelin.math.zero.android.activities.FirstActivity;
import com.nornelin.math.zero.android.activities.ParentsActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): `mvn -B test -Dtest=AppStart`. Launches the app as a user does,
 * prints what each screen shows and draws it under target/screenshots/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        show(first, "first");

        first.findViewById(R.id.parentsBtn).performClick();
        // 18881 must equal the request code FirstActivity passed, or open fails its assertion.
        ParentsActivity parents = open(first, ParentsActivity.class, 18881);
        parents.findViewById(R.id.parentsGuestBtn).performClick();
        returnResult(parents, first);

        // Takes the intent FirstActivity started after handling the guest result and builds
        // MainActivity from it, as Android would.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        waitFor("the section grid", () -> {
            RecyclerView grid = main.findViewById(R.id.sectionRecycler);
            // Items in the adapter are not enough; a child count above zero means rows are laid
            // out and will show in the screenshot.
            return grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > 0;
        });
        show(main, "main");
    }

    private static void show(Activity activity, String name) throws Exception {
        // Runs pending main-thread work first, so the texts and the drawing show the settled
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        for (String text : texts(activity)) {
            System.out.println("   " + text);
        }
        // Bitmap.createBitmap rejects a zero width or height, so the activity must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("   screenshot: " + out);
    }
}
