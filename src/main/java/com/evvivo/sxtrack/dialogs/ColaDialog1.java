/*
 * Shows one reward icon with the total from Settings.Cola and reveals that icon's message, if one
 * is set, on alternate taps of the image. show(key, index) stores the key and index, resets the
 * tap counter and clears the message. Edit passes the same key and index to ColaDialog2 and closes
 * this dialog, so the settings are changed only there. OK just closes.
 */
package com.evvivo.sxtrack.dialogs;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.evvivo.sxtrack.Nelly;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsDialog;

public class ColaDialog1 extends WtsDialog {

    /**
     * Taps on the image since the last show(); an odd count means the message (and, for key "B",
     * the alternate image) is showing.
     */
    int colaClickCounter=0;

    final WtsDialog dialog = this;
    final Context context;
    Nelly app;
    private String colaKey;
    private int colaIndex;
    ColaDialog2 colaDialog2;


    public ColaDialog1(Context context, Nelly app, ColaDialog2 colaDialog2)
    {
        super(context);
        this.context= context;
        this.app = app;
        this.colaDialog2 = colaDialog2;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cola_settings_dialog1);

        Initialize();
    }

    public void show(String key, int index)
    {

        super.show();



        this.colaKey = key;
        this.colaIndex = index;
        // Reset so the first tap after every show() reveals the message, not hides it.
        this.colaClickCounter = 0;

        TextView(R.id.lblMessage).setText("");

        int Icon = app.model.rewardIconsLarge.get(key);
        ImageView(R.id.imgCola).setImageResource(Icon);

        // Label text, a space, then the count, e.g. "<label> 3".
        TextView(R.id.lblColas).setText(context.getString(R.string.colaSettingColaBought) +" "+Settings.Cola);
    }


    private void Initialize()
    {
        ImageView(R.id.imgCola).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Trace: the first tap makes the count 1, which is odd, so the quote shows; the
                // second makes it 2, so it clears.
                colaClickCounter++;

                // Every other click toggles the message and, for "B", the alternate image
                String Quote =app.model.rewardMessage.get(colaKey);
                // Keys with no message leave the label empty on every tap.
                if( Quote != null )
                {
                    if( colaClickCounter %2 ==1 )
                        TextView(R.id.lblMessage).setText(Quote);
                    else
                        TextView(R.id.lblMessage).setText("");
                }

                if( Evvivo.Equals(colaKey, "B"))
                {
                    if( colaClickCounter %2 ==1 )
                        ImageView(R.id.imgCola).setImageResource(R.drawable.c_bitch_large2);
                    else
                        ImageView(R.id.imgCola).setImageResource(R.drawable.c_bitch_large);
                }
            }
        });

        ImageButton(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the editor before dismissing this dialog; colaDialog2 must be non-null.
                colaDialog2.show(colaKey, colaIndex);
                dismiss();
            }
        });

        ImageButton(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

}
