/*
 * Drives the property screens the way a user would under Robolectric, then checks what they wrote
 * to the database and to the app's settings. Each test reaches the properties list from the main
 * screen, taps a row by its label and acts in the screen that opens, through its menu, its boxes
 * and the value dialogs. Leaving a screen with back is what stores its choices, so checks on
 * settings come after the back presses. The dialog helpers at the end call idle() after their
 * clicks, so a test asserts only once the work queued by those clicks has run.
 */
package com.evvivo.sxtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.android.billingclient.api.TestStore;
import com.evvivo.sxtrack.activity.CategoryActivity;
import com.evvivo.sxtrack.activity.MainActivity;
import com.evvivo.sxtrack.activity.PartnerListActivity;
import com.evvivo.sxtrack.activity.PropertiesActivity;
import com.evvivo.sxtrack.activity.PropertyType1;
import com.evvivo.sxtrack.activity.PropertyType2;
import com.evvivo.sxtrack.activity.PropertyType3;
import com.evvivo.sxtrack.activity.SettingsPartnerActivity;
import com.evvivo.sxtrack.dialogs.UpgradeDialog;

import org.junit.Test;

public class PropertyJobsTest extends AppTest {

    /** Value lists, a flag and, paid, a renamed numeric value, saved on the way back out. */
    @Test
    public void sessionPropertiesAndTheirValueLists() throws Exception {
        // Owning this product unlocks the paid numeric value row used later; the third test shows
        // that without a purchase a locked row ends at UpgradeDialog instead.
        TestStore.own("custom_properties");
        PropertiesActivity props = openProperties();

        tap(props, app().getString(R.string.position));
        // The position row opens the generic value list screen, whose add menu item and taps on
        // entries both bring up the value dialog that enterValue fills.
        PropertyType1 positions = follow(props, PropertyType1.class);
        shadowOf(positions).clickMenuItem(R.id.action_pt1Add);
        enterValue("Standing");
        shadowOf(positions).clickMenuItem(R.id.action_pt1Add);
        enterValue("Sitting");
        // Tapping an existing entry opens the same dialog in edit mode, so this renames the seeded
        // position rather than adding a row.
        tap(positions, app().getString(R.string.pos_doggy));
        enterValue("From behind");
        tap(positions, "Sitting");
        deleteValue();
        // Standing was added and the seeded entry was renamed to From behind, so both names are
        // found.
        assertEquals(2, count("select count(*) from tblPosition where Name in ('Standing','From behind')"));
        // The localised name is passed as a bound argument rather than pasted into the SQL text,
        // so quotes in a translation cannot break the query.
        assertEquals(0, count("select count(*) from tblPosition where Name in ('Sitting',?)", app().getString(R.string.pos_doggy)));
        // Six rows means five seeded positions plus Standing: Sitting was added and deleted again,
        // and the rename leaves the count as it was.
        assertEquals(6, count("select count(*) from tblPosition"));
        ((CheckBox) positions.findViewById(R.id.pt1_chkEnable)).setChecked(false);
        positions.onBackPressed();

        tap(props, app().getString(R.string.protection));
        // Protection is a yes/no property, and the test's final check finds Yes stored as "true"
        // under PropValue_Flag1.
        PropertyType2 flag = follow(props, PropertyType2.class);
        flag.findViewById(R.id.radioYes).performClick();
        flag.onBackPressed();

        // The row's label is the localised word for value followed by " 1", not a fixed string.
        tap(props, app().getString(R.string.value) + " 1");
        PropertyType3 number = follow(props, PropertyType3.class);
        ((CheckBox) number.findViewById(R.id.pt1_chkEnable)).setChecked(true);
        // The name is not typed in place: tapping the field opens a text dialog, which enterText
        // fills.
        click(number, R.id.pt1_txtName);
        enterText("Mood");
        ((EditText) number.findViewById(R.id.txtMinValue)).setText("1");
        ((EditText) number.findViewById(R.id.txtMaxValue)).setText("5");
        ((EditText) number.findViewById(R.id.txtDefaultValue)).setText("3");
        // Back from the numeric screen stores its name, range and default before the properties
        // list itself is closed.
        number.onBackPressed();
        props.onBackPressed();

        // Properties holds the keys of the enabled properties, each followed by a semicolon;
        // passing it as the message prints the whole value when a check fails.
        String enabled = app().GetSetting("Properties", "");
        assertFalse(enabled, enabled.contains("Position;"));
        assertTrue(enabled, enabled.contains("Value1;"));
        // Each property's values are stored under its key after a prefix: PropValue_ for the
        // current or default value, PropValueMax_ for the upper bound and PropName_ for the
        // renamed label.
        assertEquals("true", app().GetSetting("PropValue_Flag1", ""));
        assertEquals("5", app().GetSetting("PropValueMax_Value1", ""));
        assertEquals("3", app().GetSetting("PropValue_Value1", ""));
        assertEquals("Mood", app().GetSetting("PropName_Value1", ""));
    }

