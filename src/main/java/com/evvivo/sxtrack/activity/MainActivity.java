package com.evvivo.sxtrack.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvivo.sxtrack.Asira;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.dialogs.ColaDialog1;
import com.evvivo.sxtrack.dialogs.ColaDialog2;
import com.evvivo.sxtrack.dialogs.CreateNewDatabaseDialog;
import com.evvivo.sxtrack.dialogs.DialogClosed;
import com.evvivo.sxtrack.dialogs.Dialog_OkClicked;
import com.evvivo.sxtrack.dialogs.InfoTextDialog2;
import com.evvivo.sxtrack.dialogs.RateUsMaybeDialog;
import com.evvivo.sxtrack.dialogs.ThanksDialog;
import com.evvivo.sxtrack.dialogs.WtsAlert;
import com.evvivo.sxtrack.domain.FuckItUp;
import com.evvivo.sxtrack.domain.ShopItem;
import com.evvivo.sxtrack.domain.Xy;
import com.evvivo.sxtrack.domain.enums.ENewDatabase;
import com.evvivo.sxtrack.domain.enums.EUpgrade;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsActionBarActivity;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.WtsGuiHelper;
import com.evvivo.sxtrack.generic.enums.EAds;
import com.evvivo.sxtrack.generic.enums.ECola;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class MainActivity extends WtsActionBarActivity implements FuckItUp {
    final MainActivity _this = this;
    final Context _context = this;
    private Menu myMenu;
    private int temp;
    ColaDialog1 colaDialog1;
    ColaDialog2 colaDialog2;
    ThanksDialog thanksDialog;
    private static Thread.UncaughtExceptionHandler myErrorHandler;
    boolean appBrainBannerOk = false;
    private long nextNellySnfOnResumeCheck = 0;

    private int ACTION_BACKUP = 100;
    private int ACTION_RESTORE = 200;
    private int ACTION_EXPORT = 120;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen);
        setTitle(Asira.App);
        Drawable MyIconD = getResources().getDrawable(Settings.PartnerIconR);
        Button txtBtn = Button(R.id.start_btnParters);
        txtBtn.setCompoundDrawablesWithIntrinsicBounds(null, MyIconD, null, null);

        app.Initialize();
        Settings.DbReloadNeeded = true;
        application.SetScreenSize(_context);

        app.InitBilling(this, this);

        if (Settings.Ads == EAds.Disabled) {
        }

        if (Settings.VirginRun) {
            Settings.VirginRun = false;
            String theWelcomeMessage = getString(R.string.welcomeMessage);
            new InfoTextDialog2(this, getString(R.string.welcome), theWelcomeMessage,false,null).show();
        }

        renderRewards();
    }

    private void GetWtsStartupInfo() {
        long now=System.currentTimeMillis();
        if(now<=nextNellySnfOnResumeCheck) return;
        nextNellySnfOnResumeCheck=System.currentTimeMillis()+Settings.SnfMinTime;


        WtsDate today=new WtsDate(true);
        String nowStr=today.ToIsoDate();
        double VirginDays=today.Diff_days(Settings.VirginityLost);

        if(now>Settings.GetNextWtsCheck(app)){
            new Thread() {
                public void run() {
                    int success=-1;
                    try {
                        URL WtsStatusFileUrl = new URL("https://www.appmaker.example/tracker/status5.html");
                        HttpURLConnection urlConnection = (HttpURLConnection) WtsStatusFileUrl.openConnection();
                        urlConnection.setRequestMethod("GET");
                        urlConnection.connect();
                        int rc=urlConnection.getResponseCode();
                        if(rc!=HttpURLConnection.HTTP_NOT_FOUND){
                            InputStream is = urlConnection.getInputStream();
                            ByteArrayOutputStream fileBA=new ByteArrayOutputStream();
                            byte[] byteChunk = new byte[1024];
                            is.read(byteChunk);
                            fileBA.write(byteChunk);
                            String serverStatus=fileBA.toString();
                        }
                        success=0;
                    }
                    catch (Exception e){}
                    if (success<0) Settings.SetNextWtsCheck(app,0); else {
                        int baseIn=(nowStr.compareTo("")>0)?5:2;
                        Settings.SetNextWtsCheck(app,baseIn);
                    }
                }
            }.start();
        }
    }

    private void SetCustomErrorHandler(){
        if (myErrorHandler!=null) return;
        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        myErrorHandler=new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {

                String t1=thread.toString();
                String t2=throwable.toString();
                StackTraceElement[] tick=throwable.getStackTrace();
                throwable.printStackTrace();
                String m1=throwable.getMessage();
                Throwable innerEx=throwable.getCause();
                if(innerEx!=null){
                    tick=innerEx.getStackTrace();
                    String tmp=innerEx.toString();
                    InflateException innerException = (InflateException)innerEx;
                }
                Log.e("Error", thread.toString() + " " + throwable.toString() );
                if (oldHandler != null) {
                    oldHandler.uncaughtException(thread, throwable);
                } else {
                    System.exit(2);
                }
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(myErrorHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        myMenu=menu;


        WtsDate today=new WtsDate(true);
        double VirginDays=today.Diff_days(Settings.VirginityLost);
        int Sessions=application.CountSessions(11);
        if (Settings.Dev_HideBoringStuff) {
            menu.findItem(R.id.action_privacy).setVisible(false);
            menu.findItem(R.id.action_rate).setVisible(false);
        }
        if(!Settings.Feature_SQL) {
            menu.findItem(R.id.action_export).setVisible(false);
            menu.findItem(R.id.action_beta1).setVisible(false);
        }
        if (VirginDays<5 || Sessions<10 ||  (Settings.Rating>-1 && Settings.Rating<4))
            menu.findItem(R.id.action_rate).setVisible(false);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!app.loggedIn) return;

        if (Settings.MainMenuNeedRedraw){
            Settings.MainMenuNeedRedraw=false;
            Drawable MyIconD = getResources().getDrawable(Settings.PartnerIconR);
            Button txtBtn = Button(R.id.start_btnParters);
            txtBtn.setCompoundDrawablesWithIntrinsicBounds(null, MyIconD, null, null);
            if(Settings.Ads==EAds.Disabled){
                LinearLayout divAds=LinearLayout(R.id.divAds);
                if(divAds!=null) divAds.setVisibility(View.INVISIBLE);
            }
            renderRewards();
        }

        if(Settings.Ads!=EAds.Disabled) {
            long now=WtsDate.GetCurrentTimeMs();
            if (app.AsiraShowTime + 30000 < now) {
                app.AsiraBannerId = Settings.GetNextAd_small(app);
                app.AsiraShowTime = now;
            }
            int AsiraBannerId = app.AsiraBannerId;

            findViewById(R.id.divAds).setVisibility(View.VISIBLE);
            if (AsiraBannerId == 1) {
                findViewById(R.id.ad_1).setVisibility(View.VISIBLE);
                findViewById(R.id.ad_2).setVisibility(View.GONE);
                findViewById(R.id.ad_3).setVisibility(View.GONE);
                findViewById(R.id.ad_4).setVisibility(View.GONE);
                findViewById(R.id.ad_5).setVisibility(View.GONE);
            }
            else if (AsiraBannerId == 2 || AsiraBannerId == 6) {
                findViewById(R.id.ad_1).setVisibility(View.GONE);
                findViewById(R.id.ad_2).setVisibility(View.VISIBLE);
                findViewById(R.id.ad_3).setVisibility(View.GONE);
                findViewById(R.id.ad_4).setVisibility(View.GONE);
                findViewById(R.id.ad_5).setVisibility(View.GONE);
            }
            else if (AsiraBannerId == 8) {
                findViewById(R.id.ad_1).setVisibility(View.GONE);
                findViewById(R.id.ad_2).setVisibility(View.GONE);
                findViewById(R.id.ad_3).setVisibility(View.VISIBLE);
                findViewById(R.id.ad_4).setVisibility(View.GONE);
                findViewById(R.id.ad_5).setVisibility(View.GONE);
            }
            else if (AsiraBannerId == 4) {
                findViewById(R.id.ad_1).setVisibility(View.GONE);
                findViewById(R.id.ad_2).setVisibility(View.GONE);
                findViewById(R.id.ad_3).setVisibility(View.GONE);
                findViewById(R.id.ad_4).setVisibility(View.VISIBLE);
                findViewById(R.id.ad_5).setVisibility(View.GONE);
            }
            else{
                findViewById(R.id.ad_1).setVisibility(View.GONE);
                findViewById(R.id.ad_2).setVisibility(View.GONE);
                findViewById(R.id.ad_3).setVisibility(View.GONE);
                findViewById(R.id.ad_4).setVisibility(View.GONE);
                ImageView nelly5 = (ImageView) findViewById(R.id.ad_5);
                try{
                    String pic = model.GetRandom(1,6)+"";
                    String mPackage = this.getPackageName();
                    int pNr = this.getResources().getIdentifier(pic, "drawable", mPackage);
                    nelly5.setImageResource(pNr);
                } catch(Exception e)
                { String msg=e.getMessage();}
                nelly5.setVisibility(View.VISIBLE);
            }
        }
        if (app.IsLoggedIn()) {
            if (Settings.DbReloadNeeded) {
                if (!app.Load()) {
                    new CreateNewDatabaseDialog(_context,app,
                            // let's wait and see what the user wants...
                            new Dialog_OkClicked() {
                                public void OkClicked(Object Tag) {
                                    ENewDatabase action=(ENewDatabase) Tag;
                                    if(action==ENewDatabase.Backup) {
                                        //check restore
                                        int success=application.RestoreBackup();
                                        if (success==1) WtsAlert.Show(getString(R.string.backupRestored),_context);
                                        else if (success==2) WtsAlert.Show(getString(R.string.backupRestoredWarning),_context);
                                        else WtsAlert.Show(getString(R.string.backupRestoredError),_context);
                                    }else{
                                        if (!application.CreateNewDatabase(action, true))
                                            WtsAlert.Show(getString(R.string.dbCreateError),_context);
                                        else
                                            WtsAlert.Show(getString(R.string.dbCreateSuccess),_context);
                                    }
                                }
                            }).show();
                }
            }
            CheckAndShowUpgradesCompleted();
            application.AdShow(this);

            if (Settings.AskForRatingNow) {
                Settings.AskForRatingNow = false;
                Settings.AskedForRating = true;
                Settings.WriteAdsSetting(app);
                new RateUsMaybeDialog(_context, this, app,true).show();
            }

            if(Settings.ApplicationUpdated){
                Settings.ApplicationUpdated=false;
                String theMessage = getString(R.string.sxTrackerUpdated);
                new InfoTextDialog2(_context, "Sex Tracker 1.19", theMessage,false,null).show();
            }
            if (app.BCa2pPrepared) {
                app.BCa3p(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        app.NellyPause();
    }

    public void AddSex(View view) {
        application.AdPrepareRandom();
        Intent intent = new Intent(this, EditActivity.class);
        startActivity(intent);
    }

    public void ViewSex(View view) {
        application.AdPrepareRandom();
        Intent intent = new Intent(this, CalendarActivity.class);
        startActivity(intent);
    }

    public void ShowAbout(View view) {
        Intent intent=new Intent(this, AboutActivity.class);
        startActivity(intent);
    }


    public void ShowPartners(View view) {
        application.AdPrepareRandom();
        Intent intent = new Intent(this, PartnerListActivity.class);
        startActivity(intent);
    }

    public void ShowStats(View view) {
        application.AdPrepareRandom();
        Intent intent = new Intent(this, StatsActivity.class);
        startActivity(intent);
    }

    public void ShowMedia(View view) {
        application.AdPrepareRandom();
        Intent intent = new Intent(this, ImageListActivity.class);
        startActivity(intent);
    }

    public void ShowRecords(View view) {
        application.AdPrepareRandom();
        Intent intent = new Intent(this, RecordListActivity.class);
        startActivity(intent);
    }
    public void ShowNotes(View view) {
        application.AdPrepareRandom();
        Intent intent = new Intent(this, NoteListActivity.class);
        startActivity(intent);
    }
    public void ShowCategories(View view) {
        application.AdPrepareRandom();
        Intent intent = new Intent(this, PropertiesActivity.class);
        startActivity(intent);
    }

    public void MoreApps(View view) {
        Intent intent = new Intent(this,MoreAppsActivity.class);
        startActivity(intent);
    }




    public void ShowSettings(View view) {
        application.AdPrepareRandom();
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    public void ShowShop(View view) {
        Intent intent = new Intent(this, ShopActivity.class);
        startActivity(intent);
    }

    public void SmBlck(View view) {
        Intent intent = new Intent(this, Debug2Activity.class);
        intent.putExtra("NoDelay",true);
        startActivity(intent);
    }

    public void OnSillyAd(View view) {
        long now=WtsDate.GetCurrentTimeMs();

        if (app.SillyAddShowTime + 60000 < now) {
            app.SillyAddId = model.GetRandom(1,15);
            app.SillyAddShowTime = now;
        }
        Intent intent = new Intent(this, Debug4Activity.class);
        intent.putExtra("Id", app.SillyAddId);
        intent.putExtra("NoDelay",true);
        startActivity(intent);
    }

    public void ContactUs(View view){
        Intent intent = new Intent(this, ContactActivity.class);
        startActivity(intent);
        }
    public void Exit(View view){
        app.NellyLogout(false);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == R.id.action_about) {
            ShowAbout(null);
            return true;
        }
        if (itemId == R.id.action_backup) {
            Backup();
        } else if (itemId == R.id.action_export) {
            Export();
        } else if (itemId == R.id.action_beta1) {
            ShowNotes(null);
        } else if (itemId == R.id.action_restore) {
            Restore();
        } else if (itemId == R.id.action_moreapps) {
            MoreApps(null);
        } else if (itemId == R.id.action_logout) {
            if (!Settings.NellyEyeCum) application.ShowUpgradeMissing(_context,EUpgrade.Security);
            else if (!Settings.Security_EnablePassword){
                Intent intent = new Intent(_context, SettingsSecurityActivity.class);
                _context.startActivity(intent);
            }
            else app.NellyLogout(true);
        } else if (itemId == R.id.action_contact) {
            application.AdPrepareRandom();
            Intent intent = new Intent(this, ContactActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.action_rate) {
            new RateUsMaybeDialog(_context, this, app,false).show();
        } else if (itemId == R.id.action_privacy) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://appmaker.example/tracker/privacy.html")));
        } else if (itemId == R.id.action_debug) {
            Intent dbgInt = new Intent(this, Debug2Activity.class);
            dbgInt.putExtra("NoDelay",true);
            startActivity(dbgInt);
        }
        return super.onOptionsItemSelected(item);
    }



    private void Backup() {
        try {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            String now = new WtsDate(true).ToDate();
            String nextBackupName=now+"";
            app.DoNotEncryptDbOnNextPause=true;
            intent.putExtra(intent.EXTRA_TITLE, nextBackupName);
            startActivityForResult(intent, ACTION_BACKUP);
        } catch (Exception e) {
        }
    }


    private void Export() {
        try {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            String now = new WtsDate(true).ToDate();
            String nextBackupName=now+"";
            app.DoNotEncryptDbOnNextPause=true;
            intent.putExtra(intent.EXTRA_TITLE, nextBackupName);
            startActivityForResult(intent, ACTION_EXPORT);
        } catch (Exception e) {
        }
    }

    private void Restore() {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            app.DoNotEncryptDbOnNextPause=true;
            startActivityForResult(intent, ACTION_RESTORE);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == ACTION_BACKUP) {
            app.DoNotEncryptDbOnNextPause=false;
            File tmpFile=null;
            byte[] buffer = new byte[1000000];
            OutputStream os = null;
            FileInputStream fis = null;
            try {
                if (resultData == null) {
                    WtsGuiHelper.ShowToastLong(getString(R.string.filenameForBackupMissing), _this);
                    return;
                }
                File db=getApplicationContext().getDatabasePath("Lisa.db");

                buffer = new byte[1000000];
                tmpFile=new File(getCacheDir(),"tmp.zip");
                app.Backup2021(tmpFile,db,buffer);
                fis = new FileInputStream(tmpFile);
                os = this.getContentResolver().openOutputStream(resultData.getData());
                int byteCount;

                byte[] head = new byte[4];
                fis.read(head,0,4);
                String header = new String(head);
                if (Evvivo.Equals(header, "PK\u0003\u0004")) {
                    String head2 = "PK\u0003\u0004";
                    header = head2;
                    os.write(header.getBytes(), 0, header.length());
                }
                while ((byteCount = fis.read(buffer)) > 0) {
                    os.write(buffer, 0, byteCount);
                }
                WtsGuiHelper.ShowToastLong(getString(R.string.backupSuccess), _this);

            } catch (Exception e) {
                e.toString();
                WtsGuiHelper.ShowToastLong(getString(R.string.backupFailed) + " " +e.toString(), _this);
            } finally {
                try {
                    fis.close();} catch (Exception e) {
                }
                try {
                    os.close();
                    tmpFile.delete();
                } catch (Exception e) { e.toString();}
            }
        }else
        if (requestCode == ACTION_EXPORT) {
            app.DoNotEncryptDbOnNextPause=false;
            byte[] buffer = new byte[1024];
            OutputStream os = null;
            FileInputStream mydb = null;
            try {
                if (resultData == null) {
                    WtsGuiHelper.ShowToastLong(getString(R.string.filenameForExportMissing), _this);
                    return;
                }

                File db=getApplicationContext().getDatabasePath("Lisa.db");
                mydb=new FileInputStream(db);
                os = this.getContentResolver().openOutputStream(resultData.getData());
                int byteCount;
                while ((byteCount = mydb.read(buffer)) > 0) {
                    os.write(buffer, 0, byteCount);
                }
                WtsGuiHelper.ShowToastLong(getString(R.string.exportSuccess), _this);

            } catch (Exception e) {
                e.toString();
                WtsGuiHelper.ShowToastLong(getString(R.string.exportFailed) + " " +e.toString(), _this);
            } finally {
                try {
                    mydb.close();} catch (Exception e) {
                }
                try {
                    os.close();
                } catch (Exception e) { e.toString();}
            }
        }
        else if (requestCode == ACTION_RESTORE) {
            app.DoNotEncryptDbOnNextPause=false;
            byte[] buffer;
            try {
                if (resultData == null) {
                    WtsGuiHelper.ShowToastLong(getString(R.string.filenameForResoreMissing), _this);
                    return;
                }
                File tmpfile = new File(getCacheDir(), "tmp.zip");
                FileOutputStream tmp_os = new FileOutputStream(tmpfile);
                InputStream is = getContentResolver().openInputStream(resultData.getData());
                int byteCount;
                buffer = new byte[1000000];
                while ((byteCount = is.read(buffer)) > 0) {
                    tmp_os.write(buffer, 0, byteCount);
                }
                RandomAccessFile tmpRaf = new RandomAccessFile(tmpfile,"rw");
                int headerFormat=0;
                byte[] head = new byte[15];
                tmpRaf.read(head,0,15);
                String header = new String(head);
                if (Evvivo.Equals(header, "WTD001NELLY001B")) headerFormat=1;
                else if (!header.startsWith("SQLite")) {
                    if (header.startsWith("PK\u0003\u0004")) headerFormat=3;
                    else if (header.startsWith("PK\u0003\u0004")) headerFormat=2;
                }

                File db=getApplicationContext().getDatabasePath("Test.db");
                if(headerFormat<2) {
                    // plain database file: copy it as it is
                    int byteCount2;
                    FileOutputStream tmp_os2 = new FileOutputStream(db);
                    InputStream is2 = getContentResolver().openInputStream(resultData.getData());
                    while ((byteCount2 = is2.read(buffer)) > 0) {
                        tmp_os2.write(buffer, 0, byteCount2);
                    }
                    if(headerFormat==1) {
                        // put the SQLite header back in place
                        tmpRaf.close();
                        tmpRaf=new RandomAccessFile(db,"rw");
                        byte[] head2 = new byte[15];
                        tmpRaf.read(head2,0,15);
                        String header2 = new String(head2);
                        String strHeader = "SQLite format 3";
                        byte[] version3header=strHeader.getBytes();
                        tmpRaf.seek(0);
                        tmpRaf.write(version3header,0,version3header.length);
                    }
                    tmpRaf.close();
                }
                else {
                    // zip backup holding the database and the images
                    if(headerFormat==3) {
                        String strHeader = "PK\u0003\u0004";
                        byte[] version3header2=strHeader.getBytes();
                        tmpRaf.seek(0);
                        tmpRaf.write(version3header2,0,version3header2.length);
                    }
                    tmpRaf.close();
                    app.UnpackFileFromZip(tmpfile, "Lisa.db", db, buffer);
                }

                Xy counts=app.CountSessionsInDatabase("Test.db");
                if (counts==null){
                    WtsGuiHelper.ShowToastLong(getString(R.string.restoreIllegalFile), _this);
                    return;
                }
                int pics=0;

                if (headerFormat>1) // zip
                    pics=app.CountImagesInZip(tmpfile);

                final int backupFormat=headerFormat;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.restoreInfoMessage,counts.Y,counts.X,pics))
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                                try {
                                    boolean ok=app.RenameFile("Lisa.db","LisaOld.db");
                                    if (!ok) {
                                        WtsGuiHelper.ShowToastLong(getString(R.string.restoreError1), _this);
                                        return;
                                    }
                                    ok=app.RenameFile("Test.db","Lisa.db");
                                    if (!ok) {
                                        WtsGuiHelper.ShowToastLong(getString(R.string.restoreError2), _this);
                                        return;
                                    }

                                    app.Load();

                                    File image=new File(getFilesDir(),"images");
                                    if (!image.exists()) image.mkdir();
                                    image=new File(getFilesDir(),"thumbs");
                                    if (!image.exists()) image.mkdir();
                                    app.DeleteImages();
                                    if (backupFormat>1) {
                                        File extDir=getFilesDir();
                                        app.UnpackFilesFromZip(tmpfile, "Lisa.db",extDir,buffer);
                                    }
                                    if (!Settings.Feature_MultiPartner) {
                                        int count=model.Partners.size();
                                        Settings.SinglePartnerId=-1;
                                        app.RemoveMissingUpgrades();
                                        app.Load();
                                        if (model.Partners.size()!=count) {
                                            WtsGuiHelper.ShowToastLong(getString(R.string.backupRestoredWarning), _this);
                                            return;
                                        }
                                    }
                                    WtsGuiHelper.ShowToastLong(getString(R.string.backupRestored), _this);
                                    tmpfile.delete();
                                }catch (Exception e){
                                    WtsGuiHelper.ShowToastLong(getString(R.string.backupFailed) + " " + e.toString(), _this);
                                }
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();


            } catch (Exception e) {
                e.toString();
                WtsGuiHelper.ShowToastLong(getString(R.string.restoreError3), _this);
            }
        }
    }
    public void CheckAndShowUpgradesCompleted(){
        int count=app.newUpgrades.size();
        if (count>0) {
            String Message = getString(R.string.upgradesReady) + "\n";
            boolean isDev = false;
            for (int i=0; i<count; i++) {
                ShopItem anUpgrade = app.newUpgrades.get(i);
                Message += anUpgrade.Title + " \n";
                if (Evvivo.Equals(anUpgrade.Id, "developer")){
                    isDev=true;
                }
            }
            app.newUpgrades.clear();

            if (isDev) {
                Message += "Please restart SxTracker to complete the upgrade. After restart you will find the option 'Export to SQLite' and 'Notes' on the main menu and the Developer options in the Settings";
            }

            InfoTextDialog2 msgDialog = new InfoTextDialog2(_context, getString(R.string.upgradesReadyTitle), Message, false, new DialogClosed() {
                @Override
                public void OnClosed() {
                }
            });
            msgDialog.show();
        }
    }

    public void OnCola(final View owner,final String Element,final int ElementPos) {
        if (colaDialog2 == null) colaDialog2 = new ColaDialog2(_context, app, new Dialog_OkClicked() {
            public void OkClicked(Object entity) {
                renderRewards();
            }
        });
        if (colaDialog1== null) colaDialog1 = new ColaDialog1(_context,app,colaDialog2);
        colaDialog1.show(Element,ElementPos);

    }

    public void ClearColaDebug(final View owner) {
        Settings.Cola=0;
        Settings.ColaIcons="";
        Settings.ColaVisibility = ECola.All;
        Settings.SaveCola(app);
        renderRewards();
    }

    public void AddColaDebug(final View owner) {
        Settings.Cola++;
        Settings.ColaIcons+="";
        if(Settings.ColaVisibility==ECola.None) Settings.ColaVisibility = ECola.All;
        if(thanksDialog==null) thanksDialog=new ThanksDialog(_context,app,new Dialog_OkClicked(){
            public void OkClicked(Object entity) {
                renderRewards();
            }
        });
        thanksDialog.show();
    }

    private void renderRewards(){
        LinearLayout divNelly;
        ImageView rewardImg;
        try {
            divNelly = LinearLayout(R.id.divNelly);
            divNelly.removeAllViews();
            if (Settings.ColaVisibility == ECola.None) return;

            LinearLayout.LayoutParams rewardLayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);


            int start = 0;
            int end = Settings.ColaIcons.length();
            if (Settings.ColaVisibility == ECola.Latest)
                start = end-1;

            for (int i = start; i < end; i++) {
                int iconX = -1;
                String Letter = "";
                try {
                    Letter = "" + Settings.ColaIcons.charAt(i);
                }catch (StringIndexOutOfBoundsException e){
                }
                iconX = model.rewardIcons.get(Letter);
                rewardImg = new ImageView(_context);
                rewardImg.setImageResource(iconX);
                rewardImg.setLayoutParams(rewardLayout);
                rewardImg.setClickable(true);
                final String Element=Letter;
                final int ElementPos=i;
                rewardImg.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View owner) {
                        MainActivity.this.OnCola(owner,Element,ElementPos);
                    }
                });
                divNelly.addView(rewardImg);
            }
        } catch (Exception e)
        { e.toString();}

    }
}
