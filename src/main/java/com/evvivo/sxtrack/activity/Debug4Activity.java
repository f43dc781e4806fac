/*
 * Shows one of several numbered ad images chosen by the Id extra and opens the matching store link
 * when the image is tapped. onCreate fills ad2app, looks up the raw resource "a<id>", scales it to
 * the screen width less 30 px, then shows the close button either at once or after a six-second
 * countdown. OnImg uses adId and ad2app together to build the link. noDelay is shared with
 * onBackPressed, which ignores Back until the close button is visible.
 */
package com.evvivo.sxtrack.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivo.sxtrack.Asira;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;

import java.util.HashMap;

public class Debug4Activity extends AppCompatActivity {

    boolean noDelay;
    /**
     * Id from the intent, defaulting to 1; it picks both the image resource and the ad2app entry.
     */
    int adId;
    /**
     * Maps each ad id from 1 to 15 to an application package id that OnImg passes to
     * Asira.GetGooglePlayLink.
     */
    HashMap<Integer, String> ad2app;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_debug4);

        InitAdLinkMap();

        Intent intent = getIntent();

        adId = intent.getIntExtra("Id", 1);

        // Ad images are raw resources named "a<id>"
        String idName = "a" + adId;
        String packageName = getPackageName();
        // getIdentifier returns 0 when no raw resource has that name, for example "a16"; any
        // failure loading or scaling then ends in the catch below.
        int res = getResources().getIdentifier(idName, "raw", packageName);
        ImageView myImage = findViewById(R.id.theImage);

        try {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), res);
            // Width is the screen less 30 px: a 1080 px screen and a 600 by 300 image give 1050 *
            // 300 / 600 = 525.
            int screenWidth = getResources().getDisplayMetrics().widthPixels - 30;
            int scaledHeight = ((screenWidth * bm.getHeight()) / bm.getWidth());
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, screenWidth, scaledHeight, true);
            myImage.setImageBitmap(scaledBitmap);
        }
        catch (Exception ex) {
            TextView dummy = findViewById(R.id.lblTitle);
            // The layout stays usable without the image; the title reports which id failed.
            dummy.setText("Failed to load ad with id " + adId);
        }

        // Same rule as the other delayed screens: NoDelay true or AdsLevel below 5 skips the
        // countdown.
        if (intent.getBooleanExtra("NoDelay", false) || Settings.AdsLevel < 5) {
            noDelay = true;
        }
        else{
            noDelay = false;
        }

        if (noDelay){
            findViewById(R.id.lblInfo).setVisibility(View.GONE);
            findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
        }
        else{
            // Only btnClose is revealed when the six seconds end, where the other delayed screens
            // also reveal Cancel and OK.
            new CountDownTimer(6000, 1000) {
                public void onTick(long millisUntilFinished) {
                    TextView lbl = findViewById(R.id.lblInfo);
                    lbl.setText("" + (millisUntilFinished / 1000));
                }
                public void onFinish() {
                    findViewById(R.id.lblInfo).setVisibility(View.GONE);
                    findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
                    Debug4Activity.this.noDelay = true;
                }
            }.start();
        }
    }


    // Back is ignored until the countdown has finished
    @Override
    public void onBackPressed() {
        if (noDelay) super.onBackPressed();
    }


    public void OnContinue(View view){
        finish();
    }


    private void InitAdLinkMap(){
        // Capacity 15 matches the fifteen entries added below.
        ad2app = new HashMap<Integer, String>(15);

        ad2app.put(1, "com.tiim.tradinggame");
        ad2app.put(2, "com.nymeriangames.NymerianFighter");
        ad2app.put(3, "com.apptornado.dotmatch");
        ad2app.put(13, "com.apptornado.pipes");

        ad2app.put(4, "dev.appfountain.ballsort");
        ad2app.put(7, "dev.appfountain.emojimatch");
        ad2app.put(10, "dev.appfountain.moviequiz");

        ad2app.put(5, "de.autodoc.gmbh");

        ad2app.put(6, "mahjong.arcadegame.panda.mahjong.solitaire.freemahjong");
        ad2app.put(8, "balls.bricks.breaker.galaxy.shooter.striker");
        ad2app.put(11, "com.mah.calldetailscreen");
        ad2app.put(14, "com.brave.browser");
        ad2app.put(9, "com.travelerbuddy.app");
        ad2app.put(12, "com.nrsmagic.shooter");
        ad2app.put(15, "com.shuttlevpn.free.proxy.gaming");
    }


    public void OnImg(View view)
    {
        try{
            // An id with no entry gives null here; any exception while building or starting the
            // intent is caught, and the tap then does nothing.
            String gpAppId = ad2app.get(adId);
            String lnk = Asira.GetGooglePlayLink(gpAppId);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(lnk));
            startActivity(intent);
        } catch(Exception ignored) { }
    }


    public void OnMovie1(View view)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Asira.GetSmbMLnk1()));
        startActivity(intent);
    }


    public void OnMovie2(View view)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Asira.GetSmbMLnk2()));
        startActivity(intent);
    }


    public void OnNone(View view)
    {
    }
}
