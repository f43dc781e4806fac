/*
 * Drives the statistics screens end to end. Sessions are stored through the same model queue and
 * save that the edit screen uses, then the overview is opened from the main screen and the charts
 * through their menus. Selectors are changed by tapping a row and picking from its list dialog.
 * Assertions read text views and, by reflection, the rows of each screen's WtsTable fields. The
 * two tests that switch a static Settings flag off turn it back on before they end.
 */
package com.evvivo.sxtrack;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.evvivo.sxtrack.activity.*;
import com.evvivo.sxtrack.domain.*;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.WtsTable;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** Statistics overview and charts, on sessions entered as the edit screen saves them. */
public class StatsJobsTest extends AppTest {

    /**
     * Writes the partner straight to the database and reloads the app's partner list so that
     * selectors opened later include it; returns p.Id as Save leaves it.
     */
    private long partner(String name, boolean active) {
        Partner p = new Partner(app().model);
        p.Name = name;
        p.IsActive = active;
        p.Save(app().OpenDatabase());
        app().ReloadPartners();
        return p.Id;
    }

    /** Saves a session as EditActivity.OnSave does: through the model's queue and Nelly.Save. */
    private void session(WtsDate date, long partnerId, long... categoryIds) {
        SexSession s = new SexSession(app().model, true);
        s.Date = date;
        // The default partner selection is cleared so that the session has only the given partner;
        // partnerId 0 makes a self session, which the overview counts apart.
        s.Partners.ClearSelections();
        s.Partners.SelectById(partnerId);
        for (long c : categoryIds) s.Categories.SelectById(c);
        app().model.AddSexSession(s);
        // AddSexSession only queues the session and app().Save() stores it, so each call adds
        // exactly one session.
        app().Save();
    }

    /** Partner 1 and Bea, today and in 2023; one self session today. */
    private MainActivity diary() {
        // Launched first so that the app and its database exist before partners and sessions are
        // added.
        MainActivity main = launch();
        long bea = partner("Bea", true);
        WtsDate today = new WtsDate(true);
        // Today: Partner 1 with Category 1, Partner 1 with Category 2, Bea with Category 1, and
        // one self session with no category. 2023: Partner 1 on 5 March, Bea on 20 March with both
        // categories, Bea on 1 July. Partner 1 and categories 1 and 2 are rows a fresh database
        // already holds.
        session(today, 1, 1);
        session(today, 1, 2);
        session(today, bea, 1);
        session(today, 0);
        session(new WtsDate(2023, 3, 5), 1, 1);
        session(new WtsDate(2023, 3, 20), bea, 1, 2);
        session(new WtsDate(2023, 7, 1), bea, 2);
        return main;
    }

    /**
     * menuItem 0 stays on the overview, and then chart must be StatsActivity or the cast throws;
     * any other item opens the chart screen from the overview's menu.
     */
    private <T extends Activity> T stats(MainActivity main, int menuItem, Class<T> chart) {
        tap(main, main.getString(R.string.main_screen_statistics));
        StatsActivity stats = follow(main, StatsActivity.class);
        if (menuItem == 0) return chart.cast(stats);
        shadowOf(stats).clickMenuItem(menuItem);
        return follow(stats, chart);
    }

    /** Taps the selector row that shows this value: its list dialog opens. */
    private ListView selector(Activity a, int valueId) {
        ((View) a.findViewById(valueId).getParent()).performClick();
        idle();
        return latestDialog().findViewById(R.id.selectSingle_listView);
    }

    private void choose(Activity a, int valueId, String item) {
        choose(selector(a, valueId), item);
    }

    private String textWithPlainSpaces(Activity a, int id) {
        // The screens put non-breaking spaces in their texts; turning them into plain spaces lets
        // the asserts use ordinary strings.
        return ((TextView) a.findViewById(id)).getText().toString().replace('\u00A0', ' ');
    }

    /** The rows a table shows, one "a|b|c" line each. */
    private String rows(Object holder, String field) {
        // The table is read from a field by reflection; each row is an array of cell strings,
        // joined with '|' below.
        WtsTable t = ReflectionHelpers.getField(holder, field);
        StringBuilder b = new StringBuilder();
        for (String[] r : t.Rows) b.append(String.join("|", r)).append('\n');
        return b.toString();
    }

    private String chart(Activity a, int view) {
        return rows(a.findViewById(view), "tblStats");
    }

