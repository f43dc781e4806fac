/*
 * Drives the note screens end to end under Robolectric. Each test launches the main screen, opens
 * the note list, and works through its menus, dialogs and the edit screen. It then checks both
 * what the screens show and the rows in tblNote and tblNoteFolder. The private helpers find
 * dialogs through latestDialog(), so each pick or button press acts on whichever dialog opened
 * last, and that dialog must already be open. Some steps reopen the list from the main screen
 * before reading its rows.
 */
package com.evvivo.sxtrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.sxtrack.activity.MainActivity;
import com.evvivo.sxtrack.activity.NoteEditActivity;
import com.evvivo.sxtrack.activity.NoteListActivity;
import com.evvivo.sxtrack.domain.Note;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NoteJobsTest extends AppTest {

    /** Write two notes (save and close; save from the unsaved-changes question), edit one, delete the other. */
    @Test
    public void writeEditAndDeleteNotes() {
        MainActivity main = launch();
        NoteListActivity list = openNotes(main);
        shadowOf(list).clickMenuItem(R.id.action_add);
        NoteEditActivity edit = follow(list, NoteEditActivity.class);
        type(edit, "Shopping", "milk, eggs");
        // Save and close finishes the edit screen straight away, without asking anything.
        tap(edit, app().getString(R.string.edit_note_save_and_close));
        assertTrue(edit.isFinishing());

        shadowOf(list).clickMenuItem(R.id.action_add);
        edit = follow(list, NoteEditActivity.class);
        type(edit, "Ideas", "a trip");
        // Leaving with unsaved text raises the unsaved-changes question, and its positive button
        // saves the note before the screen finishes.
        edit.onBackPressed();
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        assertEquals(2, count("select count(*) from tblNote"));

        list = openNotes(main);
        // rows() sorts the names, so this compares the set of notes, not their order on screen.
        assertEquals(Arrays.asList("Ideas", "Shopping"), rows(list));
        edit = openRow(list, "Ideas");
        assertEquals("a trip", ((EditText) edit.findViewById(R.id.txtNote)).getText().toString());
        type(edit, "Ideas", "a trip to the sea");
        // The change-date dialog takes its new value as typed text in the date-time field and
        // applies it through its edit button.
        shadowOf(edit).clickMenuItem(R.id.action_changeDate);
        ((EditText) latestDialog().findViewById(R.id.txtDateTime)).setText("2024-05-01 10:30");
        latestDialog().findViewById(R.id.date_dialog_btnEdit).performClick();
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        edit.onBackPressed();
        assertTrue("nothing left unsaved: no question", edit.isFinishing());
        // The prefix match on CreateDate accepts whatever the stored value holds after the
        // minutes.
        assertEquals(1, count("select count(*) from tblNote where Note='a trip to the sea' and CreateDate like '2024-05-01 10:30%'"));

        edit = openRow(list, "Shopping");
        // Deleting asks first; the positive answer removes the row and closes the edit screen.
        shadowOf(edit).clickMenuItem(R.id.action_delete);
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        assertEquals(0, count("select count(*) from tblNote where Name='Shopping'"));
        assertEquals(Arrays.asList("Ideas"), rows(openNotes(main)));
    }

    /** Add folders, file a note in one, delete two folders one after the other, rename one, filter by folder. */
    @Test
    public void noteFolders() {
        MainActivity main = launch();
        NoteListActivity list = openNotes(main);
        // Each pass opens the folder-add text dialog and confirms one name through enterText,
        // giving three folders.
        for (String name : new String[] {"Work", "Home", "Trips"}) {
            shadowOf(list).clickMenuItem(R.id.action_folder_add);
            enterText(name);
        }
        assertEquals(3, count("select count(*) from tblNoteFolder"));

        shadowOf(list).clickMenuItem(R.id.action_add);
        NoteEditActivity edit = follow(list, NoteEditActivity.class);
        type(edit, "Keys", "under the mat");
        // Tapping the folder label opens a single-choice dialog, and the chosen folder shows on
        // the label before the note is saved.
        edit.findViewById(R.id.lblFolder).performClick();
        pick("Home");
        assertEquals("Home", ((TextView) edit.findViewById(R.id.lblFolder)).getText().toString());
        tap(edit, app().getString(R.string.edit_note_save_and_close));
        assertEquals(1, count("select count(*) from tblNote n join tblNoteFolder f on f.Id=n.NoteFolderId where f.Name='Home'"));

        // Deleting a folder takes a pick followed by a confirmation, so it needs both pick and
        // button.
        shadowOf(list).clickMenuItem(R.id.action_folder_delete);
        pick("Work");
        button(DialogInterface.BUTTON_POSITIVE);
        shadowOf(list).clickMenuItem(R.id.action_folder_rename);
        pick("Home");
        enterText("House");
        shadowOf(list).clickMenuItem(R.id.action_folder_delete);
        // The choices show that the earlier delete and the rename took effect: Work is gone, Home
        // is now House, and the no-folder entry comes first.
        assertEquals(Arrays.asList(app().getString(R.string.folder_none), "House", "Trips"), choices());
        pick("Trips");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count("select count(*) from tblNoteFolder where Name='House'"));
        assertEquals(1, count("select count(*) from tblNoteFolder"));

        shadowOf(list).clickMenuItem(R.id.action_filter);
        // The filter dialog puts a Show all entry ahead of the same folder choices.
        assertEquals(Arrays.asList("Show all", app().getString(R.string.folder_none), "House"), choices());
        pick("House");
        assertEquals(Arrays.asList("Keys"), rows(list));
        ListView lv = (ListView) list.findViewById(R.id.partner_list_listView);
        // Renders the first row to check that it shows the note's folder name.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("House", ((TextView) row.findViewById(R.id.lblFolder)).getText().toString());
        shadowOf(list).clickMenuItem(R.id.action_filter);
        pick(app().getString(R.string.folder_none));
        // Keys is filed in House, so the no-folder filter shows nothing.
        assertEquals(0, rows(list).size());
        // Deleting the folder that holds Keys keeps the note, which then appears under the
        // no-folder filter.
        shadowOf(list).clickMenuItem(R.id.action_folder_delete);
        pick("House");
        button(DialogInterface.BUTTON_POSITIVE);
        shadowOf(list).clickMenuItem(R.id.action_filter);
        pick(app().getString(R.string.folder_none));
        assertEquals(Arrays.asList("Keys"), rows(list));

        shadowOf(list).clickMenuItem(R.id.action_filterRoot);
        // The flag is static and outlives the test, so it is set back to keep later tests on the
        // default.
        assertTrue(Settings.Notes_ShowOnlyRootNotesAtStart);
        Settings.Notes_ShowOnlyRootNotesAtStart = false;
    }

    /** Mistakes the note screens check for: an empty folder name, the "no folder" entry, leaving without saving. */
    @Test
    public void emptyFolderNameNoFolderEntryAndLeavingWithoutSaving() {
        MainActivity main = launch();
        NoteListActivity list = openNotes(main);
        shadowOf(list).clickMenuItem(R.id.action_folder_add);
        // An empty name is refused with a toast, and no folder row is written.
        enterText("");
        assertEquals("The name must not be empty", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("select count(*) from tblNoteFolder"));

        shadowOf(list).clickMenuItem(R.id.action_folder_rename);
        // The no-folder entry is offered in both the rename and delete pickers, but each refuses
        // it with its own toast.
        pick(app().getString(R.string.folder_none));
        assertEquals(app().getString(R.string.folderCanNotBeRenamed), ShadowToast.getTextOfLatestToast());
        shadowOf(list).clickMenuItem(R.id.action_folder_delete);
        pick(app().getString(R.string.folder_none));
        assertEquals(app().getString(R.string.folderCanNotBeDeleted), ShadowToast.getTextOfLatestToast());

        shadowOf(list).clickMenuItem(R.id.action_add);
        NoteEditActivity edit = follow(list, NoteEditActivity.class);
        type(edit, "Draft", "not kept");
        // Cancel with unsaved text does not leave at once; it asks first.
        tap(edit, app().getString(R.string.edit_note_cancel));
        assertFalse(edit.isFinishing());
        // The negative answer discards the draft, so no note row exists.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(edit.isFinishing());
        assertEquals(0, count("select count(*) from tblNote"));

        shadowOf(list).clickMenuItem(R.id.action_folder_add);
        enterText("Work");
        shadowOf(list).clickMenuItem(R.id.action_folder_rename);
        pick("Work");
        // Renaming to an empty name is refused as well, and the folder keeps its old name.
        enterText("");
        assertEquals("The name must not be empty", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("select count(*) from tblNoteFolder where Name='Work'"));
    }

    private NoteListActivity openNotes(MainActivity main) {
        // Finds the notes button on the main screen by its text, then returns the list activity it
        // started.
        tap(main, app().getString(R.string.notes));
        return follow(main, NoteListActivity.class);
    }

    /**
     * Overwrites both the name field and the text field of the edit screen.
     */
    private void type(NoteEditActivity edit, String name, String text) {
        ((EditText) edit.findViewById(R.id.txtName)).setText(name);
        ((EditText) edit.findViewById(R.id.txtNote)).setText(text);
    }

    /**
     * Reads each adapter item as a Note and returns the names sorted, so callers compare contents
     * rather than display order.
     */
    private List<String> rows(NoteListActivity list) {
        ListAdapter a = ((ListView) list.findViewById(R.id.partner_list_listView)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) names.add(((Note) a.getItem(i)).Name);
        Collections.sort(names);
        return names;
    }

    private NoteEditActivity openRow(NoteListActivity list, String name) {
        ListView lv = (ListView) list.findViewById(R.id.partner_list_listView);
        // Scans the adapter until a name matches, so the name must be in the list.
        int i = 0;
        while (!name.equals(((Note) lv.getAdapter().getItem(i)).Name)) i++;
        // Clicks the found position with no view and an id of 0.
        lv.performItemClick(null, i, 0);
        return follow(list, NoteEditActivity.class);
    }

    /** The entries of the SelectSingleDialog on top. */
    private List<String> choices() {
        ListAdapter a = ((ListView) latestDialog().findViewById(R.id.selectSingle_listView)).getAdapter();
        List<String> names = new ArrayList<>();
        // Reads entries through toString, the same text that pick() matches against.
        for (int i = 0; i < a.getCount(); i++) names.add(a.getItem(i).toString());
        return names;
    }

    /**
     * Clicks the entry at the index of the given text in choices(), so the text must equal an
     * entry exactly.
     */
    private void pick(String name) {
        ((ListView) latestDialog().findViewById(R.id.selectSingle_listView)).performItemClick(null, choices().indexOf(name), 0);
        idle();
    }

    /**
     * Casts the top dialog to AlertDialog, so it only works while an AlertDialog is on top.
     */
    private void button(int which) {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        idle();
    }

}
