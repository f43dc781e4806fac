/*
 * Shows the user's notes from the database, filtered by a folder and sorted by title, creation
 * date or edit date, and lets the user add, rename and delete note folders. onCreate loads the
 * folders into the shared model once and builds the folder pickers; onResume reloads the notes for
 * selectedFolderId and renders them through NoteAdapter, which reads the same list that Sort
 * reorders in place. The menu handlers change the sort order, the filter or the folders, then
 * reload or redraw. When started with the "SelectNote" extra, tapping a note returns its id to the
 * caller instead of opening the editor.
 */
package com.evvivo.sxtrack.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.dialogs.DialogClosed;
import com.evvivo.sxtrack.dialogs.SelectSingleDialog;
import com.evvivo.sxtrack.dialogs.SelectSingleDialog_OkClicked;
import com.evvivo.sxtrack.dialogs.TextDialog;
import com.evvivo.sxtrack.dialogs.TextDialog_OkClicked;
import com.evvivo.sxtrack.domain.DomainList;
import com.evvivo.sxtrack.domain.DomainObject;
import com.evvivo.sxtrack.domain.Note;
import com.evvivo.sxtrack.domain.Note_Sorter.ENoteSortOrder;
import com.evvivo.sxtrack.domain.SelectList;
import com.evvivo.sxtrack.domain.SelectObject;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsActionBarActivity;
import com.evvivo.sxtrack.generic.WtsGuiHelper;
import com.evvivo.sxtrack.generic.WtsString;

import java.util.Collections;

public class NoteListActivity extends WtsActionBarActivity
{
    /**
     * Filled by LoadNotes for the current folder filter and sorted in place; the adapter holds
     * this same list object, so Sort only has to call notifyDataSetChanged.
     */
    DomainList sortedAndFilteredNotes = new DomainList();
    private NoteAdapter noteAdapter;
    /**
     * Lets the anonymous listeners pass the activity where this would mean the listener itself.
     */
    final NoteListActivity activity = this;
    private MenuItem filterMenuItem;
    
    /**
     * Read from the "SelectNote" intent extra in onCreate; when true, a tap returns the note's id,
     * and onPrepareOptionsMenu hides the editing items.
     */
    public boolean specialAction_selectNote = false;
    
