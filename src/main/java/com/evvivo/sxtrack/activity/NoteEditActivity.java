/*
 * Edits a single note: onCreate either creates a new note or loads an existing one by the "Id"
 * extra, then snapshots it into noteCopy. It also wires scroll and keyboard listeners that hide
 * button bars, and Render fills the fields. Name and text stay in the text fields until
 * getValuesFromGui copies them into the note, which both OnSave and OnCancel do first. OnCancel
 * compares the note against the snapshot to decide whether to ask about saving. The image count is
 * refreshed on every resume, and OnAddImage first persists a new note so it has an Id to pass on.
 */
package com.evvivo.sxtrack.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.dialogs.DateDialog_OkClicked;
import com.evvivo.sxtrack.dialogs.DateTimeDialog;
import com.evvivo.sxtrack.dialogs.DialogClosed;
import com.evvivo.sxtrack.dialogs.SelectSingleDialog;
import com.evvivo.sxtrack.dialogs.SelectSingleDialog_OkClicked;
import com.evvivo.sxtrack.domain.DomainObject;
import com.evvivo.sxtrack.domain.Note;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsActionBarActivity;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.WtsGuiHelper;

import java.io.Serializable;

public class NoteEditActivity extends WtsActionBarActivity {
	//fields
	//this
	final NoteEditActivity _this = this;
	final Context _context = _this; 
	//values
	Note note;
	/**
	 * Holds the state as last loaded or saved; OnCancel compares it with note to detect unsaved
	 * edits, and OnSave refreshes it.
	 */
	Note noteCopy = new Note();
	//dialogs
	SelectSingleDialog dialogFolder;
	DateTimeDialog dateDialog;

	int id;
	/**
	 * Read from the intent only for an existing note; when true it hides the inner add-pictures
	 * area and the delete menu item.
	 */
	boolean noImageNoDelete;
	boolean isNew = false;
	/**
	 * Set in onResume; it stays 0 for a note whose IsNew is true, and OnAddImage uses it to pick
	 * between the image list and the single image screen.
	 */
	int existingImages;
	/**
	 * Last vertical scroll offset, kept so onBackPressed can scroll to the top before leaving.
	 */
	int scroll_y;
	/**
	 * Last detected keyboard state, so the button bar visibility is only switched when the state
	 * changes.
	 */
	boolean keyboradVisible = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Serializable serIdLong = intent.getSerializableExtra("Id");
		if (serIdLong==null) {
			isNew = true;
			setTitle( R.string.newNote );
			note = new Note(app.model, true);
        }else{
    		// The extra must be a boxed Long; it is unboxed and then narrowed to int for
    		// Note.Load.
    		id = (int)(long)(Long)serIdLong;
    		note = Note.Load(id, 
    				application.model, 
    				application.OpenDatabase());
    		noImageNoDelete = intent.getBooleanExtra("NoImageNoDelete", false);
        }
		
		//copy for being able to check if anything has changed
		noteCopy.Copy(note);
		
		setContentView(R.layout.edit_note);
		
		if(noImageNoDelete){
			int v = View.GONE;
			LinearLayout( R.id.divAddPicsInner ).setVisibility(v);
		}
		//UI tools - adjust view
		ScrollView sv = ScrollView( R.id.scroll_note );
		sv.setOnScrollChangeListener( new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				scroll_y = scrollY;
				// The scroll offset is in pixels: at 200 the add-pictures bar is hidden, and
				// scrolling back to 150 or less shows it again.
				if(scrollY>150){
					LinearLayout( R.id.divAddPics ).setVisibility(View.GONE);
				}else{
					LinearLayout( R.id.divAddPics ).setVisibility(View.VISIBLE);
				}
				
			}
		});

        // get the view you added to the activity
        final View contentView = findViewById(R.id.contentView);
        // add the system view layout listener
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        contentView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = contentView.getRootView().getHeight();

                        // r.bottom is the position above soft keypad or mobile bottom. Calculate the difference of keypad height or mobile bottom navigation height.
                        int keypadHeight = screenHeight - r.bottom;

                        if (keypadHeight > screenHeight * 0.15) {
                            // keyboard is opened
                            if(!keyboradVisible){
                                keyboradVisible = true;
                                LinearLayout( R.id.div_add_buttons ).setVisibility(View.GONE);
                            }
                        }else {
                            if(keyboradVisible){
                                keyboradVisible = false;
                                LinearLayout( R.id.div_add_buttons ).setVisibility(View.VISIBLE);
                            }

                        }
                    }
                });

		// Render must run after setContentView, because it looks up the views it fills.
		Render();
	}

public void Render(){
	TextEdit( R.id.txtName ).setText(note.Name);
	TextView( R.id.lblCreated ).setText( note.CreateDate.ToDateTimeHM() );
	TextView( R.id.lblFolder ).setText(note.NoteFolderL.GetSelectedName());
	TextEdit( R.id.txtNote ).setText(note.Note.Value);
}

