/*
 * Lets the user choose how day icons are shown, using three mutually exclusive radio options, and
 * draws two sample icons as previews. The choice goes straight into the static Settings.DayIcon.
 * It is saved whenever the screen pauses or the user goes back. Going back with the partner option
 * selected also reloads partners.
 */
package com.evvivo.sxtrack.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.domain.enums.EDayIcon;
import com.evvivo.sxtrack.generic.WtsActionBarActivity;

public class SettingsDayIcon extends WtsActionBarActivity {
    Context context = this;

    public Bitmap dotVaginal, dotAnal, dotSM, dotOral, dotNoPenetration, catWatersports;
    public Paint paintAnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_day_icon);

        // SRC_OVER draws each overlay on top of what is already on the canvas, so transparent
        // areas of an overlay let the earlier layers show through.
        paintAnd = new Paint();
        paintAnd.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        dotVaginal = BitmapFactory.decodeResource(context.getResources(), R.drawable.vaginal40);
        dotAnal = BitmapFactory.decodeResource(context.getResources(), R.drawable.anal40);
        dotOral = BitmapFactory.decodeResource(context.getResources(), R.drawable.oral_nelly);
        dotSM = BitmapFactory.decodeResource(context.getResources(), R.drawable.sm40);

        setTitle(getString(R.string.presentationMode));

        RenderPreview();
        RenderPreview2();

        // Session selects the first radio, CategoryWithPartner the second, and any other value
        // (Category) the third.
        if (Settings.DayIcon == EDayIcon.Session) {
            RadioButton(R.id.sdi_radio1).setChecked(true);
        } else if (Settings.DayIcon == EDayIcon.CategoryWithPartner) {
            RadioButton(R.id.sdi_radio2).setChecked(true);
        } else {
            RadioButton(R.id.sdi_radio3).setChecked(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings_day_icon, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        Settings.SaveSettings(application);

        // Partners are reloaded after saving, and only for the partner mode.
        if (Settings.DayIcon == EDayIcon.CategoryWithPartner) {
            application.ReloadPartners();
        }

        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Settings.SaveSettings(application);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here; Home/Up goes back.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        // The Up button goes through onBackPressed, so it saves and may reload partners in the
        // same way as the Back key.
        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void RenderPreview() {
        ImageView icon = ImageView(R.id.sdi_icon1);

        Bitmap blank = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.dot_blue);

        int blankWidth = blank.getWidth();

        // The canvas is square, with the background's width used for both sides. The overlays are
        // drawn at the origin without scaling, so they are expected to fit inside it.
        Bitmap result = Bitmap.createBitmap(blankWidth, blankWidth, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(blank, 0, 0, null);

        try {
            // Drawing order matters: SM ends up on top, then anal, then vaginal, over the blue
            // background.
            canvas.drawBitmap(dotVaginal, 0, 0, paintAnd);
            canvas.drawBitmap(dotAnal, 0, 0, paintAnd);
            canvas.drawBitmap(dotSM, 0, 0, paintAnd);

            icon.setImageBitmap(result);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void RenderPreview2() {
        ImageView icon = ImageView(R.id.sdi_icon2);

        Bitmap blank = BitmapFactory.decodeResource(context.getResources(), R.drawable.dot_blue);

        int blankWidth = blank.getWidth();
        Bitmap result = Bitmap.createBitmap(blankWidth, blankWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        try {
            //Init paint
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            // This is integer division before the conversion to float; for example, a 41 px
            // background gives a centre of 20.
            float margin = blankWidth / 2;
            // The letter is 60% of the icon width; for example, a 40 px icon gives a 24 px text
            // size.
            paint.setTextSize((float) (blankWidth * 0.60));
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            //Background image
            canvas.drawBitmap(blank, 0, 0, paint);

            //Text
            float scoreWidth = paint.measureText("M") / 2;
            Rect bounds = new Rect();
            paint.getTextBounds("M", 0, 1, bounds);

            // x moves left by half the measured width and the baseline moves down by half the
            // glyph height, which centres the letter; for example, with margin 20, an advance of
            // 20 and a height of 18, it is drawn at (10, 29).
            canvas.drawText("M", margin - scoreWidth, margin + bounds.height() / 2.0f, paint);

            icon.setImageBitmap(result);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Each option handler unchecks the other two radios itself before storing its mode; nothing is
     * saved until the screen pauses or the user goes back.
     */
    public void OnOption_Session(View view){
        RadioButton(R.id.sdi_radio2).setChecked(false);
        RadioButton(R.id.sdi_radio3).setChecked(false);

        Settings.DayIcon = EDayIcon.Session;
    }

    public void OnOption_CategoryPartner(View view){
        RadioButton(R.id.sdi_radio1).setChecked(false);
        RadioButton(R.id.sdi_radio3).setChecked(false);

        Settings.DayIcon = EDayIcon.CategoryWithPartner;
    }

    public void OnOption_Category(View view){
        RadioButton(R.id.sdi_radio1).setChecked(false);
        RadioButton(R.id.sdi_radio2).setChecked(false);

        Settings.DayIcon = EDayIcon.Category;
    }
}