    /** Rename a category, give it an overlay icon, add and delete sub-categories, add a category and delete one. */
    @Test
    public void categoriesAndSubCategories() {
        PropertiesActivity props = openProperties();
        tap(props, app().getString(R.string.category));
        PropertyType1 categories = follow(props, PropertyType1.class);

        // A category entry opens its own CategoryActivity, not the value dialog the position list
        // uses.
        tap(categories, "Category 2");
        CategoryActivity cat = follow(categories, CategoryActivity.class);
        click(cat, R.id.cat_txtName);
        enterText("Oral");
        click(cat, R.id.cat_icon);
        // The icon tap opens a grid dialog, and its choice is kept only when OK is pressed.
        GridView grid = (GridView) latestDialog().findViewById(R.id.gridDialog_grid);
        // Grid position 2 is stored as OverlayId 3, as the check after leaving the screen shows.
        grid.performItemClick(null, 2, 0);
        latestDialog().findViewById(R.id.gridDialog_btnOk).performClick();
        shadowOf(cat).clickMenuItem(R.id.action_catAdd);
        enterValue("Lick");
        tap(cat, "Category 2.1");
        deleteValue();
        cat.onBackPressed();
        // The new name and icon reach tblCategory only through the back press just before this
        // check.
        assertEquals(1, count("select count(*) from tblCategory where Name='Oral' and OverlayId=3"));
        String subs = "select count(*) from tblCategorySub s join tblCategory c on c.Id=s.CategoryId where c.Name='Oral'";
        // Two subs remain: one seeded sub of Category 2 besides 2.1, plus Lick; 2.1 itself was
        // deleted.
        assertEquals(2, count(subs));
        assertEquals(1, count(subs + " and s.Name='Lick'"));
        assertEquals(0, count("select count(*) from tblCategorySub where Name='Category 2.1'"));

        // Add from the category list opens an empty CategoryActivity, which writes a new category
        // once it is named and closed.
        shadowOf(categories).clickMenuItem(R.id.action_pt1Add);
        CategoryActivity added = follow(categories, CategoryActivity.class);
        click(added, R.id.cat_txtName);
        enterText("Toys");
        added.onBackPressed();
        assertEquals(1, count("select count(*) from tblCategory where Name='Toys'"));

        tap(categories, "Category 1");
        CategoryActivity gone = follow(categories, CategoryActivity.class);
        // Deleting a whole category asks first, and confirm presses the positive button of that
        // alert.
        shadowOf(gone).clickMenuItem(R.id.action_catDelete);
        confirm();
        assertEquals(0, count("select count(*) from tblCategory where Name='Category 1'"));
        // The delete also removes the category's subs, found here by their names, which start with
        // the parent's name.
        assertEquals(0, count("select count(*) from tblCategorySub where Name like 'Category 1%'"));
        // Three categories: three seeded ones, plus Toys, minus Category 1.
        assertEquals(3, count("select count(*) from tblCategory"));
    }

    /** Unpaid, a locked property ends at UpgradeDialog; an empty value name is refused; category and gender stay on. */
    @Test
    public void lockedPropertiesEmptyNamesAndPropertiesThatCannotBeDisabled() {
        PropertiesActivity props = openProperties();
        // Without the custom_properties product the custom row shows UpgradeDialog and starts no
        // screen.
        tap(props, app().getString(R.string.custom) + " 1");
        assertTrue(latestDialog() instanceof UpgradeDialog);
        assertNull(shadowOf(props).getNextStartedActivity());

        tap(props, app().getString(R.string.place));
        PropertyType1 places = follow(props, PropertyType1.class);
        int before = count("select count(*) from tblPlace");
        shadowOf(places).clickMenuItem(R.id.action_pt1Add);
        Dialog valueDialog = latestDialog();
        // An empty name is not saved: the value dialog stays open and an alert titled
        // nameIsMissing appears over it.
        enterValue("");
        assertTrue(valueDialog.isShowing());
        assertEquals(app().getString(R.string.nameIsMissing), shadowOf((AlertDialog) latestDialog()).getTitle().toString());
        assertEquals(before, count("select count(*) from tblPlace"));

        tap(props, app().getString(R.string.category));
        // Category cannot be switched off, so its list screen hides the enable box.
        assertEquals(View.GONE, follow(props, PropertyType1.class).findViewById(R.id.pt1_chkEnable).getVisibility());
        // Gender is not on the properties list; it is reached from the partner list's settings,
        // which needs the main screen again.
        MainActivity main = launch();
        click(main, R.id.start_btnParters);
        PartnerListActivity partners = follow(main, PartnerListActivity.class);
        shadowOf(partners).clickMenuItem(R.id.action_settings);
        SettingsPartnerActivity settings = follow(partners, SettingsPartnerActivity.class);
        Preference gender = settings.findPreference("Gender");
        // Invoking the preference's click listener directly, as a tap would, opens the value list
        // screen titled with the gender string.
        gender.getOnPreferenceClickListener().onPreferenceClick(gender);
        PropertyType1 sex = follow(settings, PropertyType1.class);
        assertEquals(app().getString(R.string.gender), sex.getTitle().toString());
        assertEquals(View.GONE, sex.findViewById(R.id.pt1_chkEnable).getVisibility());
    }

    /**
     * Starts the app and opens the properties list from the main screen's categories button, shown
     * under that label.
     */
    private PropertiesActivity openProperties() {
        MainActivity main = launch();
        tap(main, app().getString(R.string.main_screen_categories));
        return follow(main, PropertiesActivity.class);
    }

    /** Types a value into the PropertyValueDialog on top and saves it. */
    private void enterValue(String name) {
        // The newest dialog is the value dialog just opened by an add menu item or by a tap on an
        // entry.
        Dialog d = latestDialog();
        ((EditText) d.findViewById(R.id.pvdialog_txt)).setText(name);
        // idle() afterwards lets the save reach the database before the caller counts rows.
        d.findViewById(R.id.pvdialog_btnSave).performClick();
        idle();
    }

    /** Deletes the value in the PropertyValueDialog on top and confirms. */
    private void deleteValue() {
        latestDialog().findViewById(R.id.pvdialog_btnDelete).performClick();
        confirm();
    }

    /**
     * The newest dialog must be an AlertDialog here, or the cast fails; its positive button
     * carries out the delete it asked about.
     */
    private void confirm() {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types into the TextDialog on top and confirms it. */
}