//events
@Override
protected void onResume(){
	super.onResume();
	// While note.IsNew is true the database count is skipped, so existingImages keeps its previous
	// value.
	if(note!=null && note.IsNew == false){
		existingImages = application.CountImagesNote(note.Id);	
	}
	if(existingImages==0){
		TextView( R.id.lblImages ).setText(R.string.addImages);		
	}else{
		TextView( R.id.lblImages ).setText( getString(R.string.numImages, existingImages) );
	}
	
}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.note_edit_menu, menu);
		if(noImageNoDelete)menu.findItem(R.id.action_delete).setVisible(false);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int id = item.getItemId();
		if(id == R.id.action_save){
			OnSave(null);
		}else if(id== Evvivo.ButtonBack){
			OnCancel(null);
			return true;
		}else if(id == R.id.action_delete){
			OnDelete(null);
		}else if(id == R.id.action_changeDate){
			OnSelectDate(null);
		}
		
		
		// Save, delete and change date still fall through to the superclass; only the back button
		// returns true here.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// The first back press scrolls to the top, and a press while already at the top goes
		// through the unsaved-changes check.
		if (scroll_y>0){
			ScrollView( R.id.scroll_note ).smoothScrollTo(0, 0);
		}else{
			OnCancel(null);		
		}
	}
	
// ************************************** Events *********************************	
	public void OnSaveAndExit(View view){
		OnSave(view);
		finish();
	}
	
	public void OnSave(View view){
		// The GUI values are copied in before writing, so the typed name and text are what gets
		// saved.
		getValuesFromGui();
		SQLiteDatabase db = application.OpenDatabase();
		note.Save(db);
		// The connection is opened and closed on each save, not kept open.
		db.close();
		WtsGuiHelper.ShowToast("Saved", _context);
		//reset copy
		noteCopy.Copy(note);
	}
	
	public void getValuesFromGui(){
		note.Name = TextEdit( R.id.txtName ).getText().toString();
		note.Note.Value = TextEdit( R.id.txtNote ).getText().toString();
	}
	
	public void OnCancel(View view){
		// Without reading the fields first, typed edits would not be in note and the comparison
		// would always find the note unchanged.
		getValuesFromGui();
		boolean identical = noteCopy.IsEqual(note);
		if(identical){
			finish();
		}else{
	        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
	        // Save writes and then finishes, No finishes without writing, and cancelling the
	        // dialog leaves the activity open.
	        builder.setMessage("Do you want to save your changes?")
	               .setCancelable(true)
	               .setPositiveButton("Save",
	                       new DialogInterface.OnClickListener() {
	                           public void onClick(DialogInterface dialog, int id) {
	                           		dialog.dismiss();
	                           		OnSave(null);
	                           		finish();
	                           }
	                       })
	               .setNegativeButton("No", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   dialog.dismiss();
	                	   finish();
	                   }
	               });

	        AlertDialog alert = builder.create();
	        alert.show();
			
		}
	}

	public void OnSelectFolder(View view){
		// The dialog is built on first use and reused afterwards, keeping the same NoteFolderL
		// list and callback.
		if(dialogFolder==null){
			dialogFolder = new SelectSingleDialog( _context, getString( R.string.selectFolder), note.NoteFolderL, 
				new SelectSingleDialog_OkClicked(){
					@Override
					public void ValueSelected(DomainObject selected) {
						TextView( R.id.lblFolder ).setText(selected.Name);
						
					}
				});
		}
		dialogFolder.show();
	}

	public void OnAddImage(View view){
		// note has to be saved (created) for getting an ID
		if(note.IsNew){
			application.model.AddObjectToSave(note);
			application.Save();
		}
		Intent intent;
		if( existingImages > 0 ){
			intent = new Intent(this, com.evvivo.sxtrack.activity.ImageListActivity.class);
		}else{
			intent = new Intent(this, com.evvivo.sxtrack.activity.ImageActivity.class);
		}
		intent.putExtra("NoteId", note.Id);
		startActivity(intent);
	}

	public void OnDelete(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(_this);
        builder.setMessage(R.string.confirmDeleteNote)
               .setCancelable(false)
               .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
               })
               .setPositiveButton(R.string.delete,
                       new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                       		SQLiteDatabase db = app.OpenDatabase();
                       		// After the delete the connection is closed and the activity finishes;
                       		// no change check is made.
                       		note.Delete(db);
                       		db.close();
                       		_this.finish();
                       }
               });
        AlertDialog alert = builder.create();
        alert.show();
	}

    class DialogClosed_Imp implements DialogClosed{
        @Override
        public void OnClosed() {
            // Shows the partner add buttons again when a dialog reports it has closed.
            findViewById(R.id.partner_add_buttons).setVisibility(View.VISIBLE);
        }
    }

	public void OnSelectDate(View view){
		// Built once with note.CreateDate; on OK the label is refreshed from note.CreateDate,
		// formatted with ToDateTime(false).
		if(this.dateDialog==null){
			WtsDate dateNew = note.CreateDate;
			dateDialog = new DateTimeDialog( _context, 
					getString(R.string.editCreateDate), 
					note.CreateDate, 
					new DateDialog_OkClicked(){
						@Override
						public void OkClicked(WtsDate dateTimeChanged) {
							String date = note.CreateDate.ToDateTime(false);
							TextView( R.id.lblCreated ).setText(date);
						}
					});
		}
		dateDialog.show();
	}

}
