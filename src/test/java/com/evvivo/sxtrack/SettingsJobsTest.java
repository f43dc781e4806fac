/*
 * Robolectric tests that drive the settings screens through their real UI: each test launches the
 * main screen, opens settings, taps preference rows by title or views by text, and picks entries
 * from the dialogs those taps open. After leaving a screen, the tests check three things: the
 * static Settings fields, the stored preferences and, in some tests, what other screens or
 * database rows make of them. Tests that need a paid feature mark it owned in TestStore before
 * launching, so startup already sees it. Sessions are seeded through the model and saved directly
 * rather than through the edit screen.
 */
package com.evvivo.sxtrack;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.TestStore;
import com.evvivo.sxtrack.activity.*;
import com.evvivo.sxtrack.dialogs.Text5Dialog;
import com.evvivo.sxtrack.dialogs.UpgradeDialog;
import com.evvivo.sxtrack.domain.*;
import com.evvivo.sxtrack.domain.enums.EDayIcon;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.WtsTable;
import com.evvivo.sxtrack.generic.enums.ECola;
import com.evvivo.sxtrack.generic.enums.EDateFormat;
import com.evvivo.sxtrack.generic.enums.EDay;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** General settings, day icon style, calendar quick stats, starred sub-categories. */
public class SettingsJobsTest extends AppTest {

    /** A fresh start appends stored quick-stats categories to these lists and writes the texts back: empty both. */
    @After
    public void noQuickStatsCategories() {
        // Settings fields are static and outlive the test, so without this a later test would
        // start with the categories chosen here.
        Settings.QuickStats_PartnerCategories.clear();
        Settings.QuickStats_PartnerCategories_CustomTexts.clear();
    }

    /** Taps the n-th view that shows this text. */
    private void tap(Activity a, int text, int n) {
        // findViewsWithText matches views whose text contains the string, ignoring case, in tree
        // order; n picks among several matches, and get throws if fewer than n+1 views match.
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(n).performClick();
        // Runs the work the click posted to the main looper, so dialogs, toasts or started
        // activities exist before the caller asserts.
        idle();
    }

    private SettingsActivity settings(MainActivity main) {
        // Taps the first view on the main screen showing the settings text, then has follow return
        // the SettingsActivity that tap started.
        tap(main, R.string.settings, 0);
        return follow(main, SettingsActivity.class);
    }

    /** Taps the row of the preference with this title. */
    private void pref(PreferenceActivity a, int title) {
        ListView list = a.findViewById(android.R.id.list);
        // Walks the adapter rather than visible views, so rows scrolled off screen are found too;
        // category or non-Preference items are skipped by the instanceof check.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object p = list.getAdapter().getItem(i);
            // contentEquals is used because getTitle returns a CharSequence, which need not be a
            // String.
            if (p instanceof Preference && a.getString(title).contentEquals(((Preference) p).getTitle())) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Reached only when no row's title matches, turning a renamed or missing preference into a
        // clear test failure.
        fail("no preference " + a.getString(title));
    }

    /** Picks one entry of the list preference's dialog. */
    private void pick(int index) {
        // Assumes the newest dialog is the AlertDialog a list preference opens; any other dialog
        // type fails with a ClassCastException.
        shadowOf((AlertDialog) latestDialog()).clickOnItem(index);
        idle();
    }

    private void back(Activity a) {
        a.onBackPressed();
        idle();
    }

    private void chooseFrom(String item) {
        choose(latestDialog().findViewById(R.id.selectSingle_listView), item);
    }

    private EditText field(Text5Dialog d, int i) {
        // Inputs sit at every second child from index 1 of the fields container, so i=0 reads
        // child 1 and i=1 reads child 3.
        return (EditText) ((LinearLayout) d.findViewById(R.id.text5_dialog_divFields)).getChildAt(2 * i + 1);
    }

    /** Saves a session of Partner 1 with one sub-category, as the edit screen does. */
    private long sessionWithSub(long categoryId, long subId) {
        SexSession ses = new SexSession(app().model, true);
        // Clearing first leaves Partner 1 as the only partner on the session.
        ses.Partners.ClearSelections();
        ses.Partners.SelectById(1);
        ses.Categories.SelectById(categoryId);
        // Must run after the category is selected so the sub-category list belongs to that
        // category before subId is looked up in it.
        ses.UpdateCurrentSubCategories();
        ses.CurrentSubCategories.SelectById(subId);
        app().model.AddSexSession(ses);
        // Saving persists the session, so the database queries and other screens in later steps
        // can see it.
        app().Save();
        return ses.Id;
    }

