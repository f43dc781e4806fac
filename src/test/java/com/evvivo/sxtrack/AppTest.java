package com.evvivo.sxtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.TestStore;
import com.evvivo.sxtrack.activity.MainActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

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

    /** Taps the control that shows this text, or the clickable row that holds it. */
    protected void tap(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    protected static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps the visible control that shows exactly this text or description. */
    protected void tap(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        String label = activity.getString(text);
        activity.getWindow().getDecorView().findViewsWithText(found, label,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.removeIf(v -> !label.equals(String.valueOf(v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription())));
        assertEquals(label, 1, found.size());
        found.get(0).performClick();
        idle();
    }

    /** Types into the open text dialog and confirms it. */
    protected void enterText(String text) {
        Dialog d = latestDialog();
        ((EditText) d.findViewById(R.id.text_dialog_txt)).setText(text);
        d.findViewById(R.id.text_dialog_btnEdit).performClick();
        idle();
    }

    /** Picks the row of a pick list that shows this text. */
    protected void choose(ListView list, String item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().equals(item)) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        fail("no entry " + item);
    }

    /** Taps the row of the preference with this key, as the user does. */
    protected void clickPref(PreferenceActivity a, String key) {
        idle();
        ListView lv = a.getListView();
        Preference p = a.findPreference(key);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (lv.getAdapter().getItem(i) == p) {
                lv.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        fail("no " + key);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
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
