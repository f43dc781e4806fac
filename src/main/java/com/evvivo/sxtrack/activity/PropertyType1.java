/*
 * Shows one list-type property from the application model and lets the user manage its values. The
 * property is chosen by an integer index extra or, when that is absent, by a string key into the
 * partner property list. Render fills a container with one clickable row per value that
 * application.GetProperties returns for the property's table, and category properties take a
 * separate path that adds an icon to each row. Tapping a row, or the add menu item, goes through
 * EditValue, which opens CategoryActivity for categories or else a shared value dialog whose OK
 * re-renders the list. The enabled checkbox is written back only when back is pressed.
 */
package com.evvivo.sxtrack.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.dialogs.IButtonClick;
import com.evvivo.sxtrack.dialogs.PropertyValueDialog;
import com.evvivo.sxtrack.dialogs.TextDialog;
import com.evvivo.sxtrack.dialogs.TextDialog_OkClicked;
import com.evvivo.sxtrack.domain.Category;
import com.evvivo.sxtrack.domain.DataList;
import com.evvivo.sxtrack.domain.PropertyValue;
import com.evvivo.sxtrack.domain.enums.EDayIcon;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsActionBarActivity;
import com.evvivo.sxtrack.generic.WtsString;

import java.util.ArrayList;

public class PropertyType1 extends WtsActionBarActivity {
    final PropertyType1 activity = this;
    final Context context = this;
    DataList property;
    /**
     * Icon padding in pixels, set in onCreate as application.Mx times 10 and used only by
     * RenderCategory; for example Mx 1.5 gives 15.
     */
    int padding;
    /**
     * Rename dialog, built on the first OnSelectName call and reused on later calls.
     */
    TextDialog dialogBreed;
    /**
     * Text holder handed to the rename dialog; it is refreshed from property.Name before every
     * show.
     */
    WtsString PropertyName = new WtsString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_type1);

        padding = (int) (application.Mx * 10);

        //Find id passed to activity
        Intent intent = getIntent();

        // The index extra defaults to -1 when missing, so any value of 0 or more selects from
        // PropertyList; otherwise the "Jenny" string picks from PropertyListPartner, and a failed
        // lookup leaves property null for the lines below.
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

        // The rename row is shown only when the property allows renaming and the Settings flag is
        // also set; otherwise the whole group is hidden.
        if (property.NameCanBeChanged && Settings.NellyPiercedCunt) {
            TextView(R.id.pt1_txtName).setText(property.Name);
        } else {
            Group(R.id.pt1_divName).setVisibility(View.GONE);
        }

        // Category and gender properties cannot be disabled
        if (Evvivo.Equals(property.Rule, "Cat") || Evvivo.Equals(property.Rule, "Sex")) {
            // The box is only hidden: it is still set below and read back in onBackPressed, so
            // these properties keep the Enabled value they already had.
            CheckBox(R.id.pt1_chkEnable).setVisibility(View.GONE);
        }

        CheckBox(R.id.pt1_chkEnable).setChecked(property.Enabled);

        Render();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Re-rendering on restart picks up values changed in activities started from here, such as
        // CategoryActivity.
        Render();
    }

    /**
     * Single blank value with id -1, reused by the add menu item; its name and default flag are
     * cleared before each use.
     */
    PropertyValue emptyProperty = new PropertyValue(-1, "");

    private void Render()
    {
        if (Evvivo.Equals(property.Rule, "Cat"))
        {
            RenderCategory();
            return;
        }

        LinearLayout divValues = LinearLayout(R.id.prop1_divValues);
        // Clearing first keeps repeated renders, such as the one in onRestart or after a dialog
        // OK, from stacking duplicate rows.
        divValues.removeAllViews();

        // With no table there is nothing to list, so the label and the container are hidden;
        // onCreateOptionsMenu hides the add item for the same case.
        if(property.DbTable == null) // No table to get values
        {
            TextView(R.id.pt1_lblValues).setVisibility(View.GONE);
            Group(R.id.prop1_divValues).setVisibility(View.GONE);
        }
        else {
            ArrayList<PropertyValue> values = application.GetProperties(property.DbTable);


            int k = values.size();
            for (int i = 0; i < k; i++) {
                // Declared final so that each row's click listener captures its own value.
                final PropertyValue pv = values.get(i);
                TextView label = new TextView(this);
                // The default value is marked with a leading star, so a default named "Red" shows
                // as "* Red".
                if (pv.IsDefault)
                {
                    label.setText("* "+pv.Name);
                }
                else {
                    label.setText(pv.Name);
                }
                label.setTextColor(Color.BLACK);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                label.setPadding(0, 6, 0, 6);

                SetClickAnimatedBg(label);

                label.setClickable(true);

                label.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EditValue(pv);
                    }
                });

                divValues.addView(label);
            }
        }

    }

    private void RenderCategory()
    {
        LinearLayout divValues = LinearLayout(R.id.prop1_divValues);
        divValues.removeAllViews();

        if(property.DbTable == null) // No table to get values
        {
            TextView(R.id.pt1_lblValues).setVisibility(View.GONE);
            Group(R.id.prop1_divValues).setVisibility(View.GONE);
        }
        else {
            ArrayList<PropertyValue> values = application.GetProperties(property.DbTable);


            int k = values.size();
            for (int i = 0; i < k; i++) {
                final PropertyValue pv = values.get(i);

                LinearLayout lay = new LinearLayout(context);
                lay.setOrientation(LinearLayout.HORIZONTAL);

                ImageView icon = new ImageView(context);

                // Pieza grafica
                Category cat = (Category) application.model.Categories.GetById(pv.Id);
                if (Settings.DayIcon == EDayIcon.Session) {
                    // Graphics
                    Resources res = context.getResources();
                    int icId = -1; // Graphics ID
                    if (cat != null) {
                        icId = application.model.OverlayMap.get(cat.OverlayId);
                    }
                    // A negative id gives a plain white dot; otherwise a blue dot is drawn with
                    // the overlay stacked on top, because LayerDrawable paints index 0 first.
                    if( icId < 0 )
                    {
                        // Free
                        icon.setImageResource(R.drawable.dot_white); // Dot with no session

                    }else {
                        // Draw layers
                        Drawable[] layers = new Drawable[2];
                        layers[0] = res.getDrawable(R.drawable.dot_blue);
                        layers[1] = res.getDrawable(icId);

                        LayerDrawable layerDrawable = new LayerDrawable(layers);

                        icon.setImageDrawable(layerDrawable);
                    }
                }
                else
                {
                    // In the other icon mode an id of 0 or less also means no icon, while a
                    // positive id is mapped to a drawable through IconMap.
                    int icId = cat != null ? cat.IconId : -1;
                    if( icId <= 0 )
                    {
                        // Free
                        icon.setImageResource(R.drawable.dot_white); // Dot with no session

                    }else {
                        icon.setImageResource(application.model.IconMap.get(cat.IconId)); // Occupied dot with icon
                    }
                }
                // Paddings
                icon.setPadding(0,padding,padding,0);

                lay.addView(icon);

                final TextView label = new TextView(this);
                // With the developer flag on, the id is appended, so value 4 named "Adult" shows
                // as "Adult (4)".
                label.setText(pv.Name+(Settings.Dev_ShowIds? " ("+pv.Id+")":""));
                label.setTextColor(Color.BLACK);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                label.setPadding(0, 6, 0, 6);

                lay.addView(label);

                // The whole row, icon included, is the click target rather than just the label.
                SetClickAnimatedBg(lay);

                lay.setClickable(true);


                lay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        EditValue(pv);
                    }
                });

                divValues.addView(lay);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Enabled is written back only here; the home button also routes through this method.
        property.Enabled = CheckBox(R.id.pt1_chkEnable).isChecked();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_property_type1, menu);
        // The add item is hidden when there is no table, matching Render hiding the list.
        if (property.DbTable == null) {
            menu.findItem(R.id.action_pt1Add).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_pt1Add)
        {

            // The blank value is shared across adds, so its fields are reset each time before it
            // is handed to EditValue.
            emptyProperty.Name = "";
            emptyProperty.IsDefault = false;

            EditValue(emptyProperty);

        }else if( id == android.R.id.home )
        {
            // Home is routed through onBackPressed so the enabled state is saved on that path too.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public void OnSelectName(View v) {
        // Copying the current name each time makes the dialog open with the latest name, even
        // though the dialog itself is built only once.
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

            // The dialog is given the on-screen name field and limited to a single line.
            dialogBreed.textView = TextView(R.id.pt1_txtName);
            dialogBreed.SetLines(1);
        }

        dialogBreed.show();
        dialogBreed.ShowKeyboard(true);

    }

    PropertyValueDialog pvdialog;

    private void EditValue(PropertyValue pv)
    {

        // Category values are edited in CategoryActivity, which receives the value id under
        // "Disa"; the add item's blank value passes -1 there.
        if( Evvivo.Equals(property.Rule, "Cat") )
        {
            Intent intent = new Intent(this, CategoryActivity.class);
            intent.putExtra("Disa", pv.Id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
            return;
        }

        // Created once with this property's table, session column and default-value flag; the
        // activity's property never changes, so reusing it is consistent, and its OK callback
        // rebuilds the list.
        if (pvdialog == null) {
            pvdialog = new PropertyValueDialog(context, property.DbTable, property.SessionColumnOrTable, application,
                    new IButtonClick() {
                @Override
                public void OkClicked(Object data, String message) {
                    PropertyValue pv = (PropertyValue)data;
                    Render();
                }
            }, property.EnableDefaultValue);
        }
        
        // Opens the dialog for the tapped value, or for the blank value when called from the add
        // item.
        pvdialog.Show(pv);

    }

}