    @Test
    public void generalSettingsChangeDateFormatWeekStartAndColaRow() {
        SettingsActivity s = settings(launch());
        // The toolbar is a private field, read by reflection; the next assertion checks it sits
        // first in its parent, above the preference list.
        Toolbar bar = ReflectionHelpers.getField(s, "bar");
        assertEquals(s.getString(R.string.settings), bar.getTitle());
        assertEquals(0, ((ViewGroup) bar.getParent()).indexOfChild(bar));
        // No developer purchase is owned in this test, so the developer preference must be absent.
        assertNull("developer options are hidden", s.findPreference("DebugString"));

        pref(s, R.string.pref_date_format_title);
        pick(1);
        pref(s, R.string.pref_date_separator_title);
        pick(2);
        pref(s, R.string.pref_first_day_of_week_title);
        pick(0);
        pref(s, R.string.pref_cola_visibility_title);
        pick(2);
        // Summaries update as soon as an entry is picked, before the screen is left.
        assertEquals("EU (31-12-2024)", s.findPreference("date_format").getSummary());
        assertEquals(s.getString(R.string.colaNone), s.findPreference("ColaVisibility").getSummary());

        // Clicking each ImageButton in the toolbar hits its navigation button, which must finish
        // the screen the same way back does.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        assertTrue(s.isFinishing());
        assertEquals(EDateFormat.EU, Settings.DateFormat);
        // Formatting a fixed date proves the static format and separator are in effect: day first,
        // then month, joined by dots.
        assertEquals("05.03.2024", new WtsDate(2024, 3, 5).ToDate());
        assertEquals(EDay.Monday, Settings.FirstDayOfWeek);
        assertEquals(ECola.None, Settings.ColaVisibility);
        // Joins four stored values so a single assertion shows every mismatch; the empty defaults
        // make a missing key visible.
        assertEquals("EU|dot|M|none", prefs().getString("date_format", "") + "|" + prefs().getString("date_separator", "")
                + "|" + prefs().getString("first_day_of_week", "") + "|" + prefs().getString("ColaVisibility", ""));
    }

    @Test
    public void developerPreferencesAppearWhenDeveloperOptionsAreOn() throws Exception {
        // Owned before launch so the developer preferences are already added when settings is
        // built.
        TestStore.own("developer");
        SettingsActivity s = settings(launch());
        assertNotNull(s.findPreference("DebugString"));
        assertFalse(Settings.Stats_EnableDevStats);
        pref(s, R.string.pref_dev_stats_title);
        back(s);
        assertTrue(s.isFinishing());
        // The preference is stored under the key shown here, while the static flag it feeds has a
        // different name.
        assertTrue(prefs().getBoolean("Stats_EnableDavidsStats", false));
        assertTrue("read back when leaving", Settings.Stats_EnableDevStats);
    }

    @Test
    public void dayIconStyleIsSavedShownAndTurnsOffStars() {
        SettingsActivity s = settings(launch());
        assertEquals(s.getString(R.string.calendarMode_session), s.findPreference("day_icon").getSummary());
        pref(s, R.string.presentationMode);
        SettingsDayIcon dayIcon = follow(s, SettingsDayIcon.class);
        RadioButton session = dayIcon.findViewById(R.id.sdi_radio1);
        // With nothing chosen yet, the first radio (session style) is checked.
        assertTrue(session.isChecked());

        click(dayIcon, R.id.sdi_radio3);
        // Clicking radio 3 and then radio 2 must leave only radio 2 checked, proving the radios
        // act as one group where the last click wins.
        click(dayIcon, R.id.sdi_radio2);
        assertFalse(session.isChecked());
        assertFalse(((RadioButton) dayIcon.findViewById(R.id.sdi_radio3)).isChecked());
        back(dayIcon);
        assertEquals(EDayIcon.CategoryWithPartner, Settings.DayIcon);
        assertEquals("CategoryWithPartner", prefs().getString("day_icon", null));
        assertNotNull("partner letters are loaded for this style", app().model.PartnerLetterHt);

        // The settings activity was never resumed after the day-icon screen closed, so resuming it
        // by hand makes it refresh the summary.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(s);
        assertEquals(s.getString(R.string.calendarMode_categoryPartner), s.findPreference("day_icon").getSummary());

        pref(s, R.string.pref_special_subcategory_title);
        SettingsSpecialSubCategory star = follow(s, SettingsSpecialSubCategory.class);
        // The style is now not the session style, so the star screen shows only its not-available
        // note and hides its controls.
        assertTrue("stars need the session style", star.findViewById(R.id.a2p_txtNotAvailable).isShown());
        assertFalse(star.findViewById(R.id.a2p_div).isShown());
    }

