/*
 * Shows and edits the app's security settings: password lock with auto-lock triggers and
 * encryption, and a stealth mode that picks one of several app title/icon variants. Load copies
 * the static Settings fields into the checkboxes, the two checkbox listeners show or hide the
 * dependent panels, and the stealth row handlers move the highlight and set currentStealth. Save
 * writes everything back and persists it, and runs on the Back button, the back menu item and the
 * save item. A password typed in the dialog is held in newPassword until Save commits it. If
 * password lock is on but no password exists, Save opens the dialog and blocks leaving.
 */
package com.evvivo.sxtrack.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.dialogs.DialogClosed;
import com.evvivo.sxtrack.dialogs.InfoTextDialog;
import com.evvivo.sxtrack.dialogs.PasswordChangeDialog;
import com.evvivo.sxtrack.dialogs.TextDialog_OkClicked;
import com.evvivo.sxtrack.domain.SecurityStealthValue;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsActionBarActivity;
import com.evvivo.sxtrack.generic.WtsGuiHelper;
import com.evvivo.sxtrack.generic.WtsString;

public class SettingsSecurityActivity extends WtsActionBarActivity {
    
    /**
     * context and _context both refer to this activity, for use inside anonymous listeners and
     * dialogs.
     */
    Context context = this;
    final Context _context = this;
    
    private boolean passwordHasBeenEntered = false;
    
    /**
     * Built on first use and then reused, so later calls show the same dialog instance.
     */
    PasswordChangeDialog passwordDialog;
    
