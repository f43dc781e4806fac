/*
 * Runs the app's data jobs from start to finish under Robolectric: wiping sessions or all data
 * from settings, resetting settings, creating a new database when none is found at start, writing
 * a zip backup or a SQLite export, and restoring from a zip or an older backup format. Most tests
 * seed the same small diary with diary() and then act as the user. Menu jobs go through pick(),
 * which plays the system document picker by mapping a content Uri onto a real file for both
 * reading and writing. Dialogs are answered with tap, confirmDanger and answerRestore. Results are
 * read back from toasts, alert messages, table counts and files on disk.
 */
package com.evvivo.sxtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.android.billingclient.api.TestStore;
import com.evvivo.sxtrack.activity.MainActivity;
import com.evvivo.sxtrack.activity.SettingsActivity;
import com.evvivo.sxtrack.dialogs.ConfirmDangerDialog;
import com.evvivo.sxtrack.dialogs.CreateNewDatabaseDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipFile;

/** Wipe, new database, back up, export, restore: the main menu, the document picker (played here) and Nelly's files. */
public class DataJobsTest extends AppTest {

    /** Two sessions of partner 1 and one picture (image and thumb) on the first session. */
    private void diary() throws Exception {
        // Image 7 belongs to session 1. The restore test later deletes the session with Id 2, so
        // these two inserts are taken to be rows 1 and 2.
        SQLiteDatabase db = app().OpenDatabase();
        db.execSQL("insert into tblSession(Date,PartnerId,IsDeleted) values(?,?,0)", new Object[]{"2024-05-01", 1});
        db.execSQL("insert into tblSession(Date,PartnerId,IsDeleted) values(?,?,0)", new Object[]{"2024-05-03", 1});
        db.execSQL("insert into tblImage(Id,SessionId,Name,Size) values(?,?,?,?)", new Object[]{7, 1, "beach", 5});
        db.close();
        // Each folder gets its own 7.jpg with different text, images-of-7 or thumbs-of-7, so the
        // backup and restore checks can tell the picture from its thumbnail.
        for (String dir : new String[]{"images", "thumbs"}) {
            File d = new File(app().getFilesDir(), dir);
            // mkdirs returns false when the folder already exists and carries on, so a second call
            // in the same test still works.
            d.mkdirs();
            Files.write(new File(d, "7.jpg").toPath(), (dir + "-of-7").getBytes());
        }
    }

    /** Picks the menu item, checks the picker Intent it sends and hands back the chosen file. */
    private Intent pick(Activity main, int menuId, String action, File chosen) {
        shadowOf(main).clickMenuItem(menuId);
        idle();
        // Takes the started-for-result Intent, which removes it from the shadow's queue, so the
        // next pick in the same test sees only its own request.
        Intent sent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(action, sent.getAction());
        // Every document request must be limited to openable documents, whether it creates a file
        // (backup, export) or opens one (restore).
        assertTrue(sent.hasCategory(Intent.CATEGORY_OPENABLE));
        Intent data = null;
        if (chosen != null) {
            Uri uri = Uri.parse("content://documents/" + chosen.getName());
            // Both directions are registered on the same Uri. A backup or export writes through
            // the output supplier and a restore reads through the input supplier, and both land on
            // the chosen file.
            shadowOf(main.getContentResolver()).registerOutputStreamSupplier(uri, () -> stream(() -> new FileOutputStream(chosen)));
            shadowOf(main.getContentResolver()).registerInputStreamSupplier(uri, () -> stream(() -> new FileInputStream(chosen)));
            data = new Intent().setData(uri);
        }
        shadowOf(main).receiveResult(sent, Activity.RESULT_OK, data);
        idle();
        // The request is returned so callers can check its extras, such as the suggested title.
        return sent;
    }

    /**
     * A supplier that may throw IOException, which the resolver's stream suppliers cannot declare.
     */
    private interface Open<T> { T open() throws IOException; }