    @Test
    public void quickStatsChoicesAndTextsAreSaved() {
        SettingsActivity s = settings(launch());
        pref(s, R.string.quickStats);
        SettingsQuickStats qs = follow(s, SettingsQuickStats.class);
        // Partner-versus-self is the preset count choice on a fresh start.
        assertTrue(((RadioButton) qs.findViewById(R.id.quick_rgCount_PartnerVsSelf)).isChecked());

        click(qs, R.id.quick_rgCount_Sessions);
        click(qs, R.id.quick_rgCatTotal);
        click(qs, R.id.quick_daysSince_partner);
        // Three views show the edit-texts label; index 0 opens the days-since texts, index 1 the
        // count texts and index 2 the partner-category texts.
        tap(qs, R.string.activity_settings_quick_stats_edit_texts, 0);
        Text5Dialog days = (Text5Dialog) latestDialog();
        field(days, 0).setText("Since");
        days.findViewById(R.id.text5_dialog_btnEdit).performClick();
        tap(qs, R.string.activity_settings_quick_stats_edit_texts, 1);
        Text5Dialog counts = (Text5Dialog) latestDialog();
        field(counts, 0).setText("All of them");
        // Cancel must discard "All of them"; the last assertion of this test checks it was never
        // stored.
        counts.findViewById(R.id.text5_dialog_btnCancel).performClick();

        click(qs, R.id.quick_txtPartnerCategories);
        // Without the multi_partner purchase, choosing partner categories opens the upgrade dialog
        // instead of the picker.
        assertTrue("partner columns need the upgrade", latestDialog() instanceof UpgradeDialog);
        tap(qs, R.string.activity_settings_quick_stats_edit_texts, 2);
        // With no partner categories chosen, the third texts button only shows a toast and opens
        // no dialog.
        assertEquals(qs.getString(R.string.youHaveToSelectSomeCategories), ShadowToast.getTextOfLatestToast());

        back(qs);
        assertEquals(Settings.EQsCount.Sessions, Settings.QuickStats_Count);
        // The getBoolean defaults are chosen so a missing key fails: session and partner default
        // false but must read true, self defaults true but must read false.
        assertEquals("Sessions|PercentTotal|true|true|false", prefs().getString("QuickStats_Count", "") + "|"
                + prefs().getString("QuickStats_Categories_Percent", "") + "|" + prefs().getBoolean("QuickStats_DaysSince_Session", false)
                + "|" + prefs().getBoolean("QuickStats_DaysSince_Partner", false) + "|" + prefs().getBoolean("QuickStats_DaysSince_Self", true));
        assertTrue(prefs().getString("QuickStats_DaysSince_CustomTexts", "").startsWith("Since,"));
        assertFalse("cancel keeps the texts", prefs().getString("QuickStats_Count_CustomTexts", "").contains("All of them"));
    }

