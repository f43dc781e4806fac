/*
 * Shows a screen whose buttons appear either at once or after a five-second countdown, with a
 * route on to ShopActivity. The NoDelay extra or an AdsLevel below 5 reveals the buttons
 * immediately; otherwise a CountDownTimer updates lblInfo each second and reveals them on finish.
 * onBackPressed reads the same noDelay flag, so Back does nothing while the countdown runs.
 */
package com.evvivo.sxtrack.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;

public class Debug3Activity extends AppCompatActivity {

    boolean noDelay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_debug3);

        // NoDelay defaults to false when the extra is absent.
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
            // Five seconds here, one less than the other delayed screens; each tick writes the
            // remaining whole seconds to lblInfo.
            new CountDownTimer(5000, 1000) {
                public void onTick(long millisUntilFinished) {
                    TextView lbl = findViewById(R.id.lblInfo);
                    lbl.setText("" + (millisUntilFinished / 1000));
                }
                public void onFinish() {
                    findViewById(R.id.lblInfo).setVisibility(View.GONE);
                    findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnOk).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnClose).setVisibility(View.VISIBLE);
                    // Only after this does onBackPressed pass Back through.
                    Debug3Activity.this.noDelay = true;
                }
            }.start();
        }
    }


    public void OnContinue(View view){
        finish();
    }


    public void OnShop(View view){
        // Opens the shop and finishes this screen, so Back from the shop does not return here.
        Intent intent = new Intent(this, ShopActivity.class);
        startActivity(intent);
        finish();
    }


    // Back is ignored until the countdown has finished
    @Override
    public void onBackPressed() {
        if (noDelay) super.onBackPressed();
    }
}
