/*
 * Shows a full-width image whose action buttons appear either at once or after a countdown, and
 * opens external links when the image or movie controls are tapped. onCreate scales the image to
 * the screen width, then decides from the NoDelay extra and Settings.AdsLevel whether to reveal
 * the buttons immediately or after a six-second CountDownTimer. The noDelay field is shared with
 * onBackPressed, which ignores Back until it is true.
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

public class Debug2Activity extends AppCompatActivity {

    /**
     * True once the buttons are visible; set either in onCreate or by the timer's onFinish.
     */
    boolean noDelay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_debug2);

        ImageView myImage = findViewById(R.id.theImage);

        try {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.raw.smb2022big_test_66y4);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // Keeps the bitmap's aspect ratio with integer division: a 1000 by 500 image on a 1080
            // px wide screen gives 1080 * 500 / 1000 = 540.
            int scaledHeight = ((screenWidth * bm.getHeight()) / bm.getWidth());
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, screenWidth, scaledHeight, true);
            myImage.setImageBitmap(scaledBitmap);
        }
        catch (Exception ex) {ex.getMessage();}

        // The delay is skipped when the caller passes NoDelay as true or AdsLevel is below 5; the
        // extra defaults to false.
        if (getIntent().getBooleanExtra("NoDelay", false) || Settings.AdsLevel < 5) {
            noDelay = true;
        }
        else{
            noDelay = false;
        }

        if (noDelay){
            findViewById(R.id.lblInfo).setVisibility(View.GONE);
            findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
            findViewById(R.id.btnOk).setVisibility(View.VISIBLE);
            findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
        }
        else{
            // Six seconds with a one-second tick; each tick writes the remaining whole seconds, so
            // 4300 ms left shows 4.
            new CountDownTimer(6000, 1000) {
                public void onTick(long millisUntilFinished) {
                    TextView lbl = findViewById(R.id.lblInfo);
                    lbl.setText("" + (millisUntilFinished / 1000));
                }
                public void onFinish() {
                    findViewById(R.id.lblInfo).setVisibility(View.GONE);
                    findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnOk).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
                    // Set only after the buttons appear, so Back stays blocked until then.
                    Debug2Activity.this.noDelay = true;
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


    public void OnImg(View view)
    {
        // Opens the link from Asira.GetSmbLnk in whatever app handles ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Asira.GetSmbLnk()));
        startActivity(intent);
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
