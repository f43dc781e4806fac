/*
 * Edits a yes/no property, picked from the model by an index extra or, failing that, by a partner
 * key. Render checks one of two radio buttons from BoolDefaultValue. onBackPressed, which the home
 * button also calls, writes the Yes button's state and the enabled checkbox back to the property.
 * The rename dialog changes the property name and the title directly.
 */
package com.evvivo.sxtrack.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.dialogs.TextDialog;
import com.evvivo.sxtrack.dialogs.TextDialog_OkClicked;
import com.evvivo.sxtrack.domain.DataList;
import com.evvivo.sxtrack.generic.WtsActionBarActivity;
import com.evvivo.sxtrack.generic.WtsString;

public class PropertyType2 extends WtsActionBarActivity {

    final PropertyType2 activity = this;
    final Context context = this;
    DataList property;
    int padding;
    TextDialog dialogBreed;

    WtsString PropertyName = new WtsString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_type2);

        padding = (int) (application.Mx * 10);

        //Find id passed to activity
        Intent intent = getIntent();

        // A missing index extra gives -1, which falls through to the partner list looked up by the
        // "Jenny" string.
        int mayra = intent.getIntExtra("Mira", -1);
        if (mayra > -1) {
            // Access normal properties
            property = application.model.PropertyList.get(mayra);
        } else {
            // Access partner properties
            String jenny = intent.getStringExtra("Jenny");
            property = application.model.PropertyListPartner.get(jenny);
        }

        setTitle(property.Name);

        // The rename row appears only when renaming is allowed and the Settings flag is set;
        // otherwise its group is hidden.
        if (property.NameCanBeChanged && Settings.NellyPiercedCunt) {
            TextView(R.id.pt1_txtName).setText(property.Name);
        } else {
            Group(R.id.pt1_divName).setVisibility(View.GONE);
        }

        CheckBox(R.id.pt1_chkEnable).setChecked(property.Enabled);

        Render();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Restarting re-applies the stored yes/no value to the radio buttons.
        Render();
    }

    private void Render()
    {
        // True checks Yes and false checks No, so one of the two buttons is always set here.
        if( property.BoolDefaultValue ) // false = No
        {
            RadioButton(R.id.radioYes).setChecked(true);
        }else
        {
            RadioButton(R.id.radioNo).setChecked(true);

        }


    }

    @Override
    public void onBackPressed() {
        property.Enabled = CheckBox(R.id.pt1_chkEnable).isChecked();

        // Only the Yes button is read, so any state other than Yes checked is stored as false.
        property.BoolDefaultValue = RadioButton(R.id.radioYes).isChecked();

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating a menu leaves the action bar with no extra items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if( id == android.R.id.home )
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public void OnSelectName(View v) {
        // The current name is copied in before each show, so the reused dialog opens with the
        // latest value.
        PropertyName.Value = property.Name;
        if (dialogBreed == null) {
            dialogBreed = new TextDialog(context, getString(R.string.customName), PropertyName, new TextDialog_OkClicked() {
                @Override
                public void OkClicked(WtsString text) {

                    // Values were copied in this object. Just assign again
                    property.Name = text.Value;
                    setTitle(property.Name);
                }
            });

            dialogBreed.textView = TextView(R.id.pt1_txtName);
            dialogBreed.SetLines(1);
        }

        dialogBreed.show();
        dialogBreed.ShowKeyboard(true);

    }

}
