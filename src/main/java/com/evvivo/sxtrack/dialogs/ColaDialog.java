/*
 * Shows one reward icon, picked by its key and by its position in Settings.ColaIcons, and lets the
 * user set the shared Settings.ColaVisibility mode and optionally remove that icon. The
 * constructor inflates the layout and wires the listeners once through Initialize. show(key,
 * index) must then be called for every display: it stores the key and index that the OK handler
 * reads, loads the large icon and moves the radio group to the stored mode. A radio change writes
 * Settings.ColaVisibility at once, while OK persists the settings through SaveCola, notifies the
 * callback and closes.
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

public class ColaDialog extends WtsDialog {

    /**
     * True only while show() checks a radio button from code, so the change listener does not
     * treat that sync as a user choice.
     */
    boolean hateStupidChangeListeresThatListenOnInit = false;

    final WtsDialog dialog = this;
    final Context context;
    Nelly app;
    private String colaKey;
    private int colaIndex;
    Dialog_OkClicked Callback_Closed;

    public ColaDialog(Context context, Nelly app, Dialog_OkClicked Callback_Closed) {
        super(context);
        this.context= context;
        this.app = app;
        this.Callback_Closed = Callback_Closed;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cola_settings_dialog);
        Initialize();
    }

    public void show(String key, int index)
    {
        super.show();
        this.colaKey = key;
        this.colaIndex = index;

        // Icon is the drawable resource id that app.model.rewardIconsLarge holds for this key.
        int Icon = app.model.rewardIconsLarge.get(key);
        ImageView(R.id.imgCola).setImageResource(Icon);

        hateStupidChangeListeresThatListenOnInit = true;
        RadioGroup group = findViewById(R.id.radioCola);
        // Any stored mode other than All or Latest selects chkNone.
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
                // Ignores the check events that show() fires while it syncs the group.
                if( hateStupidChangeListeresThatListenOnInit )
                    return;
                switch(i){
                    case R.id.chkAll:
                        Settings.ColaVisibility = ECola.All;
                        break;
                    case R.id.chkLatest:
                        Settings.ColaVisibility = ECola.Latest;
                        break;
                    // chkNone and any other id both map to ECola.None.
                    default:
                        Settings.ColaVisibility = ECola.None;
                        break;
                };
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
                    // Example: ColaIcons "ABC" with colaIndex 1 gives "A" + "C" = "AC"; colaIndex
                    // must be below the string length, or substring throws.
                    int l = Settings.ColaIcons.length();
                    Icons += Settings.ColaIcons.substring(colaIndex+1,l);
                    Settings.ColaIcons = Icons;
                    // show() here does not reset the box, so it is cleared after use; otherwise
                    // the next OK on another icon would remove that one too.
                    CheckBox(R.id.chkRemove).setChecked(false);
                }
                // Persists both the visibility mode and any change to ColaIcons.
                Settings.SaveCola(app);
                if( Callback_Closed != null )
                    Callback_Closed.OkClicked(6);
                dismiss();
            }
        });
    }

}
