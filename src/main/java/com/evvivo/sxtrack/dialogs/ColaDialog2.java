/*
 * Edits the settings for one reward icon, chosen by key and by its index in Settings.ColaIcons.
 * The user can set the shared Settings.ColaVisibility mode and tick a box to remove the icon.
 * Listeners are wired once in the constructor, and show(key, index) must run before each display:
 * it stores the key and index used by OK, clears the remove box, loads the large icon and syncs
 * the radio group to the stored mode. OK persists through SaveCola, sends 6 to the callback and
 * closes. Cancel only closes.
 */
package com.evvivo.sxtrack.dialogs;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import com.evvivo.sxtrack.Nelly;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.generic.WtsDialog;
import com.evvivo.sxtrack.generic.enums.ECola;

public class ColaDialog2 extends WtsDialog {

    /**
     * Set while show() checks a radio button from code, so the listener does not take that sync as
     * a user choice.
     */
    boolean hateStupidChangeListeresThatListenOnInit = false;

    final WtsDialog dialog = this;
    final Context context;
    Nelly app;
    private String colaKey;
    private int colaIndex;
    Dialog_OkClicked Callback_Closed;

    public ColaDialog2(Context context, Nelly app, Dialog_OkClicked Callback_Closed) {
        super(context);
        this.context= context;
        this.app = app;
        this.Callback_Closed = Callback_Closed;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cola_settings_dialog2);
        Initialize();
    }

    public void show(String key, int index)
    {
        super.show();
        this.colaKey = key;
        this.colaIndex = index;
        // Cleared on every show so removal is chosen fresh for each icon, and a tick left from a
        // cancelled edit cannot remove another icon.
        CheckBox(R.id.chkRemove).setChecked(false);

        // Drawable resource id stored for this key in app.model.rewardIconsLarge.
        int Icon = app.model.rewardIconsLarge.get(key);
        ImageView(R.id.imgCola).setImageResource(Icon);

        hateStupidChangeListeresThatListenOnInit = true;
        RadioGroup group = findViewById(R.id.radioCola);
        // A stored mode other than All or Latest selects chkNone.
        if( Settings.ColaVisibility == ECola.All )
            group.check(R.id.chkAll);
        else if( Settings.ColaVisibility == ECola.Latest )
            group.check(R.id.chkLatest);
        else
            group.check(R.id.chkNone);
        hateStupidChangeListeresThatListenOnInit = false;
    }

    private void Initialize()
    {
        RadioGroup group = findViewById(R.id.radioCola);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Skips the events that show()'s own group.check fires.
                if( hateStupidChangeListeresThatListenOnInit )
                    return;
                switch(i){
                    case R.id.chkAll:
                        Settings.ColaVisibility = ECola.All;
                        break;
                    case R.id.chkLatest:
                        Settings.ColaVisibility = ECola.Latest;
                        break;
                    // chkNone and any unrecognised id fall back to ECola.None.
                    default:
                        Settings.ColaVisibility = ECola.None;
                        break;
                };
            }
        });

        ImageButton(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips SaveCola, but a radio change made before Cancel has already been written
                // to Settings.ColaVisibility in memory.
                dismiss();
            }
        });

        ImageButton(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if( CheckBox(R.id.chkRemove).isChecked() )
                {
                    // Drop the icon at colaIndex from the icon string
                    String Icons = Settings.ColaIcons.substring(0,colaIndex);
                    int l = Settings.ColaIcons.length();
                    // Example: "ABCD" with colaIndex 2 becomes "AB" + "D" = "ABD"; an index equal
                    // to or greater than the length makes substring throw.
                    Icons += Settings.ColaIcons.substring(colaIndex+1,l);
                    Settings.ColaIcons = Icons;
                }
                // Saves the visibility mode and the icon string together.
                Settings.SaveCola(app);
                if( Callback_Closed != null )
                    Callback_Closed.OkClicked(6);
                dismiss();
            }
        });
    }

}
