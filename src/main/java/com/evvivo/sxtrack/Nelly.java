/*
 * Application subclass that holds the app-wide state: the Model, Stats and WtsCrypt helpers, the
 * clear SQLite database and its encrypted copy, the password lock files, ad scheduling, and in-app
 * billing with its upgrade bit flags. onCreate loads settings, creates a seeded database on the
 * first run, builds the shop item list and registers screen-off and shutdown receivers that log
 * the user out. Logging out renames the open lock file to the locked name and encrypts the clear
 * database; Unlock reverses both steps. Most data methods open a fresh connection through
 * OpenDatabase, run their SQL and close it again before returning. Owned upgrades are kept as bits
 * in Settings.MemoryReadBytes, shifted left by one, and pending upgrades as unshifted bits in
 * Settings.MemoryReadBytesUncommitted.
 */
package com.evvivo.sxtrack;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.evvivo.sxtrack.activity.Debug2Activity;
import com.evvivo.sxtrack.activity.Debug3Activity;
import com.evvivo.sxtrack.activity.Debug4Activity;
import com.evvivo.sxtrack.activity.PartnerListActivity;
import com.evvivo.sxtrack.activity.PropertiesActivity;
import com.evvivo.sxtrack.activity.SettingsSecurityActivity;
import com.evvivo.sxtrack.dialogs.InfoTextWithLinkDialog;
import com.evvivo.sxtrack.dialogs.ThanksDialog;
import com.evvivo.sxtrack.dialogs.UpgradeDialog;
import com.evvivo.sxtrack.domain.Category;
import com.evvivo.sxtrack.domain.DataList;
import com.evvivo.sxtrack.domain.Diary;
import com.evvivo.sxtrack.domain.DiaryM;
import com.evvivo.sxtrack.domain.DiarySM;
import com.evvivo.sxtrack.domain.DomainList;
import com.evvivo.sxtrack.domain.DomainObject;
import com.evvivo.sxtrack.domain.NellyRecord;
import com.evvivo.sxtrack.domain.Partner;
import com.evvivo.sxtrack.domain.PropertyValue;
import com.evvivo.sxtrack.domain.SecurityStealthValue;
import com.evvivo.sxtrack.domain.SessionCache;
import com.evvivo.sxtrack.domain.SexSession;
import com.evvivo.sxtrack.domain.SexSessionM;
import com.evvivo.sxtrack.domain.SexSessionSM;
import com.evvivo.sxtrack.domain.ShopItem;
import com.evvivo.sxtrack.domain.ShopItemList;
import com.evvivo.sxtrack.domain.StorageUsage;
import com.evvivo.sxtrack.domain.Xy;
import com.evvivo.sxtrack.domain.enums.EDeveloper;
import com.evvivo.sxtrack.domain.enums.EImageFilter;
import com.evvivo.sxtrack.domain.enums.ENewDatabase;
import com.evvivo.sxtrack.domain.enums.EUpgrade;
import com.evvivo.sxtrack.domain.enums.EUpgradeStatus;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsCrypt;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.WtsGuiHelper;
import com.evvivo.sxtrack.generic.WtsString;
import com.evvivo.sxtrack.generic.enums.EAds;
import com.evvivo.sxtrack.generic.enums.ECola;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Nelly extends Application {

    /**
     * Prefix for the safety copy that CreateNewDatabase writes before it replaces an existing
     * database; a timestamp and the ".WTQ" extension follow it.
     */
    static final String BACKUP_FILE_NAME2 = "SxTrackOld_";

    /**
     * Clear-text SQLite file name, resolved through getDatabasePath; OpenDatabase, CreateDatabase,
     * backup and restore all work on this file.
     */
    private String dbName = "Lisa.db";

    /**
     * Encrypted copy of the database: EncryptDatabase writes it at logout, DecryptDatabase reads
     * it back, and DoMira moves the clear file here when no copy exists yet.
     */
    private String dbNameEncrypted = "Nelly.db";

    /**
     * File in getFilesDir that holds the password hash while the user is logged in; logout renames
     * it to lockFile.
     */
    public String lockFileOpen = "Nelly.sm";

    /**
     * The presence of this file means the app is locked. NellyLogin shows the login screen when it
     * exists, and Unlock renames it back to lockFileOpen.
     */
    public String lockFile = "Nelly.69";


    /**
     * Domain model shared by every screen; Load and Load_2019 refill it from the database.
     */
    public Model model;

    public Stats stats;

    /**
     * Used here only for the password hash in CreateLockFile; EncryptDatabase and DecryptDatabase
     * create their own WtsCrypt instances.
     */
    public WtsCrypt wtsCrypt;

    /**
     * Set to true by Save and Delete so that the calendar knows its data changed.
     */
    public boolean CalenderNeedUpdate = false;

    /**
     * UI scale factor that SetScreenSize computes from the screen width; it stays 1 until that
     * method has run.
     */
    public float Mx = 1;

    public long logOutTimeMs = 60000;
    /**
     * Login state. NellyLogout and NellyLrrr return early unless it is true. Unlock, NellyLogin
     * and DeleteLockFile set it.
     */
    public boolean loggedIn = false;

    private int awnser;

    private BillingClient billingClient;
    /**
     * Becomes true only when billing setup reports OK. InitBilling resets it before each new
     * connection.
     */
    private boolean billingClientReady = false;
    /**
     * When true, the purchases-updated listener drops every update it receives.
     */
    public boolean DisablePurchaseUpdateListener = false;

    private PurchasesUpdatedListener purchasesUpdatedListener;

    public ShopItemList ShopItems;


    public long SillyAddShowTime = 0;
    public int SillyAddId = 0;

    public long AsiraShowTime = 0;
    public int AsiraBannerId = 0;
    public boolean AsiraIsSexy_andThePartnerListNeedToBeInitialized = false;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds in one day.
     */
    private long MsDay = 24 * 60 * 60 * 1000;

    public boolean DoNotEncryptDbOnNextPause = false;
    public boolean PartnerListImagesNeedReload = false;
    public boolean PartnerImageChanged = false;

    /**
     * Position in model.imageIds used by GetNextImageId and GetPrevImageId. Both wrap around, so
     * the value stays within the list bounds.
     */
    public int currentImageIndex;
    public int currentImageIndexForPartner;

    /**
     * Passed to every openOrCreateDatabase call in this class. It replaces the platform default
     * handler, so nothing happens on corruption.
     */
    private MyDatabaseErrorHandler dbErrorHandler = new MyDatabaseErrorHandler();

    //upgrade flags
    public int _DoublePenetration = 4;
    /**
     * Each upgrade flag is a single bit (4, 32, 128, 512, 1024, 2048). DebugSet stores an owned
     * flag shifted left by one, so _EyeCum 32 becomes bit 64 in MemoryReadBytes. SetPregnant
     * stores a pending flag unshifted, so it stays 32 in MemoryReadBytesUncommitted.
     */
    public int _EyeCum = 32;
    public int _AnalPain = 128;
    public int _PiercedCunt = 512;
    public int _A2P = 1024;
    public int _WhippedSubb = 2048;

    /**
     * Scratch mask for DebugSet_TEST and DebugUnset_TEST. It uses the same left shift as the real
     * mask but is never saved.
     */
    int debugTEST = 0;

    /**
     * Each stealth value pairs a settings view id with an activity-alias component name and its
     * enum. ChangeAppTitleAndIcon switches between the aliases. The None entry has view id 0
     * because it has no option view of its own.
     */
    public SecurityStealthValue SecurityStealth_None = new SecurityStealthValue(0, "com.evvivo.sxtrack.NellyDefault", Settings.ESecurityStealth.None);
    public SecurityStealthValue SecurityStealth_SxTrack = new SecurityStealthValue(R.id.divStealthSxTrack, "com.evvivo.sxtrack.NellyStealth1", Settings.ESecurityStealth.SxTrack);
    public SecurityStealthValue SecurityStealth_SxT = new SecurityStealthValue(R.id.divStealthSxT, "com.evvivo.sxtrack.NellyStealth2", Settings.ESecurityStealth.SxT);
    public SecurityStealthValue SecurityStealth_WtsEdit = new SecurityStealthValue(R.id.divStealthWtsEdit, "com.evvivo.sxtrack.NellyStealth3", Settings.ESecurityStealth.WtsEdit);
    public SecurityStealthValue SecurityStealth_GpsBookmarks = new SecurityStealthValue(R.id.divStealthGpsBookmarks, "com.evvivo.sxtrack.NellyStealth4", Settings.ESecurityStealth.GpsBookmarks);

    /**
     * 1,000,000 bytes. The zip helpers use it as the stream buffer size and as the read length, so
     * any buffer passed to them must be at least this long or the read throws.
     */
    int BUFFER_SIZE = 1000000;

    public MiraCunt miraCunt;
    /**
     * Both values are zero until SetScreenSize has measured the display, and that method uses zero
     * to mean "not measured yet".
     */
    public int ScreenWidth, ScreenHeight;

    /**
     * Model and Stats get a reference to the application here, but no Context call is made yet.
     * Setup that needs a Context waits for onCreate, where model.Initialize runs.
     */
    public Nelly() {

        model = new Model(this);
        stats = new Stats(this);
        wtsCrypt = new WtsCrypt();
        newUpgrades = new ArrayList<>();
    }

    /**
     * One-shot arm flag for fullscreen ads. AdPrepare sets it, and AdShow consumes it or AdSkip
     * clears it, so each preparation yields at most one ad.
     */
    private boolean adPrepared = false;

    public void AdPrepare() {

        adPrepared = true;
    }

    /**
     * AdsLevel 4 or higher always arms an ad for a new session. Level 3 arms one only when more
     * than 5 minutes (300,000 ms) have passed since LastFullscreenAd. Lower levels never arm, and
     * disabled ads return at once.
     */
    public void AdPrepareForNewSession() {

        if (Settings.Ads == EAds.Disabled) { return; }

        if (Settings.AdsLevel >= 4) { AdPrepare(); }
        else if (Settings.AdsLevel == 3 && WtsDate.GetCurrentTimeMs() > Settings.LastFullscreenAd+ (60 * 5 * 1000)) { AdPrepare(); }
    }

    /**
     * Random arming needs a longer pause. Level 4 or higher waits 5 minutes and level 3 waits 15
     * minutes (900,000 ms). For example, at level 3 with the last ad 10 minutes ago, nothing is
     * armed.
     */
    public void AdPrepareRandom() {

        if (Settings.Ads == EAds.Disabled) { return; }

        long now = WtsDate.GetCurrentTimeMs();

        if (Settings.AdsLevel >= 4 && now > Settings.LastFullscreenAd + (60 * 5 * 1000)) { AdPrepare(); }
        else if (Settings.AdsLevel == 3 && now > Settings.LastFullscreenAd + (60 * 15 * 1000)) { AdPrepare(); }
    }

    public void AdSkip() {

        adPrepared = false;
    }

    /**
     * Returns false when no ad is armed. Otherwise Settings.GetNextAd_large picks the screen: 1 or
     * 7 opens Debug2Activity, 4 or 10 opens Debug3Activity, and any other value opens
     * Debug4Activity with a random "Id" extra.
     */
    public boolean AdShow(Context context) {

        if (!adPrepared) { return false; }

        int adType = Settings.GetNextAd_large(this);

        if (adType == 1 || adType == 7) {

            Intent intent = new Intent(Nelly.this, Debug2Activity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context rather than from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else if (adType == 4 || adType == 10) {

            Intent intent = new Intent(Nelly.this, Debug3Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else {

            Intent intent = new Intent(Nelly.this, Debug4Activity.class);

            int rnd = model.GetRandom(1, 15);
            intent.putExtra("Id", rnd);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // The flag is cleared only after an ad has been started, so a false return leaves the
        // state unchanged.
        adPrepared = false;
        return true;
    }

    /**********/
    /* CREATE */
    /**********/
    @Override
    public void onCreate() {

        // The order matters here. model.Initialize needs the context first, IsVirginRun must be
        // read before SetVirginRun marks the run, and the default settings must exist before
        // CreateNewDatabase seeds the model.
        super.onCreate();

        Context context = getApplicationContext();
        model.Initialize(context);

        boolean VirginRun = Settings.IsVirginRun(this);

        // Forced on at every start, whatever the stored settings say.
        Settings.Dev_ShowDebug = true;

        //init language
        Language.Initialize(this);


        //init settings
        if (VirginRun) {

            // On the first run, default settings are written and a default database is created.
            // Because saveBackup is false, an existing database file is left untouched and
            // CreateNewDatabase just returns false.
            Settings.VirginRun = true;
            Settings.CreateDefaultSettings(this);

            //create a new clear db
            CreateNewDatabase(ENewDatabase.Default, false);
            Settings.SetVirginRun(this);
        }

        // Reloads the settings, including any that CreateDefaultSettings just wrote.
        Settings.Update(this, true);

        Settings.CheckForUpdate(this);

        // On the first run, the result of CheckForUpdate is overridden, so a fresh install is not
        // reported as an application update.
        if (VirginRun) {
            Settings.ApplicationUpdated = false;
        }

        //update asira
        try {

            // CountSessions(db) closes this connection itself. Any failure, for example an
            // encrypted-only database with no readable tables, is swallowed so that startup goes
            // on.
            SQLiteDatabase db = OpenDatabase();

            Asira.Update(this, CountSessions(db));

        } catch (Exception ex) { ex.toString(); }

        // Runs after Settings.Update because the shop items read their pending state from the
        // saved upgrade mask.
        CreateShopItems();


        //register a ComponentCallbacks to higher api levels
        if (android.os.Build.VERSION.SDK_INT >= 14) {

            miraCunt = new MiraCunt(this);
            registerComponentCallbacks(miraCunt);
        }


        // Both receivers are registered in code. Screen-off broadcasts are delivered only to
        // receivers registered at runtime, not to ones declared in the manifest.
        CreateBroadcastReceiver();
        CreateBroadcastReceiver2();
    }

    public BroadcastReceiver myReceiver_a;

    /**
     * Auto-lock on screen off. With the screen-off option set, every screen-off logs out. With
     * only the screen-lock option set, it logs out just when the keyguard is already locked.
     * NellyLogout(false) encrypts without opening the login screen. The null check keeps the
     * receiver from being registered twice.
     */
    public void CreateBroadcastReceiver()
    {
        if (myReceiver_a != null) { return; }

        myReceiver_a = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();


                if (Settings.Security_AutoLock_ScreenOff)
                {
                    NellyLogout(false);
                }
                else if (Settings.Security_AutoLock_ScreenLock)
                {
                    KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                    if(myKM.isKeyguardLocked())
                    {
                        NellyLogout(false);
                    }
                }

            }
        };

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(myReceiver_a, filter);
    }

    public BroadcastReceiver myReceiver_b;

    /**
     * Auto-lock at power off. When the power-off option is set, the shutdown broadcast runs
     * NellyLogout, so the database is encrypted and the lock file set before the device goes down.
     * The null check prevents a second registration.
     */
    public void CreateBroadcastReceiver2()
    {
        if (myReceiver_b != null) { return; }

        myReceiver_b = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();


                if (Settings.Security_AutoLock_PowerOff)
                {
                    NellyLogout(false);

                }
            }
        };


        IntentFilter filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
        // Vendor quick-boot power-off actions are added because those devices may not send the
        // standard shutdown broadcast.
        filter.addAction("android.intent.action.QUICKBOOT_POWEROFF");
        filter.addAction("com.htc.intent.action.QUICKBOOT_POWEROFF");

        registerReceiver(myReceiver_b, filter);
    }

    /**
     * Set by NellyPause while logged in, and reset to 0 by NellyLogout and NellyLrrr.
     */
    public long deactivationTime;


    /**
     * A file alone is not enough. The file must exist and a query on tblSetting must succeed, so
     * an encrypted or damaged file at this path counts as missing. The loop reads at most one row
     * and only checks that the query runs.
     */
    public boolean DoesClearDatabaseExist() {

        File file = getDatabasePath(dbName);
        boolean exists = file.exists();

        if (exists) {

                try {

                    SQLiteDatabase db = OpenDatabase();

                    Cursor cursor = db.rawQuery("select ValueInt from tblSetting", null);

                    while (cursor.moveToNext()) {

                        break;
                    }

                    cursor.close();

                } catch (Exception ex) { exists = false; }
        }

        return exists;
    }

    /**
     * Checks only that the encrypted file is there, not that it can be decrypted.
     */
    public boolean DoesEncryptedDatabaseExist() {

        File file = getDatabasePath(dbNameEncrypted);
        boolean exists = file.exists();

        return exists;
    }

    /**
     * Renames the clear database to the encrypted name only when no encrypted copy exists yet, so
     * an existing copy is never overwritten. If the rename succeeds, no clear file is left behind.
     */
    public void DoMira() {

        File file = getDatabasePath(dbName);
        File file2 = getDatabasePath(dbNameEncrypted);

        if (file.exists() && !file2.exists()) {

            file.renameTo(file2);
        }
    }




    /**
     * Records when the app went to the background, but only while logged in, so a locked app keeps
     * deactivationTime unchanged.
     */
    public void NellyPause() {

        if (loggedIn) {

            deactivationTime = WtsDate.GetCurrentTimeMs();
        }
    }

    /**
     * Returns true in every case; the password check has no effect.
     */
    public boolean NellyResume() {

        if (!Settings.Security_EnablePassword) { }

        return true;
    }


    /**
     * Writes the hash of the current Settings.Security_Password into lockFileOpen, which means
     * "password set, currently unlocked". Both lock files are removed first so that only one state
     * exists. Failures are printed, not thrown.
     */
    public void CreateLockFile() {

        //create internal password file for login
        byte[] buffer = wtsCrypt.GetPasswordHash(Settings.Security_Password);

        try {

            File file = new File(getFilesDir(), lockFileOpen);
            if (file.exists()) { file.delete(); }

            File ff = new File(getFilesDir(), lockFile);
            if (ff.exists()) { ff.delete(); }

            file.createNewFile();
            FileOutputStream fos = new FileOutputStream (file);
            fos.write(buffer);
            fos.close();

        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Removes both lock files and marks the user logged in. RemoveMissingUpgrades relies on this
     * when it turns password protection off.
     */
    public void DeleteLockFile() {

        //delete internal password file
        File file = new File(getFilesDir(), lockFileOpen);
        if (file.exists()) { file.delete(); }

        File ff = new File(getFilesDir(), lockFile);
        if (ff.exists()) { ff.delete(); }

        this.loggedIn = true;
    }

    /**
     * Reads the stored hash from lockFile when locked, or from lockFileOpen when unlocked. It
     * returns null when neither file exists or reading fails. The whole file is read into one
     * array sized from its length.
     */
    public byte[] GetLockHash() {

        byte[] buffer = null;

        try {

            File file = new File(getFilesDir(), lockFile);
            if (!file.exists()) {

                file = new File(getFilesDir(), lockFileOpen);
                if (!file.exists()) { return buffer; }
            }

            int size = (int) file.length();
            buffer = new byte[size];
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            bis.read(buffer, 0, size);
            bis.close();

        } catch (Exception ex) { ex.printStackTrace(); }

        return buffer;
    }

    /**
     * Unlocking renames lockFile back to lockFileOpen, then decrypts the database if encryption is
     * on and a password is set. The return value is the decryption result, which is true when no
     * decryption was needed. loggedIn becomes true even if decryption failed.
     */
    public boolean Unlock() {

        try {

            File file = new File(getFilesDir(), lockFile);
            File ff = new File(getFilesDir(), lockFileOpen);

            if (file.exists()) {

                if (ff.exists()) { ff.delete(); }

                file.renameTo(ff);
            }

        } catch (Exception ex) { ex.printStackTrace(); }

        //decrypt db
        boolean dbOk = true;

        if (Settings.Security_Encryption) {

            if (Evvivo.IsNotEmpty(Settings.Security_Password)) {

                dbOk = DecryptDatabase();
            }
        }


        loggedIn = true;
        return dbOk;
    }

    /**
     * With no password the user is logged in at once. Otherwise the login screen is skipped only
     * when there is no lockFile and the user is either still logged in or encryption is off. For
     * example, with a password and no encryption, an app without lockFile logs in silently. With
     * encryption on and loggedIn false, the login screen appears.
     */
    public void NellyLogin() {

        if (!Settings.Security_EnablePassword) { loggedIn = true; return; }

        //show the login screen when locked
        boolean lockFileExists = false;

        File file = new File(getFilesDir(), lockFile);
        lockFileExists = file.exists();

        if (!lockFileExists && (loggedIn || !Settings.Security_Encryption)) { loggedIn = true; }
        else {

            Intent intent = new Intent(Nelly.this, LoginActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        Settings.GetSetting(this, "AutoLockStatus");
    }

    /**
     * Renames within the database directory. Returns false when the source is missing, and deletes
     * any existing target first so that renameTo can succeed.
     */
    public boolean RenameFile(String fromFileName, String toFileName) {

        boolean result = false;

        try {

            File file = getDatabasePath(fromFileName);
            File file2 = getDatabasePath(toFileName);

            if (!file.exists()) { return result; }
            if (file2.exists()) { file2.delete(); }

            result = file.renameTo(file2);

        } catch (Exception ex) { ex.printStackTrace(); }

        return result;
    }


    /**
     * Does nothing unless the user is logged in with password protection on. The lock file is
     * renamed to its locked name before encryption, so even if encryption fails the next
     * NellyLogin still asks for the password.
     */
    public void NellyLogout(boolean showLogin) {

        if (!loggedIn) { return; }
        if (!Settings.Security_EnablePassword) { return; }

        deactivationTime = 0;

        loggedIn = false;

        try {

            File file = new File(getFilesDir(), lockFileOpen);

            File ff = new File(getFilesDir(), lockFile);

            // Deleting an old locked file first lets renameTo succeed. If lockFileOpen is missing,
            // the rename simply fails and is not reported.
            if (ff.exists()) { ff.delete(); }
            file.renameTo(ff);

        } catch (Exception ex) { ex.printStackTrace(); }

        // Encryption needs a non-empty password because WtsCrypt derives the result from
        // Settings.Security_Password.
        if (Settings.Security_Encryption) {

            if (Evvivo.IsNotEmpty(Settings.Security_Password)) {

                EncryptDatabase();
            }
        }


        //show the login screen
        if (showLogin) {

            Intent intent = new Intent(Nelly.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Logs out like NellyLogout, but without checking whether a password is enabled. It then
     * replaces the security settings with a fixed password, sets the Security_BadGirl and
     * Security_Grrr values, turns password and encryption on, saves them and encrypts the database
     * with that password. BCa3p calls it with the short ids of revoked upgrades.
     */
    public void NellyLrrr(Context context, String grrr) {

        if (!loggedIn) { return; }

        deactivationTime = 0;

        loggedIn = false;

        try {

            File file = new File(getFilesDir(), lockFileOpen);

            File ff = new File(getFilesDir(), lockFile);

            if (ff.exists()) { ff.delete(); }
            file.renameTo(ff);

        } catch (Exception ex) { ex.printStackTrace(); }


        //set pass to debug000
        Settings.Security_Password = "debug000";
        Settings.Security_BadGirl = true;
        Settings.Security_Grrr = grrr;

        Settings.Security_EnablePassword = true;
        Settings.Security_Encryption = true;

        //save settings
        Settings.SaveSettings_Security(this);

        //encrypt sql
        EncryptDatabase();


        WtsGuiHelper.ShowToast("BC wmb pk sht " + (Settings.Security_BadGirl ? null : grrr).length(), context);
    }

    public  boolean IsLoggedIn() {

        return loggedIn;
    }

    /**
     * Reads the whole clear database into memory, with its size cast to int, and encrypts it with
     * the current password. A null result aborts before anything is written. The clear file is
     * deleted only after the encrypted file was written, and is kept when
     * Dev_KeepClearTextDbAtLogout is set, so a write failure never loses the only copy.
     */
    public void EncryptDatabase() {

        try{

            File file = getDatabasePath(dbName);
            int size = (int) file.length();
            byte[] bytes = new byte[size];
            FileInputStream input = new FileInputStream(file);

            input.read(bytes);
            input.close();


            WtsCrypt wCrypt = new WtsCrypt();
            byte[] buffer = wCrypt.Encrypt(bytes, Settings.Security_Password);

            if (buffer == null) { return; }

            File ff = getDatabasePath(dbNameEncrypted);
            ff.createNewFile();

            try {

                FileOutputStream fos = new FileOutputStream (ff);
                fos.write(buffer);
                fos.close();

                if (!Settings.Dev_KeepClearTextDbAtLogout) { file.delete(); }

            } catch (IOException ex) { ex.printStackTrace(); }

        } catch (FileNotFoundException e) { System.out.println("File not found: " + e.toString()); }
        catch (IOException e) { System.out.println("IO Exception: " + e.toString()); }
    }

    /**
     * When a readable clear database already exists, it returns true without decrypting. Otherwise
     * the encrypted file is decrypted into a new clear file. It returns false if the encrypted
     * file is missing, Decrypt returns null or any step throws. The encrypted file itself is kept.
     */
    public boolean DecryptDatabase() {

        boolean isOk = false;

        try{

            if (DoesClearDatabaseExist()) { isOk = true; }
            else {

                File file = getDatabasePath(dbNameEncrypted);

                if (!file.exists()) { return isOk; }

                int size = (int) file.length();
                byte[] bytes = new byte[size];

                FileInputStream input = new FileInputStream(file);

                input.read(bytes);
                input.close();


                WtsCrypt wCrypt = new WtsCrypt();
                byte[] buffer = wCrypt.Decrypt(bytes, Settings.Security_Password);

                if (buffer == null) { return isOk; }

                File ff = getDatabasePath(dbName);

                if (ff.exists()) { ff.delete(); }

                ff.createNewFile();

                try {

                    FileOutputStream fos = new FileOutputStream (ff);
                    fos.write(buffer);
                    fos.close();

                    isOk = true;

                } catch (IOException ex) { ex.printStackTrace(); }
            }

        } catch (FileNotFoundException e) { System.out.println("File not found: "+e.toString()); }
        catch (IOException e) { System.out.println("IO Exception: "+e.toString()); }
        catch (Exception e) { System.out.println("Decryption failed "+e.toString()); }


        return isOk;
    }


    /**
     * Removes only the clear file; the encrypted copy stays.
     */
    public void DeleteDatabase() {

        File file = getDatabasePath(dbName);
        if (file.exists()) { file.delete(); }
    }

    /**
     * Clears sessions with all their link tables, and also every image row and every diary entry.
     * Partners and lookup lists stay. Image files on disk are left for DeleteImages.
     */
    public void DeleteAllSessions() {

        SQLiteDatabase db = OpenDatabase();
        db.execSQL("delete from tblSession");
        db.execSQL("delete from tblSessionCategory");
        db.execSQL("delete from tblSessionCategorySub");
        db.execSQL("delete from tblSessionLocation");
        db.execSQL("delete from tblSessionOption");
        db.execSQL("delete from tblSessionPosition");
        db.execSQL("delete from tblSessionRoom");
        db.execSQL("delete from tblImage");
        db.execSQL("delete from tblDiary");
        db.close();
    }

    /**
     * Deletes every file in the images and thumbs folders. If the images folder is missing,
     * listFiles returns null, and the exception also skips the thumbs folder.
     */
    public void DeleteImages() {

        try {

            File folder;

            folder = new File(getFilesDir(), "images");

            File[] arr = folder.listFiles();

            for (File f : arr) { f.delete(); }

            folder = new File(getFilesDir(), "thumbs");
            arr = folder.listFiles();
            for (File f : arr) { f.delete(); }


        } catch (Exception ex) { ex.toString(); }
    }


    /**
     * Without a database file, it builds the schema, upgrades it, seeds the default model and
     * loads it. If an existing file cannot be opened, the file is deleted and the method calls
     * itself, which then takes the creation branch; it returns false when the delete fails.
     * Property lists load from settings only after the model.
     */
    public boolean Load_2019() {

        boolean isOk = false;

        try {

            File file = getDatabasePath(dbName);

            if (!file.exists()) {

                CreateDatabase();
                SQLiteDatabase db = OpenDatabase();
                UpgradeDatabase(db);
                model.CreateNewModel_v2(db);
                model.Load(db);
                db.close();
            }
            else {

                SQLiteDatabase db;

                try { db = OpenDatabase(); }
                catch (Exception ex) {

                    return file.delete() && Load_2019();
                }

                UpgradeDatabase(db);
                model.Load(db);
                db.close();
            }

            //load properties
            model.PropertyList.LoadValues(this);
            model.PropertyListPartner.LoadValues(this);

            Settings.DbReloadNeeded = false;
            isOk = true;

        } catch (Exception ex) {

            ex.getMessage();
            ex.getStackTrace();
        }

        return isOk;
    }

    /**
     * An existing database is replaced only when saveBackup is true. The old file is first copied
     * to external storage under BACKUP_FILE_NAME2 plus a timestamp, and then deleted.
     * CreateBackup's error message is not checked, so the delete happens even if the copy failed.
     * mode chooses how the fresh database is seeded, then the myself partner and property settings
     * are added and Load reads everything back.
     */
    public boolean CreateNewDatabase(ENewDatabase mode, boolean saveBackup) {

        boolean isOk = false;

        try {

            File file = getDatabasePath(dbName);

            if (file.exists()) {

                if (!saveBackup) { return isOk; }

                String fileName = BACKUP_FILE_NAME2 + new WtsDate(true).ToFileName() + ".WTQ";
                CreateBackup(fileName);

                file.delete();
            }

            CreateDatabase();

            SQLiteDatabase db = OpenDatabase();
            UpgradeDatabase(db);

            // Any other mode value creates the tables but seeds no model data.
            if (mode == ENewDatabase.Empty) { model.CreateEmptyModel(db); }
            else if (mode == ENewDatabase.Default) { model.CreateNewModel_v2(db); }
            else if (mode == ENewDatabase.Dev) { model.CreateNewModel_Liza(db); }

            //create myself partner
            CreateMyselfPartner();

            //save properties
            model.PropertyList.SaveValues(this);
            model.PropertyListPartner.SaveValues(this);


            isOk = Load();

        } catch (Exception ex) {

            isOk = false;
        }

        return isOk;
    }

    /**
     * Returns false without a database file. UpgradeDatabase runs on every load, so older files
     * gain the newer tables before the model reads them.
     */
    public boolean Load() {

        boolean isOk = false;

        try {

            File file = getDatabasePath(dbName);
            if (!file.exists()) { return isOk; }

            SQLiteDatabase db = OpenDatabase();
            UpgradeDatabase(db);
            model.Load(db);
            db.close();

            //load properties
            model.PropertyList.LoadValues(this);
            model.PropertyListPartner.LoadValues(this);

            isOk = true;
            Settings.DbReloadNeeded = false;

        } catch (Exception ex) {

            ex.getMessage();
            ex.getStackTrace();
        }

        return isOk;
    }

    public void ReloadPartners() {

        SQLiteDatabase db = OpenDatabase();
        model.LoadPartners(db);
        db.close();
    }

    public void SaveProperties() { model.PropertyList.SaveValues(this); }
    public void SavePartnerProperties() { model.PropertyListPartner.SaveValues(this); }


    public void ReloadCategories() {

        SQLiteDatabase db = OpenDatabase();
        Category.LoadAll(model.Categories, db, model);
        db.close();
    }

    /**
     * Paths point to the root of external storage; DoesBackupExist and CreateBackup use the same
     * location with Settings.BACKUP_FILE_NAME.
     */
    public String GetBackupPath() {

        return Environment.getExternalStorageDirectory().toString() + "/" + Settings.BACKUP_FILE_NAME;
    }

    public String GetExportPath() {

        return Environment.getExternalStorageDirectory().toString() + "/";
    }

    public boolean DoesBackupExist() {

        File sd = Environment.getExternalStorageDirectory();

        return new File(sd, Settings.BACKUP_FILE_NAME).exists();
    }

    public String CreateBackup() { return CreateBackup(Settings.BACKUP_FILE_NAME); }
    /**
     * Copies the clear database to the root of external storage. It returns null on success,
     * "Failed to write to storage" when the folder is not writable, or "Error: " plus the
     * exception message. Unless Settings.NellyA2P is set, the first 15 bytes of the copy are
     * overwritten with a fixed marker. The SQLite header text "SQLite format 3" is exactly 15
     * bytes, so the copy no longer opens as a database until RestoreBackup puts the header back.
     */
    public String CreateBackup(String fileName) {

        //returns null on success, otherwise an error message
        try {

            File sd = Environment.getExternalStorageDirectory();

            if (sd.canWrite()) {

                File backupDB = new File(sd, fileName);
                File currentDB = getApplicationContext().getDatabasePath(dbName);

                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();

                //replace the sqlite header in the backup file
                if (!Settings.NellyA2P) {

                    RandomAccessFile fileData = new RandomAccessFile(backupDB, "rw");
                    byte[] buffer = new byte[15];
                    // The header bytes are read but not used; only the seek and write that follow
                    // change the file.
                    fileData.read(buffer, 0, 15);

                    try {

                        byte[] buffer2 = "WTD001NELLY001B".getBytes();

                        fileData.seek(0);
                        fileData.write(buffer2, 0, buffer2.length);

                    } catch (Exception ex) { }
                    finally { fileData.close(); }
                }

                return null;
            }

            return "Failed to write to storage";
        }
        catch (Exception e) { return "Error: " + e.getMessage(); }
    }

    public int RestoreBackup() { return RestoreBackup(Settings.BACKUP_FILE_NAME); }
    /**
     * Returns 0 on failure or unreadable storage, 1 when the restore went through, and 2 when the
     * partner count changed. The backup overwrites the clear database, and the SQLite header is
     * restored only when the marker is found, so a plain copy made with NellyA2P is used as it is.
     */
    public int RestoreBackup(String fileName) {

        //1=OK; 2=UPGRADE-MISSING
        int result = 0;

        try {

            File sd = Environment.getExternalStorageDirectory();

            if (sd.canRead()) {

                String backupFileName = fileName;

                File currentDB = new File(sd, backupFileName);
                File backupDB = getApplicationContext().getDatabasePath(dbName);

                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();


                //restore the sqlite header
                RandomAccessFile fileData = new RandomAccessFile(backupDB, "rw");
                int size = 15;
                byte[] buffer = new byte[size];
                int whereat = buffer.length;

                fileData.read(buffer, 0, whereat);

                String header = new String(buffer);
                if (Evvivo.Equals(header, "WTD001NELLY001B")) {

                    byte[] buffer2 = "SQLite format 3".getBytes();

                    fileData.seek(0);
                    fileData.write(buffer2, 0, buffer2.length);
                }
                fileData.close();

                // The first Load fills model.Partners so its size can be compared, despite the
                // variable's name. SinglePartnerId is reset to -1 so RemoveMissingUpgrades picks a
                // partner again. The second Load reads the database after upgrades that are no
                // longer owned were stripped.
                Load();

                int categoryCount = model.Partners.size();

                Settings.SinglePartnerId = -1;
                RemoveMissingUpgrades();

                Load();

                if (model.Partners.size() != categoryCount) { result = 2; }
                else { result = 1; }
            }
        }
        catch (Exception e) { e.getMessage(); }


        return result;
    }

    /**
     * "mounted" and "mounted_ro" are the values of Environment.MEDIA_MOUNTED and
     * MEDIA_MOUNTED_READ_ONLY; writing needs the first, reading accepts either.
     */
    public boolean isExternalStorageWritable() {

        return "mounted".equals(Environment.getExternalStorageState());
    }

    public boolean isExternalStorageReadable() {

        String state = Environment.getExternalStorageState();

        return "mounted".equals(state) || "mounted_ro".equals(state);
    }

    /**
     * Returns sessions as x and partners as y for any database file in the app's database folder.
     * openOrCreateDatabase creates an empty file when the name is new, and the missing tables then
     * make the query throw, so the result is null.
     */
    public Xy CountSessionsInDatabase(String databaseName) {

        SQLiteDatabase db = null;

        try {

            db = openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null, dbErrorHandler);

            Cursor cursor = db.rawQuery("select count(1) from tblSession", null);
            cursor.moveToNext();
            int sessionCount = cursor.getInt(0);
            cursor.close();

            cursor = db.rawQuery("select count(1) from tblPartner", null);
            cursor.moveToNext();
            int partnerCount = cursor.getInt(0);
            cursor.close();

            db.close();

            return new Xy(sessionCount, partnerCount);

        } catch (Exception ex) {

            if (db != null) { db.close(); }
            return null;
        }
    }

    /**
     * Each call opens a new connection, and callers close it themselves. The same error handler is
     * used everywhere.
     */
    public SQLiteDatabase OpenDatabase() {

        return openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null, dbErrorHandler);
    }

    /**
     * Groups one month's sessions into two maps: by day of month in ht and by partner id, cast to
     * int, in sessionsByPartner. For example, two sessions on day 5 with partners 1 and 2 give
     * ht[5] two entries and each partner list one. Diary entries are grouped by day into ht_diary
     * only when the diary is enabled, using a second connection.
     */
    public SessionCache GetSessionsForMonth(WtsDate month) {

        SQLiteDatabase db = OpenDatabase();
        ArrayList<SexSessionSM> sessions = SexSessionSM.LoadAllByMonth(month, db);
        db.close();

        SessionCache cache = new SessionCache();

        int count = sessions.size();
        for (int i = 0; i < count; i++) {

            SexSessionSM session = sessions.get(i);
            int day = session.Date.Day;

            ArrayList<SexSessionSM> dayList = cache.ht.get(day);
            if (dayList == null) {

                dayList = new ArrayList<>();
                cache.ht.put(day, dayList);
            }
            dayList.add(session);

            ArrayList<SexSessionSM> partnerList = cache.sessionsByPartner.get((int) session.ParterId);
            if (partnerList == null) {

                partnerList = new ArrayList<>();
                cache.sessionsByPartner.put((int) session.ParterId, partnerList);
            }
            partnerList.add(session);
        }

        if (Settings.EnableDiary) {

            SQLiteDatabase db2 = OpenDatabase();
            ArrayList<DiarySM> diaries = DiarySM.LoadAllByMonth(month, db2);
            db2.close();

            int diaryCount = diaries.size();
            for (int i = 0; i < diaryCount; i++) {

                DiarySM diary = diaries.get(i);
                int day = diary.Date.Day;

                ArrayList<DiarySM> dayList = cache.ht_diary.get(day);
                if (dayList == null) {

                    dayList = new ArrayList<>();
                    cache.ht_diary.put(day, dayList);
                }
                dayList.add(diary);
            }
        }

        return cache;
    }

    public SexSessionM GetSessionM(int id) {

        SQLiteDatabase db = OpenDatabase();
        SexSessionM session = SexSessionM.Load(id, db);
        db.close();

        return session;
    }

    public DiaryM GetDiaryM(int id) {

        SQLiteDatabase db = OpenDatabase();
        DiaryM diary = DiaryM.Load(id, db);
        db.close();

        return diary;
    }

    /**
     * Fills model.imageIds for one owner. A session id above -1 takes priority, then a diary id,
     * then a note id. When all are -1, every image is listed. needRefresh is cleared so that
     * viewers reuse the list.
     */
    public void UpdateImageIds(long sessionId, long diaryId, long noteId) {

        SQLiteDatabase db = OpenDatabase();
        model.imageIds.clear();

        String query;

        if (sessionId > -1) { query = "select Id from tblImage " + " where SessionId = " + sessionId; }
        else if (diaryId > -1) { query = "select Id from tblImage " + " where DiaryId = " + diaryId; }
        else { query = "select Id from tblImage " + (noteId > -1 ? " where NoteId = " + noteId : ""); }

        Cursor cursor = db.rawQuery(query, null);

        while (cursor.moveToNext()) {

            long id = cursor.getLong(0);
            model.imageIds.add(id);
        }

        cursor.close();
        db.close();

        model.imageIds_needRefresh = false;
    }

    /**
     * Lists a partner's images, or all images when partnerId is -1, and finds the position of
     * imageId. With no rows, the list holds only imageId at index 0. When imageId is not found,
     * currentImageIndexForPartner keeps -1 while currentImageIndex falls back to 0.
     */
    public void UpdateImageIdsForPartner(long partnerId, long imageId) {

        SQLiteDatabase db = OpenDatabase();
        model.imageIds.clear();

        Cursor cursor = db.rawQuery("select Id from tblImage " + (partnerId > -1 ? " where PartnerId = " + partnerId : ""), null);

        int index = -1;
        int count = 0;

        while (cursor.moveToNext()) {

            long id = cursor.getLong(0);
            model.imageIds.add(id);

            if (id == imageId) { index = count; }

            count++;
        }

        cursor.close();
        db.close();

        model.imageIds_needRefresh = false;

        if (count == 0) {

            model.imageIds.add(imageId);
            index = 0;
        }

        currentImageIndexForPartner = index;
        currentImageIndex = index;

        if (index < 0) { currentImageIndex = 0; }
    }

    /**
     * Upsert keyed by IdKey. An existing row gets its IsFavorite updated, otherwise a new row is
     * inserted. The flag is stored as 1 or 0.
     */
    public void SaveRecordFavorite(NellyRecord record) {

        SQLiteDatabase db = OpenDatabase();

        Cursor cursor = db.rawQuery("select Id from tblRecord where IdKey = '" + record.Key + "'", null);
        boolean exists = cursor.moveToFirst();

        String favorite;

        if (record.IsFavorite) { favorite = "1"; }
        else { favorite = "0"; }

        if (exists) {

            int id = cursor.getInt(0);
            cursor.close();

            db.execSQL("update tblRecord set IsFavorite = " + favorite + " where Id = " + id);
        }
        else {

            db.execSQL("insert into tblRecord (IdKey, IsFavorite) values ('" + record.Key + "'," + favorite + ")");
        }

        db.close();
    }

    /**
     * Selects image ids by owner type. Session and Diary take images linked to any session or
     * diary. Other takes images linked to none of session, diary or partner. Partner joins through
     * sessions and diaries of that partner. Partner2 takes images attached to the partner
     * directly. All, or any unlisted filter, takes every image.
     */
    public void UpdateImageIds(EImageFilter filter, int partnerId) {

        SQLiteDatabase db = OpenDatabase();
        model.imageIds.clear();

        String query = "select Id from tblImage";

        if (filter != EImageFilter.All) {

            if (filter == EImageFilter.Session) { query = "select Id from tblImage where SessionId is not null"; }
            else if (filter == EImageFilter.Diary) { query = "select Id from tblImage where DiaryId is not null"; }
            else if (filter == EImageFilter.Other) { query = "select Id from tblImage where DiaryId is null and SessionId is null and PartnerId is null"; }
            else if (filter == EImageFilter.Partner) {

                query = "select I.Id from tblImage as I left join tblSession as S on I.SessionId = S.Id left join tblDiary as D on I.DiaryId = D.Id where S.PartnerId = " + partnerId + " or D.PartnerId = " + partnerId;
            }
            else if (filter == EImageFilter.Partner2) { query = "select I.Id from tblImage as I where I.PartnerId = " + partnerId; }
        }

        Cursor cursor = db.rawQuery(query, null);

        while (cursor.moveToNext()) {

            long id = cursor.getLong(0);
            model.imageIds.add(id);
        }

        cursor.close();
        db.close();

        model.imageIds_needRefresh = false;
    }

    /**
     * Counts one session's images, or all images when sessionId is -1; any failure returns 0.
     */
    public int CountImages(long sessionId) {

        try {

            SQLiteDatabase db = OpenDatabase();

            Cursor cursor = db.rawQuery("select count(1) from tblImage " + (sessionId > -1 ? " where SessionId = " + sessionId : ""), null);
            cursor.moveToNext();
            int count = cursor.getInt(0);
            cursor.close();

            db.close();

            return count;

        } catch (Exception ex) { return 0; }
    }

    /**
     * Same count for a diary entry; -1 counts all images and errors give 0.
     */
    public int CountImagesDiary(long diaryId) {

        try {

            SQLiteDatabase db = OpenDatabase();

            Cursor cursor = db.rawQuery("select count(1) from tblImage " + (diaryId > -1 ? " where DiaryId = " + diaryId : ""), null);
            cursor.moveToNext();
            int count = cursor.getInt(0);
            cursor.close();

            db.close();

            return count;

        } catch (Exception ex) { return 0; }
    }

    /**
     * Same count for a note; -1 counts all images and errors give 0.
     */
    public int CountImagesNote(long noteId) {

        try {

            SQLiteDatabase db = OpenDatabase();

            Cursor cursor = db.rawQuery("select count(1) from tblImage " + (noteId > -1 ? " where NoteId = " + noteId : ""), null);
            cursor.moveToNext();
            int count = cursor.getInt(0);
            cursor.close();

            db.close();

            return count;

        } catch (Exception ex) { return 0; }
    }

    /**
     * Steps forward and wraps to 0 after the last id. With an empty list the get throws and -1 is
     * returned.
     */
    public long GetNextImageId() {

        try {

            currentImageIndex++;
            if (currentImageIndex >= model.imageIds.size()) { currentImageIndex = 0; }

            return model.imageIds.get(currentImageIndex);

        } catch (Exception ex) { return -1; }
    }

    /**
     * Steps back and wraps to the last id before index 0. With an empty list the index becomes -1,
     * the get throws and -1 is returned.
     */
    public long GetPrevImageId() {

        try {

            currentImageIndex--;
            if (currentImageIndex < 0) { currentImageIndex = model.imageIds.size() - 1; }

            return model.imageIds.get(currentImageIndex);

        } catch (Exception ex) { return -1; }
    }

    public SexSession GetSession(int id) {

        SQLiteDatabase db = OpenDatabase();
        SexSession session = SexSession.Load(id, model, db);
        db.close();

        return session;
    }

    public Diary GetDiary(int id) {

        SQLiteDatabase db = OpenDatabase();
        Diary diary = Diary.Load(id, model, db);
        db.close();

        return diary;
    }

    /**
     * Opens its own connection and returns defaultValue when the count fails, for example before
     * tblSession exists.
     */
    public int CountSessions(int defaultValue) {

        SQLiteDatabase db = null;

        try {

            db = OpenDatabase();

            Cursor cursor = db.rawQuery("select count(1) from tblSession", null);
            cursor.moveToNext();
            int count = cursor.getInt(0);
            cursor.close();

            db.close();

            return count;

        } catch (Exception ex) {

            if (db != null) { db.close(); }
            return defaultValue;
        }
    }

    /**
     * Closes the connection it was given on both paths, so the caller must not use db afterwards.
     * onCreate relies on this to release its connection.
     */
    public int CountSessions(SQLiteDatabase db) {

        try {

            Cursor cursor = db.rawQuery("select count(1) from tblSession", null);
            cursor.moveToNext();
            int count = cursor.getInt(0);
            cursor.close();

            db.close();

            return count;

        } catch (Exception ex) { db.close(); return 0; }
    }

    /**
     * Writes the whole model through one connection, then flags the calendar for a refresh.
     */
    public void Save() {

        SQLiteDatabase db = OpenDatabase();
        model.Save(db);
        db.close();

        CalenderNeedUpdate = true;
    }

    /**
     * The domain object deletes itself through the connection, and the calendar is flagged as in
     * Save.
     */
    public void Delete(DomainObject obj) {

        SQLiteDatabase db = OpenDatabase();
        obj.Delete(db);
        db.close();

        CalenderNeedUpdate = true;
    }

    /**
     * PartnerImageChanged tells partner screens to reload the picture.
     */
    public void SetPartnerImage(long partnerId, long imageId) {

        SQLiteDatabase db = OpenDatabase();
        Partner.SetPartnerImage(db, partnerId, imageId);
        db.close();

        PartnerImageChanged = true;
    }

    /**
     * Creates the base schema only. tblImage, tblDiary, notes and later columns come from
     * UpgradeDatabase, so callers always run it next. No DbVersion row is written, so
     * UpgradeDatabase sees -1 and applies every step. The plain CREATE TABLE statements fail on an
     * existing schema, which is why callers delete or check the file first.
     */
    public void CreateDatabase() {

        SQLiteDatabase db = openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null, dbErrorHandler);

        db.execSQL("CREATE TABLE tblPartner(Id INTEGER PRIMARY KEY, Name TEXT,BirthDate TEXT,Date2 TEXT,FirstSex TEXT,LastSex TEXT,HDate TEXT,TypeId INTEGER,RaceId INTEGER,Brd TEXT,SexId INTEGER,IsActive INTEGER,IconId INTEGER,Phone TEXT,Address TEXT,Email TEXT,Custom1 TEXT,Custom2 TEXT,Custom3 TEXT,Custom4 TEXT,Notes TEXT,Letter TEXT,IsDeleted INTEGER)");
        db.execSQL("CREATE TABLE tblPartnerType(Id INTEGER PRIMARY KEY, Name TEXT, IsDefault INTEGER, IsDeleted INTEGER)");
        db.execSQL("CREATE TABLE tblPartnerSex(Id INTEGER PRIMARY KEY, Name TEXT, IsDefault INTEGER, IsDeleted INTEGER)");
        db.execSQL("CREATE TABLE tblPartnerRace(Id INTEGER PRIMARY KEY, Name TEXT, IsDefault INTEGER, IsDeleted INTEGER)");
        db.execSQL("CREATE TABLE tblCategory(Id INTEGER PRIMARY KEY, Name TEXT, IconId INTEGER, OverlayId INTEGER, IsDefault INTEGER, IsDeleted INTEGER)");
        db.execSQL("CREATE TABLE tblCategorySub(Id INTEGER PRIMARY KEY, CategoryId INTEGER, Name TEXT, IsDeleted INTEGER)");
        db.execSQL("CREATE TABLE tblOption(Id INTEGER PRIMARY KEY, Name TEXT, IsDefault INTEGER, IsDeleted INTEGER)");
        db.execSQL("CREATE TABLE tblOrgasm(Id INTEGER PRIMARY KEY, Name TEXT, IsDefault INTEGER, IsDeleted INTEGER)");
        db.execSQL("CREATE TABLE tblHardness(Id INTEGER PRIMARY KEY, Name TEXT, IsDefault INTEGER, IsDeleted INTEGER)");
        db.execSQL("CREATE TABLE tblPosition(Id INTEGER PRIMARY KEY, Name TEXT, IsDefault INTEGER, IsDeleted INTEGER)");
        db.execSQL("CREATE TABLE tblPlace(Id INTEGER PRIMARY KEY, Name TEXT, IsDefault INTEGER, IsDeleted INTEGER)");
        db.execSQL("CREATE TABLE tblLocation(Id INTEGER PRIMARY KEY, Name TEXT, IsDefault INTEGER, IsDeleted INTEGER)");
        db.execSQL("CREATE TABLE tblCustom2(Id INTEGER PRIMARY KEY, Name TEXT, IsDefault INTEGER, IsDeleted INTEGER)");
        db.execSQL("CREATE TABLE tblCustom3(Id INTEGER PRIMARY KEY, Name TEXT, IsDefault INTEGER, IsDeleted INTEGER)");
        db.execSQL("CREATE TABLE tblRoom(Id INTEGER PRIMARY KEY, Name TEXT, IsDefault INTEGER, IsDeleted INTEGER)");
        db.execSQL("CREATE TABLE tblSession(Id INTEGER PRIMARY KEY, Date TEXT,PartnerId INTEGER,OrgasmId INTEGER,PlaceId INTEGER,HardnessId INTEGER,Custom2Id INTEGER,Custom3Id INTEGER,Duration INTEGER,Score INTEGER,Notes TEXT,a2p INTEGER,Value1 INTEGER,Value2 INTEGER,Flag1 INTEGER,Flag2 INTEGER,IsDeleted INTEGER)");
        db.execSQL("CREATE TABLE tblSessionCategory(Id INTEGER PRIMARY KEY, SessionId INTEGER, CategoryId INTEGER)");
        db.execSQL("CREATE TABLE tblSessionCategorySub(Id INTEGER PRIMARY KEY, SessionId INTEGER, CategorySubId INTEGER)");
        db.execSQL("CREATE TABLE tblSessionOption(Id INTEGER PRIMARY KEY, SessionId INTEGER, OptionId INTEGER)");
        db.execSQL("CREATE TABLE tblSessionPosition(Id INTEGER PRIMARY KEY, SessionId INTEGER, PositionId INTEGER)");
        db.execSQL("CREATE TABLE tblSessionLocation(Id INTEGER PRIMARY KEY, SessionId INTEGER, LocationId INTEGER)");
        db.execSQL("CREATE TABLE tblSessionRoom(Id INTEGER PRIMARY KEY, SessionId INTEGER, RoomId INTEGER)");
        db.execSQL("CREATE TABLE tblSetting(Id INTEGER PRIMARY KEY, Name TEXT, ValueInt INTEGER, ValueStr TEXT)");
        // Setting rows start with null values. GetSetting returns that null instead of its default
        // because the row already exists.
        db.execSQL("insert into tblSetting(Name) values ('" + model.PropertyList.NellyFittaName + "')");
        db.execSQL("insert into tblSetting(Name) values ('" + model.PropertyListPartner.NellyFittaName + "')");
        db.execSQL("insert into tblSetting(Name) values ('PropName_Flag1')");
        db.execSQL("insert into tblSetting(Name) values ('PropName_Race')");
        db.execSQL("insert into tblSetting(Name) values ('PropName_Type')");
        db.execSQL("insert into tblSetting(Name) values ('PropName_Brd')");
        db.execSQL("insert into tblSetting(Name) values ('PropName_Custom1')");
        db.execSQL("insert into tblSetting(Name) values ('PropName_Custom2')");
        db.execSQL("insert into tblSetting(Name) values ('PropName_Custom3')");
        db.execSQL("CREATE TABLE tblOrgasmDefault(Id INTEGER PRIMARY KEY, CategoryId INTEGER, OrgasmId INTEGER)");
        // DbVersionDev is a separate row; UpgradeDatabase reads only DbVersion.
        db.execSQL("insert into tblSetting(Name,ValueInt) values ('DbVersionDev',10);");
    }

    /**
     * Reads the stored schema version. No DbVersion row gives -1, and a row with a null value
     * gives 0.
     */
    public void UpgradeDatabase(SQLiteDatabase db) {

        Cursor cursor = db.rawQuery("select ValueInt from tblSetting where Name = 'DbVersion'", null);

        //-1 = no version entry yet
        int version = 0;

        if (cursor.moveToNext()) {

            if (!cursor.isNull(0)) { version = cursor.getInt(0); }
        }
        else { version = -1; }

        cursor.close();

        UpgradeDatabase(db, version);
    }

    /**
     * Steps run from the stored version onward by fall-through. For example, version 4 adds the
     * note tables and NoteId, then the group-sex columns, then the partner image columns, and
     * stores 6 and finally 7. Version 7 or higher matches default and changes nothing. The only
     * break ends the chain after version 7 is stored.
     */
    public void UpgradeDatabase(SQLiteDatabase db, int version) {

        //each case falls through to apply all following upgrade steps
        switch (version) {

            case -1:
                db.execSQL("insert into tblSetting(Name,ValueInt) values ('DbVersion',0);");
            case 0:
                db.execSQL("CREATE TABLE tblImage(Id INTEGER PRIMARY KEY, SessionId INTEGER, Name TEXT, Description TEXT, Size INTEGER)");
            case 1:
                db.execSQL("CREATE TABLE tblDiary (Id INTEGER PRIMARY KEY, Date TEXT, PartnerId INTEGER, Note TEXT)");
                db.execSQL("alter table tblImage add column DiaryId INTEGER");
            case 2:
                db.execSQL("create view sessionw as select Id, Date, strftime('%Y',Date) as year, strftime('%m',Date) as month, strftime('%d',Date) as day, strftime('%W',Date) as week, strftime('%w',Date) as dayOfWeek, partnerId, orgasmId from tblSession order by date ");
            case 3:
                db.execSQL("create table tblRecord (Id INTEGER PRIMARY KEY, IdKey TEXT, IsFavorite INTEGER) ");
            case 4:
                db.execSQL("CREATE TABLE tblNoteFolder(Id INTEGER PRIMARY KEY, Name TEXT, IsDefault INTEGER, IsDeleted INTEGER)");
                db.execSQL("CREATE TABLE tblNote(Id INTEGER PRIMARY KEY, Name TEXT, NoteFolderId INTEGER, CreateDate TEXT, UpdateDate TEXT, Note TEXT)");
                db.execSQL("alter table tblImage add column NoteId INTEGER");
            case 5:
                db.execSQL("alter table tblSession add column ParentSessionId INTEGER");
                db.execSQL("alter table tblSession add column IsGroupSex INTEGER");
                db.execSQL("update tblSetting set ValueInt = 6 where Name = 'DbVersion'");
            case 6:
                db.execSQL("alter table tblPartner add column ImageId INTEGER");
                db.execSQL("alter table tblImage add column PartnerId INTEGER");
                db.execSQL("update tblSetting set ValueInt = 7 where Name = 'DbVersion'");
                break;
            default:
                break;
        }
    }

    /**
     * Years that have sessions, newest first. Years after the current one are left out. On a query
     * error the current year is appended, so the list is never empty in that case. The caller owns
     * and closes db.
     */
    public ArrayList<Integer> GetYearsWithSession(SQLiteDatabase db) {

        ArrayList<Integer> list = new ArrayList<>();
        WtsDate now = new WtsDate(true);

        try {

            Cursor cursor = db.rawQuery("select distinct strftime(\"%Y\",Date) from tblSession order by 1 desc", null);

            while (cursor.moveToNext()) {

                int year = cursor.getInt(0);

                if (year <= now.Year) {

                    list.add(year);
                }
            }

            cursor.close();

        } catch (Exception ex) {

            list.add(now.Year);
        }

        return list;
    }

    /**
     * Earliest session dated 2016 or later, found by comparing the year text, which works for
     * four-digit years. Sorting by the Date text gives chronological order for ISO-style dates.
     * With no match, today is returned.
     */
    public WtsDate GetFirstSessionDate(SQLiteDatabase db) {

        WtsDate result;

        Cursor cursor = db.rawQuery("select Date, strftime(\"%Y\",Date) as yr, strftime(\"%m\",Date), strftime(\"%d\",Date) from tblSession where yr >= '2016' order by 1 asc limit 1", null);

        if (cursor.moveToNext()) {

            int year = cursor.getInt(1);
            int month = cursor.getInt(2);
            int day = cursor.getInt(3);

            result = new WtsDate(year, month, day);
        }
        else { result = new WtsDate(true); }

        cursor.close();

        return result;
    }

    /**
     * Reads Id, Name and IsDefault from the given lookup table. A null IsDefault leaves the field
     * at its PropertyValue default, and only 1 counts as true.
     */
    public ArrayList<PropertyValue> GetProperties(String table) {

        SQLiteDatabase db = OpenDatabase();
        PropertyValue value;


        ArrayList<PropertyValue> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("select Id, Name, IsDefault from " + table, null);

        while (cursor.moveToNext()) {

            value = new PropertyValue();


            value.Id = cursor.getInt(0);
            value.Name = cursor.getString(1);
            if (!cursor.isNull(2)) { value.IsDefault = cursor.getInt(2) == 1; }

            list.add(value);
        }

        cursor.close();
        db.close();



        return list;
    }

    /**
     * Setting a value as default first clears the flag on every other row, so at most one default
     * remains. An Id below 1 inserts a new row; any other Id updates that row. Names are
     * quote-escaped and IsDefault is written as 1 or NULL.
     */
    public void SavePropertyValue(String table, PropertyValue pv) {

        SQLiteDatabase db = OpenDatabase();

        if (pv.IsDefault){ db.execSQL("update " + table + " set IsDefault=null where Isdefault=1"); }

        if (pv.Id < 1) {

            db.execSQL("insert into " + table + "(Name,IsDefault) values ('" + SimpleSanitize(pv.Name) + "'," + OneOrNull(pv.IsDefault) + ")");
        }
        else {

            db.execSQL("update " + table + " set Name='" + SimpleSanitize(pv.Name) + "', IsDefault=" + OneOrNull(pv.IsDefault) + " where Id=" + pv.Id);
        }

        db.close();
    }

    /**
     * Doubles single quotes for use inside an SQL string literal, so "it's" becomes "it''s". Null
     * becomes an empty string.
     */
    public String SimpleSanitize(String value) {

        if (value == null) { return ""; }

        value = value.replace("'", "''");

        return value;
    }


    public void SaveCategory(Category cat) {

        SQLiteDatabase db = OpenDatabase();
        cat.Save(db);
        db.close();
    }

    /**
     * target chooses how references are cleared before the value row is deleted. "table.column"
     * deletes the link rows, for example "tblSessionOption.OptionId" with Id 3 deletes every row
     * with OptionId=3. "column" sets that tblSession column to NULL. "table|column" sets the
     * column to NULL in the named table. Both separators are escaped because split takes a regular
     * expression.
     */
    public void DeletePropertyValue(String table, String target, PropertyValue pv) {

        SQLiteDatabase db = OpenDatabase();

        String[] target_arr = target.split("\\.");
        if (target_arr.length == 1) {

            String[] target_arr2 = target.split("\\|");
            if (target_arr2.length == 1) {

                db.execSQL("update tblSession set " + target_arr2[0] + "=null where " + target_arr2[0] + "=" + pv.Id);
            }
            else {

                db.execSQL("update " + target_arr2[0] + " set " + target_arr2[1] + "=null where " + target_arr2[1] + "=" + pv.Id);
            }
        }
        else {

            String t_table = target_arr[0];
            String t_column = target_arr[1];

            db.execSQL("delete from " + t_table + " where " + t_column + "=" + pv.Id);
        }

        db.execSQL("delete from " + table + " where Id=" + pv.Id);
        db.close();
    }


    /**
     * Link rows are removed before the category rows so no session keeps pointing at a deleted
     * category. Subcategory links come from the in-memory SubCategories list, so subcategories
     * missing from it keep their session links.
     */
    public void DeleteCategory(Category cat) {

        SQLiteDatabase db = OpenDatabase();

        int count = cat.SubCategories.size();

        for (int i = 0; i < count; i++) {

            db.execSQL("delete from tblSessionCategorySub where CategorySubId=" + cat.SubCategories.get(i).Id);
        }

        db.execSQL("delete from tblSessionCategory where CategoryId=" + cat.Id);

        db.execSQL("delete from tblCategorySub where CategoryId=" + cat.Id);
        db.execSQL("delete from tblCategory where id=" + cat.Id);

        db.close();
    }


    /**
     * Stores booleans as "1" or "0"; only a stored "1" reads as true, so a null value counts as
     * false.
     */
    public boolean GetSetting(String key, boolean isTrue) {

        boolean retBool = false;
        String value;

        if (isTrue) { value = "1"; }
        else { value = "0"; }

        String value2 = GetSetting(key, value);

        if (Evvivo.Equals(value2, "1")) { retBool = true; }

        return retBool;
    }

    /**
     * A missing key is inserted with defaultValue, which is also returned. An existing row returns
     * its ValueStr, which may be null for rows that CreateDatabase pre-created.
     */
    public String GetSetting(String key, String defaultValue) {

        String retValue = defaultValue;
        SQLiteDatabase db = OpenDatabase();

        Cursor cursor = db.rawQuery("select ValueStr from tblSetting where Name = '" + key + "'", null);

        if (cursor.moveToNext()) {

            retValue = cursor.getString(0);
            cursor.close();
        }
        else {

            cursor.close();
            db.execSQL("insert into tblSetting (Name, ValueStr) values ('" + key + "','" + defaultValue + "')");
        }

        db.close();

        return retValue;
    }

    public void SaveSetting(String key, boolean isTrue) {

        String value;

        if (isTrue) { value = "1"; }
        else { value = "0"; }


        SaveSetting(key, value);
    }

    /**
     * Update only: when no row has this name nothing changes, so a key must first be created
     * through GetSetting.
     */
    public void SaveSetting(String key, String value) {

        SQLiteDatabase db = OpenDatabase();
        db.execSQL("update tblSetting set ValueStr = '" + value + "' where Name = '" + key + "'");

        db.close();
    }

    /**
     * Builds the "myself" partner with Id 0, a gray dot icon, the "*" letter and the localized
     * name. After saving, it adds the partner to the in-memory lists and the icon map, so the
     * model shows it without a reload.
     */
    public void CreateMyselfPartner() {

        SQLiteDatabase db = OpenDatabase();

        Partner partner = new Partner();

        partner.Id = 0;
        partner.IsMyself = true;
        partner.IconId = model.IconMap.getByValue(R.drawable.dot_gray);

        partner.Name = Language.myself;
        partner.Letter = new WtsString("*");

        partner.IsActive = true;

        partner.Sex = DomainList.NullObject;
        partner.FirstSex = new WtsDate();
        partner.Notes = new WtsString();

        partner.Save(db);


        db.close();


        model.PartnerIconMap.put(partner.Id, partner.IconId);

        model.Partners.add(partner);
        model.PartnersActive.add(partner);
    }

    /**
     * Looks the partner up by Settings.Partner_Myself and returns quietly when it is not in the
     * model. The model lists are not changed here; DbReloadNeeded asks for a reload instead.
     */
    public void DeleteMyselfPartner() {

        Partner partner = (Partner) model.Partners.GetById(Settings.Partner_Myself);

        if (partner == null) { return; }

        SQLiteDatabase db = OpenDatabase();
        partner.Delete(db);
        db.close();

        Settings.DbReloadNeeded = true;
    }

    /**
     * Recomputes the a2p marker. All sessions are cleared first, then sessions linked to either
     * configured subcategory are set to 1. A subcategory id of 0 or less means that slot is
     * unused.
     */
    public void UpdateA2p() {

        SQLiteDatabase db = OpenDatabase();

        db.execSQL("update tblSession set a2p = null");

        if (Settings.SubCategory_a2p1 > 0) {

            db.execSQL("update tblSession set a2p = 1 where id in (select distinct SessionId from tblSessionCategorySub where CategorySubId = " + Settings.SubCategory_a2p1 + ")");
        }
        if (Settings.SubCategory_a2p2 > 0) {

            db.execSQL("update tblSession set a2p = 1 where id in (select distinct SessionId from tblSessionCategorySub where CategorySubId = " + Settings.SubCategory_a2p2 + ")");
        }

        db.close();
    }

    /**
     * Produces an SQL literal: true gives 1, and false gives NULL rather than 0, matching how
     * IsDefault columns are cleared.
     */
    private String OneOrNull(boolean value) {

        String retValue;

        if (value) { retValue = "1"; }
        else { retValue = "null"; }

        return retValue;
    }


    /**
     * Measures the display once. Mx is ((width / 7) * 0.3) / 30 with integer steps. For example,
     * width 1080 gives 1080 / 7 = 154, then 154 * 0.3 = 46.2 truncated to 46, and 46 / 30 ≈ 1.533.
     */
    public void SetScreenSize(Context context) {

        if (ScreenWidth == 0) {

            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            int widthKz, heightKz;

            display.getMetrics(metrics);
            widthKz = metrics.widthPixels;
            heightKz = metrics.heightPixels;

            ScreenWidth = widthKz;
            ScreenHeight = heightKz;

            int ten = ScreenWidth / 7;

            int cc = (int)(((float)ten * .3f));

            Mx = (float)(cc) / 30;
        }
    }

    /**
     * Returns the purchase token saved for this product id by PenetrateBitch, or null when none
     * was saved.
     */
    public String LookupSlut(String skuKey) {

        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("DebugToken_" + skuKey, null);
    }

    /**
     * Applies an owned upgrade. level comes from HandlePurchase as (KzSnf + 2) << 1, so KzSnf 0
     * gives 4 and KzSnf 6 gives 16. Levels above 3 save the purchase token. Level 4 or 6 is the
     * premium bundle: it sets the owned bits except _A2P and turns ads off. Levels 8, 10, 12, 14
     * and 16 set the no-ads, multi-partner, security, custom-property and developer bits. Level 3
     * clears both masks and cannot come from that even-valued formula.
     */
    public void PenetrateBitch(int level, String skuKey, String purchaseToken) {

        //remember the purchase token
        if (level > 3) {

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putString("DebugToken_" + skuKey, purchaseToken);
            editor.commit();
        }

        if (level == 3) {

            Settings.MemoryReadBytes = 0;
            Settings.MemoryReadBytesUncommitted = 0;
        }
        else if (level == 4 || level == 6) {

            DebugSet(_WhippedSubb);
            // Clears the pending bit of the upgrade that was bought. For the bundle only
            // _WhippedSubb is cleared; other pending bits stay.
            UnsetPregnant(_WhippedSubb);

            DebugSet(_DoublePenetration);
            DebugSet(_EyeCum);
            DebugSet(_PiercedCunt);
            DebugSet(_AnalPain);

            AdSkip();
            Settings.Ads = EAds.Disabled;
            Settings.WriteAdsSetting(this);
            Settings.MainMenuNeedRedraw = true;
        }
        else if (level == 8) {

            DebugSet(_AnalPain);
            UnsetPregnant(_AnalPain);

            AdSkip();
            Settings.Ads = EAds.Disabled;
            Settings.WriteAdsSetting(this);
            Settings.MainMenuNeedRedraw = true;
        }
        else if (level == 10) {

            DebugSet(_DoublePenetration);
            UnsetPregnant(_DoublePenetration);
        }
        else if (level == 12) {

            DebugSet(_EyeCum);
            UnsetPregnant(_EyeCum);
        }
        else if (level == 14) {

            DebugSet(_PiercedCunt);
            UnsetPregnant(_PiercedCunt);
        }
        else if (level == 16) {

            DebugSet(_A2P);
            UnsetPregnant(_A2P);

            Settings.DeveloperOptions = EDeveloper.On;
            Settings.SaveSettings(this);
        }

        Settings.SaveSettings_Normal(this);
    }

    /**
     * Records a pending purchase by setting its unshifted bit in the uncommitted mask, using the
     * same level mapping as PenetrateBitch, and saves the settings.
     */
    public void PenetrateBitchAnally(int level, String skuKey) {

        //mark an upgrade as pending
        if (level == 4 || level == 6) { SetPregnant(_WhippedSubb); }
        else if (level == 8) { SetPregnant(_AnalPain); }
        else if (level == 10) { SetPregnant(_DoublePenetration); }
        else if (level == 12) { SetPregnant(_EyeCum); }
        else if (level == 14) { SetPregnant(_PiercedCunt); }
        else if (level == 16) { SetPregnant(_A2P); }

        Settings.SaveSettings_Normal(this);
    }

    /**
     * Reverses PenetrateBitch for the same level. It clears only the owned bits, re-enables ads
     * for the bundle and for no-ads, and turns developer options off for level 16. Pending bits
     * are not touched.
     */
    public void UnPenetrateBitch(int level, String skuKey) {

        if (level == 4 || level == 6) {

            DebugUnset(_WhippedSubb);
            DebugUnset(_DoublePenetration);
            DebugUnset(_EyeCum);
            DebugUnset(_PiercedCunt);
            DebugUnset(_AnalPain);

            Settings.Ads = EAds.Enabled;
            Settings.WriteAdsSetting(this);
            Settings.MainMenuNeedRedraw = true;
        }
        else if (level == 8) {

            DebugUnset(_AnalPain);

            Settings.Ads = EAds.Enabled;
            Settings.WriteAdsSetting(this);
            Settings.MainMenuNeedRedraw = true;
        }
        else if (level == 10) { DebugUnset(_DoublePenetration); }
        else if (level == 12) { DebugUnset(_EyeCum); }
        else if (level == 14) { DebugUnset(_PiercedCunt); }
        else if (level == 16) {

            DebugUnset(_A2P);

            Settings.DeveloperOptions = EDeveloper.Off;
            Settings.SaveSettings(this);
        }

        Settings.SaveSettings_Normal(this);
    }

    /**
     * Checks an owned upgrade at its shifted position. For example, _EyeCum 32 is tested as bit
     * 64.
     */
    public boolean DebugCheck(int flag) {

        int mask = flag << 1;

        return (Settings.MemoryReadBytes & mask) == mask;
    }

    public void DebugSet(int flag) {

        Settings.MemoryReadBytes = (flag << 1) | Settings.MemoryReadBytes;
    }

    public void DebugUnset(int flag) {

        // The inverted shifted mask clears only that bit and keeps every other owned upgrade.
        Settings.MemoryReadBytes = ~(flag << 1) & Settings.MemoryReadBytes;
    }

    public void DebugSet_TEST(int flag) {

        debugTEST = (flag << 1) | debugTEST;
    }

    public void DebugUnset_TEST(int flag) {

        debugTEST = ~(flag << 1) & debugTEST;
    }

    /**
     * Checks pending state without the shift. For example, _AnalPain 128 is tested as bit 128 in
     * the uncommitted mask.
     */
    public boolean CheckPregnant(int flag) {

        return (Settings.MemoryReadBytesUncommitted & flag) == flag;
    }

    public void SetPregnant(int flag) {

        Settings.MemoryReadBytesUncommitted = flag | Settings.MemoryReadBytesUncommitted;
    }

    public void UnsetPregnant(int flag) {

        Settings.MemoryReadBytesUncommitted = ~flag & Settings.MemoryReadBytesUncommitted;
    }

    public void ShowUpgradeMissing(Context context, EUpgrade upgrade) {

        ShowUpgradeMissing(context, upgrade, false);
    }

    public void ShowUpgradeMissing(Context context, EUpgrade upgrade, boolean returnToMainActivity) {

        new UpgradeDialog(context, returnToMainActivity).show(upgrade);
    }

    /**
     * Maps the enum to its shared value object; an unknown value falls back to None.
     */
    public SecurityStealthValue GetStealthValue(Settings.ESecurityStealth stealth) {

        if (stealth == Settings.ESecurityStealth.None) { return SecurityStealth_None; }
        if (stealth == Settings.ESecurityStealth.SxTrack) { return SecurityStealth_SxTrack; }
        if (stealth == Settings.ESecurityStealth.SxT) { return SecurityStealth_SxT; }
        if (stealth == Settings.ESecurityStealth.WtsEdit) { return SecurityStealth_WtsEdit; }
        if (stealth == Settings.ESecurityStealth.GpsBookmarks) { return SecurityStealth_GpsBookmarks; }

        return SecurityStealth_None;
    }

    /**
     * Enables the new launcher alias before disabling the old one, so the app does not lose its
     * launcher entry between the two calls. DONT_KILL_APP keeps the running process alive.
     * Failures are swallowed.
     */
    public void ChangeAppTitleAndIcon(SecurityStealthValue oldValue, SecurityStealthValue newValue) {

        PackageManager pm = getPackageManager();

        try {

            pm.setComponentEnabledSetting(new ComponentName("com.evvivo.sxtrack", newValue.Alias), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName("com.evvivo.sxtrack", oldValue.Alias), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        } catch (Exception ex) { ex.toString(); }
    }


    /**
     * Strips features whose upgrade is not owned and always returns true. Without multi-partner,
     * the first partner with a positive Id becomes SinglePartnerId when none is set, and the other
     * entries failing the index checks are made inactive. Without security, the password, lock
     * files and stealth alias are reset. Without no-ads, ads are turned back on. Without custom
     * properties, data lists that require that upgrade are disabled and saved.
     */
    public boolean RemoveMissingUpgrades() {

        if (!Settings.NellyDoublePenetration) {

            SQLiteDatabase db = OpenDatabase();

            int pc = model.Partners.size();
            for (int i = 0; i < pc; i++) {

                Partner partner = (Partner) model.Partners.get(i);

                if (Settings.SinglePartnerId == -1 && partner.Id > 0) { Settings.SinglePartnerId = (int)partner.Id; }

                if (i != 0 && i != Settings.SinglePartnerId) {

                    if (partner.IsActive) {

                        partner.IsActive = false;
                        partner.SaveIsActive(db);
                    }
                }
            }

            // Partners are reloaded on the same connection so the model shows the new IsActive
            // values.
            model.LoadPartners(db);
            db.close();
        }

        if (!Settings.NellyEyeCum) {

            Settings.Security_EnablePassword = false;
            Settings.Security_Password = null;

            DeleteLockFile();

            if (Settings.Security_Stealth != Settings.ESecurityStealth.None) {

                ChangeAppTitleAndIcon(GetStealthValue(Settings.Security_Stealth), SecurityStealth_None);

                Settings.Security_Stealth = Settings.ESecurityStealth.None;
            }

            Settings.SaveSettings_Security(this);
        }

        if (!Settings.NellyAnalPain) {

            Settings.Ads = EAds.Enabled;
            Settings.WriteAdsSetting(this);
        }

        if (!Settings.NellyPiercedCunt) {

            int count = model.PropertyList.size();
            for (int i = 0; i < count; i++) {

                DataList dl = model.PropertyList.get(i);

                if (dl.RequireCustomizUpgrade) {

                    dl.Enabled = false;
                }
            }

            SaveProperties();

            count = model.PropertyListPartner.size();
            for (int i = 0; i < count; i++) {

                DataList dl = model.PropertyListPartner.get(i);

                if (dl.RequireCustomizUpgrade) {

                    dl.Enabled = false;
                }
            }

            SavePartnerProperties();
        }

        return true;
    }


    //DoublePenetration : multi partner
    //EyeCum : security
    //AnalPain : no ads
    //PiercedCunt : custom properties
    //a2p : developer

    public ArrayList<ShopItem> newUpgrades;

    /**
     * Builds one shop item per product id, taking each item's NoVirgin start value from the
     * pending mask. "premium" and "pre2021" share the _WhippedSubb bit. The consumable "co1" is
     * added last, which lets size() - 1 reach it to set EatMe.
     */
    public void CreateShopItems() {

        Context context = getApplicationContext();

        ShopItems = new ShopItemList();

        boolean noVirgin = CheckPregnant(_WhippedSubb);
        ShopItems.add(new ShopItem("premium", "ws", context.getString(R.string.upgrade_premium_title), context.getString(R.string.upgrade_premium_desc), null, false, "?", Settings.Feature_All, noVirgin, context.getString(R.string.upgrade_premium_complete), null, null));

        ShopItems.add(new ShopItem("pre2021", "ws", context.getString(R.string.upgrade_premium_title), context.getString(R.string.upgrade_premium_desc), null, false, "?", Settings.Feature_All, noVirgin, context.getString(R.string.upgrade_premium_complete), null, null));

        noVirgin = CheckPregnant(_AnalPain);
        ShopItems.add(new ShopItem("no_ads", "ap", context.getString(R.string.upgrade_noAds_title), context.getString(R.string.upgrade_noAds_desc), null, false, "?", Settings.Feature_NoAds, noVirgin, context.getString(R.string.upgrade_noAds_complete), null, null));

        noVirgin= CheckPregnant(_DoublePenetration);
        ShopItems.add(new ShopItem("multi_partner", "dp", context.getString(R.string.upgrade_multiPartner_title), context.getString(R.string.upgrade_multiPartner_desc), null, false, "?", Settings.Feature_MultiPartner, noVirgin, context.getString(R.string.upgrade_multiPartner_complete), context.getString(R.string.upgrade_multiPartner_link), PartnerListActivity.class));

        noVirgin = CheckPregnant(_EyeCum);
        ShopItems.add(new ShopItem("security", "ec", context.getString(R.string.upgrade_security_title), context.getString(R.string.upgrade_security_desc), context.getString(R.string.upgrade_security_details), false, "?", Settings.Feature_Security, noVirgin, context.getString(R.string.upgrade_security_complete), context.getString(R.string.upgrade_security_link), SettingsSecurityActivity.class));

        noVirgin = CheckPregnant(_PiercedCunt);
        ShopItems.add(new ShopItem("custom_properties", "pc", context.getString(R.string.upgrade_customprop_title), context.getString(R.string.upgrade_customprop_desc), context.getString(R.string.upgrade_customprop_details), false, "?", Settings.Feature_CustomAttributes, noVirgin, context.getString(R.string.upgrade_customprop_complete), context.getString(R.string.upgrade_customprop_link), PropertiesActivity.class));

        noVirgin = CheckPregnant(_A2P);
        ShopItems.add(new ShopItem("developer", "a2p", context.getString(R.string.upgrade_dev_title), context.getString(R.string.upgrade_dev_desc), context.getString(R.string.upgrade_dev_details), false, "?", Settings.Feature_SQL, noVirgin, context.getString(R.string.upgrade_dev_complete), null, null));

        //consumable item
        ShopItems.add(new ShopItem("co1", "co1", context.getString(R.string.upgrade_co1_title), context.getString(R.string.upgrade_co1_desc), context.getString(R.string.upgrade_co1_details), false, "?", false, false, context.getString(R.string.upgrade_co1_complete), null, null));
        ShopItems.get(ShopItems.size() - 1).EatMe = true;
    }


    /**
     * Closes any previous client, resets the ready and disconnected flags, and builds a client
     * with pending purchases enabled. Setup runs asynchronously. On OK it switches to the
     * activity's UI thread, marks the client ready and queries owned purchases. A disconnect only
     * sets billingClientDisconnected; nothing reconnects here.
     */
    public void InitBilling(Context _context, Activity _activity) {

        //reset variables
        if (billingClient != null) { try { billingClient.endConnection(); } catch (Exception ex) { ex.toString(); } }

        billingClientDisconnected = false;
        billingClientReady = false;

        try {

            purchasesUpdatedListener = new PurchasesUpdatedListener() {

                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

                    boolean uhoh = DisablePurchaseUpdateListener;
                    if (DisablePurchaseUpdateListener) { return; }

                    // Live purchase updates are handled with showResult false, so completed
                    // upgrades are queued in newUpgrades instead of opening dialogs from this
                    // callback.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

                        for (Purchase purchase : purchases) {

                            HandlePurchase(billingClient, _context, purchase, false, false);
                        }
                    }
                }
            };


            BillingClient.Builder builder = BillingClient.newBuilder(_context);
            builder.setListener(purchasesUpdatedListener);
            builder.enablePendingPurchases();

            billingClient = builder.build();


            billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    _activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            String debugMessage = billingResult.getDebugMessage();

                            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

                                billingClientReady = true;

                                CheckPurchasesNow(billingClient, _context, false);
                            }
                        }
                    });
                }

                @Override
                public void onBillingServiceDisconnected() {

                    billingClientDisconnected = true;
                }
            });

        } catch (Exception ex) { }
    }

    public long lastBillingCheck = 0;


    private boolean billingClientDisconnected = false;


    /**
     * "co1" gets a thank-you dialog; every other item shows the completion text with its link.
     */
    public void ShowUpgradeComplete(Context context, ShopItem item, boolean returnToMainActivity) {

        String message = context.getString(R.string.upgradeComplete);

        if (Evvivo.Equals(item.Id, "co1")) {

            ThanksDialog dlg = new ThanksDialog(context, this, null);
            dlg.show();
        }
        else {

            InfoTextWithLinkDialog dlg = new InfoTextWithLinkDialog(context, message, item, returnToMainActivity);
            dlg.show();
        }
    }

    /**
     * Only the consumable "co1" does anything here. Each purchase adds one to Cola and one "k" to
     * ColaIcons, makes them visible if they were hidden, and saves.
     */
    public void ActivateProduct(ShopItem item) {

        if (Evvivo.Equals(item.Id, "co1")) {

            Settings.Cola++;
            Settings.ColaIcons += "k";
            if (Settings.ColaVisibility == ECola.None) { Settings.ColaVisibility = ECola.All; }
            Settings.MainMenuNeedRedraw = true;

            Settings.SaveCola(this);
        }
    }

    public void ShowUpgradePending(Context context, ShopItem item) {

        String message = context.getString(R.string.upgradeInProgress);

        InfoTextWithLinkDialog dlg = new InfoTextWithLinkDialog(context, message, context.getString(R.string.upgradeInProgress_desc));
        dlg.show();
    }

    /**
     * Returns true only for a purchased item that is known. It uses the first product id of the
     * purchase. A PURCHASED state acknowledges, activates or grants the upgrade and marks it
     * owned. PENDING sets the item to Pregnant and records the pending bit. Any other state only
     * shows a toast when showResult is set.
     */
    public boolean HandlePurchase(BillingClient billingClient, Context context, Purchase purchase, boolean showResult, boolean returnToMainActivity) {

        boolean justPurchased = false;

        String purchaseToken = purchase.getPurchaseToken();
        String skuKey = purchase.getSkus().get(0);
        int purchaseState= purchase.getPurchaseState();


        if (purchaseState == Purchase.PurchaseState.PURCHASED) {

            ShopItem item = ShopItems.get(skuKey);
            if (item == null) { if (showResult) { WtsGuiHelper.ShowToastLong("Error: Item not found", context); } }

            if (item != null) {

                //acknowledge purchase
                if (!purchase.isAcknowledged()) {

                    final String fPurchaseToken = purchaseToken;

                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

                    AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {

                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                            //consumable items get consumed after acknowledge
                            if (item.EatMe) {

                                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(fPurchaseToken).build();

                                ConsumeResponseListener consumeListener = new ConsumeResponseListener() {

                                    @Override
                                    public void onConsumeResponse(BillingResult billingResult, String outToken) { }
                                };

                                Nelly.this.billingClient.consumeAsync(consumeParams, consumeListener);
                            }
                        }
                    };

                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                }

                // Activation happens at once and does not wait for the acknowledgement result.
                if (item.EatMe) { ActivateProduct(item); }
                else {

                    PenetrateBitch((item.KzSnf + 2) << 1, item.Id, purchaseToken);

                    item.NoVirgin = true;
                    item.Status = EUpgradeStatus.Owned;
                }

                Settings.SaveSettings_Normal(this);
                Settings.Update(this, false);


                // Premium bundles also mark the four single upgrades as owned, and "pre2021" marks
                // "premium" too. Missing items are swallowed by the catch.
                if (Evvivo.Equals(item.Id, "premium") || Evvivo.Equals(item.Id, "pre2021")) {

                    try {

                        ShopItem t = ShopItems.get("no_ads");
                        t.NoVirgin = true;
                        t.Status = EUpgradeStatus.Owned;

                        t = ShopItems.get("multi_partner");
                        t.NoVirgin = true;
                        t.Status = EUpgradeStatus.Owned;

                        t = ShopItems.get("security");
                        t.NoVirgin = true;
                        t.Status = EUpgradeStatus.Owned;

                        t = ShopItems.get("custom_properties");
                        t.NoVirgin = true;
                        t.Status = EUpgradeStatus.Owned;

                        if (Evvivo.Equals(item.Id, "pre2021")) {
                            t = ShopItems.get("premium");

                            t.NoVirgin = true;
                            t.Status = EUpgradeStatus.Owned;
                        }

                    } catch (Exception ex) {}
                }


                if (showResult) { ShowUpgradeComplete(context, item, returnToMainActivity); }
                else { newUpgrades.add(item); }

                justPurchased = true;
            }
        }
        else if (purchaseState == Purchase.PurchaseState.PENDING) {

            ShopItem item = ShopItems.get(skuKey);

            item.Status = EUpgradeStatus.Pregnant;
            PenetrateBitchAnally((item.KzSnf + 2) << 1, item.Id);
            if (showResult) { ShowUpgradePending(context, item); }
        }
        else if (showResult) { WtsGuiHelper.ShowToastLong("State = "+purchaseState, context); }

        return justPurchased;
    }

    /**
     * Queries owned in-app purchases synchronously and returns without changes when the list is
     * null. After ShopItems.ResetOwned, each purchased entry is processed. An item that Virgin()
     * reports is consumed if consumable, without ActivateProduct, or else passed to
     * HandlePurchase. Any other item is set Owned directly. BCa2pPrepared records that a full pass
     * finished.
     */
    public void CheckPurchasesNow(BillingClient billingClient, Context context, boolean printResult) {

        Purchase.PurchasesResult purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

        List<Purchase> list = purchaseResult.getPurchasesList();
        if (list == null) { return; }

        ShopItems.ResetOwned();

        int itemsCount = list.size();

        for (int i = 0; i < itemsCount; i++) {

            Purchase purchase = list.get(i);
            String skuKey = purchase.getSkus().get(0);

            String purchaseToken = purchase.getPurchaseToken();
            String detailsCode = purchase.getOrderId();
            int purchaseState= purchase.getPurchaseState();

            if (purchaseState == Purchase.PurchaseState.PURCHASED) {

                ShopItem item = ShopItems.get(skuKey);

                if (item.Virgin()) {

                    if (item.EatMe) {

                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();

                        ConsumeResponseListener listener = new ConsumeResponseListener() {

                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String outToken) { }
                        };

                        Nelly.this.billingClient.consumeAsync(consumeParams, listener);

                    }
                    else { HandlePurchase(billingClient, context, purchase, printResult, false); }

                }
                else { item.Status = EUpgradeStatus.Owned; }
            }
        }

        BCa2pPrepared = true;
    }

    public boolean BCa2pPrepared = false;


    /**
     * Compares each item's NoVirgin flag with its queried status. Flagged items now NotOwned have
     * their owned bits removed, and their short ids are collected. While a premium item is owned,
     * the check at the top of the loop skips items. When anything was revoked, settings are
     * reloaded and RemoveMissingUpgrades strips the features. The first time Security_Grrr is only
     * set and saved; later times go to NellyLrrr with the collected ids.
     */
    public void BCa3p(Context context) {

        String sFlowers = "";
        String bs = Integer.toBinaryString(Settings.MemoryReadBytes);

        int productsCount = ShopItems.size();

        ShopItem itemP = ShopItems.get("premium");
        ShopItem itemP2021 = ShopItems.get("pre2021");
        boolean hasPremiumUnlock = (itemP.Status == EUpgradeStatus.Owned || itemP2021.Status == EUpgradeStatus.Owned);

        //revoke upgrades that are flagged but no longer owned
        int count = 0;
        for (int i = 0; i < productsCount; i++) {

            ShopItem item = ShopItems.get(i);

            if (item.NoVirgin && item.Status == EUpgradeStatus.NotOwned) {

                if (item.Id != ("developer") && hasPremiumUnlock) { continue; }

                sFlowers += (item.ShortId + " ");
                UnPenetrateBitch((item.KzSnf + 2) << 1, item.Id);
                bs = Integer.toBinaryString(Settings.MemoryReadBytes);

                item.NoVirgin = false;
                count++;
            }
        }

        if (count > 0) {

            Settings.JennyAnlPlg = false;
            Settings.Update(this, true);

            Settings.JennyAnlPlg = true;
            boolean removed = RemoveMissingUpgrades();

            if (Settings.Security_Grrr == null) {

                Settings.Security_Grrr = "Grrr";
                Settings.SaveSettings_Security(this);
                WtsGuiHelper.ShowToast("BC wmb pk sht " + (removed ? null : "").length(), context);
            }
            else { NellyLrrr(context, sFlowers); }
        }

        BCa2pPrepared = false;
    }

    /**
     * Opens the store app through a market URI. When no app handles it, the same product page
     * opens as a web address instead.
     */
    public void GoToGooglePlay(Activity activity, String packageName) {

        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try { activity.startActivity(intent); }
        catch (ActivityNotFoundException ex) {

            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Moves images/newfile_<index>.jpg and thumbs/vlpcnt_<index>.jpg to fileName, for example
     * index 2 to "15.jpg". It refuses when a temp file is missing or a target already exists. The
     * result reflects the thumb rename, so a missing thumb returns false after the image has
     * already moved.
     */
    public boolean RenameTempImage(int index, String fileName) {

        boolean result = false;

        try {

            File folder = new File(getFilesDir(), "images");
            File tempFile = new File(folder, "newfile_" + index + ".jpg");
            File newFile = new File(folder, fileName);

            if (!tempFile.exists()) { return false; }
            if (newFile.exists()) { return false; }

            result = tempFile.renameTo(newFile);

            File thumbsFolder = new File(getFilesDir(), "thumbs");
            File tempThumb = new File(thumbsFolder, "vlpcnt_" + index + ".jpg");
            File newThumb = new File(thumbsFolder, fileName);

            if (!tempThumb.exists()) { return false; }
            if (newThumb.exists()) { return false; }

            result = tempThumb.renameTo(newThumb);

        } catch (Exception ex) { ex.printStackTrace(); }

        return result;
    }

    /**
     * The row is deleted first, then images/<id>.jpg and thumbs/<id>.jpg. File.delete simply
     * returns false for files that are missing.
     */
    public void DeleteImage(long imageId) {

        SQLiteDatabase db = OpenDatabase();
        db.execSQL("delete from tblImage where Id=" + imageId);
        db.close();

        File file = new File(getFilesDir(), "images" + File.separator + imageId + ".jpg");
        File thumb = new File(getFilesDir(), "thumbs" + File.separator + imageId + ".jpg");

        file.delete();
        thumb.delete();
    }

    /**
     * Writes the digit-named files of one folder into a zip in the cache directory, opened with
     * append set as given. Errors are rethrown.
     */
    private void createZip(String folderName, String zipName, String entryFolder, boolean append) throws IOException {

        try {

            File zipFile = new File(getCacheDir(), zipName);

            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile, append)));

            try { addDirToZip(folderName, entryFolder, new byte[BUFFER_SIZE], out); }
            finally { out.close(); }

        } catch (Exception ex) { throw ex; }
    }

    // A failure is thrown on, so that the caller does not report a broken backup as made.
    public void Backup2021(File zipFile, File dbFile, byte[] buffer) throws IOException {

        try {

            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));

            addFileToZip(dbFile, buffer, out);
            addDirToZip("images", "images", buffer, out);
            addDirToZip("thumbs", "thumbs", buffer, out);

            out.close();

        } catch (Exception ex) { throw ex; }
    }

    /**
     * Only files whose names begin with a digit are added, so temp files such as newfile_ and
     * vlpcnt_ are skipped. Entries go under entryFolder/ or at the root when entryFolder is null.
     */
    private void addDirToZip(String folderName, String entryFolder, byte[] buffer, ZipOutputStream out) throws IOException {

        try {

            File[] files = new File(getFilesDir(), folderName).listFiles();

            if (files == null) { return; } // no such folder yet (no image added): nothing to back up

            for (File file : files) {

                String name = file.getName();

                if (Character.isDigit(name.charAt(0))) {

                    FileInputStream fis = new FileInputStream(file);
                    BufferedInputStream in = new BufferedInputStream(fis, BUFFER_SIZE);

                    try {

                        out.putNextEntry(new ZipEntry((entryFolder == null ? "" : entryFolder + "/") + name));

                        int read;
                        while ((read = in.read(buffer, 0, BUFFER_SIZE)) != -1) { out.write(buffer, 0, read); }

                    } finally { in.close(); }
                }
            }

        } catch (Exception ex) { throw ex; }
    }

    /**
     * Adds one file as a root-level entry under its own name.
     */
    private void addFileToZip(File file, byte[] buffer, ZipOutputStream out) throws IOException {

        try {

            String name = file.getName();

            FileInputStream fis = new FileInputStream(file);
            BufferedInputStream in = new BufferedInputStream(fis, BUFFER_SIZE);

            try {

                out.putNextEntry(new ZipEntry(name));

                int read;
                while ((read = in.read(buffer, 0, BUFFER_SIZE)) != -1) { out.write(buffer, 0, read); }

            } finally { in.close(); }

        } catch (Exception ex) { throw ex; }
    }

    /**
     * Extracts the first entry whose name matches entryName to targetFile and stops there. It
     * returns true even when no entry matched, and false only on an I/O error.
     */
    public boolean UnpackFileFromZip(File zipFile, String entryName, File targetFile, byte[] buffer) {

        try {

            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));

            ZipEntry entry;

            while ((entry = zis.getNextEntry()) != null) {

                if (Evvivo.Equals2(entry.getName(), entryName)) {

                    FileOutputStream fos = new FileOutputStream(targetFile);

                    int read;
                    while ((read = zis.read(buffer)) != -1) { fos.write(buffer, 0, read); }

                    fos.close();
                    zis.closeEntry();
                    break;
                }
            }

            zis.close();
            return true;

        } catch (IOException ex) {

            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Extracts every entry except skipEntryName. An entry whose canonical path falls outside
     * targetDir, for example "../x", is skipped. Directory entries create folders, but a file
     * entry needs its parent folder to exist already, or FileOutputStream throws and the method
     * returns false.
     */
    public boolean UnpackFilesFromZip(File zipFile, String skipEntryName, File targetDir, byte[] buffer) {

        try {

            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));

            String targetPath = targetDir.getCanonicalPath() + File.separator;

            ZipEntry entry;

            while ((entry = zis.getNextEntry()) != null) {

                String name = entry.getName();

                if (Evvivo.Equals2(name, skipEntryName)) { continue; }

                File entryFile = new File(targetDir, name);

                //skip entries that would land outside the target folder
                if (!entryFile.getCanonicalPath().startsWith(targetPath)) { continue; }

                if (entry.isDirectory()) {

                    entryFile.mkdirs();
                    continue;
                }

                FileOutputStream fos = new FileOutputStream(entryFile);

                int read;
                while ((read = zis.read(buffer)) != -1) { fos.write(buffer, 0, read); }

                fos.close();
                zis.closeEntry();
            }

            zis.close();
            return true;

        } catch (IOException ex) {

            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Expects the database plus one image and one thumb per picture, so 21 entries give (21 - 1) /
     * 2 = 10 images. Any error counts as 0.
     */
    public int CountImagesInZip(File zipFile) {

        //the zip holds the db plus an image and a thumb per image
        try {

            ZipFile zf = new ZipFile(zipFile);

            try { return (zf.size() - 1) / 2; }
            finally { zf.close(); }
        }
        catch (Exception ex) {

            ex.toString();
            return 0;
        }
    }

    /**
     * Uses one aggregate query for the number of image rows and the sum of their Size column.
     */
    public StorageUsage GetStorageUsage() {

        StorageUsage usage = new StorageUsage();

        SQLiteDatabase db = OpenDatabase();

        Cursor cursor = db.rawQuery("select count(1), sum(Size) from tblImage", null);
        cursor.moveToNext();

        usage.ImageCunt = cursor.getLong(0);
        usage.ImageSize = cursor.getLong(1);

        cursor.close();

        db.close();

        return usage;
    }

    /**
     * Needs both dates set and a non-negative difference; otherwise it returns "". Zero parts are
     * left out, so 1 year, 0 months and 3 days gives prefix + "1 years 3 days" + suffix with
     * localized words. When every part is zero, zeroText is returned on its own, or the zero-days
     * text with prefix and suffix.
     */
    public String GetSexAge(WtsDate from, WtsDate to, String prefix, String suffix, String zeroText) {

        if (from != null && from.HasValue() && to != null && to.HasValue()) {

            WtsDate diff = to.Diff(from);

            if (diff.NotNegative()) {

                String text;

                if (diff.Year > 0) { text = diff.Year + " " + getString(R.string.years) + " "; }
                else { text = ""; }

                if (diff.Month > 0) { text = text + diff.Month + " " + getString(R.string.months) + " "; }
                if (diff.Day > 0) { text = text + diff.Day + " " + getString(R.string.days); }

                if (text == "") {

                    if (zeroText != "") { return zeroText; }

                    text = getString(R.string.zeroDays);
                }

                return prefix + text + suffix;
            }
        }

        return "";
    }

    /**
     * Moves the folder's notes to folder 0 before deleting the folder row, then removes the folder
     * from the model. Any failure returns false.
     */
    public boolean DeleteNoteFolder(long folderId) {

        try {

            SQLiteDatabase db = OpenDatabase();
            db.execSQL("update tblNote set NoteFolderId = 0 where NoteFolderid = " + folderId);
            db.execSQL("delete from tblNoteFolder where Id=" + folderId);
            db.close();

            DomainObject folder = model.NoteFolders.GetById(folderId);
            model.NoteFolders.remove(folder);

            return true;

        } catch (Exception ex) { return false; }
    }

    /**
     * The name is bound as an SQL parameter, so quotes need no escaping. A folder missing from the
     * model throws after the database was updated, and the method returns false.
     */
    public boolean RenameNoteFolder(long folderId, String name) {

        try {

            SQLiteDatabase db = OpenDatabase();
            db.execSQL("update tblNoteFolder set Name = ? where Id = " + folderId, new Object[] { name });
            db.close();

            model.NoteFolders.GetById(folderId).Name = name;

            return true;

        } catch (Exception ex) { return false; }
    }

    /**
     * Inserts through ContentValues and adds the returned row id, cast to int, to the model.
     * SQLiteDatabase.insert returns -1 on failure, and that id is added as well.
     */
    public boolean AddNoteFolder(String name) {

        try {

            SQLiteDatabase db = OpenDatabase();

            ContentValues values = new ContentValues();
            values.put("Name", name);

            long id = db.insert("tblNoteFolder", null, values);
            db.close();

            DomainObject folder = new DomainObject((int) id, name);
            model.NoteFolders.add(folder);

            return true;

        } catch (Exception ex) { return false; }
    }

    /**
     * Age from birth date to today as years and months; without a birth date the "no birth date"
     * text is returned.
     */
    public String GetBitchAge(WtsDate birthDate) {

        if (birthDate != null && birthDate.HasValue()) {

            WtsDate age = new WtsDate(true).Diff(birthDate);

            return age.Year + " " + getString(R.string.years) + " " + age.Month + " " + getString(R.string.months);
        }

        return getString(R.string.noBritDateSet);
    }

    /**
     * Shows only months under one year, otherwise only years; an unset date gives "".
     */
    public String GetBitchAgeCompact(WtsDate birthDate) {

        if (birthDate != null && birthDate.HasValue()) {

            WtsDate age = new WtsDate(true).Diff(birthDate);

            if (age.Year == 0) { return age.Month + " " + getString(R.string.months); }

            return age.Year + " " + getString(R.string.years);
        }

        return "";
    }

    /**
     * Same compact form, measured from the birth date to the last-sex date.
     */
    public String GetBitchAgeAtLastSexCompact(WtsDate birthDate, WtsDate lastSex) {

        if (birthDate != null && birthDate.HasValue() && lastSex != null && lastSex.HasValue()) {

            WtsDate age = lastSex.Diff(birthDate);

            if (age.Year == 0) { return age.Month + " " + getString(R.string.months); }

            return age.Year + " " + getString(R.string.years);
        }

        return "";
    }


    /**
     * Both permission checks return false for any context.
     */
    public boolean HasWritePermission(Context context) {

        return false;
    }

    public boolean HasReadPermission(Context context) {

        return false;
    }

    public void InitAdsIdNeeded() { }

    public void Initialize() { }


    /**
     * Passing this handler replaces the platform default, which would delete a corrupted database
     * file. Here onCorruption does nothing, so the file stays on disk.
     */
    private class MyDatabaseErrorHandler implements DatabaseErrorHandler {

        @Override
        public void onCorruption(SQLiteDatabase db) {

            //corruption is ignored
        }
    }
}
