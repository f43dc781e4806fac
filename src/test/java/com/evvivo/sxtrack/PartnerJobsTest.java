/*
 * Exercises the partner list, the edit screen, list customising and partner settings under
 * Robolectric. It checks rendered rows, dialogs, started intents, saved preferences and rows in
 * tblPartner, tblSession and tblSessionRoom. Tests seed data directly through the app's domain
 * classes in partner() and session(), which open and close their own database connection, before
 * opening screens from the main one. Helpers act on the dialog opened last, so each must follow
 * the click that opens it. Static list settings are reset after every test.
 */
package com.evvivo.sxtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.TestStore;
import com.evvivo.sxtrack.activity.MainActivity;
import com.evvivo.sxtrack.activity.PartnerEditActivity;
import com.evvivo.sxtrack.activity.PartnerListActivity;
import com.evvivo.sxtrack.activity.PartnerListCustomizeActivity;
import com.evvivo.sxtrack.activity.PropertyType1;
import com.evvivo.sxtrack.activity.SettingsActivity;
import com.evvivo.sxtrack.activity.SettingsPartnerActivity;
import com.evvivo.sxtrack.dialogs.ConfirmDangerDialog;
import com.evvivo.sxtrack.dialogs.UpgradeDialog;
import com.evvivo.sxtrack.domain.Partner;
import com.evvivo.sxtrack.domain.Partner_Sorter;
import com.evvivo.sxtrack.domain.SexSession;
import com.evvivo.sxtrack.generic.WtsDate;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PartnerJobsTest extends AppTest {

    /** Sort order and filter are static and outlive the screen: put them back. */
    @After
    public void restoreListSettings() {
        // Runs after each test whatever its outcome, so a sort or filter chosen in one test cannot
        // reorder or hide rows in the next.
        Settings.currentPartnerSortInfo = new Partner_Sorter();
        Settings.PartnerFilter = Settings.EPartnerFilter.None;
    }

    private PartnerListActivity partnerList(MainActivity main) {
        click(main, R.id.start_btnParters);
        return follow(main, PartnerListActivity.class);
    }

    /** The names the list shows, top to bottom, as its rows render them. */
    private List<String> names(PartnerListActivity list) {
        ListView lv = list.findViewById(R.id.partner_list_listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.add(text(lv.getAdapter().getView(i, null, lv), R.id.partner_li_lblName));
        }
        return names;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the partner's row and brings up the edit screen it starts. */
    private PartnerEditActivity open(PartnerListActivity list, String name) {
        ListView lv = list.findViewById(R.id.partner_list_listView);
        // The index comes from names(), so the name must be one the list shows.
        lv.performItemClick(null, names(list).indexOf(name), 0);
        return follow(list, PartnerEditActivity.class);
    }

    private void menu(android.app.Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        idle();
    }

    /** Types into the open text or letter dialog and presses its OK button. */
    private void type(int textId, int okId, String text) {
        // Ids are passed in because the text dialog and the letter dialog name their field and
        // button differently.
        Dialog d = latestDialog();
        ((EditText) d.findViewById(textId)).setText(text);
        d.findViewById(okId).performClick();
        idle();
    }

    private void typeText(String text) {
        type(R.id.text_dialog_txt, R.id.text_dialog_btnEdit, text);
    }

    /** Picks the row with this text in the open SelectSingleDialog. */
    private void pick(String name) {
        choose(latestDialog().findViewById(R.id.selectSingle_listView), name);
    }

    /** A partner as the app's domain class saves one. */
    private long partner(String name, String birth, String firstSex, boolean active) {
        // Returns p.Id as it stands after Save has written the row.
        Partner p = new Partner(app().model);
        p.Name = name;
        p.BirthDate = new WtsDate(birth);
        p.FirstSex = new WtsDate(firstSex);
        p.IsActive = active;
        SQLiteDatabase db = app().OpenDatabase();
        p.Save(db);
        db.close();
        // Reloads the partners after the save so screens opened afterwards work from a list that
        // holds the new row.
        app().ReloadPartners();
        return p.Id;
    }

    /** A session in the first room, as EditActivity saves one through SexSession.Save. */
    private void session(long partnerId, String date) {
        SexSession s = new SexSession(app().model, false);
        s.Date = new WtsDate(date);
        // Partner id 0 is Myself in these tests, hence the call that accepts a zero id.
        SexSession.selectSingle_AllowZeroId(s.Partners, partnerId);
        SexSession.selectSingle(s.RoomList, app().model.RoomList.get(0).Id);
        SQLiteDatabase db = app().OpenDatabase();
        s.Save(db);
        db.close();
    }

    private String date(String iso) {
        // Converts an ISO date into the display form, so assertions match screen text without
        // fixing that format.
        return new WtsDate(iso).ToDate();
    }

    // list, sort and filter partners
    @Test
    public void listSortsAndFiltersPartners() {
        MainActivity main = launch();
        partner("anna", "1990-05-01", "2019-01-01", false);
        partner("Zoe", "1985-01-01", "2021-01-01", true);
        PartnerListActivity list = partnerList(main);
        // Four rows: the two added here plus Myself and Partner 1, which the fresh app already
        // holds.
        assertEquals(4, names(list).size());
        ListView lv = list.findViewById(R.id.partner_list_listView);
        View zoe = lv.getAdapter().getView(names(list).indexOf("Zoe"), null, lv);
        assertEquals(date("2021-01-01"), text(zoe, R.id.partner_li_lblFirstSex));

        menu(list, R.id.menuSortName);
        // The first name sort is ascending and ignores case. Lowercase anna comes first, where a
        // plain ordinal compare would put it after Zoe.
        assertEquals(Arrays.asList("anna", "Myself", "Partner 1", "Zoe"), names(list));
        // A second press reverses the order and reports it with a toast.
        menu(list, R.id.menuSortName);
        assertEquals(Arrays.asList("Zoe", "Partner 1", "Myself", "anna"), names(list));
        assertEquals(list.getString(R.string.sortNameZA), ShadowToast.getTextOfLatestToast());

        menu(list, R.id.menuSortBirthDate);
        // Both date sorts put the earlier date first: Zoe, born 1985, before anna, born 1990; and
        // anna, first date 2019, before Zoe, first date 2021.
        assertTrue(names(list).indexOf("Zoe") < names(list).indexOf("anna"));
        menu(list, R.id.menuSortFirstSex);
        assertTrue(names(list).indexOf("anna") < names(list).indexOf("Zoe"));

        // anna is the only inactive partner; the active filter then shows the other three, and All
        // brings back all four.
        menu(list, R.id.menuFilterInactive);
        assertEquals(Arrays.asList("anna"), names(list));
        menu(list, R.id.menuFilterActive);
        assertFalse(names(list).contains("anna"));
        assertEquals(3, names(list).size());
        menu(list, R.id.menuFilterAll);
        assertEquals(4, names(list).size());
    }

    // add a partner
    @Test
    public void addPartner() throws Exception {
        // Owning multi_partner lets a third partner be added; without it the add action shows the
        // upgrade dialog, as the next test checks.
        TestStore.own("multi_partner");
        MainActivity main = launch();
        PartnerListActivity list = partnerList(main);
        menu(list, R.id.action_addPartner);
        PartnerEditActivity edit = follow(list, PartnerEditActivity.class);
        // A new partner's name goes through pe_txtName2, whereas existing partners in the other
        // tests use pe_txtName.
        click(edit, R.id.pe_txtName2);
        typeText("Alice");
        click(edit, R.id.pe_txtSex);
        // Picks the second gender in the model's list and checks the label shows it before saving.
        String gender = app().model.PartnerSex.get(1).Name;
        pick(gender);
        assertEquals(gender, text(edit.getWindow().getDecorView(), R.id.pe_txtSex));
        // Back saves the new partner and finishes the screen; the count checks that both its name
        // and its gender id were stored.
        edit.onBackPressed();
        idle();
        assertTrue(edit.isFinishing());
        assertEquals(1, count("select count(*) from tblPartner where Name = 'Alice' and SexId = ?",
                String.valueOf(app().model.PartnerSex.get(1).Id)));
        assertTrue(names(partnerList(main)).contains("Alice"));
    }

    // add and edit a partner: the upgrade and the name checks
    @Test
    public void unpaidThirdPartnerNeedsUpgradeAndNamelessPartnerIsNotSaved() throws Exception {
        MainActivity main = launch();
        // Together with Myself and Partner 1 this makes three partners, and no product is owned.
        partner("Zoe", "1985-01-01", null, true);
        PartnerListActivity list = partnerList(main);
        menu(list, R.id.action_addPartner);
        assertTrue(latestDialog() instanceof UpgradeDialog);
        // Both adding and tapping the third partner stop at the upgrade dialog without starting an
        // edit screen.
        assertNull(shadowOf(list).getNextStartedActivity());
        ((ListView) list.findViewById(R.id.partner_list_listView)).performItemClick(null, names(list).indexOf("Zoe"), 0);
        assertTrue(latestDialog() instanceof UpgradeDialog);
        assertNull(shadowOf(list).getNextStartedActivity());

        // Partner 1 still opens for editing.
        PartnerEditActivity edit = open(list, "Partner 1");
        click(edit, R.id.pe_txtName);
        // With the name cleared, back shows the name-is-missing alert and keeps the screen open;
        // the row keeps its old name and the partner count stays at three.
        typeText("");
        edit.onBackPressed();
        idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit.getString(R.string.nameIsMissing), shadowOf(alert).getTitle().toString());
        assertFalse(edit.isFinishing());
        assertEquals(1, count("select count(*) from tblPartner where Name = 'Partner 1'"));
        assertEquals(3, count("select count(*) from tblPartner"));
    }

    // edit a partner
    @Test
    public void editPartner() {
        MainActivity main = launch();
        // Two sessions for partner 1 supply the first and last dates that the auto fields derive.
        session(1, "2021-03-04");
        session(1, "2022-07-08");
        PartnerListActivity list = partnerList(main);
        PartnerEditActivity edit = open(list, "Partner 1");
        View screen = edit.getWindow().getDecorView();

        click(edit, R.id.pe_txtName);
        typeText("Bea");
        click(edit, R.id.pe_icon);
        GridView grid = latestDialog().findViewById(R.id.gridDialog_grid);
        // Picks grid position 21; the saved row is later expected to hold IconId 70.
        grid.performItemClick(null, 21, 0);
        latestDialog().findViewById(R.id.gridDialog_btnOk).performClick();
        click(edit, R.id.pe_txtLetter);
        type(R.id.letter_dialog_txt, R.id.letter_dialog_btnEdit, "B");
        assertEquals("B", text(screen, R.id.pe_txtLetter));
        click(edit, R.id.pe_txtBirthDate);
        DatePicker picker = latestDialog().findViewById(R.id.date_dialog_datePicker);
        // With no birth date set, the picker opens on 2001.
        assertEquals(2001, picker.getYear());
        // DatePicker months count from zero, so month 4 is May, giving 1990-05-01.
        picker.updateDate(1990, 4, 1);
        latestDialog().findViewById(R.id.date_dialog_btnEdit).performClick();
        assertEquals(date("1990-05-01"), text(screen, R.id.pe_txtBirthDate));

        click(edit, R.id.pe_txtFirstSex);
        // The first-sex dialog opens in auto mode, and confirming it takes the earliest session
        // date, 2021-03-04.
        assertTrue(((CheckBox) latestDialog().findViewById(R.id.date_dialog_chkAuto)).isChecked());
        // Keeps the default zone so it can be restored right after the click.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));  // the age is the same west of UTC
        latestDialog().findViewById(R.id.date_dialog_btnEdit).performClick();
        java.util.TimeZone.setDefault(zone);
        assertEquals(date("2021-03-04"), text(screen, R.id.pe_txtFirstSex));
        // Age from a birth date of 1990-05-01 to 2021-03-04: 30 years to 2020-05-01, 10 months to
        // 2021-03-01, then 3 days.
        assertEquals(edit.getString(R.string.age) + " 30 " + edit.getString(R.string.years) + " 10 " + edit.getString(R.string.months)
                + " 3 " + edit.getString(R.string.days), text(screen, R.id.pe_txtFirstSexAge));
        click(edit, R.id.pe_txtLastSex);
        // Confirming last sex in its default state shows the latest session, 2022-07-08, yet the
        // row stores LastSex as 'auto' while FirstSex is stored as a date.
        latestDialog().findViewById(R.id.date_dialog_btnEdit).performClick();
        assertEquals(date("2022-07-08"), text(screen, R.id.pe_txtLastSex));

        // Marks partner 1 as the default, which lands in the DefaultPartnerId preference.
        menu(edit, R.id.action_isDefaultPartner);
        edit.onBackPressed();
        idle();
        assertEquals(1, count("select count(*) from tblPartner where Id = 1 and Name = 'Bea' and Letter = 'B'"
                + " and IconId = 70 and BirthDate = '1990-05-01' and FirstSex = '2021-03-04' and LastSex = 'auto'"));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app()).getLong("DefaultPartnerId", -1));

        PartnerEditActivity self = open(partnerList(main), "Myself");
        // Myself has no first-sex field and shows a fixed description in its notes.
        assertNull(self.findViewById(R.id.pe_txtFirstSex));
        assertEquals(self.getString(R.string.myselfPartnerDescription), text(self.getWindow().getDecorView(), R.id.pe_txtNotes));
        click(self, R.id.pe_txtLetter);
        type(R.id.letter_dialog_txt, R.id.letter_dialog_btnEdit, "M");
        // Back saves the new letter, and the name stays Myself.
        self.onBackPressed();
        assertEquals(1, count("select count(*) from tblPartner where Id = 0 and Letter = 'M' and Name = 'Myself'"));
    }

    // edit a partner: switching a partner off keeps the last session date instead of following new sessions
    @Test
    public void inactivePartnerKeepsItsLastSessionDate() {
        MainActivity main = launch();
        session(1, "2022-07-08");
        PartnerEditActivity edit = open(partnerList(main), "Partner 1");
        click(edit, R.id.pe_txtBirthDate);
        // Cancelling the birth-date dialog leaves the birth date unset, which is checked as null
        // below.
        latestDialog().findViewById(R.id.date_dialog_btnCancel).performClick();
        click(edit, R.id.pe_txtLastSex);
        latestDialog().findViewById(R.id.date_dialog_btnEdit).performClick();
        // Switching the partner off changes the check box text to the inactive message.
        click(edit, R.id.pe_chkActive);
        assertEquals(edit.getString(R.string.thisPartnerIsInactive), text(edit.getWindow().getDecorView(), R.id.pe_chkActive));
        edit.onBackPressed();
        // In editPartner an active partner's LastSex stays 'auto'; here the inactive partner
        // stores the session date itself.
        assertEquals(1, count("select count(*) from tblPartner where Id = 1 and IsActive = 0 and LastSex = '2022-07-08'"
                + " and BirthDate is null"));
    }

    // delete a partner
    @Test
    public void deletePartnerWithSessionsNeedsAllThreeBoxes() {
        MainActivity main = launch();
        session(1, "2021-03-04");
        session(1, "2022-07-08");
        // This session belongs to Myself, id 0, and must survive the delete.
        session(0, "2022-07-09");
        PartnerEditActivity edit = open(partnerList(main), "Partner 1");

        menu(edit, R.id.action_deletePartner);
        // With sessions present, deleting asks through the three-box confirm dialog.
        Dialog danger = latestDialog();
        assertTrue(danger instanceof ConfirmDangerDialog);
        ((CheckBox) danger.findViewById(R.id.chkConfirm1)).setChecked(true);
        ((CheckBox) danger.findViewById(R.id.chkConfirm2)).setChecked(true);
        // Two of the three boxes are not enough: OK leaves the row and keeps the screen open.
        danger.findViewById(R.id.btnOk).performClick();
        assertEquals(1, count("select count(*) from tblPartner where Id = 1"));
        assertFalse(edit.isFinishing());

        menu(edit, R.id.action_deletePartner);
        danger = latestDialog();
        ((CheckBox) danger.findViewById(R.id.chkConfirm1)).setChecked(true);
        ((CheckBox) danger.findViewById(R.id.chkConfirm2)).setChecked(true);
        ((CheckBox) danger.findViewById(R.id.chkConfirm3)).setChecked(true);
        // With all three boxes checked, the partner, its sessions and their room rows go, while
        // Myself's session and its one room row remain.
        danger.findViewById(R.id.btnOk).performClick();
        idle();
        assertTrue(edit.isFinishing());
        assertEquals(0, count("select count(*) from tblPartner where Id = 1"));
        assertEquals(0, count("select count(*) from tblSession where PartnerId = 1"));
        assertEquals(1, count("select count(*) from tblSession where PartnerId = 0"));
        assertEquals("the deleted sessions' rooms go too", 1, count("select count(*) from tblSessionRoom"));
        assertEquals(Arrays.asList("Myself"), names(partnerList(main)));
    }

    // delete a partner with no sessions: a plain question
    @Test
    public void deletePartnerWithoutSessionsAsksPlainly() {
        MainActivity main = launch();
        PartnerEditActivity edit = open(partnerList(main), "Partner 1");
        menu(edit, R.id.action_deletePartner);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button deletes the row and finishes the screen.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(edit.isFinishing());
        assertEquals(0, count("select count(*) from tblPartner where Id = 1"));
    }

    /**
     * Registers an activity in the shadow package manager with a filter for this action and data
     * scheme, so an intent using them has an activity to resolve to.
     */
    private void otherApp(String name, String action, String scheme) {
        ComponentName c = new ComponentName("org.example." + name, "org.example." + name + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(action);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme(scheme);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(c, f);
    }

    // call, text and e-mail a partner
    @Test
    public void callTextAndEmailPartner() throws Exception {
        otherApp("dialer", Intent.ACTION_DIAL, "tel");
        otherApp("sms", Intent.ACTION_SENDTO, "smsto");
        otherApp("mail", Intent.ACTION_SENDTO, "mailto");
        MainActivity main = launch();
        PartnerEditActivity edit = open(partnerList(main), "Partner 1");
        // Before a phone number is entered, the call icon is hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.imgCall).getVisibility());

        click(edit, R.id.pe_txtPhone);
        typeText("5551234");
        click(edit, R.id.pe_txtEmail);
        typeText("bea@example.org");

        // Each icon starts an intent that the shadow records, and getNextStartedActivity hands
        // them back in order.
        click(edit, R.id.imgCall);
        Intent call = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());
        click(edit, R.id.imgSendSms);
        Intent sms = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5551234", sms.getDataString());
        click(edit, R.id.imgSendEmail);
        Intent mail = shadowOf(edit).getNextStartedActivity();
        // The mail intent carries only the scheme in its data; the address travels in the
        // EXTRA_EMAIL array.
        assertEquals("mailto:", mail.getDataString());
        assertEquals("bea@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        edit.onBackPressed();
        // Back saves the phone number and the e-mail address to the row.
        assertEquals(1, count("select count(*) from tblPartner where Phone = '5551234' and Email = 'bea@example.org'"));
    }

    // customise the partner-list columns
    @Test
    public void customisePartnerListColumns() {
        MainActivity main = launch();
        partner("Zoe", "1985-01-01", null, true);
        PartnerListActivity list = partnerList(main);
        menu(list, R.id.action_customize);
        PartnerListCustomizeActivity custom = follow(list, PartnerListCustomizeActivity.class);

        // Notes may only sit in the last column, so choosing them for column B raises an alert
        // that the test dismisses.
        click(custom, R.id.partner_li_lblB);
        pick(custom.getString(R.string.notes));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(custom.getString(R.string.customize_partnerlist_notes_must_be_last), shadowOf(alert).getMessage().toString());
        alert.dismiss();
        // Row 3 gets the birth date and column B the last date.
        click(custom, R.id.partner_li_lblRow3);
        pick(custom.getString(R.string.birthDate));
        click(custom, R.id.partner_li_lblB);
        pick(custom.getString(R.string.lastSx));
        click(custom, R.id.partner_li_lblSex);  // swap gender and first sex
        pick(custom.getString(R.string.firstSx));
        click(custom, R.id.partner_li_lblFirstSex);
        pick(custom.getString(R.string.gender));
        menu(custom, R.id.action_save);
        // The chosen layout is saved as one comma-separated string in tblSetting.
        assertEquals(1, count("select count(*) from tblSetting where Name = 'PartnerListView' and ValueStr = '0,10,6,0,2,7,0'"));

        list = partnerList(main);
        ListView lv = list.findViewById(R.id.partner_list_listView);
        View row = lv.getAdapter().getView(names(list).indexOf("Zoe"), null, lv);
        // A reopened list renders Zoe's row with the birth date visible in row 3.
        assertEquals(date("1985-01-01"), text(row, R.id.partner_li_lblRow3));
        assertEquals(View.VISIBLE, row.findViewById(R.id.partner_li_lblRow3).getVisibility());
    }

    // partner settings
    @Test
    public void partnerSettings() {
        MainActivity main = launch();
        PartnerListActivity list = partnerList(main);
        menu(list, R.id.action_settings);
        SettingsPartnerActivity settings = follow(list, SettingsPartnerActivity.class);

        // The Gender preference opens the property editor, titled with the gender string.
        clickPref(settings, "Gender");
        assertEquals(settings.getString(R.string.gender), follow(settings, PropertyType1.class).getTitle());
        clickPref(settings, "CustomProperty1");
        // Without the product, the custom field stops at the upgrade dialog.
        assertTrue(latestDialog() instanceof UpgradeDialog);

        // Month 5 is June, so the stored preference reads 19950615.
        clickPref(settings, "DefaultBirthDate");
        ((DatePicker) latestDialog().findViewById(R.id.date_dialog_datePicker)).updateDate(1995, 5, 15);
        latestDialog().findViewById(R.id.date_dialog_btnEdit).performClick();
        assertEquals("19950615", PreferenceManager.getDefaultSharedPreferences(app()).getString("DefaultBirthDate", ""));

        // Unchecking Myself with no sessions removes its row at once; checking it again recreates
        // id 0 and shows the activated message.
        clickPref(settings, "MyselfPartner");
        assertEquals(0, count("select count(*) from tblPartner where Id = 0"));
        clickPref(settings, "MyselfPartner");
        assertEquals(1, count("select count(*) from tblPartner where Id = 0"));
        assertEquals(settings.getString(R.string.myselfParnterActivated),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Leaving through the up arrow finishes the screen, after which the new default birth date
        // is in Settings.
        up(settings);
        assertTrue(settings.isFinishing());
        assertEquals("1995-06-15", Settings.PartnerDefaultBirthDate.ToIsoDate());
    }

    /** Presses the toolbar's up arrow that WtsPreferenceActivity puts above the list. */
    private void up(PreferenceActivity a) {
        // Climbs three levels from the preference list to the root, whose first child is the
        // toolbar, so it depends on that exact nesting.
        ViewGroup root = (ViewGroup) a.findViewById(android.R.id.list).getParent().getParent().getParent();
        ViewGroup bar = (ViewGroup) root.getChildAt(0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Clicks every image button in the bar, the up arrow among them.
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        idle();
    }

    // partner settings: custom fields when paid, and Myself with sessions is kept unless confirmed
    @Test
    public void partnerSettingsCustomFieldsAndMyselfWithSessions() throws Exception {
        // Owning custom_properties makes the custom field start its editor instead of the upgrade
        // dialog.
        TestStore.own("custom_properties");
        MainActivity main = launch();
        // A session for Myself turns switching Myself off into a confirmed change.
        session(0, "2022-07-09");
        tap(main, main.getString(R.string.settings));
        SettingsActivity general = follow(main, SettingsActivity.class);
        clickPref(general, "Partner");
        SettingsPartnerActivity settings = follow(general, SettingsPartnerActivity.class);
        clickPref(settings, "CustomProperty1");
        // The started editor gets Race under the extra key Jenny.
        assertEquals("Race", shadowOf(settings).getNextStartedActivity().getStringExtra("Jenny"));

        clickPref(settings, "MyselfPartner");
        Dialog danger = latestDialog();
        assertTrue(danger instanceof ConfirmDangerDialog);
        // Cancelling leaves the check box ticked and the Myself row in place.
        danger.findViewById(R.id.btnCancel).performClick();
        assertTrue(((CheckBoxPreference) settings.findPreference("MyselfPartner")).isChecked());
        assertEquals(1, count("select count(*) from tblPartner where Id = 0"));

        // Toggling ShowContactFields and then pressing back is enough for the static flag to
        // change.
        clickPref(settings, "ShowContactFields");
        settings.onBackPressed();
        assertFalse("the back key applies the settings as the up arrow does", Settings.ShowContactFields);
    }
}
