/*
 * Runs one screen for creating or editing either a session record or a diary entry. onCreate reads
 * the intent extras. With no "DATA" id it builds a new session, and a session/diary toggle appears
 * when the diary setting is on. With an id it loads a stored session, or a stored diary when
 * "IsDiary" is set. Each field row opens a dialog that is built on first use and then reused; most
 * OK callbacks refresh the row's text and call LockMode, which hides the toggle after the first
 * edit on a new record. sessionOrDiary tracks the active object for the image, save and delete
 * actions.
 */
package com.evvivo.sxtrack.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.dialogs.DateDialog;
import com.evvivo.sxtrack.dialogs.DateDialog_OkClicked;
import com.evvivo.sxtrack.dialogs.DurationDialog;
import com.evvivo.sxtrack.dialogs.DurationDialog_OkClicked;
import com.evvivo.sxtrack.dialogs.NumberDialog;
import com.evvivo.sxtrack.dialogs.NumberDialog_OkClicked;
import com.evvivo.sxtrack.dialogs.SelectMultiDialog;
import com.evvivo.sxtrack.dialogs.SelectMultiDialog_OkClicked;
import com.evvivo.sxtrack.dialogs.SelectSingleDialog;
import com.evvivo.sxtrack.dialogs.SelectSingleDialog_OkClicked;
import com.evvivo.sxtrack.dialogs.TextDialog;
import com.evvivo.sxtrack.dialogs.TextDialog_OkClicked;
import com.evvivo.sxtrack.dialogs.WtsAlert;
import com.evvivo.sxtrack.domain.DataList;
import com.evvivo.sxtrack.domain.Diary;
import com.evvivo.sxtrack.domain.DomainObject;
import com.evvivo.sxtrack.domain.SelectObject;
import com.evvivo.sxtrack.domain.SexSession;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsActivity;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.WtsDuration;
import com.evvivo.sxtrack.generic.WtsString;
import com.evvivo.sxtrack.generic.enums.EAds;

import java.io.Serializable;

public class EditActivity extends WtsActivity
{
	/**
	 * Anonymous listeners and dialog callbacks use these two references to reach this activity as
	 * a Context and as the instance to finish.
	 */
	final Context _context = this;
	final EditActivity _this = this;
	/**
	 * Turns true once the user picks an orgasm value, or when a loaded session already has one.
	 * While it is false, every category change replaces the orgasm selection with the model's
	 * default for the chosen categories.
	 */
	private boolean orgasmSelected = false;
	/**
	 * Holds the five star images built in onCreate when Score is enabled. RenderScore fills the
	 * first Score of them.
	 */
	private ImageView[] stars = new ImageView[5];
	/**
	 * True when an existing record id arrived in "DATA". In that case the checkboxes show stored
	 * values instead of configured defaults, the Value defaults are not applied, and OnSave skips
	 * the ads level update.
	 */
	boolean editMode = false;
	/**
	 * Recomputed by Render. It is true only when the selected partner has id 0 and
	 * Settings.EnableAllPropertisOnSelfSessions is off, and it hides the category, subcategory,
	 * option, position, flag and value rows.
	 */
	boolean isSelf = false;
	
	/**
	 * Raised only while OnModeDiary runs, so any LockMode call made during the switch returns
	 * early and the mode toggle stays available.
	 */
	private boolean doNotLock = false;
	int screenWidth = 0;
	/**
	 * Filled from the system display metrics in onCreate; it is used only to derive
	 * textDialogTopMargin.
	 */
	int screenHeight = 0;
	
	/**
	 * Picks whether the diary or the session is the active record. It is set from the "IsDiary"
	 * extra for loaded records and by the mode buttons for new ones.
	 */
	boolean diaryMode = false;
	/**
	 * Makes OnModeDiary create its Diary only once, so switching back and forth between modes
	 * keeps the same unsaved entry.
	 */
	boolean noteInitialized;
	
	/**
	 * Read from the "NoImageNoDelete" extra. When true it hides the delete button; otherwise it
	 * shows the image row. In OnAddImage it also flags the main gallery's image ids for refresh.
	 */
	boolean noImageNoDelete;
	/**
	 * Read from the "UpdateNew" extra. It hides the back image and the delete button, picks the
	 * "new" headers instead of the "edit" ones, and makes OnCancel delete the record.
	 */
	boolean updateNew;
	/**
	 * Image count of the active stored record, refreshed in onResume; it stays 0 for records not
	 * yet stored. It chooses the images label text and whether OnAddImage opens the list screen or
	 * the single image screen.
	 */
	int existingImages;
	
	/**
	 * Once true, LockMode does nothing. Edit mode sets it at once because loaded records never
	 * offer the session/diary toggle.
	 */
	public boolean modeIsLocked = false;
   
