/*
 * Checks the security settings end to end: the password with its auto-lock, database encryption,
 * the lock item of the main menu and the stealth launcher aliases. Most tests buy the security
 * product, open SettingsSecurityActivity through the main menu's logout item, tick boxes and leave
 * with back or the save menu item, which is when the choices take effect. They then read the
 * static Settings fields, the default shared preferences, files in the app's storage and the
 * package manager's component states. The typed password lives in a static field that would carry
 * into the next test, so the @After hook clears it. Without the product, the logout item shows
 * UpgradeDialog instead.
 */
package com.evvivo.sxtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.billingclient.api.TestStore;
import com.evvivo.sxtrack.activity.MainActivity;
import com.evvivo.sxtrack.activity.SettingsActivity;
import com.evvivo.sxtrack.activity.SettingsSecurityActivity;
import com.evvivo.sxtrack.dialogs.PasswordChangeDialog;
import com.evvivo.sxtrack.dialogs.PasswordDialog;
import com.evvivo.sxtrack.dialogs.UpgradeDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Password, lock and encryption; stealth mode. */
public class SecurityJobsTest extends AppTest {

    /** The typed password lives only in this static field; a new app would not have it. */
    @After
    public void forgetPassword() {
        // Static fields survive from one test to the next in the same JVM, so without this a later
        // test could start with a password already known.
        Settings.Security_Password = null;
    }

