/*
 * Tests the calendar screen by sending MotionEvents straight to WtsCalendar, at coordinates worked
 * out from its public W7, W14, W28, WeekdayHeight and width fields and from app().Mx. After each
 * event the view is drawn to a bitmap canvas, and the drawn text history from the shadow canvas
 * shows which month or day it displays. Sessions and diary entries are created through
 * EditActivity with SessionJobsTest helpers, and their saving or deletion is checked with database
 * counts. The screen qualifiers are fixed by @Config so these pixel positions stay the same from
 * run to run.
 */
package com.evvivo.sxtrack;

import static com.evvivo.sxtrack.SessionJobsTest.button;
import static com.evvivo.sxtrack.SessionJobsTest.pick;
import static com.evvivo.sxtrack.SessionJobsTest.popup;
import static com.evvivo.sxtrack.SessionJobsTest.row;
import static com.evvivo.sxtrack.SessionJobsTest.setDate;
import static com.evvivo.sxtrack.SessionJobsTest.typeNotes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.evvivo.sxtrack.activity.CalendarActivity;
import com.evvivo.sxtrack.activity.EditActivity;
import com.evvivo.sxtrack.activity.MainActivity;
import com.evvivo.sxtrack.activity.PartnerListActivity;
import com.evvivo.sxtrack.dialogs.DateDialog;
import com.evvivo.sxtrack.generic.WtsCalendar;
import com.evvivo.sxtrack.generic.WtsDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** The calendar (a view drawn in code, driven by touches at the places it draws) and what it opens. */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CalendarJobsTest extends AppTest {

    /**
     * Each test gets its own instance, so prev starts as the first of the current month. The first
     * test moves it one month back.
     */
    private final WtsDate today = new WtsDate(true);
    private final WtsDate prev = new WtsDate(today.Year, today.Month, 1);

    @Test
    public void browseMonthsDaysAndQuickStatsAndLongPressADay() throws Exception {
        // From here on, prev is the first of the previous month. The setup puts two sessions on
        // day 10 of this month and one on day 5 of prev.
        prev.MonthDecreaseOne();
        MainActivity main = launch();
        addSession(main, today, 10, "a");
        addSession(main, today, 10, "b");
        addSession(main, prev, 5, "c");
        // The calendar opens on the current month, and its quick stats count that month's two
        // sessions.
        WtsCalendar view = openCalendar(main).get().findViewById(R.id.theCalendar);
        assertTrue(texts(view).contains(header(today)));
        assertEquals(2, monthSessions(view));

        // Taps in the header row, which is W7 high: the second column from the right goes one
        // month back and the last column goes one month forward.
        tap(view, view.width - view.W7 * 3 / 2, view.W7 / 2);
        assertTrue(texts(view).contains(header(prev)));
        assertEquals(1, monthSessions(view));
        tap(view, view.width - view.W7 / 2, view.W7 / 2);
        // A drag at a grid row from x = 5·W7 to W7 across three events swipes left. It moves one
        // month past the current one, which has no sessions.
        int y = view.W7 * 2 + view.WeekdayHeight;
        touch(view, MotionEvent.ACTION_DOWN, view.W7 * 5, y, 10);
        touch(view, MotionEvent.ACTION_MOVE, view.W7 * 3, y, 20);
        touch(view, MotionEvent.ACTION_UP, view.W7, y, 30);
        WtsDate next = new WtsDate(today.Year, today.Month, 1).MonthAddOne();
        assertTrue("a swipe to the left shows the next month", texts(view).contains(header(next)));
        assertEquals(0, monthSessions(view));

        // This header tap opens the date dialog. DatePicker counts months from 0, so prev.Month -
        // 1 is given, and confirming jumps to prev.
        tap(view, view.W14 + 2 * view.W28 + 5, view.W14);
        Dialog picker = latestDialog();
        assertTrue(picker instanceof DateDialog);
        ((DatePicker) picker.findViewById(R.id.date_dialog_datePicker)).updateDate(prev.Year, prev.Month - 1, 1);
        picker.findViewById(R.id.date_dialog_btnEdit).performClick();
        assertTrue(texts(view).contains(header(prev)));

        // Tapping day 5 replaces the month overview with that day's list, headed by its date. Row
        // 0 opens a popup showing the session's partner.
        tapDay(view, prev, 5);
        assertFalse(view.showMonthOverview);
        assertTrue(texts(view).contains(new WtsDate(prev.Year, prev.Month, 5).ToDate()));
        tapRow(view, 0);
        assertEquals("Partner 1", ((TextView) popup().findViewById(R.id.view_txtPartner)).getText().toString());
        popup().findViewById(R.id.view_btnCancel).performClick();
        float[] grey = day(view, prev, 32);  // a grey slot after the month's end
        // A tap on a grey slot keeps the day view, because that slot is not the statistics button.
        tap(view, grey[0], grey[1]);
        assertFalse("a grey slot is no statistics button", view.showMonthOverview);
        assertTrue(texts(view).contains(new WtsDate(prev.Year, prev.Month, 5).ToDate()));
        float mx = app().Mx;
        // The statistics button's spot is 5 px in from 8·Mx before the right edge, and 5·Mx + 5
        // below the grid, which ends at 7·W7 + WeekdayHeight.
        tap(view, view.width - 8 * mx - 5, view.W7 * 7 + view.WeekdayHeight + 5 * mx + 5);
        assertTrue("the statistics button brings the month's quick stats back", view.showMonthOverview);

        // DOWN and then MOVE at the same point 400 ms later act as a long press. The calendar
        // starts EditActivity with day 7 already filled in.
        float[] at = day(view, prev, 7);
        touch(view, MotionEvent.ACTION_DOWN, at[0], at[1], 0);
        touch(view, MotionEvent.ACTION_MOVE, at[0], at[1], 400);
        EditActivity edit = follow(view.activity, EditActivity.class);
        WtsDate day7 = new WtsDate(prev.Year, prev.Month, 7);
        assertEquals(day7.ToDate(), text(edit, R.id.add_txtDate));
        // Choosing partner 1 and saving stores exactly one session dated on day 7.
        row(edit, R.id.add_txtPartner);
        pick(1);
        button(edit, R.string.edit_screen_save).performClick();
        assertEquals(1, count("select count(*) from tblSession where Date = ?", day7.ToIsoDate()));

        // The swipe from the grey slot runs two cells toward the middle of the view, so it stays
        // on screen. Going left shows the next month and going right shows the previous one.
        float dx = grey[0] > view.width / 2f ? -2 * view.W7 : 2 * view.W7;
        touch(view, MotionEvent.ACTION_DOWN, grey[0], grey[1], 500);
        touch(view, MotionEvent.ACTION_UP, grey[0] + dx, grey[1], 510);
        WtsDate shown = new WtsDate(prev.Year, prev.Month, 1);
        if (dx < 0) shown.MonthAddOne(); else shown.MonthDecreaseOne();
        assertTrue("a swipe from a grey slot changes the month", texts(view).contains(header(shown)));
    }

    @Test
    public void optionsMenuItemsAddASessionListPartnersAndClose() {
        // The calendar's menu has four items: add opens EditActivity, partners opens the partner
        // list, and only start closes the calendar.
        CalendarActivity cal = openCalendar(launch()).get();
        RoboMenu menu = new RoboMenu(cal);
        cal.onCreateOptionsMenu(menu);
        assertEquals(4, menu.size());
        shadowOf(cal).clickMenuItem(R.id.action_add);
        assertEquals(EditActivity.class.getName(), shadowOf(cal).getNextStartedActivity().getComponent().getClassName());
        shadowOf(cal).clickMenuItem(R.id.action_partners);
        assertEquals(PartnerListActivity.class.getName(), shadowOf(cal).getNextStartedActivity().getComponent().getClassName());
        assertFalse(cal.isFinishing());
        shadowOf(cal).clickMenuItem(R.id.action_start);
        assertTrue(cal.isFinishing());
    }

    @Test
    public void viewEditAndDeleteASessionFromTheCalendar() {
        // Two sessions on day 10, with the notes first and second. Each is opened through its
        // popup's Edit button.
        MainActivity main = launch();
        addSession(main, today, 10, "first");
        addSession(main, today, 10, "second");
        ActivityController<CalendarActivity> cal = openCalendar(main);
        WtsCalendar view = cal.get().findViewById(R.id.theCalendar);

        EditActivity edit = editRow(view, 0, "first");
        assertEquals(edit.getString(R.string.session_edit), text(edit, R.id.add_lblHeader));
        assertEquals("Partner 1", text(edit, R.id.add_txtPartner));
        // Saving from the menu closes the editor. Since the first session saved in this test holds
        // Id 1, the edited notes are found under that id.
        typeNotes(edit, "edited");
        shadowOf(edit).clickMenuItem(R.id.action_session_save);
        assertTrue(edit.isFinishing());
        assertEquals(1, count("select count(*) from tblSession where Id = 1 and Notes = 'edited'"));

        // Pausing and resuming lets the calendar reload its data before the next taps.
        cal.pause().resume();
        edit = editRow(view, 1, "second");
        // Delete first asks for confirmation. The negative answer keeps both sessions and the
        // editor open.
        click(edit, R.id.bm_add_btnDelete);
        assertEquals(edit.getString(R.string.confirmDeleteSession), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(edit.isFinishing());
        assertEquals(2, count("select count(*) from tblSession"));
        click(edit, R.id.bm_add_btnDelete);
        // The positive answer removes session 2 and its location row but leaves session 1's
        // location.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        assertEquals(0, count("select count(*) from tblSession where Id = 2"));
        assertEquals(0, count("select count(*) from tblSessionLocation where SessionId = 2"));
        assertEquals(1, count("select count(*) from tblSessionLocation where SessionId = 1"));

        // After the reload the day holds only the edited session, now in row 0.
        cal.pause().resume();
        assertEquals("edited", ((TextView) editRow(view, 0, "edited").findViewById(R.id.add_txtNotes)).getText().toString());
    }

    @Test
    public void editAndDeleteADiaryEntryFromTheCalendar() {
        // Diary entries go on days 12 and 13. Tapping a diary row starts EditActivity at once,
        // with no popup in between, and the editor shows the diary fields.
        MainActivity main = launch();
        addDiary(main, today, 12, "walk");
        addDiary(main, today, 13, "rain");
        ActivityController<CalendarActivity> cal = openCalendar(main);
        WtsCalendar view = cal.get().findViewById(R.id.theCalendar);

        tapDay(view, today, 12);
        tapRow(view, 0);
        EditActivity edit = follow(cal.get(), EditActivity.class);
        assertEquals(edit.getString(R.string.diary_edit), text(edit, R.id.add_lblHeader));
        assertTrue(edit.findViewById(R.id.scroll_diary).isShown());
        assertEquals("walk", text(edit, R.id.txtDiary));
        assertEquals("Partner 1", text(edit, R.id.add_txtPartnerDiary));
        ((TextView) edit.findViewById(R.id.txtDiary)).setText("walk in the rain");
        button(edit, R.string.edit_screen_save).performClick();
        assertEquals(1, count("select count(*) from tblDiary where Note = 'walk in the rain'"));

        cal.pause().resume();
        tapDay(view, today, 13);
        tapRow(view, 0);
        edit = follow(cal.get(), EditActivity.class);
        assertEquals("rain", text(edit, R.id.txtDiary));
        // Deleting the second entry after confirming leaves one diary row in the table.
        click(edit, R.id.bm_add_btnDelete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("select count(*) from tblDiary where Note = 'rain'"));
        assertEquals(1, count("select count(*) from tblDiary"));
    }

    /**
     * Clicks the given button of the latest alert dialog and runs what it posted.
     */
    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /**
     * Taps day 10 of this month and then the given row, checks the popup's notes, and follows the
     * EditActivity that Edit starts from the calendar's activity.
     */
    private EditActivity editRow(WtsCalendar view, int row, String notes) {
        tapDay(view, today, 10);
        tapRow(view, row);
        View popup = popup();
        assertEquals(notes, ((TextView) popup.findViewById(R.id.view_txtNotes)).getText().toString());
        popup.findViewById(R.id.view_btnEdit).performClick();
        return follow(view.activity, EditActivity.class);
    }

    /**
     * Returns the controller rather than the activity, so tests can pause and resume the calendar
     * to make it reload.
     */
    private ActivityController<CalendarActivity> openCalendar(MainActivity main) {
        button(main, R.string.calendar).performClick();
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CalendarActivity.class, next).setup();
    }

    /**
     * Creates a session through the main screen's add button. It sets the date, calls pick(1) for
     * the partner, types the notes and saves.
     */
    private void addSession(MainActivity main, WtsDate month, int day, String notes) {
        button(main, R.string.main_screen_add_session).performClick();
        EditActivity edit = follow(main, EditActivity.class);
        setDate(edit, R.id.add_txtDate, month.Year, month.Month, day);
        row(edit, R.id.add_txtPartner);
        pick(1);
        typeNotes(edit, notes);
        button(edit, R.string.edit_screen_save).performClick();
    }

    /**
     * Same route as addSession, but btnDiary first switches the editor to its diary fields.
     */
    private void addDiary(MainActivity main, WtsDate month, int day, String note) {
        button(main, R.string.main_screen_add_session).performClick();
        EditActivity edit = follow(main, EditActivity.class);
        click(edit, R.id.btnDiary);
        setDate(edit, R.id.add_txtDateDiary, month.Year, month.Month, day);
        row(edit, R.id.add_txtPartnerDiary);
        pick(1);
        ((TextView) edit.findViewById(R.id.txtDiary)).setText(note);
        button(edit, R.string.edit_screen_save).performClick();
    }

    /**
     * The month title as the calendar draws it in its header.
     */
    private static String header(WtsDate month) {
        return month.GetMonthName() + " " + month.Year;
    }

    /** Sessions counted in the month's quick stats, as the calendar last computed them. */
    private static int monthSessions(WtsCalendar view) throws Exception {
        // monthOverview is private, so reflection reads it.
        Field f = WtsCalendar.class.getDeclaredField("monthOverview");
        f.setAccessible(true);
        return ((Stats.MonthOverview) f.get(view)).SessionsTotal;
    }

    /** Draws the calendar as the screen does and returns the texts it drew. */
    private static ArrayList<String> texts(WtsCalendar view) {
        // The canvas matches the view's size, and its shadow records every drawText call in order.
        Canvas c = new Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888));
        view.draw(c);
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < shadowOf(c).getTextHistoryCount(); i++) texts.add(shadowOf(c).getDrawnTextEvent(i).text);
        return texts;
    }

    private void touch(WtsCalendar view, int action, float x, float y, long time) {
        // Every event has down time 0. The gap between event times is what counts, so the long
        // press has MOVE at 400 ms and a tap has UP at 10 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
        idle();
        // Draws after each event, so anything the view works out while drawing is up to date
        // before the next event or check.
        texts(view);
    }

    private void tap(WtsCalendar view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y, 0);
        touch(view, MotionEvent.ACTION_UP, x, y, 10);
    }

    /** The grid's cells are W7 square below the header (W7) and the weekday bar, in weekday columns. */
    private static float[] day(WtsCalendar view, WtsDate month, int day) {
        // Zero-based grid slot of the day. For example, with FirstWeekdayOfMonth 3, day 5 lands in
        // slot 6: column 6, row 0. Day 32 always lands past the month's last day.
        int slot = day + new WtsDate(month.Year, month.Month, 1).GetDateInfo().FirstWeekdayOfMonth - 2;
        return new float[]{(slot % 7) * view.W7 + view.W7 / 2f, view.W7 + view.WeekdayHeight + (slot / 7) * view.W7 + view.W7 / 2f};
    }

    private void tapDay(WtsCalendar view, WtsDate month, int day) {
        tap(view, day(view, month, day)[0], day(view, month, day)[1]);
    }

    /** The day list starts 60 units below the grid; its rows are 50 units apart, each centred a text line down. */
    private void tapRow(WtsCalendar view, int row) {
        // textHeight truncates twice. With W7 = 100 it is (int)(30 · 1.2) = 36. Taps land at x =
        // 40, at the centre of the given row.
        float mx = app().Mx;
        int textHeight = (int) ((int) (view.W7 * 0.3f) * 1.2f);
        tap(view, 40, view.W7 * 7 + view.WeekdayHeight + 60 * mx + textHeight + row * 50 * mx - 25 * mx);
    }
}
