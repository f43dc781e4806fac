/*
 * Finds the app's launcher activity through the package manager, starts it under Robolectric with
 * native graphics, draws its window into a bitmap saved as target/screen.png and prints an
 * indented tree of the visible views. The result is a picture and a text dump of the first screen.
 * The only check is that the manifest has a launcher entry.
 */
package com.evvivo.sxtrack;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: does the launcher's part under Robolectric, prints the screen and saves target/screen.png.
 * Run it with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no LAUNCHER activity in the manifest", launch);
        // resolveActivity gives the launcher's ActivityInfo, and targetActivity is the class that
        // an activity-alias points at, so the real Activity class is built rather than the alias
        // name; asSubclass throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> cls = Class.forName(
                context.getPackageManager().resolveActivity(launch, 0).activityInfo.targetActivity).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

        View decor = activity.getWindow().getDecorView();
        // setup() has taken the activity through create, start, resume and visible, so the decor
        // view is laid out with a nonzero size that the bitmap copies.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        StringBuilder screen = new StringBuilder();
        dump(decor, "", screen);
        System.out.println("=== screen of " + cls.getSimpleName() + " ===\n" + screen);
    }

    /**
     * Depth-first walk that adds two spaces of indent per level; a view that is not VISIBLE is
     * skipped together with all of its children.
     */
    static void dump(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        out.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0) {
            // getId() > 0 passes over NO_ID (-1). An id with no resource entry throws here, and
            // that view is then printed without a name.
            try { out.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception ignored) { }
        }
        if (v instanceof TextView) out.append(" \"").append(((TextView) v).getText()).append('"');
        // Sizes are in pixels as laid out, for example " [1080x1920]" after the class, name and
        // text.
        out.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", out);
        }
    }
}