    @Test
    public void partnerCategoryTextsKeepThreeLettersAndHeadTheCalendarColumns() throws Exception {
        TestStore.own("multi_partner");
        MainActivity main = launch();
        // Gives Partner 1 one session in category 1 with sub-category 1, so the calendar's partner
        // table has a row with counts.
        sessionWithSub(1, 1);
        SettingsActivity s = settings(main);
        pref(s, R.string.quickStats);
        SettingsQuickStats qs = follow(s, SettingsQuickStats.class);

        click(qs, R.id.quick_txtPartnerCategories);
        ListView list = latestDialog().findViewById(R.id.selectMulti_listView);
        list.performItemClick(null, 0, 0);
        // Item 3 is the starred sub-categories entry, stored as -1 next to category ids, as the
        // label and stored list below show.
        list.performItemClick(null, 3, 3);
        latestDialog().findViewById(R.id.selectMulti_btnOk).performClick();
        idle();
        assertEquals("Category 1, " + qs.getString(R.string.subcatsWithStar), text(qs, R.id.quick_txtPartnerCategories));

        tap(qs, R.string.activity_settings_quick_stats_edit_texts, 2);
        Text5Dialog texts = (Text5Dialog) latestDialog();
        assertEquals(qs.getString(R.string.max3Letters), ((TextView) texts.findViewById(R.id.text5_dialog_description)).getText().toString());
        field(texts, 0).setText("Outdoor");
        // The field caps input at three letters as it is typed, so "Outdoor" becomes "Out" before
        // Edit is pressed.
        assertEquals("Out", field(texts, 0).getText().toString());
        field(texts, 1).setText("Star");
        texts.findViewById(R.id.text5_dialog_btnEdit).performClick();
        back(qs);

        assertEquals(Arrays.asList(1, -1), Settings.QuickStats_PartnerCategories);
        assertEquals("1,-1", prefs().getString("QuickStats_PartnerCategories", null));
        assertEquals("Out,Sta", prefs().getString("QuickStats_PartnerCategories_CustomTexts", null));

        tap(main, R.string.calendar, 0);
        View calendar = follow(main, CalendarActivity.class).findViewById(R.id.theCalendar);
        WtsTable perPartner = ReflectionHelpers.getField(calendar, "tblStatsPartner");
        // Columns 2 and 3 follow the chosen categories in order and take their headers from the
        // custom texts.
        assertEquals("Out", perPartner.Columns.get(2).Header);
        assertEquals("Sta", perPartner.Columns.get(3).Header);
        // Partner 1's single session is in Category 1, so that column reads 1; no sub-category is
        // starred in this test, so the starred column reads 0.
        assertEquals("Partner 1|1|1|0", String.join("|", perPartner.Rows.get(0)));

        // texts typed on a visit outlive a new choice of categories on that visit
        s = settings(main);
        pref(s, R.string.quickStats);
        qs = follow(s, SettingsQuickStats.class);
        tap(qs, R.string.activity_settings_quick_stats_edit_texts, 2);
        texts = (Text5Dialog) latestDialog();
        field(texts, 0).setText("Inn");
        texts.findViewById(R.id.text5_dialog_btnEdit).performClick();
        click(qs, R.id.quick_txtPartnerCategories);
        ((ListView) latestDialog().findViewById(R.id.selectMulti_listView)).performItemClick(null, 1, 1);
        latestDialog().findViewById(R.id.selectMulti_btnOk).performClick();
        back(qs);
        // Category 2 lands between the kept entries, so the stored order follows the picker's item
        // order, not the order of clicks.
        assertEquals(Arrays.asList(1, 2, -1), Settings.QuickStats_PartnerCategories);
        assertTrue(prefs().getString("QuickStats_PartnerCategories_CustomTexts", "").startsWith("Inn,"));
    }

    @Test
    public void starredSubCategoriesMarkTheirSessions() {
        MainActivity main = launch();
        // Uses the second category; its first sub-category gets the star and its second is the
        // control that must stay unmarked.
        Category cat2 = (Category) app().model.Categories.get(1);
        long sub21 = cat2.SubCategories.get(0).Id;
        long starred = sessionWithSub(cat2.Id, sub21);
        sessionWithSub(cat2.Id, cat2.SubCategories.get(1).Id);
        SettingsActivity s = settings(main);
        pref(s, R.string.pref_special_subcategory_title);
        SettingsSpecialSubCategory star = follow(s, SettingsSpecialSubCategory.class);

        click(star, R.id.a2p_txtSubCategories2);
        // Picking sub-categories before a category shows an alert instead of a list.
        assertEquals(star.getString(R.string.youHaveToSelectCategoryFirst), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(star, R.id.a2p_txtCategory);
        chooseFrom(cat2.Name);
        click(star, R.id.a2p_txtSubCategories);
        chooseFrom(cat2.SubCategories.get(0).Name);
        click(star, R.id.a2p_txtShortName);
        ((EditText) latestDialog().findViewById(R.id.letter_dialog_txt)).setText("A");
        latestDialog().findViewById(R.id.letter_dialog_btnEdit).performClick();
        assertEquals("A", text(star, R.id.a2p_txtShortName));
        back(star);

        String label = cat2.Name + "/" + cat2.SubCategories.get(0).Name + "\n";
        assertEquals(label, prefs().getString("subcategory_a2p_text", null));
        // The first slot holds the starred sub-category's id, and -1 marks the second slot as
        // unset.
        assertEquals(sub21 + "|-1|A", prefs().getInt("subcategory_a2p_1", 0) + "|" + prefs().getInt("subcategory_a2p_2", 0)
                + "|" + prefs().getString("subcategory_a2p_shortName", null));
        // Exactly one existing session is flagged, and the next query proves it is the one with
        // the starred sub-category.
        assertEquals(1, count("select count(*) from tblSession where a2p = 1"));
        assertEquals(1, count("select count(*) from tblSession where a2p = 1 and Id = ?", "" + starred));
        sessionWithSub(cat2.Id, sub21);
        // Flags are also set on save, not only when the star setting is applied.
        assertEquals("a new session with the star is marked too", 2, count("select count(*) from tblSession where a2p = 1"));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(s);
        assertEquals(label, s.findPreference("special_subcategory").getSummary());
    }
}