    /**
     * -1 matches showAllObject, 0 the "none" folder added in onCreate, and a positive value a
     * stored folder's Id; LoadNotes and UpdateFilterIcon both read it.
     */
    int selectedFolderId = -1; // = show all
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.partner_list);
        
        // Only the starting filter depends on this setting, so toggling it from the menu takes
        // effect the next time the screen is created.
        if (Settings.Notes_ShowOnlyRootNotesAtStart)
        {
            selectedFolderId = 0;
        }
        
        
        // The sort order is reset on every creation, so an order chosen earlier does not carry
        // over to a new instance of this screen.
        Settings.currentNoteSortInfo.SetSortOrder(ENoteSortOrder.EditDate91);
        
        specialAction_selectNote = getIntent().getBooleanExtra("SelectNote", false);
        if (specialAction_selectNote)
        {
            TextView txtInfo = (TextView)findViewById(R.id.txtInfo);
            txtInfo.setText(R.string.selectNote);
            txtInfo.setVisibility(View.VISIBLE);
        }
        
        // load folders        
        if (model.NoteFolders.size() == 0)
        {
            // Folders are read from the database only while the shared model list is empty, so
            // later creations reuse it; the "none" entry with Id 0 is inserted at index 0 and
            // marked default, and the connection is closed before the pickers are built.
            SQLiteDatabase db = application.OpenDatabase();
            model.NoteFolders.Load(db);
            
            DomainObject none = new DomainObject(0, getString(R.string.folder_none));
            none.IsDefault = true;
            model.NoteFolders.add(0, none);
            
            db.close();
        }
        ReloadNoteFolders();
    }
    
    /**
     * Folders feeds the rename and delete pickers, and FolderFilter holds the same folders with
     * showAllObject first; with one stored folder of Id 5 it reads [Show all (-1), none (0),
     * folder 5].
     */
    SelectList Folders;
    SelectList FolderFilter;
    private void ReloadNoteFolders()
    {
        // Both lists are rebuilt from model.NoteFolders on each call, so any change to the folders
        // must be followed by this method for the pickers to show it.
        Folders = new SelectList(model.NoteFolders, false);
        FolderFilter = new SelectList(model.NoteFolders, false);
        FolderFilter.add(0, showAllObject);
        // The folder dialogs show the lists they were built with: drop them so they are built again.
        dialogFolderFilter = dialogFolderRename = dialogFolderDelete = null;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // load from database
        LoadNotes();
        // Notes are reloaded and re-sorted on every resume, so changes made in NoteEditActivity
        // show up when the user comes back.
        Render(true);
    }

    private void LoadNotes()
    {
        // load from database
        SQLiteDatabase db = application.OpenDatabase();
        // Opens and closes a database connection on each call; the folder filter decides which
        // notes are loaded.
        Note.LoadAll(sortedAndFilteredNotes, selectedFolderId, db, model);
        db.close();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Always creates a new adapter and reattaches the click listener; doSort is false after a
     * folder add or rename, where the notes were not reloaded and their order stays as it is.
     */
    public void Render(boolean doSort)
    {
        if (doSort)
        {            
            // apply sort
            Collections.sort(sortedAndFilteredNotes.AsArrayOfSubclass(), Settings.currentNoteSortInfo.Comparator);
        }
        
        // create adapter
        noteAdapter = new NoteAdapter(sortedAndFilteredNotes);
        // bind
        ListView listView = (ListView) findViewById(R.id.partner_list_listView);
        listView.setAdapter(noteAdapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @SuppressWarnings("rawtypes")
            @Override
            public void onItemClick(AdapterView adpterView, View view, int position, long id)
            {
                // return the note as the selection or open it for editing
                Note note = noteAdapter.getItem(position);
                // The position indexes the adapter's list directly, since getItemId returns 0 for
                // every row.
                if (specialAction_selectNote)
                {
                    Intent returnIntent = new Intent();
                    // The caller reads the choice from extra "id" as an int, while the editor gets
                    // "Id" with the uncast value; setResult has to come before finish for the
                    // result to reach the caller.
                    returnIntent.putExtra("id", (int)note.Id);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
                else
                {
                    Intent intent = new Intent(activity, NoteEditActivity.class);
                    intent.putExtra("Id", note.Id);
                    startActivity(intent);                    
                }

            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        
        ENoteSortOrder sortOrder = Settings.currentNoteSortInfo.SortOrder;
        // Each sort menu item stands for two orders, so it is checked for either direction of its
        // pair.
        if (sortOrder == ENoteSortOrder.NameAZ || sortOrder == ENoteSortOrder.NameZA)
        {
            menu.findItem(R.id.menuSortName).setChecked(true);
        }
        else if (sortOrder == ENoteSortOrder.CreateDate19 || sortOrder == ENoteSortOrder.CreateDate91)
        {
            menu.findItem(R.id.menuSortCrateDate).setChecked(true);
        }
        else if (sortOrder == ENoteSortOrder.EditDate19 || sortOrder == ENoteSortOrder.EditDate91)
        {
            menu.findItem(R.id.menuSortEditDate).setChecked(true);
        }
        
        menu.findItem(R.id.action_filterRoot).setChecked(Settings.Notes_ShowOnlyRootNotesAtStart);
        
        // Kept in a field so UpdateFilterIcon can change the icon later, from the folder filter
        // dialog.
        filterMenuItem = menu.findItem(R.id.action_filter);
        UpdateFilterIcon();
        
        
        // In select mode the sort items and the folder filter stay visible, while every item that
        // changes notes or folders, and the start setting, is hidden.
        if (specialAction_selectNote)
        {
            menu.findItem(R.id.action_add).setVisible(false);
            menu.findItem(R.id.action_folder_add).setVisible(false);
            menu.findItem(R.id.action_folder_rename).setVisible(false);
            menu.findItem(R.id.action_folder_delete).setVisible(false);
            menu.findItem(R.id.action_filterRoot).setVisible(false);
        }
        
        return true;
    }

    private void UpdateFilterIcon()
    {
        // Stays null until the menu is first prepared, where this method runs again.
        if (filterMenuItem == null) return;
        
        // For example, picking "Show all" sets -1 and the plain icon; picking the "none" folder
        // sets 0 and the active icon.
        if (selectedFolderId < 0)
        {
            filterMenuItem.setIcon(R.drawable.ic_action_filter);
        }
        else
        {
            filterMenuItem.setIcon(R.drawable.ic_action_filter_active);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.note_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_add)
        {
            // start activity
            Intent intent = new Intent(activity, NoteEditActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.action_folder_add)
        {
            AddFolder();
        }
        else if (id == R.id.action_folder_rename)
        {
            OnSelectFolder_Rename();
        }
        else if (id == R.id.action_folder_delete)
        {
            OnSelectFolder_Delete();
        }
        else if (id == R.id.action_filter)
        {
            SelectFolderFilter();
        }
        else if (id == R.id.action_filterRoot)
        {
            // Only the stored start setting changes and is saved; the current filter and list are
            // left as they are.
            Settings.Notes_ShowOnlyRootNotesAtStart = !Settings.Notes_ShowOnlyRootNotesAtStart;
            Settings.SaveSettings(application);
        }
        else if (id == R.id.menuSortName)
        {
            // Picking the same sort item again flips its direction: NameAZ becomes NameZA, while
            // any other order, including a date order, becomes NameAZ.
            item.setChecked(true);

            if (Settings.currentNoteSortInfo.SortOrder == ENoteSortOrder.NameAZ)
            {
                Settings.currentNoteSortInfo.SetSortOrder(ENoteSortOrder.NameZA);
                WtsGuiHelper.ShowToast(getString(R.string.sortTitleZA), this);
            }
            else
            {
                Settings.currentNoteSortInfo.SetSortOrder(ENoteSortOrder.NameAZ);
                WtsGuiHelper.ShowToast(getString(R.string.sortTitleAZ), this);
            }
            Sort();
        }
        else if (id == R.id.menuSortEditDate)
        {
            item.setChecked(true);
            // As with the name item, EditDate91 flips to EditDate19 and any other order starts at
            // EditDate91.
            if (Settings.currentNoteSortInfo.SortOrder == ENoteSortOrder.EditDate91)
            {
                Settings.currentNoteSortInfo.SetSortOrder(ENoteSortOrder.EditDate19);
                WtsGuiHelper.ShowToast(getString(R.string.sortEditCate19), this);
            }
            else
            {
                Settings.currentNoteSortInfo.SetSortOrder(ENoteSortOrder.EditDate91);
                WtsGuiHelper.ShowToast(getString(R.string.sortEditCate91), this);
            }
            Sort();
        }
        else if (id == R.id.menuSortCrateDate)
        {
            item.setChecked(true);
            if (Settings.currentNoteSortInfo.SortOrder == ENoteSortOrder.CreateDate91)
            {
                Settings.currentNoteSortInfo.SetSortOrder(ENoteSortOrder.CreateDate19);
                WtsGuiHelper.ShowToast(getString(R.string.sortCreateDate19), this);
            }
            else
            {
                Settings.currentNoteSortInfo.SetSortOrder(ENoteSortOrder.CreateDate91);
                WtsGuiHelper.ShowToast(getString(R.string.sortCreateDate91), this);
            }
            Sort();
        }

        // Every branch falls through to the base class, whose return value decides whether the
        // item counts as handled.
        return super.onOptionsItemSelected(item);
    }

    public void Sort()
    {
        // Sorts the loaded notes without going to the database; it relies on noteAdapter from
        // Render, which onResume runs before the menu can be used.
        Collections.sort(sortedAndFilteredNotes.AsArrayOfSubclass(), Settings.currentNoteSortInfo.Comparator);
        // Redrawing also updates the date labels, which switch between creation and edit date with
        // the sort order.
        noteAdapter.notifyDataSetChanged();
    }

    SelectSingleDialog dialogFolderFilter;
    SelectObject showAllObject = new SelectObject(new DomainObject(-1, "Show all"));
    public void SelectFolderFilter()
    {
        // The dialog is created once and reused until ReloadNoteFolders drops it for new lists.
        if (dialogFolderFilter == null)
        {
            // The picked entry's Id becomes the filter, then the icon is updated, the notes for
            // that folder are loaded and the list is rendered sorted.
            dialogFolderFilter = new SelectSingleDialog(activity, getString(R.string.selectFolder), FolderFilter, new SelectSingleDialog_OkClicked()
            {
                @Override
                public void ValueSelected(DomainObject value)
                {
                    selectedFolderId = (int)value.Id;
                    UpdateFilterIcon();
                    LoadNotes();
                    Render(true);
                }
            });
        }
        dialogFolderFilter.show();
    }

    TextDialog createDialog;
    WtsString folderName;
    
    public void AddFolder()
    {
        // Unlike the folder pickers, this dialog is not dropped by ReloadNoteFolders and is reused
        // for every add; folderName is the value object it was built with.
        if (createDialog == null)
        {
            folderName = new WtsString();
            createDialog = new TextDialog(activity, getString(R.string.folder_create), folderName, new TextDialog_OkClicked()
            {
                @Override
                public void OkClicked(WtsString value)
                {
                    // An empty name only shows a toast and saves nothing, and the dialog stays
                    // reusable.
                    if (value.HasValue() == false)
                    {
                        WtsGuiHelper.ShowToast("The name must not be empty", activity);
                        return;
                    }
                    
                    // After the folder is stored, the pickers are rebuilt so the new folder
                    // appears, and the list is redrawn without reloading notes.
                    app.AddNoteFolder(value.Value);
                    ReloadNoteFolders();
                    Render(false);
                }
            });
            createDialog.SetLines(1);
        }
        createDialog.show();
    }
    
    TextDialog renameDialog;
    WtsString renameFolderName;
    SelectSingleDialog dialogFolderRename;
    // folder chosen for the reused rename dialog
    DomainObject folderToRename;
    public void OnSelectFolder_Rename()
    {
        if (dialogFolderRename == null)
        {
            // Folders holds no "Show all" entry, so the Id <= 0 check below turns away the "none"
            // folder with Id 0.
            dialogFolderRename = new SelectSingleDialog(activity, getString(R.string.selectFolderRename), Folders, new SelectSingleDialog_OkClicked()
            {
                @Override
                public void ValueSelected(final DomainObject value)
                {
                    if (value.Id <= 0)
                    {
                        WtsGuiHelper.ShowToast(getString(R.string.folderCanNotBeRenamed), activity);
                        return;
                    }

                    // The text dialog is built once and shared by all picks; its OK handler reads
                    // folderToRename, so that field must be set before every show, as done below.
                    if (renameDialog == null)
                    {
                        renameFolderName = new WtsString();
                        renameDialog = new TextDialog(activity, getString(R.string.folder_rename), renameFolderName, 
                        new TextDialog_OkClicked()
                        {
                            @Override
                            public void OkClicked(WtsString value2)
                            {
                                if (value2.HasValue() == false)
                                {
                                    WtsGuiHelper.ShowToast("The name must not be empty", activity);
                                    return;
                                }
                                // Uses the folder saved in folderToRename, not value, because the
                                // dialog and its handler are reused across picks.
                                app.RenameNoteFolder(folderToRename.Id, value2.Value);
                                ReloadNoteFolders();
                                Render(false);
                            }
                        },
                        new DialogClosed()
                        {
                            @Override
                            public void OnClosed()
                            {
                            }
                        });
                        renameDialog.SetLines(1);
                    }
                    
                    // The name box is filled with the current folder name each time, so the user
                    // edits it rather than starting empty.
                    folderToRename = value;
                    renameFolderName.Value = value.Name;
                    renameDialog.show();
                }
            });
        }

        dialogFolderRename.show();
    }

    SelectSingleDialog dialogFolderDelete;
    public void OnSelectFolder_Delete()
    {
        if (dialogFolderDelete == null)
        {
            // Built on Folders like the rename picker, so the same Id check protects the "none"
            // folder.
            dialogFolderDelete = new SelectSingleDialog(activity, getString(R.string.selectFolderDelete), Folders, 
                    new SelectSingleDialog_OkClicked()
                    {
                        @Override
                        public void ValueSelected(final DomainObject value)
                        {
                            if (value.Id <= 0)
                            {
                                WtsGuiHelper.ShowToast(getString(R.string.folderCanNotBeDeleted), activity);
                                return;
                            }
                            
                            // confirm delete
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            // The folder is deleted only after the user confirms; cancelling or
                            // "no" just closes the alert.
                            builder
                                .setMessage(getString(R.string.folder_delete_confirmMessage))
                                .setCancelable(true)
                                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        dialog.dismiss();
                                        application.DeleteNoteFolder(value.Id);
                                        // reload
                                        ReloadNoteFolders();
                                        // Notes are reloaded as well as folders, since each row
                                        // shows its note's folder name, and the list is rendered
                                        // sorted.
                                        LoadNotes();
                                        Render(true);
                                    }
                                })
                                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        dialog.dismiss();
                                    }
                                });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    });
        }
        
        dialogFolderDelete.show();
    }
    
    /**
     * Reads the list it is given without copying it, so sorting that list and calling
     * notifyDataSetChanged is enough to reorder the rows.
     */
    public class NoteAdapter extends BaseAdapter
    {
        DomainList notes;
        public NoteAdapter(DomainList notes)
        {
            this.notes = notes;
        }

        @Override
        public int getCount()
        {
            return notes.size();
        }

        @Override
        public Note getItem(int position)
        {
            return (Note)notes.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports 0, so clicks are resolved by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent)
        {
            // A recycled row is reused as it is, and a row is inflated only when the list view
            // passes none.
            if (row == null)
            {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.note_list_item, parent, false);
            }

            Note note = getItem(position);
            TextView label = (TextView) row.findViewById(R.id.lblNote);
            // Notes with an empty Name are labelled with their note text.
            label.setText(Evvivo.IsEmptyString(note.Name) ? note.Note.Value : note.Name);

            TextView labelFolder = (TextView) row.findViewById(R.id.lblFolder);
            labelFolder.setText(note.NoteFolder.Name);
            
            label = (TextView) row.findViewById(R.id.lblDate);
            // The "C " prefix marks the creation date, shown only while sorting by creation date;
            // every other order shows the edit date.
            if (Settings.currentNoteSortInfo.SortOrder == ENoteSortOrder.CreateDate19 || Settings.currentNoteSortInfo.SortOrder == ENoteSortOrder.CreateDate91)
            {
                label.setText("C " + note.CreateDate.ToDateTimeHM());
            }
            else
            {
                label.setText(note.UpdateDate.ToDateTimeHM());
            }
            
            return row;
        }
    }
}
