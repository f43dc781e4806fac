/*
 * Drives the main screen, the session editor, the diary and the records list through their views,
 * then checks the rows they write. Form rows are tapped through the parent of their text view, and
 * the pick lists and the date, text and duration dialogs they open are found as the newest dialog.
 * Each static helper runs the main looper after its click, so the next step sees the screen
 * settled. Records are computed on a worker thread, so loaded polls until the list is filled and
 * shown before any check reads it. Tests share no state of their own: each launches the app and
 * reads the database afterwards.
 */
package com.evvivo.sxtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.sxtrack.activity.*;
import com.evvivo.sxtrack.dialogs.InfoTextDialog2;
import com.evvivo.sxtrack.domain.NellyRecord;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, adding sessions and diary entries, records. */
public class SessionJobsTest extends AppTest {

    @Test
    public void firstStartWelcomesAndEachMainButtonStartsItsScreen() {
        MainActivity main = launch();
        // On a first start the first dialog shown is the welcome InfoTextDialog2.
        Dialog welcome = ShadowDialog.getShownDialogs().get(0);
        assertTrue(welcome instanceof InfoTextDialog2);
        assertEquals(main.getString(R.string.welcome), ((TextView) welcome.findViewById(R.id.lblHeader)).getText().toString());

        // Pairs each main-screen button, by its label, with the activity class it is expected to
        // start.
        Object[][] buttons = {{R.string.main_screen_add_session, EditActivity.class}, {R.string.calendar, CalendarActivity.class},
            {R.string.partners, PartnerListActivity.class}, {R.string.main_screen_statistics, StatsActivity.class},
            {R.string.main_media, ImageListActivity.class}, {R.string.main_records, RecordListActivity.class},
            {R.string.notes, NoteListActivity.class}, {R.string.main_screen_categories, PropertiesActivity.class},
            {R.string.settings, SettingsActivity.class}, {R.string.main_screen_shop, ShopActivity.class},
            {R.string.main_screen_more_apps, MoreAppsActivity.class}, {R.string.about, AboutActivity.class},
            {R.string.main_screen_contact, ContactActivity.class}};
        for (Object[] b : buttons) {
            button(main, (Integer) b[0]).performClick();
            // getNextStartedActivity takes the intent off Robolectric's queue, so each round sees
            // only the one its own click started.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) b[1]).getName(), next.getComponent().getClassName());
        }
        button(main, R.string.main_screen_exit).performClick();
        // Exit finishes the main activity rather than opening a screen.
        assertTrue(main.isFinishing());

        // Only the dialogs shown after this count belong to the second launch, and none of them
        // may be the welcome.
        int shown = ShadowDialog.getShownDialogs().size();
        launch();
        for (Dialog d : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size()))
            assertFalse("welcome only on the first start", d instanceof InfoTextDialog2);
    }

    @Test
    public void addSessionWithItsPropertiesWritesSessionAndLinkRows() {
        MainActivity main = launch();
        // Option, room and Value1 are off by default; switching them on in the model makes their
        // rows appear in the form.
        for (String key : new String[]{"Option", "Room", "Value1"})
            app().model.PropertyList.get(key).Enabled = true;
        button(main, R.string.main_screen_add_session).performClick();
        EditActivity edit = follow(main, EditActivity.class);

        // Months are given from 1 here; setDate turns 3 into the DatePicker's 2, so the stored
        // date is 2024-03-14.
        setDate(edit, R.id.add_txtDate, 2024, 3, 14);
        row(edit, R.id.add_txtPartner);
        // Row 0 is Myself; choosing it with Partner 1 raises the self-partner alert and only
        // Partner 1 is kept.
        pick(0, 1);
        assertEquals(main.getString(R.string.self_partner_not_allowed_as_multipartner),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Partner 1", text(edit, R.id.add_txtPartner));
        row(edit, R.id.add_txtCategory);
        // Rows 0 and 1 give the two category link rows counted after saving.
        pick(0, 1);
        row(edit, R.id.add_txtSubCategories);
        pick(0);
        row(edit, R.id.add_txtOptions);
        pick(0);
        row(edit, R.id.add_txtPositions);
        pick(0, 1);
        row(edit, R.id.add_txtOrgasm);
        pick(1);
        row(edit, R.id.add_txtPlace);
        pick(1);
        row(edit, R.id.add_txtLocationDetail);
        pick(2);
        row(edit, R.id.add_txtRoomList);
        pick(0);
        row(edit, R.id.add_txtDuration);
        Dialog d = latestDialog();
        ((TextView) d.findViewById(R.id.duration_dialog_txtHours)).setText("1");
        ((TextView) d.findViewById(R.id.duration_dialog_txtMinutes)).setText("15");
        d.findViewById(R.id.duration_dialog_btnEdit).performClick();
        typeNotes(edit, "by the lake");
        ((ViewGroup) edit.findViewById(R.id.add_divStars)).getChildAt(3).performClick();
        // chk1 ticks the flag, stored as Flag1 = 1.
        click(edit, R.id.chk1);
        click(edit, R.id.txtValue1);
        d = latestDialog();
        ((TextView) d.findViewById(R.id.text_dialog_txt)).setText("7");
        d.findViewById(R.id.text_dialog_btnEdit).performClick();
        // The one tap at row 2 leaves two locations listed, which are the two tblSessionLocation
        // rows counted later.
        assertEquals("Bed, Floor", text(edit, R.id.add_txtLocationDetail));

        shadowOf(edit).clickMenuItem(R.id.action_session_save);
        assertTrue(edit.isFinishing());
        // Ids follow pick positions: row 1 of the partner, orgasm and place lists is stored as id
        // 2, but the partner list's row 1 is Partner 1, id 1.
        assertEquals(1, count("select count(*) from tblSession where Date = '2024-03-14' and PartnerId = 1 and OrgasmId = 2"
                + " and PlaceId = 2 and Duration = 4500 and Score = 4 and Notes = 'by the lake' and Flag1 = 1 and Value1 = 7"));
        String[] links = {"tblSessionCategory", "tblSessionCategorySub", "tblSessionOption", "tblSessionPosition", "tblSessionLocation", "tblSessionRoom"};
        // The counts follow the picks: categories 2, sub 1, option 1, positions 2, locations 2,
        // room 1; SessionId is 1 because this is the first session.
        int[] expected = {2, 1, 1, 2, 2, 1};
        for (int i = 0; i < links.length; i++)
            assertEquals(links[i], expected[i], count("select count(*) from " + links[i] + " where SessionId = 1"));
    }

    @Test
    public void sessionMistakesSaveNothingAndSelfSessionsKeepOnlyTheirRows() {
        MainActivity main = launch();
        button(main, R.string.main_screen_add_session).performClick();
        EditActivity edit = follow(main, EditActivity.class);
        button(edit, R.string.edit_screen_save).performClick();
        // Saving with no partner shows the noPartnerSelected alert and keeps the editor open.
        assertEquals(main.getString(R.string.noPartnerSelected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(edit.isFinishing());
        // Clearing the alert record makes the next check read the alert the images row raises, not
        // the earlier one.
        ShadowAlertDialog.reset();
        setDate(edit, R.id.add_txtDate, 2024, 3, 1);
        assertTrue("an edit locks the mode and shows the images row", edit.findViewById(R.id.lblImages).isShown());
        // The images row also needs a partner, gives the same alert and starts no screen.
        click(edit, R.id.lblImages);
        assertEquals(main.getString(R.string.noPartnerSelected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(edit).getNextStartedActivity());
        button(edit, R.string.edit_screen_cancel).performClick();
        assertTrue(edit.isFinishing());
        // Cancel discards the date change, so no session exists.
        assertEquals(0, count("select count(*) from tblSession"));

        button(main, R.string.main_screen_add_session).performClick();
        edit = follow(main, EditActivity.class);
        // The flag is ticked before Myself is chosen, to see that self sessions drop it.
        click(edit, R.id.chk1);
        row(edit, R.id.add_txtPartner);
        pick(0);
        assertEquals("Myself", text(edit, R.id.add_txtPartner));
        // Choosing Myself hides the category and flag rows.
        assertFalse(edit.findViewById(R.id.add_divCategory).isShown());
        assertFalse(edit.findViewById(R.id.add_divFlag1).isShown());
        button(edit, R.string.edit_screen_save).performClick();
        // The self session is stored with PartnerId 0 and a null Flag1, though the box was ticked.
        assertEquals(1, count("select count(*) from tblSession where PartnerId = 0 and Flag1 is null"));
    }

    @Test
    public void addDiaryEntriesFromTheSessionScreen() {
        MainActivity main = launch();
        button(main, R.string.main_screen_add_session).performClick();
        EditActivity edit = follow(main, EditActivity.class);
        click(edit, R.id.btnDiary);
        // The diary button swaps the session form's scroll view for the diary one.
        assertTrue(edit.findViewById(R.id.scroll_diary).isShown());
        assertFalse(edit.findViewById(R.id.add_scroll).isShown());
        setDate(edit, R.id.add_txtDateDiary, 2024, 5, 2);
        row(edit, R.id.add_txtPartnerDiary);
        // Row 1 is Partner 1, stored as PartnerId 1.
        pick(1);
        ((TextView) edit.findViewById(R.id.txtDiary)).setText("Long walk, no sex");
        button(edit, R.string.edit_screen_save).performClick();
        assertTrue(edit.isFinishing());

        button(main, R.string.main_screen_add_session).performClick();
        edit = follow(main, EditActivity.class);
        click(edit, R.id.btnDiary);
        ((TextView) edit.findViewById(R.id.txtDiary)).setText("Alone");
        // A diary entry with no partner is still saved, with PartnerId -1, unlike a session.
        shadowOf(edit).clickMenuItem(R.id.action_session_save);

        assertEquals(1, count("select count(*) from tblDiary where Date = '2024-05-02' and PartnerId = 1 and Note = 'Long walk, no sex'"));
        assertEquals(1, count("select count(*) from tblDiary where Note = 'Alone' and PartnerId = -1"));
        assertEquals(0, count("select count(*) from tblSession"));
    }

    @Test
    public void recordsListFavouritesAndStarARecord() throws Exception {
        MainActivity main = launch();
        button(main, R.string.main_records).performClick();
        RecordListActivity records = follow(main, RecordListActivity.class);
        View first = loaded(records, R.id.listFavorites).getAdapter().getView(0, null, null);
        // With no sessions yet, the favourites list holds a single not_enough_data row.
        assertEquals(main.getString(R.string.not_enough_data), ((TextView) first.findViewById(R.id.lblInfo)).getText().toString());
        // Days 3, 4 and 4 go to Partner 1 and day 10 to Myself (row 0), giving two sessions on one
        // day and a self session.
        for (int day : new int[]{3, 4, 4, 10}) {
            button(main, R.string.main_screen_add_session).performClick();
            EditActivity edit = follow(main, EditActivity.class);
            setDate(edit, R.id.add_txtDate, 2024, 6, day);
            row(edit, R.id.add_txtPartner);
            pick(day == 10 ? 0 : 1);
            button(edit, R.string.edit_screen_save).performClick();
        }
        button(main, R.string.main_records).performClick();
        records = follow(main, RecordListActivity.class);
        ListView favourites = loaded(records, R.id.listFavorites);
        // Six records start as favourites, both in the list and in tblRecord.
        assertEquals(6, favourites.getAdapter().getCount());
        assertEquals(6, count("select count(*) from tblRecord where IsFavorite = 1"));

        click(records, R.id.btnAll);
        ListView all = loaded(records, R.id.listAll);
        assertFalse(favourites.isShown());
        int plain = 0, msd = 0;
        java.util.Map<String, NellyRecord> byKey = new java.util.HashMap<>();
        for (int i = 0; i < all.getAdapter().getCount(); i++) {
            NellyRecord r = (NellyRecord) all.getAdapter().getItem(i);
            // plain counts the favourites at the head of the list, so it ends at the index of the
            // first record that is not a favourite.
            if (r.IsFavorite && plain == i) plain++;
            if ("MSD".equals(r.Key)) msd = i;
            byKey.put(r.Key, r);
        }
        View msdRow = all.getAdapter().getView(msd, null, null);
        // The row built for the MSD record shows 2.
        assertEquals("2", ((TextView) msdRow.findViewById(R.id.lblValue)).getText().toString());
        // The runs that start at the first session, sessions without an orgasm, and a self session beside the partners' time.
        assertEquals("2 days", byKey.get("PCSp").Value);
        assertEquals("3 sessions / 2 days", byKey.get("PCP").Value);
        assertEquals("Partner 1", byKey.get("PMT").Info);
        // Tapping the first non-favourite opens its detail popup, titled with that record's title.
        shadowOf(all).performItemClick(plain);
        View dialog = popup();
        assertEquals(((NellyRecord) all.getAdapter().getItem(plain)).Title, ((TextView) dialog.findViewById(R.id.lblTitle)).getText().toString());
        // The star makes it a favourite, shown by a toast, which brings the count from 6 to 7.
        dialog.findViewById(R.id.star).performClick();
        assertEquals(main.getString(R.string.addedToFavourites), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.view_btnCancel).performClick();
        assertEquals(7, count("select count(*) from tblRecord where IsFavorite = 1"));

        click(records, R.id.btnFavorites);
        // The favourites list now holds seven entries, one more than before.
        assertEquals(7, favourites.getAdapter().getCount());
        shadowOf(favourites).performItemClick(0);
        // The star on a favourite takes it out again; popup() is called twice because each call
        // returns the top window at that moment.
        popup().findViewById(R.id.star).performClick();
        popup().findViewById(R.id.view_btnCancel).performClick();
        assertEquals(6, favourites.getAdapter().getCount());
        assertEquals(6, count("select count(*) from tblRecord where IsFavorite = 1"));
    }

    /** Waits for the screen's worker thread to hand its records to the list. */
    private ListView loaded(Activity a, int list) throws InterruptedException {
        ListView view = a.findViewById(list);
        // Tries up to 500 times, 20 ms apart, about 10 seconds in all, running the looper each
        // time so results the worker posts reach the adapter.
        for (int i = 0; i < 500 && (view.getAdapter() == null || !view.isShown()); i++) {
            Thread.sleep(20);
            idle();
        }
        // If the list never appeared in that time the test fails here instead of reading an empty
        // adapter.
        assertTrue(view.isShown());
        return view;
    }

    static View popup() {
        java.util.ArrayList<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        // The last window view is the newest one, which for a record row is its detail popup.
        return windows.get(windows.size() - 1);
    }

    static void setDate(Activity a, int textId, int y, int m, int d) {
        row(a, textId);
        Dialog dd = ShadowDialog.getLatestDialog();
        ((DatePicker) dd.findViewById(R.id.date_dialog_datePicker)).updateDate(y, m - 1, d);
        dd.findViewById(R.id.date_dialog_btnEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void typeNotes(Activity a, String notes) {
        row(a, R.id.add_txtNotes);
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.text_dialog_txt)).setText(notes);
        d.findViewById(R.id.text_dialog_btnEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row that holds this text, as the user taps a line of the form. */
    static void row(Activity a, int textId) {
        ((View) a.findViewById(textId).getParent()).performClick();
        // Running the looper lets the dialog or screen opened by the tap appear before the caller
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps these rows of the open pick list; a multi-pick list is then confirmed with OK. */
    static void pick(int... rows) {
        // Pick lists come as a multi-choice list with an OK button or a single-choice list without
        // one.
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.selectMulti_listView);
        if (list == null) list = d.findViewById(R.id.selectSingle_listView);
        for (int r : rows) shadowOf(list).performItemClick(r);
        View ok = d.findViewById(R.id.selectMulti_btnOk);
        // A single-choice list closes on the row tap, so only the multi-choice list needs OK.
        if (ok != null) ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The button showing this text: most of the main screen's buttons carry no id. */
    static Button button(Activity a, int textRes) {
        // Searches the whole window from its decor view for a button whose text is this label.
        return findButton(a.getWindow().getDecorView(), a.getString(textRes));
    }

    private static Button findButton(View v, String text) {
        // Depth first, in child order, so the first match wins; a label not on screen gives null,
        // and the caller's click then fails with NullPointerException.
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }
}