    /**
     * The logout item opens the security screen only while no password is active; with one on, the
     * same item locks the app and shows the login screen instead.
     */
    private SettingsSecurityActivity securityScreen(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_logout);
        return follow(main, SettingsSecurityActivity.class);
    }

    /**
     * Fills both password fields and presses the dialog's button; the dialog compares the two
     * entries before it accepts them.
     */
    private void type(Dialog dialog, String first, String second) {
        ((EditText) dialog.findViewById(R.id.txtPassword)).setText(first);
        ((EditText) dialog.findViewById(R.id.txtPassword2)).setText(second);
        dialog.findViewById(R.id.text_dialog_btnEdit).performClick();
        // Running the looper lets the mismatch alert or the dialog's closing happen before the
        // caller checks.
        idle();
    }

    @Test
    public void passwordLocksEncryptsAndLoginUnlocks() throws Exception {
        TestStore.own("security");
        MainActivity main = launch();
        idle();
        SettingsSecurityActivity security = securityScreen(main);

        // Ticking the password box reveals the auto-lock section below it.
        click(security, R.id.security_chkPassword);
        assertTrue(security.findViewById(R.id.security_divAutoLock).isShown());
        // back with the box ticked but no password yet: the password dialog comes up, the screen stays
        security.onBackPressed();
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof PasswordChangeDialog);
        assertFalse(security.isFinishing());
        // The box is ticked, but nothing is applied until a password has been set and the screen
        // is left.
        assertFalse(Settings.Security_EnablePassword);
        type(dialog, "rose", "tulip");
        // Two different entries give the wrongPassword2 alert while the password dialog stays
        // open.
        assertEquals(main.getString(R.string.wrongPassword2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(dialog.isShowing());
        type(dialog, "rose", "rose");
        // Matching entries are accepted and close the dialog, so the next back press can finish
        // the screen.
        assertFalse(dialog.isShowing());
        // Lock on pause and encryption are ticked before leaving so that the back press applies
        // all three settings together.
        click(security, R.id.security_chkLock_Puse);
        click(security, R.id.security_chkEncryption);
        security.onBackPressed();
        idle();
        assertTrue(security.isFinishing());
        assertTrue(Settings.Security_EnablePassword && Settings.Security_Encryption && Settings.Security_AutoLock_Pause);

        // lock from the main menu: the database is stored encrypted only, the login screen comes up
        shadowOf(main).clickMenuItem(R.id.action_logout);
        LoginActivity login = follow(main, LoginActivity.class);
        // With encryption on, locking leaves only the encrypted database file in place; the plain
        // file checked here is gone.
        assertFalse(app().getDatabasePath("Lisa.db").exists());
        assertTrue(app().getDatabasePath("Nelly.db").exists());

        EditText field = login.findViewById(R.id.login_txtLogin);
        shadowOf(login).setCurrentFocus(field); // the user taps into the field to type
        field.setText("tulip");
        // A wrong password shows the error label and keeps the app locked.
        click(login, R.id.login_iwButton);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_lblError).getVisibility());
        assertFalse(app().IsLoggedIn());

        // A failed try clears the field, so the right password is typed into an empty box.
        assertEquals("", field.getText().toString());
        field.setText("rose");
        click(login, R.id.login_iwButton);
        assertTrue(login.isFinishing());
        assertTrue(app().IsLoggedIn());
        // Two partner rows can be counted only because the right login made the database readable
        // again.
        assertEquals(2, count("select count(*) from tblPartner"));

        // auto-lock when the app goes to the background, but not while the backup's file picker is in front
        shadowOf(main).clickMenuItem(R.id.action_backup);
        // The backup item started a file picker for a result; while that request is open, hiding
        // the UI does not lock.
        app().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertTrue(app().IsLoggedIn());
        // Returns the cancelled result for the intent the backup started, which ends the picker's
        // pause of the auto-lock.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        app().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // The second hide locks the app, leaving the encrypted file in the files dir and no plain
        // database.
        assertFalse(app().IsLoggedIn());
        assertTrue(new File(app().getFilesDir(), "Nelly.69").exists());
        assertFalse(app().getDatabasePath("Lisa.db").exists());
    }

    /** Opens the Security row of the settings list as the user taps it. */
    private void tapSecurityRow(MainActivity main) {
        // Goes the long way through the settings list, where the Security row checks the password
        // first, unlike the logout shortcut.
        tap(main, main.getString(R.string.settings));
        clickPref(follow(main, SettingsActivity.class), "Security");
    }

    @Test
    public void securityScreenAsksForThePasswordAndTurnsItOff() throws Exception {
        TestStore.own("security");
        MainActivity main = launch();
        idle();
        SettingsSecurityActivity security = securityScreen(main);
        click(security, R.id.security_chkPassword);
        click(security, R.id.security_txtLinkPassword);
        type(latestDialog(), "rose", "rose");
        security.onBackPressed();
        // Leaving with a password set writes this file to the app's files dir; turning the
        // password off later removes it.
        assertTrue(new File(app().getFilesDir(), "Nelly.sm").exists());

        tapSecurityRow(main);
        Dialog ask = latestDialog();
        assertTrue(ask instanceof PasswordDialog);
        ((EditText) ask.findViewById(R.id.txtPassword)).setText("tulip");
        ask.findViewById(R.id.btnOk).performClick();
        // A wrong password shows the dialog's error label and keeps the security screen closed.
        assertEquals(View.VISIBLE, ask.findViewById(R.id.lblError).getVisibility());
        ((EditText) ask.findViewById(R.id.txtPassword)).setText("rose");
        ask.findViewById(R.id.btnOk).performClick();
        // The right password opens the security screen, with the password box shown ticked.
        security = follow(main, SettingsSecurityActivity.class);

        // the password is turned off: no lock file, and the main menu's lock opens the settings again
        assertTrue(((CheckBox) security.findViewById(R.id.security_chkPassword)).isChecked());
        // Unticking and leaving turns protection off in three places: the static field, the stored
        // preference and the lock file.
        click(security, R.id.security_chkPassword);
        security.onBackPressed();
        assertFalse(Settings.Security_EnablePassword);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("Security_EnablePassword", true));
        assertFalse(new File(app().getFilesDir(), "Nelly.sm").exists());
        security = securityScreen(main);
        // Now the logout item opens settings as securityScreen expects and leaves the user logged
        // in.
        assertTrue(app().IsLoggedIn());

        // on one screen: a password saved, protection saved off, then on again: a new password is asked for
        click(security, R.id.security_chkPassword);
        click(security, R.id.security_txtLinkPassword);
        type(latestDialog(), "lily", "lily");
        shadowOf(security).clickMenuItem(R.id.action_save);
        click(security, R.id.security_chkPassword);
        // Saving with the box off clears the stored password, so the static field goes back to
        // null.
        shadowOf(security).clickMenuItem(R.id.action_save);
        click(security, R.id.security_chkPassword);
        shadowOf(security).clickMenuItem(R.id.action_save);
        // Ticking the box again and saving does not reuse the old password; the save brings up a
        // new password dialog and sets nothing yet.
        assertTrue(latestDialog() instanceof PasswordChangeDialog && latestDialog().isShowing());
        assertNull(Settings.Security_Password);
    }

    @Test
    public void lockNeedsTheSecurityUpgrade() {
        // No security product is owned in this test, so the lock item is a paid feature.
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_logout);
        idle();
        assertTrue(latestDialog() instanceof UpgradeDialog);
        // Nothing is started: neither the login screen nor the security screen.
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
    }

    private int state(String alias) {
        // Reads the package manager's enabled state for an activity alias named under the app's
        // package, as the launcher sees it.
        return app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), "com.evvivo.sxtrack." + alias));
    }

    @Test
    public void stealthModeSwitchesTheLauncherAlias() throws Exception {
        TestStore.own("security");
        MainActivity main = launch();
        idle();
        SettingsSecurityActivity security = securityScreen(main);
        click(security, R.id.security_chkStealthMode);
        // Ticking stealth mode reveals the section that picks the disguise.
        assertTrue(security.findViewById(R.id.secuirty_divStelthMode).isShown());
        click(security, R.id.divStealthGpsBookmarks);
        // The last disguise tapped is the one kept, so WtsEdit wins over the GPS bookmarks choice.
        click(security, R.id.divStealthWtsEdit);
        security.onBackPressed();
        idle();

        // The WtsEdit choice maps to the NellyStealth3 alias, which is enabled while the default
        // alias is disabled, leaving one launcher entry.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("NellyStealth3"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("NellyDefault"));
        assertEquals(Settings.ESecurityStealth.WtsEdit, Settings.Security_Stealth);
        // The launch intent now resolves to the stealth alias, so the launcher starts the app
        // under that entry.
        assertEquals("com.evvivo.sxtrack.NellyStealth3", app().getPackageManager()
                .getLaunchIntentForPackage(app().getPackageName()).getComponent().getClassName());

        // and back: stealth off brings the default icon again
        security = securityScreen(main);
        assertTrue(((CheckBox) security.findViewById(R.id.security_chkStealthMode)).isChecked());
        click(security, R.id.security_chkStealthMode);
        security.onBackPressed();
        // Unticking stealth and leaving swaps the two alias states back.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("NellyDefault"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("NellyStealth3"));
    }
}