    private void swipe(View v, float x0, float y0, float x1, float y1) {
        // A down and an up 50 ms apart at different points with no move events between them;
        // idle() runs whatever the screen posts in response.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    @Test
    public void overviewCountsSessionsPerPeriodAndPartner() {
        MainActivity main = diary();
        android.database.sqlite.SQLiteDatabase db = app().OpenDatabase();
        db.execSQL("update tblSession set Duration = 3590 where PartnerId = 0");  // ten seconds short of an hour
        db.close();
        StatsActivity stats = stats(main, 0, StatsActivity.class);

        // The default period is the last seven days, so only today's sessions count.
        assertEquals(stats.getString(R.string.last7days), textWithPlainSpaces(stats, R.id.stats1_txtPeriod));
        String general = rows(stats, "tblStats");
        // Three partner sessions today; the self session is counted in tblSelfStats, not here. The
        // Partners row ends with two empty cells.
        assertTrue(general, general.startsWith("Sessions|3|"));
        assertTrue(general, general.endsWith("Partners|2||\n"));
        assertTrue(rows(stats, "tblSelfStats").startsWith("Sessions|1|"));
        // 3590 seconds show as 1:00, so the duration is not cut down to 0:59.
        assertTrue(rows(stats, "tblSelfStats").contains("\nDuration|1:00|"));

        click(stats, R.id.lblShowMore);
        // Partner 1 has two of the three sessions (67%), Bea one (33%); every entry ends with two
        // spaces.
        assertEquals("Partner 1 67%  Bea 33%  ", textWithPlainSpaces(stats, R.id.stats_txtPartners));
        // Category 1 is in two of the three sessions, Partner 1's and Bea's, and Category 2 in
        // one.
        assertEquals("Category 1 67%  Category 2 33%  ", textWithPlainSpaces(stats, R.id.stats_txtCatetories));

        choose(stats, R.id.stats1_txtPeriod, "2023");
        assertEquals("2023", textWithPlainSpaces(stats, R.id.stats1_txtPeriod));
        assertTrue(rows(stats, "tblStats").startsWith("Sessions|3|"));
        // In 2023 Bea has two of three sessions, so she now comes first: entries are ordered by
        // share.
        assertEquals("Bea 67%  Partner 1 33%  ", textWithPlainSpaces(stats, R.id.stats_txtPartners));
        // The only self session is today's, so 2023 has none.
        assertTrue(rows(stats, "tblSelfStats").startsWith("Sessions|0|"));

        choose(stats, R.id.stats1_txtPeriod, stats.getString(R.string.allTime));
        // All time: six partner sessions, three each for Partner 1 and Bea.
        assertTrue(rows(stats, "tblStats").startsWith("Sessions|6|"));
        String both = textWithPlainSpaces(stats, R.id.stats_txtPartners);
        assertTrue(both, both.contains("Partner 1 50%  ") && both.contains("Bea 50%  "));
    }

    @Test
    public void chartsCountSessionsPerPeriodPartnerAndCategory() {
        MainActivity main = diary();

        Stats1Activity s1 = stats(main, R.id.action_Stats1, Stats1Activity.class);
        // Counts match today's three sessions: Category 1 in 2 of 3 (66.7%), Category 2 in 1
        // (33.3%); the last cell repeats the share as a plain number.
        assertEquals("Category 1|2|66.7%|66.7\nCategory 2|1|33.3%|33.3\n", chart(s1, R.id.stat1_stats));
        choose(s1, R.id.stats1_txtPartner, "Bea");
        choose(s1, R.id.stats1_txtPeriod, "2023");
        // Bea in 2023 has two sessions: Category 2 in both, Category 1 in one, so the shares add
        // up to more than 100% because a session can hold several categories.
        assertEquals("Category 2|2|100.0%|100.0\nCategory 1|1|50.0%|50.0\n", chart(s1, R.id.stat1_stats));
        choose(s1, R.id.stats1_txtStatistics, "Sessions");
        assertEquals("Sessions|2|100.0%|100.0\n", chart(s1, R.id.stat1_stats));

        shadowOf(s1).clickMenuItem(R.id.action_Stats2);
        Stats2Activity s2 = follow(s1, Stats2Activity.class);
        String month = Language.monthNamesShort[new WtsDate(true).Month - 1];
        // The current month's row shows 4, the three partner sessions of today and the self
        // session.
        assertTrue(chart(s2, R.id.stat2_stats).contains(month + "|4|"));
        choose(s2, R.id.stats2_txtPeriod, "2023");
        String months = chart(s2, R.id.stat2_stats);
        // A year lists all twelve months, with 0 for empty ones.
        assertEquals(12, months.split("\n").length);
        // March holds Partner 1 on the 5th and Bea on the 20th; July holds Bea.
        assertTrue(months, months.contains("Mar|2|") && months.contains("Jul|1|") && months.contains("Feb|0|"));
        choose(s2, R.id.stats2_txtPartner, "Partner 1");
        months = chart(s2, R.id.stat2_stats);
        assertTrue(months, months.contains("Mar|1|") && months.contains("Jul|0|"));
        choose(s2, R.id.stats2_txtStatistics, s2.getString(R.string.category));
        // Switching the statistic to category leaves the category selector unset until one is
        // picked.
        assertEquals(s2.getString(R.string.please_select), textWithPlainSpaces(s2, R.id.stats2_txtCategory));
        choose(s2, R.id.stats2_txtPartner, s2.getString(R.string.all));
        choose(s2, R.id.stats2_txtCategory, "Category 2");
        months = chart(s2, R.id.stat2_stats);
        // Category 2 for all partners in 2023: Bea on 20 March and on 1 July.
        assertTrue(months, months.contains("Mar|1|") && months.contains("Jul|1|"));

        shadowOf(s2).clickMenuItem(R.id.action_Stats4);
        Stats4Activity s4 = follow(s2, Stats4Activity.class);
        assertEquals("Category 1|2|2\nCategory 2|1|2\n", chart(s4, R.id.stat4_stats));
        click(s4, R.id.stats4_chkTypeB);
        assertEquals("Partner 1|1|1\nBea|1|1\nTOTAL|2|2\n", chart(s4, R.id.stat4_stats));
        click(s4, R.id.stats4_chkTypeC);
        // Type C sets the period to the current year.
        assertEquals("" + new WtsDate(true).Year, textWithPlainSpaces(s4, R.id.stats4_txtPeriod));
        assertEquals("Category 1|1|1\nCategory 2|1|0\nTOTAL|2|1\n", chart(s4, R.id.stat4_stats));
        choose(s4, R.id.stats4_txtStatistics, Language.sessions);
        String perPartner = chart(s4, R.id.stat4_stats);
        // Over the current year, Partner 1 has 2, Bea 1, and the self session is listed as Myself
        // with 1.
        assertTrue(perPartner, perPartner.startsWith("Partner 1|2\n") && perPartner.contains("Bea|1\n") && perPartner.contains("Myself|1\n"));
        choose(s4, R.id.stats4_txtPeriod, "2023");
        choose(s4, R.id.stats4_txtShowAs, s4.getString(R.string.averageMonth));
        // Average per month over 2023: Bea 2/12 = 0.17 shows as 0.2, Partner 1 1/12 = 0.08 as 0.1.
        assertEquals("per month of a past year", "Bea|0.2\nPartner 1|0.1\n", chart(s4, R.id.stat4_stats));
    }

    /** The screen's own gesture help: its check box turns swipes on or off. */
    private void gestures(Activity a, int helpText, boolean on) {
        shadowOf(a).clickMenuItem(R.id.action_Help);
        ArrayList<View> found = new ArrayList<>();
        // Makes sure the open dialog is the help of this screen, holding its own gesture text
        // exactly once.
        latestDialog().getWindow().getDecorView().findViewsWithText(found, a.getString(helpText), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        CheckBox enable = latestDialog().findViewById(R.id.chkEnable);
        // The box starts in the opposite state, so one click brings it to the wanted one.
        assertEquals(!on, enable.isChecked());
        enable.performClick();
        // Closing with Cancel still keeps the change: both the static flag and the stored
        // preference follow the box.
        latestDialog().findViewById(R.id.btnCancel).performClick();
        idle();
        assertEquals(on, Settings.Stats_EnableGestures);
        // The default !on makes this fail if the key was never written.
        assertEquals(on, PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("Stats_EnableGestures", !on));
    }

    @Test
    public void swipesSwitchTheChartsUntilTheGestureHelpTurnsThemOff() {
        MainActivity main = diary();
        Stats1Activity s1 = stats(main, R.id.action_Stats1, Stats1Activity.class);
        View chart = s1.findViewById(R.id.stat1_stats);
        // The swipes use pixel positions, so the chart must already have a width.
        assertTrue(chart.getWidth() > 0);

        // An upward swipe near the left edge moves the statistic selector to its second entry and
        // leaves the partner at All.
        swipe(chart, 5, 300, 5, 100);
        assertEquals(((KeyName) s1.typeOfStas.get(1).domainObject).Name, textWithPlainSpaces(s1, R.id.stats1_txtStatistics));
        assertEquals(s1.getString(R.string.all), textWithPlainSpaces(s1, R.id.stats1_txtPartner));
        // The same upward swipe near the right edge changes the partner instead.
        swipe(chart, chart.getWidth() - 5, 300, chart.getWidth() - 5, 100);
        assertFalse(s1.getString(R.string.all).equals(textWithPlainSpaces(s1, R.id.stats1_txtPartner)));
        // A leftward swipe changes the period, here to this month.
        swipe(chart, 200, 100, 20, 100);
        assertEquals(s1.getString(R.string.thisMonth), textWithPlainSpaces(s1, R.id.stats1_txtPeriod));
        gestures(s1, R.string.stats1_gesture_dialog_text, false);
        swipe(chart, 20, 100, 200, 100);
        // With gestures off, the opposite swipe leaves the period unchanged.
        assertEquals(s1.getString(R.string.thisMonth), textWithPlainSpaces(s1, R.id.stats1_txtPeriod));

        shadowOf(s1).clickMenuItem(R.id.action_Stats4);
        Stats4Activity s4 = follow(s1, Stats4Activity.class);
        click(s4, R.id.stats4_chkTypeC);
        View table = s4.findViewById(R.id.stat4_stats);
        swipe(table, 300, 100, 20, 100);
        // The flag is shared, so turning gestures off on Stats1 also stops this chart from
        // reacting.
        assertEquals("gestures stay off on this chart too", "" + new WtsDate(true).Year, textWithPlainSpaces(s4, R.id.stats4_txtPeriod));
        gestures(s4, R.string.stats4_gesture_dialog_text, true);
        swipe(table, 300, 100, 20, 100);
        assertEquals(s4.getString(R.string.allTime), textWithPlainSpaces(s4, R.id.stats4_txtPeriod));
    }

    private boolean partnerListed(Activity a, String name) {
        ListView lv = selector(a, R.id.stats2_txtPartner);
        boolean listed = false;
        // |= looks at every entry; the dialog is dismissed so that the next selector call finds
        // its own dialog as the latest.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) listed |= lv.getAdapter().getItem(i).toString().equals(name);
        latestDialog().dismiss();
        return listed;
    }

    @Test
    public void inactivePartnersLeaveTheChartPartnerListWhenFiltered() {
        MainActivity main = diary();
        partner("Cleo", false);
        Stats2Activity s2 = stats(main, R.id.action_Stats2, Stats2Activity.class);
        assertTrue(partnerListed(s2, "Cleo"));
        // The filter menu item turns Stats_ShowInactivePartners off, and then Cleo drops out of
        // the list while the active Bea stays.
        shadowOf(s2).clickMenuItem(R.id.action_filter2);
        assertFalse(Settings.Stats_ShowInactivePartners);
        assertFalse(partnerListed(s2, "Cleo"));
        assertTrue(partnerListed(s2, "Bea"));
        // Sets the static flag back on so that inactive partners are shown again after this test.
        Settings.Stats_ShowInactivePartners = true;
    }

    @Test
    public void emptyDiaryGivesZerosAndChartsStillOpen() {
        MainActivity main = launch();
        StatsActivity stats = stats(main, 0, StatsActivity.class);
        assertTrue(rows(stats, "tblStats").startsWith("Sessions|0|"));
        shadowOf(stats).clickMenuItem(R.id.action_Stats1);
        // With no sessions, the chart table has no rows at all rather than rows of zeros.
        assertEquals("", chart(follow(stats, Stats1Activity.class), R.id.stat1_stats));
        shadowOf(stats).clickMenuItem(R.id.action_Stats2);
        Stats2Activity s2 = follow(stats, Stats2Activity.class);
        // Stats2 opens on all time when nothing has been chosen.
        assertEquals(s2.getString(R.string.allTime), textWithPlainSpaces(s2, R.id.stats2_txtPeriod));
        assertEquals("", chart(s2, R.id.stat2_stats));
        shadowOf(stats).clickMenuItem(R.id.action_Stats4);
        assertEquals("", chart(follow(stats, Stats4Activity.class), R.id.stat4_stats));
    }
}
