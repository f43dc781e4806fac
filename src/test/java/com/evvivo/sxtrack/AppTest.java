package com.evvivo.sxtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.android.billingclient.api.TestStore;
import com.evvivo.sxtrack.activity.MainActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the job tests: start the app as the launcher does and follow it from screen to screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The store stand-in is static and outlives a test: each test starts unpaid. */
    @After
    public void unpaid() {
        TestStore.clear();
    }

    protected Nelly app() {
        return (Nelly) RuntimeEnvironment.getApplication();
    }

    /** Starts MainActivity through the launcher's intent. */
    protected MainActivity launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Takes the screen that the last step started from `from`, checks its class and brings it up with that intent. */
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Clicks the view with this id on the screen and runs what it posted. */
    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected int count(String sql, String... args) {
        SQLiteDatabase db = app().OpenDatabase();
        Cursor c = db.rawQuery(sql, args);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }
}