    /**
     * Runs the opener and rethrows IOException as UncheckedIOException, so a bad path fails the
     * test instead of being swallowed. It is called anew each time the resolver asks for the Uri,
     * so each read or write gets a fresh stream.
     */
    private static <T> T stream(Open<T> open) {
        try {
            return open.open();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private File file(String name) {
        // Chosen files live in the app's external files folder, which needs no permission from the
        // test.
        return new File(app().getExternalFilesDir(null), name);
    }

    /** Taps the view that shows this text (buttons and radio buttons without an id). */
    private void tap(View root, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches the whole text of the string resource. If nothing matches, found.get(0) fails
        // the test with an IndexOutOfBoundsException.
        root.findViewsWithText(found, root.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    /** Ticks the first `ticks` of ConfirmDangerDialog's three boxes and presses OK. */
    private void confirmDanger(int ticks) {
        Dialog dlg = latestDialog();
        assertTrue(dlg instanceof ConfirmDangerDialog);
        int[] boxes = {R.id.chkConfirm1, R.id.chkConfirm2, R.id.chkConfirm3};
        // Boxes are ticked in order, so confirmDanger(2) leaves the third unticked. The wipe test
        // shows that OK then deletes nothing.
        for (int i = 0; i < ticks; i++) dlg.findViewById(boxes[i]).performClick();
        dlg.findViewById(R.id.btnOk).performClick();
        idle();
    }

    private SettingsActivity settings(MainActivity main) {
        // The settings entry is found by its text on the main screen, not by an id.
        tap(main.getWindow().getDecorView(), R.string.settings);
        return follow(main, SettingsActivity.class);
    }

    /** Answers the restore question; returns what it asked. */
    private String answerRestore(int button) {
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the click because the dialog goes away once it is answered.
        String asked = shadowOf(question).getMessage().toString();
        question.getButton(button).performClick();
        idle();
        return asked;
    }

    private boolean exportShown(MainActivity main) {
        // A PopupMenu is used only to get an empty real Menu. onCreateOptionsMenu fills it, and
        // the export item's visibility is read from that.
        Menu menu = new PopupMenu(main, main.getWindow().getDecorView()).getMenu();
        main.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_export).isVisible();
    }

    /** The next start of the app finds no database: it offers a new one; this picks the old backup file. */
    private String startAndPickOldBackup() {
        launch();
        // Called after the database is deleted, so the launch must open CreateNewDatabaseDialog
        // rather than the main screen.
        Dialog dlg = latestDialog();
        assertTrue(dlg instanceof CreateNewDatabaseDialog);
        tap(dlg.getWindow().getDecorView(), R.string.create_database_dialog_backup);
        dlg.findViewById(R.id.btnOk).performClick();
        idle();
        // The outcome comes as an alert message, either backupRestored or backupRestoredError.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void wipeDeletesSessionsOnlyWhenAllThreeBoxesAreTickedAndResetsSettings() throws Exception {
        MainActivity main = launch();
        diary();
        SettingsActivity settings = settings(main);
        clickPref(settings, "clear_sessions");
        // Two of three boxes: the two sessions remain and settings stays open.
        confirmDanger(2);
        assertEquals(2, count("select count(*) from tblSession"));
        assertFalse(settings.isFinishing());

        clickPref(settings, "clear_sessions");
        // All three boxes: sessions, image rows and both picture files go, but the two partners
        // stay and settings closes.
        confirmDanger(3);
        assertEquals(main.getString(R.string.deleteAllSessionsCompleted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("select count(*) from tblSession"));
        assertEquals(0, count("select count(*) from tblImage"));
        assertFalse(new File(app().getFilesDir(), "images/7.jpg").exists());
        assertFalse(new File(app().getFilesDir(), "thumbs/7.jpg").exists());
        assertEquals("partners stay", 2, count("select count(*) from tblPartner"));
        assertTrue(settings.isFinishing());

        // reset settings: a changed preference comes back to its default
        settings = settings(main);
        // Clicking the preference flips AutosaveWhenLeavingScreen from its default true to false.
        clickPref(settings, "AutosaveWhenLeavingScreen");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        assertFalse(prefs.getBoolean("AutosaveWhenLeavingScreen", true));
        clickPref(settings, "clear_settings");
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After the reset is confirmed, both the stored preference and the static Settings field
        // are back at true.
        assertTrue(prefs.getBoolean("AutosaveWhenLeavingScreen", true));
        assertTrue(Settings.AutosaveWhenLeavingScreen);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void deleteEverythingThenTheNewDatabaseDialogCreatesAnEmptyOne() throws Exception {
        // An ActivityController is built here instead of launch(), so the test can pause the main
        // screen before the deletion and resume it afterwards.
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
        MainActivity main = ctl.get();
        diary();
        SettingsActivity settings = settings(main);
        // The main screen is paused while the deletion runs. On resume it finds no database file
        // and offers a new one.
        ctl.pause();
        clickPref(settings, "clear_all");
        confirmDanger(3);
        assertTrue(settings.isFinishing());
        assertFalse(app().getDatabasePath("Lisa.db").exists());

        // Resuming is what brings up CreateNewDatabaseDialog.
        ctl.resume();
        idle();
        Dialog dlg = latestDialog();
        assertTrue(dlg instanceof CreateNewDatabaseDialog);
        tap(dlg.getWindow().getDecorView(), R.string.create_database_dialog_empty);
        dlg.findViewById(R.id.btnOk).performClick();
        idle();
        // A new empty database holds no sessions, one category and two partners.
        assertEquals(main.getString(R.string.dbCreateSuccess), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, count("select count(*) from tblSession"));
        assertEquals("one category", 1, count("select count(*) from tblCategory"));
        assertEquals("Myself and Partner 1", 2, count("select count(*) from tblPartner"));
    }

    @Test
    public void newDatabaseDialogRestoresTheOldBackupFileOrSaysItCannot() throws Exception {
        launch();
        diary();
        // CreateBackup returns null when it succeeds. The file it writes is the older backup
        // format.
        assertNull(app().CreateBackup()); // the old release's backup file, written by Nelly's own writer
        File bak = new File(app().GetBackupPath()), away = new File(bak.getPath() + ".away");
        // The backup file is moved aside first, so the dialog has nothing to restore and must
        // report backupRestoredError.
        assertTrue(bak.renameTo(away));
        // With the database deleted, the next launch offers the new-database dialog.
        app().DeleteDatabase();

        assertEquals(app().getString(R.string.backupRestoredError), startAndPickOldBackup());
        assertTrue(away.renameTo(bak));
        // Once the file is back, the same path restores it, and the two sessions return.
        assertEquals(app().getString(R.string.backupRestored), startAndPickOldBackup());
        assertEquals(2, count("select count(*) from tblSession"));
    }

    @Test
    public void backupWritesZipWithDatabaseImagesAndThumbs() throws Exception {
        MainActivity main = launch();
        // no picture added yet, so no images folder: the backup is made of the database alone
        File plain = file("plain.zip");
        // This comes before diary(), so there is no images folder and the zip holds one entry.
        pick(main, R.id.action_backup, Intent.ACTION_CREATE_DOCUMENT, plain);
        assertEquals(main.getString(R.string.backupSuccess), ShadowToast.getTextOfLatestToast());
        try (ZipFile zip = new ZipFile(plain)) {
            assertEquals(1, zip.size());
        }
        diary();
        File chosen = file("mine.zip");
        Intent sent = pick(main, R.id.action_backup, Intent.ACTION_CREATE_DOCUMENT, chosen);
        // The request must suggest a non-empty file name.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TITLE).length() > 0);
        assertEquals(main.getString(R.string.backupSuccess), ShadowToast.getTextOfLatestToast());

        try (ZipFile zip = new ZipFile(chosen)) {
            // Three entries: the database file, images/7.jpg and thumbs/7.jpg, each with its own
            // text.
            assertEquals(3, zip.size());
            assertTrue(zip.getEntry("Lisa.db") != null);
            assertEquals("images-of-7", new String(zip.getInputStream(zip.getEntry("images/7.jpg")).readAllBytes()));
            assertEquals("thumbs-of-7", new String(zip.getInputStream(zip.getEntry("thumbs/7.jpg")).readAllBytes()));
        }
        // The zip is built as tmp.zip in the cache folder, and that file must be gone once the
        // copy is done.
        assertFalse("temp file removed", new File(main.getCacheDir(), "tmp.zip").exists());

        // Cancelling the choice with no Uri gives filenameForBackupMissing and writes nothing.
        pick(main, R.id.action_backup, Intent.ACTION_CREATE_DOCUMENT, null);
        assertEquals(main.getString(R.string.filenameForBackupMissing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportIsHiddenWithoutTheDeveloperUpgrade() {
        assertFalse(exportShown(launch()));
    }

    @Test
    public void exportWritesTheSqliteFileForTheDeveloperUpgrade() throws Exception {
        // Called before launch, this makes the export menu item visible.
        TestStore.own("developer");
        MainActivity main = launch();
        idle();
        assertTrue(exportShown(main));
        diary();
        File chosen = file("lisa.sqlite");
        pick(main, R.id.action_export, Intent.ACTION_CREATE_DOCUMENT, chosen);
        assertEquals(main.getString(R.string.exportSuccess), ShadowToast.getTextOfLatestToast());
        // The exported file is opened read-only as a plain SQLite database. The diary's two
        // sessions must be in it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(chosen.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select count(*) from tblSession", null);
        c.moveToFirst();
        assertEquals(2, c.getInt(0));
        c.close();
        db.close();
    }

    @Test
    public void restoreBringsBackDatabaseAndImagesOfABackupMadeHere() throws Exception {
        MainActivity main = launch();
        diary();
        File backup = file("backup.zip");
        pick(main, R.id.action_backup, Intent.ACTION_CREATE_DOCUMENT, backup);

        // the user goes on: one session and the picture are deleted
        app().DeleteImage(7);
        SQLiteDatabase db = app().OpenDatabase();
        db.execSQL("delete from tblSession where Id=?", new Object[]{2});
        db.close();

        pick(main, R.id.action_restore, Intent.ACTION_OPEN_DOCUMENT, backup);
        // The question is formatted with three numbers taken from the backup. For this diary they
        // are 2, 2 and 1.
        assertEquals(main.getString(R.string.restoreInfoMessage, 2, 2, 1), answerRestore(AlertDialog.BUTTON_POSITIVE));

        assertEquals(main.getString(R.string.backupRestored), ShadowToast.getTextOfLatestToast());
        assertEquals(2, count("select count(*) from tblSession"));
        assertEquals(1, count("select count(*) from tblImage where Id=7"));
        assertEquals("images-of-7", new String(Files.readAllBytes(new File(app().getFilesDir(), "images/7.jpg").toPath())));
        assertEquals("thumbs-of-7", new String(Files.readAllBytes(new File(app().getFilesDir(), "thumbs/7.jpg").toPath())));
        // After the restore, the replaced database is kept under a second file name beside the new
        // one.
        assertTrue(app().getDatabasePath("LisaOld.db").exists());
    }

    @Test
    public void restoreTakesAnOldBackupAndRejectsOtherFilesOrNo() throws Exception {
        MainActivity main = launch();
        diary();
        // a backup of the old kind, made by Nelly's own writer: the database with its legacy header
        assertNull(app().CreateBackup("old.bak"));
        File old = new File(Environment.getExternalStorageDirectory(), "old.bak");
        SQLiteDatabase db = app().OpenDatabase();
        // All sessions are deleted, so a restore shows up as a return to 2.
        db.execSQL("delete from tblSession");
        db.close();

        // no: nothing changes
        pick(main, R.id.action_restore, Intent.ACTION_OPEN_DOCUMENT, old);
        // An old-format backup gives 2, 2 and 0 in the question. Answering no leaves the table
        // empty.
        assertEquals(main.getString(R.string.restoreInfoMessage, 2, 2, 0), answerRestore(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(0, count("select count(*) from tblSession"));

        pick(main, R.id.action_restore, Intent.ACTION_OPEN_DOCUMENT, old);
        // Answering yes restores the two sessions.
        answerRestore(AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.backupRestored), ShadowToast.getTextOfLatestToast());
        assertEquals(2, count("select count(*) from tblSession"));

        // a file that is no backup: refused, the database stays
        File text = file("notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("shopping list, nothing else".getBytes());
        }
        // A text file is refused with restoreIllegalFile before any question, and the two sessions
        // stay.
        pick(main, R.id.action_restore, Intent.ACTION_OPEN_DOCUMENT, text);
        assertEquals(main.getString(R.string.restoreIllegalFile), ShadowToast.getTextOfLatestToast());
        assertEquals(2, count("select count(*) from tblSession"));

        // Choosing no file gives the restore's own missing-name toast.
        pick(main, R.id.action_restore, Intent.ACTION_OPEN_DOCUMENT, null);
        assertEquals(main.getString(R.string.filenameForResoreMissing), ShadowToast.getTextOfLatestToast());
    }
}
