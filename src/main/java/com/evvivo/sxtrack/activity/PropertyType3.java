/*
 * Edits an integer property: its minimum, maximum and default value, plus a flag for keypad
 * editing. The property is taken from the model by an index extra or by a partner key. Render
 * copies the stored numbers into text fields. onBackPressed, which the home button also reaches,
 * parses those fields back into the property along with the enabled and keypad checkboxes.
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
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsActionBarActivity;
import com.evvivo.sxtrack.generic.WtsString;

public class PropertyType3 extends WtsActionBarActivity {

    final PropertyType3 activity = this;
    final Context context = this;
    DataList property;
    TextDialog dialogBreed;

    WtsString PropertyName = new WtsString();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_type3);

        //Find id passed to activity
        Intent intent = getIntent();

        // An index of 0 or more selects from PropertyList; the -1 default instead selects from
        // PropertyListPartner by the "Jenny" string.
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

        // The rename row is shown only when renaming is allowed and the Settings flag is set.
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
        // Restarting rewrites the fields from the stored values.
        Render();
    }

    private void Render()
    {
        TextEdit(R.id.txtMinValue);
        TextEdit(R.id.txtMaxValue);
        TextEdit(R.id.txtDefaultValue);

        // Each int is turned into text by string concatenation, so a maximum of 10 shows as "10".
        TextEdit(R.id.txtMinValue).setText(""+property.IntMinValue);
        TextEdit(R.id.txtMaxValue).setText(""+property.IntMaxValue);
        TextEdit(R.id.txtDefaultValue).setText(""+property.IntDefaultValue);

        // The keypad flag is shown in its own checkbox and saved back on exit.
        CheckBox(R.id.chkJvke3mv).setChecked(property.EditWithKeypad);

    }

    @Override
    public void onBackPressed() {
        property.Enabled = CheckBox(R.id.pt1_chkEnable).isChecked();

        // The second argument is the fallback passed to Evvivo.ParseInt: 0 for the minimum and the
        // default, and 10 for the maximum.
        property.IntMinValue = Evvivo.ParseInt(EditText(R.id.txtMinValue).getText().toString(), 0);
        property.IntMaxValue = Evvivo.ParseInt(EditText(R.id.txtMaxValue).getText().toString(), 10);
        property.IntDefaultValue = Evvivo.ParseInt(EditText(R.id.txtDefaultValue).getText().toString(), 0);

        // The keypad flag is saved together with the numbers, so every edit on this screen is
        // committed at the same moment.
        property.EditWithKeypad = CheckBox(R.id.chkJvke3mv).isChecked();

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the action bar shows only the home button, which is handled
        // below.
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
        // The latest name is copied into the holder before each show of the reused dialog.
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