    @Override
    protected void onStart() {
    	super.onStart(); 
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup, including a bad "DATA" cast, ends in a "Failed to load
		// session" alert. The activity stays open in whatever state it had reached.
		try {
			super.onCreate(savedInstanceState);            
			setContentView(R.layout.edit_screen);
			
			application = WtsApplication();		
			
			Intent previousIntent = getIntent();
			
			// "DATA" carries the record id as a Long; when it is absent, a new session is created.
			Serializable passedId = previousIntent.getSerializableExtra("DATA");
		
			if(passedId == null) {
				editMode = false;
				
				// With the diary setting on, the new-record header with the session/diary toggle
				// shows and the image row stays hidden until LockMode reveals it. Focusing the
				// diary text counts as an edit and locks the mode.
				if(Settings.EnableDiary) {
					LinearLayout(R.id.div_add_header).setVisibility(View.VISIBLE);
					LinearLayout(R.id.div_add_headerOld).setVisibility(View.GONE);
					LinearLayout(R.id.divAddPics).setVisibility(View.GONE);
					
					TextEdit(R.id.txtDiary).setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {							
							if(hasFocus)
								LockMode();							
						}
					});			
				} else {
					LinearLayout(R.id.div_add_header).setVisibility(View.GONE);
					LinearLayout(R.id.div_add_headerOld).setVisibility(View.VISIBLE);
					LinearLayout(R.id.divAddPics).setVisibility(View.VISIBLE);
				}
				
				// sessionOrDiary points at this new session until OnModeDiary switches it to a
				// diary.
				sexSession = new SexSession(application.model, true);
				sessionOrDiary = sexSession;
				
				// The optional "NewDate" extra presets the session date from a string parsed by
				// WtsDate.
				Serializable nDate = previousIntent.getSerializableExtra("NewDate");
				if(nDate != null)
					sexSession.Date = new WtsDate((String)nDate);
				
				// An unsaved record has nothing to delete, so the delete button is hidden.
				ImageButton(R.id.bm_add_btnDelete).setVisibility(View.GONE);
				application.AdPrepareForNewSession();
			} else {
				editMode = true;
				modeIsLocked = true;
				
				// The extra is unboxed as a Long and narrowed to int for the GetDiary and
				// GetSession lookups.
				int id = (int)(long)((Long) passedId);
				
				LinearLayout(R.id.div_add_header).setVisibility(View.GONE);
				LinearLayout(R.id.div_add_headerOld).setVisibility(View.VISIBLE);
				
				noImageNoDelete = previousIntent.getBooleanExtra("NoImageNoDelete", false);
				if(noImageNoDelete)
					ImageButton(R.id.bm_add_btnDelete).setVisibility(View.GONE);				
				else
					LinearLayout(R.id.divAddPics).setVisibility(View.VISIBLE);
				
				updateNew = previousIntent.getBooleanExtra("UpdateNew", false);
				if(updateNew) {
					findViewById(R.id.imgBack).setVisibility(View.GONE);
					findViewById(R.id.bm_add_btnDelete).setVisibility(View.GONE);
				}				
				
				//RENDER DIARY?
				if(previousIntent.getBooleanExtra("IsDiary", false)) {						
					// The diary branch fills only the diary views and returns early. That skips
					// the checkbox listeners, value bounds, stars, strSelect and dialog margin set
					// up below, none of which the diary screen uses.
					diaryMode = true;
					findViewById(R.id.add_scroll).setVisibility(View.GONE);
					findViewById(R.id.scroll_diary).setVisibility(View.VISIBLE);					
					diaryEntry = application.GetDiary(id);
					sessionOrDiary = diaryEntry;
					
					if(updateNew)
						TextView(R.id.add_lblHeader).setText(R.string.diary_new);
					else
						TextView(R.id.add_lblHeader).setText(R.string.diary_edit);
					
					TextView(R.id.add_txtDateDiary).setText(diaryEntry.Date.ToDate());
					TextView(R.id.add_txtPartnerDiary).setText(diaryEntry.Partners.GetSelectedNames());
					
					TextEdit(R.id.txtDiary).setText(diaryEntry.Note.Value);
					
					return;
				}				
			
				//RENDER SESION
				sexSession  = application.GetSession(id);
				sessionOrDiary = sexSession;				
				
				if(updateNew)
					TextView(R.id.add_lblHeader).setText(R.string.session_new);
				else
					TextView(R.id.add_lblHeader).setText(R.string.session_edit);
			}
			
			// Both new and loaded sessions reach this point, so the date and partner text come
			// from whichever sexSession was set above.
			TextView(R.id.add_txtDate).setText(sexSession.Date.ToDate());
			TextView(R.id.add_txtPartner).setText(sexSession.Partners.GetSelectedNames());
			