    /**
     * currentStealth is the stealth choice now selected on screen; initialStealth is the choice
     * when Load ran or Save last ran, and Save compares the two.
     */
    SecurityStealthValue currentStealth = null;
    SecurityStealthValue initialStealth = null;
    private String newPassword = null;
    /**
     * The stealth row that is now highlighted, so the next selection can clear its background.
     */
    LinearLayout lastStealth = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_settings_security);
        
        // Checking or unchecking the password box at any time, including from code, shows or hides
        // the password panels at once.
        CheckBox(R.id.security_chkPassword).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                EnablePassword(isChecked);
            }
            
        });
        
        CheckBox(R.id.security_chkStealthMode).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                EnableStealth(isChecked);
            }
        });
        
        Load();
    }
    
    private void EnablePassword(boolean isChecked)
    {
        // The password link, the auto-lock block and the encryption radio group are all visible
        // only while password lock is on.
        TextView(R.id.security_txtLinkPassword).setVisibility(isChecked ? View.VISIBLE : View.GONE);
        LinearLayout(R.id.security_divAutoLock).setVisibility(isChecked ? View.VISIBLE : View.GONE);
        
        RadioGroup(R.id.security_rgEnc).setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
    
    private void Load()
    {
        // setChecked fires the listener only when the state changes, so EnablePassword is called
        // directly as well to set the panels when the value is unchanged.
        CheckBox(R.id.security_chkPassword).setChecked(Settings.Security_EnablePassword);
        EnablePassword(Settings.Security_EnablePassword);
        
        CheckBox(R.id.security_chkLock_Shutdown).setChecked(Settings.Security_AutoLock_PowerOff);
        CheckBox(R.id.security_chkLock_Puse).setChecked(Settings.Security_AutoLock_Pause);
        CheckBox(R.id.security_chkLock_ScreenLock).setChecked(Settings.Security_AutoLock_ScreenLock);
        CheckBox(R.id.security_chkLock_ScreenOff).setChecked(Settings.Security_AutoLock_ScreenOff);
        
        CheckBox(R.id.security_chkEncryption).setChecked(Settings.Security_Encryption);
        
        // Stealth mode counts as on for any stored value other than None.
        boolean enableStealth = (Settings.Security_Stealth != Settings.ESecurityStealth.None);
        CheckBox(R.id.security_chkStealthMode).setChecked(enableStealth);
        // EnableStealth selects a default (SxTrack when on, None when off), so UpdateStealth must
        // run after it to restore the stored choice; swapping the order would replace the saved
        // stealth with the default.
        EnableStealth(enableStealth);
        UpdateStealth(Settings.Security_Stealth);
        // Captured only after the stored value is applied, so Save sees a change only when the
        // user picks a different row.
        initialStealth = currentStealth;
    }

    
    /**
     * Returns false only when password lock is on and no password is set; onBackPressed then stays
     * on the screen.
     */
    private boolean Save()
    {
        // Password ---------
        boolean save = CheckBox(R.id.security_chkPassword).isChecked();
        
        if (save)
        {
            // A password from the dialog is committed only here, so cancelling the screen in
            // another way leaves the old password in Settings.
            if (newPassword != null)
                Settings.Security_Password = newPassword;
            if (Evvivo.IsEmpty(Settings.Security_Password))
            {
                // Opens the password dialog so the user can supply one; if it closes with no
                // password, its close handler unchecks the box and the next Save takes the
                // disabled branch.
                OnEditPassword(null);
                return false;
            }
            Settings.Security_EnablePassword = true;
            // The auto-lock and encryption flags are stored only while password lock is on; when
            // it is off they keep their earlier values.
            Settings.Security_AutoLock_PowerOff = CheckBox(R.id.security_chkLock_Shutdown).isChecked();
            Settings.Security_AutoLock_Pause = CheckBox(R.id.security_chkLock_Puse).isChecked();
            Settings.Security_AutoLock_ScreenLock = CheckBox(R.id.security_chkLock_ScreenLock).isChecked();
            Settings.Security_AutoLock_ScreenOff = CheckBox(R.id.security_chkLock_ScreenOff).isChecked();
            Settings.Security_Encryption = CheckBox(R.id.security_chkEncryption).isChecked();
            application.CreateLockFile();
        }
        else
        {
            Settings.Security_EnablePassword = false;
            // Turning lock off clears both the stored and the pending password, so turning it on
            // later requires a new one.
            Settings.Security_Password = null;
            newPassword = null;
            application.DeleteLockFile();
        }
        
        // Stealth ---------
        boolean messageRequired = false;
        // Compared by reference, so a change is found only when a different SecurityStealthValue
        // object is current.
        if (initialStealth != currentStealth)
            messageRequired = true;
        if (messageRequired)
            app.ChangeAppTitleAndIcon(initialStealth, currentStealth);
        Settings.Security_Stealth = currentStealth.Value;
        // Reset so a second Save without a new choice does not change the title and icon again or
        // show the long message.
        initialStealth = currentStealth;
        
        Settings.SaveSettings_Security(application);
        
        // The longer toast is used when the app title and icon were changed.
        if (messageRequired)
            WtsGuiHelper.ShowToastLong(getString(R.string.securitySettingsSaved2), context);
        else
            WtsGuiHelper.ShowToast(getString(R.string.securitySettingsSaved), context);
        return true;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings_security, menu);
        return true;
    }
    
    @Override
    public void onBackPressed()
    {
        if (Save())
            super.onBackPressed();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The action-bar back item goes through onBackPressed so that Save runs and can block
        // leaving.
        if (id == Evvivo.ButtonBack)
        {
            onBackPressed();
            return true;
        }
        if (id == R.id.action_save) {
            // Saves but stays on the screen; the result is ignored and the item is passed on to
            // the superclass.
            Save();
        }
        else if (id == R.id.action_help) {
            ShowHelp();
        }
        return super.onOptionsItemSelected(item);
    }
    
    public void OnEditPassword(View view)
    {
        // Passed to the dialog only on its first creation; later calls reuse the dialog built with
        // the first value.
        WtsString value = new WtsString("");
        if (passwordDialog == null)
            passwordDialog = new PasswordChangeDialog(context, getString(R.string.setPassword), value, new TextDialog_OkClicked() {
                
                @Override
                public void OkClicked(WtsString string) {
                    // An empty entry turns password lock off; the checkbox listener then hides the
                    // password panels.
                    if (Evvivo.IsEmpty(string.Value))
                    {
                        CheckBox(R.id.security_chkPassword).setChecked(false);
                    }
                    else
                        newPassword = string.Value;
                }
            },
                    new DialogClosed() {
                        @Override
                        public void OnClosed() {
                            if (Evvivo.IsEmpty(Settings.Security_Password) && Evvivo.IsEmpty(newPassword))
                            {
                                // Uncheck the checkbox because no password was given.
                                // But only do this if there was no password before.
                                CheckBox(R.id.security_chkPassword).setChecked(false);
                            }
                        }
                    });
        
        passwordDialog.show();
    }

    
    
    /**
     * Shows or hides the stealth info text and the stealth rows, and resets the selection to
     * SxTrack or None.
     */
    private void EnableStealth(boolean isChecked)
    {
        TextView(R.id.secuirty_lblStelthModeInfo1).setVisibility(isChecked ? View.VISIBLE : View.GONE);
        LinearLayout(R.id.secuirty_divStelthMode).setVisibility(isChecked ? View.VISIBLE : View.GONE);
        
        if (isChecked)
            UpdateStealth(Settings.ESecurityStealth.SxTrack);
        else
            UpdateStealth(Settings.ESecurityStealth.None);
    }
        
    
    /**
     * Looks up the value for the enum, highlights its row unless it is None, and always makes it
     * current; for None the old highlight stays, and EnableStealth hides the rows in that case.
     */
    private void UpdateStealth(Settings.ESecurityStealth value)
    {
        SecurityStealthValue stealthValue = app.GetStealthValue(value);
                
        if (stealthValue != app.SecurityStealth_None)
        {
            if (lastStealth != null)
                lastStealth.setBackgroundColor(0);
            
            LinearLayout tempLastP = LinearLayout(stealthValue.rId);
            // Opaque light blue marks the chosen row.
            tempLastP.setBackgroundColor(Color.argb(0xff, 0xaa, 0xaa, 0xff));
            
            lastStealth = tempLastP;
        }
        
        currentStealth = stealthValue;
    }
    
    /**
     * Each of the four OnStealth handlers takes the tapped View, as layout click handlers do,
     * ignores it, and selects one fixed stealth value.
     */
    public void OnStealthOne(View view)
    {
        UpdateStealth(Settings.ESecurityStealth.SxTrack);
    }

    public void OnStealthTwo(View view)
    {
        UpdateStealth(Settings.ESecurityStealth.SxT);
    }

    public void OnStealthThree(View view)
    {
        UpdateStealth(Settings.ESecurityStealth.WtsEdit);
    }

    public void OnStealthFour(View view)
    {
        UpdateStealth(Settings.ESecurityStealth.GpsBookmarks);
    }

    public void ShowHelp()
    {
        // The help dialog is built once and reused; closing it does nothing more.
        if (helpDialog == null)
        {
            helpDialog = new InfoTextDialog(context, getString(R.string.help), R.layout.security_info_dialog, new DialogClosed() {
                @Override
                public void OnClosed() {
                    
                }
            });
        }
        
        helpDialog.show();
    }
    InfoTextDialog helpDialog;
}