			//Checkboxes:
			CheckBox(R.id.chk1).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					sexSession.Flag1 = isChecked;				
				}
			});   	
			CheckBox(R.id.chk2).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					sexSession.Flag2 = isChecked;				
				}
			});
			
			// For each enabled numeric property, the bounds are cached for the plus/minus buttons
			// and a new session gets the configured default. For a disabled property the bounds
			// stay 0, and a loaded session keeps its stored value.
			DataList dl = application.model.PropertyList.get("Value1");
			if(dl.Enabled) {
				value1min = dl.IntMinValue;
				value1max = dl.IntMaxValue;
			
				if(!editMode)
					sexSession.Value1 = dl.IntDefaultValue;
			}
			
			dl = application.model.PropertyList.get("Value2");
			if(dl.Enabled) {
				value2min = dl.IntMinValue;
				value2max = dl.IntMaxValue;
				
				if(!editMode)
					sexSession.Value2 = dl.IntDefaultValue;
			}
			
			// Render runs after the Value defaults are applied so the number rows show them.
			Render();				
				
			//Stars
			if(application.model.PropertyList.get("Score").Enabled) {
				LinearLayout divScore = LinearLayout(R.id.add_divStars);			
				
				for (int i=0; i<5; i++) {
					// Each listener captures its own 1-based value, because the loop index i is
					// not effectively final.
					final int starValue = i + 1;			
					ImageView img = new ImageView(_context);
					img.setPadding(0, 0, 8, 0);
					img.setImageResource(R.drawable.star);
					img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {							
							//Toggle
							if(starValue == sexSession.Score)
								sexSession.Score = 0;
							else
								sexSession.Score = starValue;					
							RenderScore();
						}
					});
					stars[i] = img;
					divScore.addView(img);
				}
				RenderScore();
			} else 
				Group(R.id.add_divScore).setVisibility(View.GONE);
					
			// A loaded session that already has an orgasm selection counts as user-chosen, so
			// category edits will not overwrite it.
			if(sexSession.Orgasm.CountSelected() > 0)
				orgasmSelected = true;
			
			// Caption prefix for the select dialogs, ending in a space; for example, strSelect
			// plus a configured name "Place" gives the localized "select" word, a space, then
			// "Place".
			strSelect = getString(R.string.session_select) +  " ";
			
			try {
				// The dialog top margin is 10% of the display height; a 2000 px screen gives 200.
				// It falls back to 50 if the metrics lookup throws.
				screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
				textDialogTopMargin = (int)(screenHeight * 0.1);
			} catch (Exception e2) {
				textDialogTopMargin = 50;
			}
			
        } catch(Exception e) {
        	e.getMessage();
        	e.getStackTrace();
        	WtsAlert.Show("Failed to load session", _context);
        } 
	}	
	
	/**
	 * Recomputes isSelf from the selected partner, then sets the visibility and text of every
	 * session row. It runs once at creation and again after each partner choice, because picking
	 * or clearing the self partner changes which rows show.
	 */
	private void Render() {
		DomainObject data = sexSession.Partners.GetSelected();
				
		// GetSelected may return null when no partner is chosen; in that case isSelf is false and
		// all enabled rows show.
		if(data != null && data.Id == 0 && !Settings.EnableAllPropertisOnSelfSessions)
			isSelf = true;
		else
			isSelf = false;
		
		// Category and subcategory rows have no property key, so only isSelf can hide them.
		RenderProperty(R.id.add_divCategory, R.id.add_txtCategory, sexSession.Categories.GetSelectedNames(), isSelf);		
		RenderProperty(R.id.add_divSubCategories, R.id.add_txtSubCategories, sexSession.CurrentSubCategories.GetSelectedNames(), isSelf);
		RenderProperty("Option", R.id.add_divOptions, R.id.add_txtOptions, R.id.lblOptions,  sexSession.Options.GetSelectedNames(), isSelf);
		RenderProperty("Position", R.id.add_divPosition, R.id.add_txtPositions, sexSession.Positions.GetSelectedNames(), isSelf);		
		RenderProperty("Custom1", R.id.add_divHardness, R.id.add_txtHardness, R.id.add_lblHardness, sexSession.Hardness.GetSelectedNames(), false);		
		// The orgasm row uses a fixed string resource for its label instead of the configured
		// property name.
		RenderProperty_Orgsm("Orgasm", R.id.add_divOrgasm, R.id.add_txtOrgasm, R.id.add_lblOrgasm, sexSession.Orgasm.GetSelectedNames(), false);
		
		RenderProperty("Place", R.id.add_divPlace, R.id.add_txtPlace, R.id.lblPlace, sexSession.Place.GetSelectedNames(), false);
		RenderProperty("Location", R.id.add_divLocation, R.id.add_txtLocationDetail, R.id.lblLocation, sexSession.LocationDetail.GetSelectedNames(), false);
		RenderProperty("Room", R.id.add_divRoom, R.id.add_txtRoomList, R.id.add_lblRoom, sexSession.RoomList.GetSelectedNames(), false);
		RenderProperty("Custom2", R.id.add_divCustom, R.id.add_txtCustomList, R.id.add_lblCustom, sexSession.CustomList2.GetSelectedNames(), false);
		RenderProperty("Custom3", R.id.add_divCustom2, R.id.add_txtCustomList2, R.id.add_lblCustom2, sexSession.CustomList3.GetSelectedNames(), false);
		RenderProperty("Duration", R.id.add_divDuration, R.id.add_txtDuration, sexSession.Duration.GetText(getString(R.string.please_select)), false);
		RenderProperty("Notes", R.id.add_divNotes, R.id.add_txtNotes, sexSession.Notes.GetValue(getString(R.string.please_select)), false);
		
		// Rows from Hardness through Notes pass false, so only the property's Enabled flag hides
		// them, even for self sessions.
		RenderProperty("Flag1", R.id.add_divFlag1, R.id.chk1, R.id.add_lblFlag1, sexSession.Flag1, isSelf);
		RenderProperty("Flag2", R.id.add_divFlag2, R.id.chk2, R.id.add_lblFlag2, sexSession.Flag2, isSelf);
		RenderProperty("Value1", R.id.add_divValue1, R.id.txtValue1, R.id.add_lblValue1, sexSession.Value1, isSelf);
		RenderProperty("Value2", R.id.add_divValue2, R.id.txtValue2, R.id.add_lblValue2, sexSession.Value2, isSelf);
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// New records have no stored images, so the count is queried only for stored ones. Because
		// this runs on every resume, the label updates after returning from the image screens.
		if(sessionOrDiary != null && !sessionOrDiary.IsNew) {
			if(diaryMode)
				existingImages = application.CountImagesDiary(diaryEntry.Id);
			else
				existingImages = application.CountImages(sexSession.Id);
		}

		// With 3 images, for example, the label becomes numImages formatted with 3; with 0 it asks
		// the user to add images.
		if(existingImages == 0)
			TextView(R.id.lblImages).setText(R.string.addImages);
		else
			TextView(R.id.lblImages).setText(getString(R.string.numImages, existingImages));						
	}
	
	public void OnAddImage(View view) {		
		// Images attach to a stored record, so a new record is saved before the image screen
		// opens. A new session must first have a partner, the same rule OnSave enforces.
		if(sessionOrDiary.IsNew) {
			if(!diaryMode && sexSession.Partners.CountSelected() == 0) {
				new AlertDialog.Builder(this)
				.setTitle(R.string.noPartnerSelected)
				.setMessage(R.string.noPartnerSelected2)			
				.show();
				return;
			}
			
			// The record is queued on the model first and then written by Save.
			application.model.AddObjectToSave(sessionOrDiary);
			application.Save();
		}		
		
		// Screens opened with NoImageNoDelete mark the main gallery's image ids as stale so they
		// are reloaded.
		if(noImageNoDelete)
			application.model.imageIds_needRefresh_onMainGallery = true;
		
		Intent myIntent;
		// Records that already have images go to the list screen; otherwise the single image
		// screen opens directly. The record id is passed as "DiaryId" or "SessionId" depending on
		// the mode.
		if(existingImages > 0)
			myIntent = new Intent(this, ImageListActivity.class);
		else
			myIntent = new Intent(this, ImageActivity.class);
		
		if(diaryMode)
			myIntent.putExtra("DiaryId", diaryEntry.Id);
		else
			myIntent.putExtra("SessionId", sexSession.Id);
		
		startActivity(myIntent);	
	}
	
	/**
	 * Fills stars with index below Score and empties the rest. With Score 2, stars 0 and 1 are
	 * filled and 2 to 4 are empty; with Score 0 all are empty.
	 */
	private void RenderScore() {
		for (int i=0; i<5; i++) {
			ImageView star = stars[i];
			if(i < sexSession.Score)
				star.setImageResource(R.drawable.star_filly);
			else
				star.setImageResource(R.drawable.star);
		}
	}	
	
	
	/**
	 * Shows the row only when the property is enabled and backgroundDisabled is false, using the
	 * configured property name as the label. Every key passed here must exist in PropertyList;
	 * otherwise dl is null and Enabled throws.
	 */
	private void RenderProperty(String key, int group, int txt, int lbl, String value, boolean backgroundDisabled) {
		DataList dl = application.model.PropertyList.get(key);			
		
		if(dl.Enabled && !backgroundDisabled) {
			TextView(lbl).setText(dl.Name);
			TextView(txt).setText(value);
			Group(group).setVisibility(View.VISIBLE);
		} else 
			Group(group).setVisibility(View.GONE);
	}
	
	/**
	 * Same as the labelled string variant, except that the label always comes from the orgsm
	 * string resource.
	 */
	private void RenderProperty_Orgsm(String key, int group, int txt, int lbl, String value, boolean backgroundDisabled) {
		DataList dl = application.model.PropertyList.get(key);			
		
		if(dl.Enabled && !backgroundDisabled) {
			TextView(lbl).setText(_context.getString(R.string.orgsm));
			TextView(txt).setText(value);
			Group(group).setVisibility(View.VISIBLE);
		} else 
			Group(group).setVisibility(View.GONE);
	}
	
	/**
	 * String variant for rows whose label is fixed in the layout, so only the value text is set.
	 */
	private void RenderProperty(String key, int group, int txt, String value, boolean backgroundDisabled) {
		DataList dl = application.model.PropertyList.get(key);			
		
		if(dl.Enabled && !backgroundDisabled) {
			TextView(txt).setText(value);
			Group(group).setVisibility(View.VISIBLE);
		} else 
			Group(group).setVisibility(View.GONE);
	}
	
	/**
	 * Key-less variant; visibility depends only on backgroundDisabled, which is isSelf for the
	 * category rows.
	 */
	private void RenderProperty(int group, int txt, String value, boolean backgroundDisabled) {
		if(!backgroundDisabled) {
			TextView(txt).setText(value);
			Group(group).setVisibility(View.VISIBLE);
		} else 
			Group(group).setVisibility(View.GONE);
	}
	
	/**
	 * Checkbox variant: edit mode shows the stored flag and a new record shows the property's
	 * BoolDefaultValue. The checkbox listeners copy the shown state into the session.
	 */
	private void RenderProperty(String key, int group, int chk, int lbl, boolean value, boolean backgroundDisabled) {
		DataList dl = application.model.PropertyList.get(key);			
		
		if(dl.Enabled && !backgroundDisabled) {
			TextView(lbl).setText(dl.Name);		
			CheckBox(chk).setChecked(editMode ? value : dl.BoolDefaultValue);
			Group(group).setVisibility(View.VISIBLE);
		} else 
			Group(group).setVisibility(View.GONE);
	}
	
	/**
	 * Number variant: shows the value as text and makes it clickable only when the property allows
	 * keypad editing.
	 */
	private void RenderProperty(String key, int group, int txt, int lbl, int value, boolean backgroundDisabled) {
		DataList dl = application.model.PropertyList.get(key);			
		
		if(dl.Enabled && !backgroundDisabled) {
			TextView(lbl).setText(dl.Name);								
			TextView v2 = TextView(txt);
			
			v2.setText(value + "");
			v2.setClickable(dl.EditWithKeypad);
			
			Group(group).setVisibility(View.VISIBLE);
		} else 
			Group(group).setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_menu, menu);
		return true;
	}

	/**
	 * The save item runs OnSave with a null view, and the settings item is consumed with no
	 * action. The home button finishes without saving.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_session_save) {
			OnSave(null);
			
			return true;
		}
		
		if (id == R.id.action_settings) {
			return true;
		}
		
		if(id == android.R.id.home)
		{
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Points at whichever of sexSession or diaryEntry is active; onResume and OnAddImage read its
	 * IsNew state.
	 */
	private DomainObject sessionOrDiary;
	
	//SESSION	
	private SexSession sexSession;
	private String strSelect;
	
	/**
	 * Each dialog is built on its first tap and then reused. Each keeps the list object it was
	 * given at construction; only the subcategory and multi-partner dialogs are refreshed through
	 * Update.
	 */
	SelectMultiDialog dialogCategory;
	SelectMultiDialog dialogSubCategories;
	SelectMultiDialog dialogOptions;
	SelectSingleDialog dialogHardness;
	SelectSingleDialog dialogOrgasm;
	SelectSingleDialog dialogPartner;
	SelectMultiDialog dialogPartnerMulti;
	SelectSingleDialog dialogPlace;
	SelectSingleDialog dialogCustomList;
	SelectSingleDialog dialogCustomList2;
	SelectMultiDialog dialogRoomList;
	SelectMultiDialog dialogLocationDetail;
	
	SelectMultiDialog dialogPosition;
	DurationDialog dialogDuration;
	TextDialog dialogNotes;
	/**
	 * Top offset for the duration and notes dialogs, computed in onCreate.
	 */
	int textDialogTopMargin;
	
	NumberDialog dialogNumber1;
	NumberDialog dialogNumber2;
	
	//DIARY
	private Diary diaryEntry;
	/**
	 * Session and diary keep separate date dialogs because each binds to its own record's Date.
	 */
	private DateDialog dateDialog;
	private DateDialog dateDialogDiary;
	SelectSingleDialog dialogPartnerDiary;
	
	// Value bounds
	int value2min;
	int value2max;
	int value1min;
	int value1max;
	
	/**
	 * The diary text box is not bound to the model, so its text is copied into the note before the
	 * entry is queued and saved.
	 */
	public void SaveDiary() {
		diaryEntry.Note.Value = TextEdit(R.id.txtDiary).getText().toString();	
		
		application.model.AddObjectToSave(diaryEntry);
		application.Save();

		finish();				
	}
	
	/**
	 * Diary mode saves through SaveDiary. A session is saved only when at least one partner is
	 * chosen; otherwise an alert shows and the screen stays open.
	 */
	public void OnSave(View view) {	
		if(diaryMode)
			SaveDiary();
		else {
			if(sexSession.Partners.CountSelected() == 0) {
				new AlertDialog.Builder(this)
				.setTitle(R.string.noPartnerSelected)
				.setMessage(R.string.noPartnerSelected2)			
				.show();
				return;
			}		
			
			application.model.AddSexSession(sexSession);                
			application.Save();
			
			// Applies only to newly created sessions while ads are on, unlocked and below level 5.
			// Thresholds are checked from highest to lowest. For example, 25 days since
			// Settings.VirginityLost with 35 sessions fails the first test and sets level 3. If no
			// test matches, the level is unchanged, but the setting is still written.
			if(!editMode && Settings.Ads != EAds.Disabled && !Settings.AdsLevelLock && Settings.AdsLevel < 5 ) {
				WtsDate today = new WtsDate(true);
				double daysSinceStart = today.Diff_days(Settings.VirginityLost);
				int sessionCount = application.CountSessions(11);
				
				if(daysSinceStart > 30 && sessionCount > 60)
					Settings.AdsLevel = 4;
				else if(daysSinceStart > 20 && sessionCount > 30)
					Settings.AdsLevel = 3;
				else if(daysSinceStart > 10 && sessionCount > 20)
					Settings.AdsLevel = 2;
				else if(daysSinceStart > 5 && sessionCount > 10)
					Settings.AdsLevel = 1;
				 
				Settings.WriteAdsSetting(application);
			}
			
			// This only raises AskForRatingNow once both counts reach 10, for example 10 days and
			// 12 sessions; nothing here shows a prompt.
			if(!Settings.AskedForRating) {				
				WtsDate today = new WtsDate(true);
				double daysSinceStart = today.Diff_days(Settings.VirginityLost);
				int sessionCount = application.CountSessions(11);
				
				if(daysSinceStart >= 10 && sessionCount >= 10)
					Settings.AskForRatingNow = true;
			}
					
			finish();
		}
	}
	
	/**
	 * The confirmation cannot be dismissed by back or an outside tap. Confirming deletes whichever
	 * record is active and closes the screen; No just closes the dialog.
	 */
	public void OnDelete(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_this);
		builder.setMessage(R.string.confirmDeleteSession)
		       .setCancelable(false)
		       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       })
		       .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   if(diaryMode)
		        		   application.Delete(diaryEntry);
		        	   else
		        		   application.Delete(sexSession);
		        	   
		                _this.finish();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * With UpdateNew, cancelling deletes the record this screen was opened on; otherwise the
	 * screen finishes without calling Save.
	 */
	public void OnCancel(View view) {
		if(updateNew) {
			if(diaryMode)
				application.Delete(diaryEntry);
			else
				application.Delete(sexSession);
		}
		finish();
	}
	
	public void OnSelectDate(View view) {
		if(dateDialog == null) {
			@SuppressWarnings("unused")
			WtsDate date = sexSession.Date;
			// The callback formats sexSession.Date instead of its date argument, so the shown text
			// follows the object the dialog was given.
			dateDialog = new DateDialog(_context, getString(R.string.session_selectDate), sexSession.Date, false, new DateDialog_OkClicked() {				
				@Override
				public void OkClicked(WtsDate date) {
					String d = sexSession.Date.ToDate();
					TextView(R.id.add_txtDate).setText(d);
					LockMode();
				}				
			});
		}
		dateDialog.show();
	}
	
	/**
	 * After categories change, the subcategories are recomputed and redisplayed. Unless an orgasm
	 * was already chosen, the orgasm selection is reset to the model's default for the new
	 * categories.
	 */
	public void OnSelectSexType(View view) {
		if(dialogCategory == null) {
			dialogCategory = new SelectMultiDialog(_context, getString(R.string.session_selectCategories), sexSession.Categories, new SelectMultiDialog_OkClicked() {				
				@Override
				public void OkClicked(String selectedValues) {
					TextView(R.id.add_txtCategory).setText(selectedValues);
					
					sexSession.UpdateCurrentSubCategories();
					TextView(R.id.add_txtSubCategories).setText(sexSession.CurrentSubCategories.GetSelectedNames());
					
					if(!orgasmSelected) {
						long orgasmId = application.model.GetDefaultOrgasmId(sexSession.Categories);
						sexSession.Orgasm.ClearSelections();
						sexSession.Orgasm.SelectById(orgasmId);
						TextView(R.id.add_txtOrgasm).setText(sexSession.Orgasm.GetSelectedNames());
					}
					
					LockMode();
				}
			});
		}
		
		dialogCategory.show();		
	}
	
	public void OnSelectSubCategories(View view) {
		if(dialogSubCategories == null) {
			dialogSubCategories = new SelectMultiDialog(_context, getString(R.string.session_selectSubCategories), sexSession.CurrentSubCategories, new SelectMultiDialog_OkClicked() {				
				@Override
				public void OkClicked(String selectedValues) {
					TextView(R.id.add_txtSubCategories).setText(selectedValues);
					LockMode();
				}
			});
		} else {
			// Refreshed on every reopen, because category changes recompute the current
			// subcategories between openings.
			dialogSubCategories.Update(sexSession.CurrentSubCategories);
		}
		
		dialogSubCategories.show();
	}
	
	public void OnSelectOptions(View view) {
		if(dialogOptions == null) {
			String caption;
			DataList data = application.model.PropertyList.get("Option");
			
			// While the property still has its default name "Option", the localized caption is
			// used. A renamed property gives strSelect, an extra space, then the configured name.
			if(Evvivo.Equals(data.Name, "Option"))
				caption = getString(R.string.session_selectOptions);
			else
				caption = strSelect + " " + data.Name;
			
			dialogOptions = new SelectMultiDialog(_context, caption, sexSession.Options, new SelectMultiDialog_OkClicked() {				
				@Override
				public void OkClicked(String selectedValues) {
					TextView(R.id.add_txtOptions).setText(selectedValues);
					LockMode();
				}
			});
		}
		
		dialogOptions.show();
	}

	public void OnSelectHardness(View view) {
		// Like the other single-select pickers, the caption uses the property name as it was at
		// first open, and the row shows the chosen object's Name.
		if(dialogHardness == null) {
			DataList data = application.model.PropertyList.get("Custom1");
			String caption = strSelect +  data.Name;
			
			dialogHardness = new SelectSingleDialog(_context, caption, sexSession.Hardness, new SelectSingleDialog_OkClicked() {				
				@Override
				public void ValueSelected(DomainObject selectedValue) {
					TextView(R.id.add_txtHardness).setText(selectedValue.Name);
					LockMode();
				}
			});
		}		
		dialogHardness.show();
	}
	
	public void OnSelectOrgasm(View view) {
		if(dialogOrgasm == null) {
			dialogOrgasm = new SelectSingleDialog(_context, strSelect + getString(R.string.orgsm), sexSession.Orgasm, new SelectSingleDialog_OkClicked() {				
				@Override
				public void ValueSelected(DomainObject selectedValue) {
					// A manual choice is recorded so that later category changes keep it.
					orgasmSelected = true;
					TextView(R.id.add_txtOrgasm).setText(selectedValue.Name);
					LockMode();
				}
			});
		}		
		dialogOrgasm.show();
	}
	
	public void OnSelectLocation(View view) {
		if(dialogPlace == null) {
			DataList data = application.model.PropertyList.get("Place");
			String caption = strSelect + data.Name;
			
			dialogPlace = new SelectSingleDialog(_context, caption, sexSession.Place, new SelectSingleDialog_OkClicked() {				
				@Override
				public void ValueSelected(DomainObject selectedValue) {
					TextView(R.id.add_txtPlace).setText(selectedValue.Name);
					LockMode();
				}
			});
		}		
		dialogPlace.show();
	}
	
	public void OnSelectCustomList(View view) {
		if(dialogCustomList == null) {
			DataList data = application.model.PropertyList.get("Custom2");
			String caption = strSelect + data.Name;
			
			dialogCustomList = new SelectSingleDialog(_context, caption, sexSession.CustomList2, new SelectSingleDialog_OkClicked() {				
				@Override
				public void ValueSelected(DomainObject selectedValue) {
					TextView(R.id.add_txtCustomList).setText(selectedValue.Name);
					LockMode();
				}
			});
		}		
		dialogCustomList.show();
	}
	
	public void OnSelectDuration(View view) {
		if(dialogDuration == null) {
			dialogDuration = new DurationDialog(_context, getString(R.string.session_selectHowLongTime), sexSession.Duration, new DurationDialog_OkClicked() {				
				@Override
				public void ValueSelected(WtsDuration selectedValue) {
					TextView(R.id.add_txtDuration).setText(selectedValue.GetText());
					LockMode();
				}
			});
			// The duration and notes dialogs are pinned near the top, offset by
			// textDialogTopMargin.
			dialogDuration.SetGravityTop(textDialogTopMargin);
		}		
		dialogDuration.show();
	}
	
	public void OnSelectNotes(View view) {
		if(dialogNotes == null) {
			dialogNotes = new TextDialog(_context, getString(R.string.session_notes), sexSession.Notes, new TextDialog_OkClicked() {				
				@Override
				public void OkClicked(WtsString selectedValue) {
					TextView(R.id.add_txtNotes).setText(selectedValue.Value);
					LockMode();
				}
			});
			dialogNotes.SetGravityTop(textDialogTopMargin);
		}		
		// The notes dialog opens with the soft keyboard already shown.
		dialogNotes.ShowDialogAndKeyboard();
	}
	
	public void OnSelectCustomList2(View view) {
		if(dialogCustomList2 == null) {
			DataList data = application.model.PropertyList.get("Custom3");
			String caption = strSelect + data.Name;
			
			dialogCustomList2 = new SelectSingleDialog(_context, caption, sexSession.CustomList3, new SelectSingleDialog_OkClicked() {				
				@Override
				public void ValueSelected(DomainObject selectedValue) {
					TextView(R.id.add_txtCustomList2).setText(selectedValue.Name);
					LockMode();
				}
			});
		}		
		dialogCustomList2.show();
	}
	
	public void OnSelectRoom(View view) {
		if(dialogRoomList == null) {
			DataList data = application.model.PropertyList.get("Room");
			String caption = strSelect +  data.Name;
			
			dialogRoomList = new SelectMultiDialog(_context, caption, sexSession.RoomList, new SelectMultiDialog_OkClicked() {				
				@Override
				public void OkClicked(String selectedValues) {
					TextView(R.id.add_txtRoomList).setText(selectedValues);
					LockMode();
				}
			});
		}		
		dialogRoomList.show();
	}
	
	public void OnSelectLocationDetail(View view) {
		if(dialogLocationDetail == null) {
			DataList data = application.model.PropertyList.get("Location");
			String caption = strSelect + data.Name;
			
			dialogLocationDetail = new SelectMultiDialog(_context, caption, sexSession.LocationDetail, new SelectMultiDialog_OkClicked() {				
				@Override
				public void OkClicked(String selectedValues) {
					TextView(R.id.add_txtLocationDetail).setText(selectedValues);
					LockMode();
				}
			});
		}		
		dialogLocationDetail.show();
	}
	
	/**
	 * The group setting chooses between a multi-select and a single-select partner picker. Both
	 * re-run Render after OK, because the self partner changes which rows are visible.
	 */
	public void OnSelectPartner(View view) {
		if(Settings.EnableGangbangs) {
			if(dialogPartnerMulti == null) {
				dialogPartnerMulti = new SelectMultiDialog(_context, getString(R.string.session_selectPartner), sexSession.Partners, new SelectMultiDialog_OkClicked() {				
					@Override
					public void OkClicked(String selectedValues) {
						
						// The self partner (id 0) may not be combined with other partners
						SelectObject slfPartner = sexSession.Partners.GetById(0);
						if(slfPartner != null && slfPartner.Selected && sexSession.Partners.CountSelected() > 1) {							
							slfPartner.Selected = false;
							dialogPartnerMulti.Update(sexSession.Partners);
							selectedValues = sexSession.Partners.GetSelectedNames();
							
							WtsAlert.Show(getString(R.string.self_partner_not_allowed_as_multipartner), _context);
						}
						
						if(Evvivo.IsEmpty(selectedValues))
							selectedValues = getString(R.string.please_select);
				    		
						
						TextView(R.id.add_txtPartner).setText(selectedValues);
						Render();
						LockMode();
					}
				});
			}
			dialogPartnerMulti.show();
		} else {
			if(dialogPartner == null) {
				dialogPartner = new SelectSingleDialog(_context, getString(R.string.session_selectPartner), sexSession.Partners, new SelectSingleDialog_OkClicked() {				
					@Override
					public void ValueSelected(DomainObject selectedValue) {						
						TextView(R.id.add_txtPartner).setText(selectedValue.Name);
						Render();
						LockMode();
					}
				});
			}
			dialogPartner.show();
		}
	}
	
	/**
	 * Marks the session as group sex before opening the usual partner picker.
	 */
	public void OnAddParnter(View view) {
		sexSession.IsGroupSex = true;		
		OnSelectPartner(view);
	}
	
	public void OnSelectPosition(View view) {
		if(dialogPosition == null) {			
			dialogPosition = new SelectMultiDialog(_context, getString(R.string.session_selectPositions), sexSession.Positions, new SelectMultiDialog_OkClicked() {				
				@Override
				public void OkClicked(String selectedValues) {
					TextView(R.id.add_txtPositions).setText(selectedValues);
					LockMode();
				}
			});
		}
		
		dialogPosition.show();
	}
	
	/**
	 * Only changes the tapped image and locks the mode; the score is not changed here.
	 */
	public void OnStarClick(View view) {
		((ImageView)view).setImageResource(R.drawable.star_filly);
		
		LockMode();
	}	
	
	/**
	 * The plus/minus handlers step by one within the cached bounds. With value1max 10 and Value1
	 * already 10, a plus tap does nothing.
	 */
	public void OnValuePlus(View view) {
		if(sexSession.Value1 < value1max) {
			sexSession.Value1++;
			TextView(R.id.txtValue1).setText(sexSession.Value1 + "");
		}
	}
	
	public void OnValueMinus(View view) {
		if(sexSession.Value1 > value1min) {
			sexSession.Value1--;
			TextView(R.id.txtValue1).setText(sexSession.Value1 + "");	            			
		}
	}
	
	public void OnValue2Plus(View view) {
		if(sexSession.Value2 < value2max) {
			sexSession.Value2++;
			TextView(R.id.txtValue2).setText(sexSession.Value2 + "");
		}
	}
	
	public void OnValue2Minus(View view) {		
		if(sexSession.Value2 > value2min) {
			sexSession.Value2--;
			TextView(R.id.txtValue2).setText(sexSession.Value2 + "");	            			
		}
	}
	
	/**
	 * The number dialog takes its limits from the Value1 property when it is first built and opens
	 * showing the current value. Unlike the selection dialogs, OK here does not lock the mode.
	 */
	public void OnEditValue1(View view) {
		if(dialogNumber1 == null) {
			DataList data = application.model.PropertyList.get("Value1");
			
			dialogNumber1 = new NumberDialog(_context, null, data.IntMinValue, data.IntMaxValue, new NumberDialog_OkClicked() {				
				@Override
				public void OkClicked(int value) {
					sexSession.Value1 = value;
					TextView(R.id.txtValue1).setText(sexSession.Value1 + "");
				}
			});
		}
		
		dialogNumber1.show(sexSession.Value1);		
	}
	
	public void OnEditValue2(View view) {
		if(dialogNumber2 == null) {			
			dialogNumber2 = new NumberDialog(_context, null, value2min, value2max, new NumberDialog_OkClicked() {				
				@Override
				public void OkClicked(int value) {
					sexSession.Value2 = value;
					TextView(R.id.txtValue2).setText(sexSession.Value2 + "");
				}
			});
		}
		
		dialogNumber2.show(sexSession.Value2);		
	}
	
	
	/**
	 * Switches back to the session view and makes the session the active record again; the diary
	 * built earlier is kept.
	 */
	public void OnModeSession(View view) {
		diaryMode = false;
		
		selectButton(R.id.btnSession);
		deselectButton(R.id.btnDiary);
		findViewById(R.id.add_scroll).setVisibility(View.VISIBLE);
		findViewById(R.id.scroll_diary).setVisibility(View.GONE);
		
		sessionOrDiary = sexSession;
	}
	
	/**
	 * The first switch creates a diary dated from the session's date with no partner chosen.
	 * sessionOrDiary then points at it so save, images and delete act on the diary.
	 */
	public void OnModeDiary(View view) {
		doNotLock = true;
		
		diaryMode = true;
		deselectButton(R.id.btnSession);
		selectButton(R.id.btnDiary);		
		findViewById(R.id.add_scroll).setVisibility(View.GONE);
		findViewById(R.id.scroll_diary).setVisibility(View.VISIBLE);
		
		if(!noteInitialized) {
			noteInitialized = true;
			diaryEntry = new Diary(application.model, true);			
			
			diaryEntry.Date = new WtsDate(sexSession.Date);
			TextView(R.id.add_txtDateDiary).setText(diaryEntry.Date.ToDate());
			TextView(R.id.add_txtPartnerDiary).setText(diaryEntry.Partners.GetSelectedNames_none());
		}
		
		sessionOrDiary = diaryEntry;
		
		doNotLock = false;
	}
	
	/**
	 * Marks a toggle button active with the button2 background; deselectButton uses button2d.
	 */
	private void selectButton(int buttonId) {
		Button(buttonId).setBackgroundResource(R.drawable.button2);
	}
	
	private void deselectButton(int buttonId) {
		Button(buttonId).setBackgroundResource(R.drawable.button2d);
	}
	
	/**
	 * Diary partner picker; it is single-select regardless of the group setting.
	 */
	public void OnSelectPartner_Diary(View view) {
		if(dialogPartnerDiary == null) {
			dialogPartnerDiary = new SelectSingleDialog(_context, getString(R.string.session_selectPartner), diaryEntry.Partners, new SelectSingleDialog_OkClicked() {				
				@Override
				public void ValueSelected(DomainObject selectedValue) {
					TextView(R.id.add_txtPartnerDiary).setText(selectedValue.Name);
					LockMode();
				}
			});
		}
		dialogPartnerDiary.show();		
	}
	
	public void OnSelectDate_Diary(View view) {
		if(dateDialogDiary == null) {
			dateDialogDiary = new DateDialog(_context, getString(R.string.session_selectDate), diaryEntry.Date, false, new DateDialog_OkClicked() {				
				@Override
				public void OkClicked(WtsDate date) {
					String d = diaryEntry.Date.ToDate();
					TextView(R.id.add_txtDateDiary).setText(d);
					LockMode();
				}				
			});
		}
		dateDialogDiary.show();
	}
	
	/**
	 * Tapping the diary text counts as an edit and fixes the mode.
	 */
	public void OnClickText_Diary(View view) {
		LockMode();
	}
	
	/**
	 * The first edit on a new record hides the session/diary toggle and swaps to the normal header
	 * with the image row, fixing the record type. A diary also gets its "new diary" title. Later
	 * calls, and calls while doNotLock is set, do nothing.
	 */
	public void LockMode() {
		if(doNotLock)
			return;		
		
		if(!modeIsLocked) {
			findViewById(R.id.btnSession).setVisibility(View.GONE);
			findViewById(R.id.btnDiary).setVisibility(View.GONE);
			
			LinearLayout(R.id.div_add_header).setVisibility(View.GONE);
			LinearLayout(R.id.div_add_headerOld).setVisibility(View.VISIBLE);			
			LinearLayout(R.id.divAddPics).setVisibility(View.VISIBLE);
			
			if(diaryMode)
				TextView(R.id.add_lblHeader).setText(R.string.newDiary);
			modeIsLocked = true;
		}			
	}
}
