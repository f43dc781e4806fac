/*
 * Edits one partner record: onCreate loads it by the "Id" extra or builds a new one, Render copies
 * its fields into the views, and click handlers open reusable dialogs whose callbacks write back
 * into the in-memory Partner held in Bitch and refresh single labels. save checks the name, stores
 * the partner, and updates the default-partner setting and the icon map. OnSave, and the back
 * paths when autosave is on, finish only after a successful save. The image row is sized from
 * screen-height fractions computed in onCreate, so those must exist before RenderBitchImage runs.
 * The partner with id 0 gets its own layout and a reduced menu, and Render and UpdateAges stop
 * early for it.
 */
package com.evvivo.sxtrack.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.dialogs.ConfirmDangerDialog;
import com.evvivo.sxtrack.dialogs.DateDialog;
import com.evvivo.sxtrack.dialogs.DateDialog_OkClicked;
import com.evvivo.sxtrack.dialogs.DialogClosed;
import com.evvivo.sxtrack.dialogs.Dialog_OkClicked;
import com.evvivo.sxtrack.dialogs.LetterDialog;
import com.evvivo.sxtrack.dialogs.PluppDialog;
import com.evvivo.sxtrack.dialogs.SelectSingleDialog;
import com.evvivo.sxtrack.dialogs.SelectSingleDialog_OkClicked;
import com.evvivo.sxtrack.dialogs.TextDialog;
import com.evvivo.sxtrack.dialogs.TextDialog_OkClicked;
import com.evvivo.sxtrack.domain.DataList;
import com.evvivo.sxtrack.domain.DomainObject;
import com.evvivo.sxtrack.domain.Partner;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsActionBarActivity;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.WtsGuiHelper;
import com.evvivo.sxtrack.generic.WtsString;

import java.io.File;
import java.io.Serializable;

public class PartnerEditActivity extends WtsActionBarActivity {

	/**
	 * The partner being edited; dialogs are built with its field objects and callbacks read them
	 * back, so it must be set before any dialog is first opened.
	 */
	private Partner Bitch;
	
	/**
	 * Each dialog field is created on first use and then reused, so its title and bound value are
	 * fixed at first open.
	 */
	DateDialog birthDateDialog;
	DateDialog firstSexDateDialog;
	DateDialog lastSexDateDialog;
	
	SelectSingleDialog dialogRace;
	SelectSingleDialog dialogSex;
	SelectSingleDialog dialogType;
	// Breed, notes and address dialog
	TextDialog dialogBreed;
	TextDialog dialogNotes;
	// Phone, email
	TextDialog dialogText2;
	// Name dialog
	TextDialog dialogTextSingle;
	// Letter dialog
	LetterDialog dialogLetter;
	
	private DatePickerDialog datePickerDialog;
	
	PluppDialog dialogPlupp;
	
	/**
	 * Aliases of this for use inside anonymous listeners, where this would name the listener.
	 */
	final PartnerEditActivity activity = this;
	final Context _context = this;
	
	// true when creating a new partner
	boolean isNew;
	// true when editing myself (partner id 0)
	boolean isSelf;
	/**
	 * Local copy of the default-partner flag; the menu toggles it and only save writes it to
	 * Settings.
	 */
	boolean isDefault;
	/**
	 * Stays -1 for a new partner, otherwise the icon key at load; save passes it with the new key
	 * to PartnerIconMap.update.
	 */
	int oldIconId;
	private MenuItem imageMenuItem;
	
	WtsDate today = new WtsDate(true);
	/**
	 * Buffer the name dialog edits; save copies it into Bitch.Name, so Render or the name handlers
	 * must fill it first or the name check in save fails.
	 */
	WtsString BitchName = new WtsString();
	int showAsira = 0;
	/**
	 * Partner id from the intent; save overwrites it with the stored id so onResume can reload a
	 * partner that was new.
	 */
	int id;
	
	// Image render stuff
	int maxHeightSmall;
	/**
	 * Image heights in pixels for the Small, Normal and Large settings, as fractions of the screen
	 * height.
	 */
	int maxHeightNormal;
	int maxHeightLarge;
	
	int textDialogTopMargin;
	int textDialogTopMarginLarge;
	
	/**
	 * Zero until onCreate measures the display; screenWidth is the display width less 20 pixels.
	 */
	int screenWidth = 0;
	int screenHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		application = WtsApplication();
		// A new partner keeps -1 as its previous icon key.
		oldIconId = -1;
		isNew = false;
		isSelf = false;
		
		// An absent "Id" extra means create mode.
		Serializable objId = getIntent().getSerializableExtra("Id");
		if (objId == null)
		{
			//Adding something new
			isNew = true;
			setTitle(R.string.newPartner);
			
			Bitch = new Partner(application.model);
			// A new partner starts with icon key 40 and the please-select text as its name, which
			// save rejects as a placeholder.
			Bitch.IconId = 40;
			Bitch.Name = getString(R.string.please_select);
			Bitch.Id = -1;
			// Not the default partner
			isDefault = false;
		}
		else
		{
			//Editing
			setTitle("");
			// The extra is a boxed Long; it is unboxed and narrowed to int.
			id = (int)(long)(Long)objId;
			
			Bitch = Partner.Load(
					id, 
					application.model, 
					application.OpenDatabase());
			oldIconId = Bitch.IconId;
			
			// Id 0 is the user's own entry; isDefault compares against the stored default id.
			isSelf = (id == 0);
			isDefault = (Bitch.Id == Settings.DefaultPartnerId);
		}
		
		// Cleared here so onResume reloads the image only when the flag is set again after this
		// point.
		app.PartnerImageChanged = false;
		// Captured before any edit so save can tell whether the active box was unchecked on this
		// screen.
		bitchIsActive_initialValue = Bitch.IsActive;
		
		if (isSelf)
		{
			setContentView(R.layout.partner_edit_self_screen);
			// For the self entry the notes view shows a fixed description and can't be clicked to
			// edit.
			TextView(R.id.pe_txtNotes).setText(R.string.myselfPartnerDescription);
			TextView(R.id.pe_txtNotes).setClickable(false);
		}
		else
		{
			setContentView(R.layout.partner_edit_screen2);
		}

		// New partners use the second name view, whose handler OnSelectName2 blanks the
		// placeholder name before editing.
		if (isNew)
		{
			TextView(R.id.pe_txtName).setVisibility(View.GONE);
			TextView(R.id.pe_txtName2).setVisibility(View.VISIBLE);
		}
		
		// If saving automatically, hide the buttons
		if (Settings.AutosaveWhenLeavingScreen)
		{
			// Autosave hides the button row as GONE; ShowButtons returns early in that mode so
			// closing a dialog won't show it again.
			findViewById(R.id.partner_add_buttons).setVisibility(View.GONE);
		}

		// Initialisera default bredd och höjd
		if (screenHeight == 0)
		{
			// Runs once per instance since the fields start at 0. Example: a 1080 x 1920 display
			// gives screenWidth 1060, image heights 518, 748 and 960, and dialog margins 192 and
			// 384.
			screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
			screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels - 20;
			
			maxHeightSmall = (int)(screenHeight * 0.27);
			maxHeightNormal = (int)(screenHeight * 0.39);
			maxHeightLarge = (int)(screenHeight * 0.5);
			
			textDialogTopMargin = (int)(screenHeight * 0.1);
			textDialogTopMarginLarge = (int)(screenHeight * 0.2);
		}
		
		// Must follow the size setup, because RenderBitchImage scales against these values.
		Render();
	}
	
	/**
	 * INVISIBLE, unlike GONE, keeps the row's space while a text dialog is open; with autosave on
	 * this does nothing.
	 */
	public void ShowButtons(boolean show)
	{
		if (Settings.AutosaveWhenLeavingScreen)
		{
			return;
		}
		
		// Show or hide buttons
		if (show)
		{ 
			findViewById(R.id.partner_add_buttons).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.partner_add_buttons).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Called from onCreate only; dialog callbacks later update single labels rather than calling
	 * this again.
	 */
	public void Render()
	{
		RenderBitchImage(false);
		
		// Not set in settings, skip the fields
		if (Settings.ShowContactFields == false)
		{
			// Any exception while hiding the contact rows is ignored so the rest of Render still
			// runs.
			try
			{
				TableRow(R.id.rowPhone).setVisibility(View.GONE);
				TableRow(R.id.rowAddress).setVisibility(View.GONE);
				TableRow(R.id.rowEmail).setVisibility(View.GONE);
			}
			catch (Exception ex)
			{
			}
		}
		
		if (isNew)
		{
			TextView(R.id.pe_txtName2).setText(Bitch.Name);
		}
		else
		{
			TextView(R.id.pe_txtName).setText(Bitch.Name);
		}
		
		String sPleaseSelect = getString(R.string.please_select);
		String sClickToAdd = getString(R.string.clickToAdd);
		
		TextView(R.id.pe_txtLetter).setText(Bitch.Letter.Value);
		TextView(R.id.pe_txtBirthDate).setText(Bitch.BirthDate.ToDate(sPleaseSelect));
		TextView(R.id.partner_txtAge).setText(app.GetBitchAge(Bitch.BirthDate));
		
		// Seeds the buffer that save reads; without it an unedited name would fail the check in
		// save.
		BitchName.Value = Bitch.Name;
		
		// Icon keys above 100 are reset to 0 before the lookup below.
		if (Bitch.IconId > 100)
		{
			Bitch.IconId = 0;
		}

		// IconMap turns the stored icon key into a drawable resource id; OnSelectIcon maps back
		// with getByValue.
		int iconId = application.model.IconMap.get(Bitch.IconId);
		ImageView(R.id.pe_icon).setImageResource(iconId);

		// Don't continuing fetching data for myself
		if (isSelf) {
			// The self entry has no sex dates, properties or contact fields, so rendering stops
			// here.
			return;
		}
		
		TextView(R.id.pe_txtFirstSex).setText(Bitch.FirstSex.ToDate(sPleaseSelect));
		TextView(R.id.pe_txtLastSex).setText(Bitch.LastSex.ToDate(sPleaseSelect));
		
		TextView(R.id.pe_txtSex).setText(Bitch.SexL.GetSelectedNames());
		// Each property row is shown only if its list in PropertyListPartner is enabled; see
		// RenderProperty.
		RenderProperty("Race", R.id.pe_divRace, R.id.pe_txtRace, R.id.pe_lblRace, Bitch.RaceL.GetSelectedNames());
		RenderProperty("Brd", R.id.pe_divBrd, R.id.pe_txtBrd, R.id.pe_lblBrd, Bitch.Brd.GetValue(sPleaseSelect));
		RenderProperty("Type", R.id.pe_divType, R.id.pe_txtType, R.id.pe_lblType, Bitch.PartnerTypeL.GetSelectedNames());

		CheckBox(R.id.pe_chkActive).setChecked(Bitch.IsActive);
		
		TextView(R.id.pe_txtEmail).setText(Bitch.Email.GetValue(sClickToAdd));
		TextView(R.id.pe_txtPhone).setText(Bitch.Phone.GetValue(sClickToAdd));
		TextView(R.id.pe_txtAddress).setText(Bitch.Address.GetValue(sClickToAdd));
		TextView(R.id.pe_txtNotes).setText(Bitch.Notes.Value);
		
		// Show message
		OnPartnerActive(CheckBox(R.id.pe_chkActive));
		
		// OnPartnerActive above is reused to colour the checkbox and show the inactive notice;
		// here the call, SMS and email icons follow the phone and email fields.
		UpdateCallButtons();
		
		// Update both birth date info and initial sex info
		UpdateAges();

		TextView(R.id.lblFirstSx).setText(R.string.firstSx);
		TextView(R.id.lblLastSx).setText(R.string.lastSx);
	}
	
	/**
	 * When PartnerImageChanged has been set, only ImageId is taken from a fresh load, so unsaved
	 * edits to other fields stay in Bitch.
	 */
	@Override
    protected void onResume() {
		super.onResume();
		
		// Image may have changed: load the partner and render
		if (app.PartnerImageChanged) {
			app.PartnerImageChanged = false;
			Partner loaded = Partner.Load(
					id, 
					application.model, 
					application.OpenDatabase());
			Bitch.ImageId = loaded.ImageId;
			// An image id of 0 means no image, so the row is hidden instead of rendered.
			if (Bitch.ImageId == 0) {
				findViewById(R.id.rowImage).setVisibility(View.GONE);
			} else {
				RenderBitchImage(false);
			}
		}
	}
	
	/**
	 * The self entry can't be deleted or given images; the default-partner check mirrors
	 * isDefault.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.partner_edit_menu2, menu);
        
        if (isSelf)
        {
        	menu.findItem(R.id.action_deletePartner).setVisible(false);
        	menu.findItem(R.id.action_gallery).setVisible(false);
        	menu.findItem(R.id.action_imageSize).setVisible(false);
        }
        
        menu.findItem(R.id.action_isDefaultPartner).setChecked(isDefault);
        
        return true;
    }
	
	/**
	 * Checks the size item that matches the saved setting each time the menu opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu (Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		if (Settings.PartnerEdit_ShowImage == false) {
			menu.findItem(R.id.menuNone).setChecked(true);
		} else {
			if (Settings.PartnerEdit_ImageHeight == Settings.EPartnerImageHeigt.Small) {
				menu.findItem(R.id.menuSizeSmall).setChecked(true);
			} else if (Settings.PartnerEdit_ImageHeight == Settings.EPartnerImageHeigt.Normal) {
				menu.findItem(R.id.menuSizeNormal).setChecked(true);
			} else if (Settings.PartnerEdit_ImageHeight == Settings.EPartnerImageHeigt.Large) {
				menu.findItem(R.id.menuSizeLarge).setChecked(true);
			}
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		final int id = item.getItemId();
		
		if (id == R.id.action_deletePartner)
		{
			// The session count picks the confirmation: with sessions, ConfirmDangerDialog with
			// the count in its message; with none, a plain delete/no alert. Both delete, reload
			// partners and finish.
			SQLiteDatabase db = application.OpenDatabase();
			int numberOfSessions = Bitch.GetNumberOfSessions(db);
			db.close();
			
			if (numberOfSessions > 0)
			{
				ConfirmDangerDialog dlg = new ConfirmDangerDialog(
						_context, 
						getString(R.string.delete) + " " + Bitch.Name, 
						getString(R.string.deletePartnerMessage, numberOfSessions, Bitch.Name),
						new DialogClosed()
				{
					@Override
					public void OnClosed() {
						
						SQLiteDatabase db = application.OpenDatabase();
						Bitch.Delete(db);
						db.close();
						
						application.ReloadPartners();
						activity.finish();
					}
				}, null);
				dlg.show();
			}
			else
			{
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.delete) + " " + Bitch.Name)
				.setMessage(getString(R.string.deletePartnerMessage2, Bitch.Name))
				.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
	
					public void onClick(DialogInterface dialog, int which) {
						
						SQLiteDatabase db = application.OpenDatabase();
						Bitch.Delete(db);
						db.close();
						
						application.ReloadPartners();
						activity.finish(); // Stäng formuläret
					}
				})
				.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				})
				.show();
			}
	        
			return true;
		}
		else if (id == R.id.action_isDefaultPartner)
		{
	    	// Only the local flag changes here; save writes it to Settings.
	    	isDefault = !isDefault;
			
			item.setChecked(isDefault);
		}
		else if (id == R.id.action_gallery)
		{
			// Save first if new
			if (Bitch.IsNew && !save()) {
				return true;
			}
			
			// With no image, ImageActivity is asked for a first image and answers to
			// onActivityResult under request code 666; otherwise the image list opens for this
			// partner.
			if (Bitch.ImageId == 0)
			{
				Intent intent = new Intent(PartnerEditActivity.this, ImageActivity.class);
				intent.putExtra("PartnerId", Bitch.Id);
				intent.putExtra("GetFirstImage", true);
				startActivityForResult(intent, 666); 
			}
			else
			{
				app.UpdateImageIdsForPartner(Bitch.Id, Bitch.ImageId);
				Intent intent = new Intent(PartnerEditActivity.this, ImageListActivity.class);
				intent.putExtra("PartnerId", Bitch.Id);
				startActivity(intent);
			}
		}
		else if (id == R.id.menuNone)
		{
			// Turning the image off is saved like the size choices, and the row is hidden at once
			// instead of re-rendering.
			Settings.PartnerEdit_ShowImage = false;
			Settings.SaveSettings_Partner(app);
			
			// Hide the image row
			findViewById(R.id.rowImage).setVisibility(View.GONE);
		}
		else if (id == R.id.menuSizeSmall)
		{
			Settings.PartnerEdit_ShowImage = true;
			Settings.PartnerEdit_ImageHeight = Settings.EPartnerImageHeigt.Small;
			Settings.SaveSettings_Partner(app);
			
			// Passing true lets RenderBitchImage suggest a taller image when this one fills less
			// than 90% of the chosen height.
			RenderBitchImage(true);
		}
		else if (id == R.id.menuSizeNormal)
		{
			Settings.PartnerEdit_ShowImage = true;
			Settings.PartnerEdit_ImageHeight = Settings.EPartnerImageHeigt.Normal;
			Settings.SaveSettings_Partner(app);
			
			RenderBitchImage(true);
		}
		else if (id == R.id.menuSizeLarge)
		{
			Settings.PartnerEdit_ShowImage = true;
			Settings.PartnerEdit_ImageHeight = Settings.EPartnerImageHeigt.Large;
			Settings.SaveSettings_Partner(app);

			RenderBitchImage(true);
		}
		else if (id == R.id.action_exitNoSave) {
			// The image failed to render: flag it on the partner
			if (renderBitchFailed) {
				// Leaving without saving still records a failed render by storing -666, the marker
				// RenderBitchImage checks before reading any file.
				app.SetPartnerImage(Bitch.Id, -666);
			}
			finish();
			return true;
		}
		else if (id == Evvivo.ButtonBack)
		{
			// With autosave on, the back button saves and the event is consumed; otherwise the
			// base class handles it.
			if (Settings.AutosaveWhenLeavingScreen) {
				OnSave(null);
				return true;
			}
		}
		
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * With autosave on, back saves and finishes only when save succeeds; a missing name keeps the
	 * screen open behind an alert.
	 */
	@Override
	public void onBackPressed ()
	{
		if (Settings.AutosaveWhenLeavingScreen) {
			OnSave(null);
		}
	}

	/**
	 * Value of IsActive when the screen opened, set in onCreate and read by save.
	 */
	boolean bitchIsActive_initialValue;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// If get image from the GetFirstImage=true call
		if (resultCode == RESULT_OK && requestCode == 666) {
			// Only the first-image request (666) with RESULT_OK gets here; a missing ImageId extra
			// yields -1 and is ignored by the check below, and the long id is narrowed to int.
			try {
				long imageId = intent.getLongExtra("ImageId", -1);
				
				// Image id, update the partner
				if (imageId > 0) {
					Bitch.ImageId = (int)imageId;
					app.SetPartnerImage(Bitch.Id, Bitch.ImageId);
					
					RenderBitchImage(false);
				}
			}
			catch (Exception ex) {
				ex.getMessage();
			}
		}
	}
	
	/**
	 * Set by RenderBitchImage; save and the exit-without-save action read it to mark the partner's
	 * image.
	 */
	boolean renderBitchFailed = false;
	/**
	 * Decodes the partner's jpg and sets the ImageView height; any failure, such as decodeFile
	 * returning null for a missing file, hides the row and sets renderBitchFailed.
	 */
	private void RenderBitchImage(boolean tipAboutSize) {
		try {
			// Image flagged after a failed render
			if (Bitch.ImageId == -666)
			{
				// For the -666 marker the row is shown but no file is read.
				findViewById(R.id.rowImage).setVisibility(View.VISIBLE);
				return;
			}
			else if ((Bitch.ImageId <= 0) || (Settings.PartnerEdit_ShowImage == false))
			{
				// An image id of 0 or below, or images turned off in settings, hides the row.
				findViewById(R.id.rowImage).setVisibility(View.GONE);
				return;
			}
			else
			{
				findViewById(R.id.rowImage).setVisibility(View.VISIBLE);
			}
			
		    // Images are stored as <id>.jpg under an images folder in the app's internal files
		    // directory.
		    String imagesDir = getFilesDir() + File.separator + "images" + File.separator;

		    Bitmap bitmap = BitmapFactory.decodeFile(imagesDir + Bitch.ImageId + ".jpg");

		    int bmWidth = bitmap.getWidth();
		    int bmHeight = bitmap.getHeight();
		    
		    // Height over width of the bitmap, compared with the height-to-width ratio of the
		    // allowed area.
		    float bitchRatio = (float)bmHeight / (float)bmWidth;
		    int maxHeight;
		    
		    // Omvandla enum till utrymmesmått
			if (Settings.PartnerEdit_ImageHeight == Settings.EPartnerImageHeigt.Small) {
				maxHeight = maxHeightSmall;
			}
			else if (Settings.PartnerEdit_ImageHeight == Settings.EPartnerImageHeigt.Normal) {
				maxHeight = maxHeightNormal;
			}
			else {
				maxHeight = maxHeightLarge;
			}

			// Example with screenWidth 1060 and Normal height 748: maxRatio is about 0.706. A 4000
			// x 3000 photo (ratio 0.75) keeps 748; a 4000 x 2000 photo (ratio 0.5) gets 2000 *
			// 1060 / 4000 = 530, and with the tip on 530 is under 673 (90% of 748), so the toast
			// shows.
			float maxRatio = (float)maxHeight / (float)screenWidth;
			
			// Image is relatively wider than the allowed area: use the height
			// it gets when scaled to the screen width
			if (!(bitchRatio >= maxRatio))
			{
				int newHeight = (int)(bmHeight * (screenWidth / (float)bmWidth));
				
				if (tipAboutSize && newHeight < maxHeight * 0.9)
				{
					WtsGuiHelper.ShowToastLong("Tip: Use a taller image to fill out more of the screen", _context);
				}
				
				maxHeight = newHeight;
			}
			
			// Hämta ImageView; sätt rätt storlek
	        ImageView image = ImageView(R.id.theImage);
	        
	        image.setImageBitmap(bitmap);
	        image.getLayoutParams().height = maxHeight;
	        // The changed layout height only takes effect after requestLayout.
	        image.requestLayout();
	        
	        // A successful render clears the flag, so a later save leaves the image id alone.
	        renderBitchFailed = false;
		} catch (Exception e) {
			renderBitchFailed = true;
			try {
				findViewById(R.id.rowImage).setVisibility(View.GONE);
			} catch (Exception innerException) {
				
			}
			e.getMessage();
		}
	}
	
	/**
	 * ImageViewActivity gets no extras, so the partner's image ids are handed to app first.
	 */
	public void ShowImage(View v) {
		// Pass the partner's images to the viewer
		app.UpdateImageIdsForPartner(Bitch.Id, Bitch.ImageId);
		Intent intent = new Intent(PartnerEditActivity.this, ImageViewActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Built once and bound to Bitch.BirthDate; the callback reads Bitch.BirthDate rather than its
	 * date argument to refresh the label and ages.
	 */
	public void OnSelectDate(View v)
	{
		if (birthDateDialog == null)
		{
			birthDateDialog = new DateDialog(_context, getString(R.string.selectBirthDate), Bitch.BirthDate, false, new DateDialog_OkClicked() {
				@Override
				public void OkClicked(WtsDate date)
				{
					String d = Bitch.BirthDate.ToDate();
					TextView(R.id.pe_txtBirthDate).setText(d);
					UpdateAges();
				}});
			
			birthDateDialog.defaultDate = Settings.PartnerDefaultBirthDate;
		}
		
		birthDateDialog.show();
	}
	
	/**
	 * The first line is given the birth date and first-sex date with the localized age label; the
	 * second gets the last-sex date and today with the ago label and the today text.
	 */
	public void UpdateAges() {
		TextView(R.id.partner_txtAge).setText(app.GetBitchAge(Bitch.BirthDate));
		
		// Myself: don't set anything
		if (isSelf) {
			return;
		}
		TextView(R.id.pe_txtFirstSexAge).setText(app.GetSexAge(Bitch.BirthDate, Bitch.FirstSex, getString(R.string.age) + " ", "", ""));
		TextView(R.id.pe_txtLastSexAge).setText(app.GetSexAge(Bitch.LastSex, today, "", " " + getString(R.string.ago), getString(R.string.TodayExclm)));
	}
	
	public void OnSelectFirstSexDate(View v)
	{
		if (firstSexDateDialog == null)
		{
			firstSexDateDialog = new DateDialog(
					_context, 
					getString(R.string.whenDidYouFirstDoIt, Bitch.Name),
					Bitch.FirstSex, 
					true, 
					new DateDialog_OkClicked() {
				@Override
				public void OkClicked(WtsDate date)
				{
					String d;
					// A cleared date makes the first date come from the sessions in the database;
					// if there are none the label says so.
					if (!date.HasValue())
					{
						Bitch.UpdateFirstSex(application.OpenDatabase());
						if (!Bitch.FirstSex.HasValue())
						{
							d = getString(R.string.noSessions);
						}
						else
						{
							d = Bitch.FirstSex.ToDate();
						}
					}
					else
					{
						d = Bitch.FirstSex.ToDate();
					}
					
					TextView(R.id.pe_txtFirstSex).setText(d);
					UpdateAges();
				}});
			
			firstSexDateDialog.ShowCheckbox(true);
		}
		
		firstSexDateDialog.show();
	}
	
	public void OnSelectLastSexDate(View v)
	{
		if (lastSexDateDialog == null)
		{
			// An auto-filled last date has its Year set to 0 before the dialog is first built;
			// later opens reuse the dialog and skip this.
			if (Bitch.LastSexAuto) {
				Bitch.LastSex.Year = 0;
			}
			lastSexDateDialog = new DateDialog(
					_context, 
					getString(R.string.whenDidYouLastDoIt, Bitch.Name),
					Bitch.LastSex, 
					true, 
					new DateDialog_OkClicked() {
				@Override
				public void OkClicked(WtsDate date)
				{
					String d;
					// No value, use last session date instead
					if (!date.HasValue())
					{
						// Clearing switches to automatic mode and reads the date from the
						// sessions, showing the no-sessions text if none; picking a date turns
						// automatic mode off.
						Bitch.LastSexAuto = true;
						Bitch.UpdateLastSex(application.OpenDatabase());
						if (!Bitch.LastSex.HasValue())
						{
							// No sessions
							d = getString(R.string.noSessions);
						}
						else
						{
							d = Bitch.LastSex.ToDate();
						}
					}
					else {
						Bitch.LastSexAuto = false;
						d = Bitch.LastSex.ToDate();
					}
					
					TextView(R.id.pe_txtLastSex).setText(d);
					UpdateAges();
				}
				
			});
		}
		
		lastSexDateDialog.show();
	}
	
	/**
	 * The callback only updates the label; Render reads the shown names from the same list with
	 * GetSelectedNames.
	 */
	public void OnSelectSex(View v)
	{
		if (dialogSex == null)
		{
			dialogSex = new SelectSingleDialog(
					_context, 
					getString(R.string.selectSx), 
					Bitch.SexL,
					new SelectSingleDialog_OkClicked()
			{
				@Override
				public void ValueSelected(DomainObject value)
				{
					TextView(R.id.pe_txtSex).setText(value.Name);
				}
			});
		}
		dialogSex.show();
	}

	public void OnSelectType(View v)
	{
		if (dialogType == null)
		{
			// The dialog title uses the list's display name from PropertyListPartner.
			DataList l = application.model.PropertyListPartner.get("Type");
			String title = getString(R.string.select2) + " " + l.Name;
			
			dialogType = new SelectSingleDialog(
					_context, 
					title, 
					Bitch.PartnerTypeL,
					new SelectSingleDialog_OkClicked()
			{
				@Override
				public void ValueSelected(DomainObject value)
				{
					TextView(R.id.pe_txtType).setText(value.Name);
				}
			});
		}
		dialogType.show();
	}
	
	/**
	 * Also the checkbox's click handler. Unchecking shows a red inactive notice, and save uses the
	 * change from the initial value to fix the last date.
	 */
	public void OnPartnerActive(View v)
	{
		CheckBox c = (CheckBox)v;
		
		if (c.isChecked())
		{
			Bitch.IsActive = true;
			c.setTextColor(Color.BLACK);
			c.setText("");
		}
		else
		{
			Bitch.IsActive = false;
			c.setTextColor(Color.RED);
			c.setText(R.string.thisPartnerIsInactive);
		}
	}
	
	public void OnSelectRace(View v)
	{
		if (dialogRace == null)
		{
			DataList l = application.model.PropertyListPartner.get("Race");
			String title = getString(R.string.select2) + " " + l.Name;
			dialogRace = new SelectSingleDialog(
					_context, 
					title, 
					Bitch.RaceL,
					new SelectSingleDialog_OkClicked()
			{
				@Override
				public void ValueSelected(DomainObject value)
				{
					TextView(R.id.pe_txtRace).setText(value.Name);
				}
			});
		}
		dialogRace.show();
	}
	
	/**
	 * One TextDialog, dialogBreed, serves breed, notes and address; each call passes the title,
	 * the partner's WtsString and the label to update.
	 */
	private void ShowTextDialog(String title, WtsString value, TextView view)
	{
		if (dialogBreed == null)
		{
			dialogBreed = new TextDialog(_context, new DialogClosed_Imp());
			dialogBreed.SetGravityTop( textDialogTopMargin);
		}
		
		PrepareOpenTextDialog();
		dialogBreed.ShowDialogAndKeyboard(title, value, view);
	}

	/**
	 * Shared close handler for the text and letter dialogs, showing the buttons that
	 * PrepareOpenTextDialog hid.
	 */
	class DialogClosed_Imp implements DialogClosed {
		@Override
		public void OnClosed() {
			ShowButtons(true);
		}
	}

	/**
	 * Separate dialog for phone and email whose OK refreshes the call, SMS and email icons.
	 */
	private void ShowTextDialog2(String title, WtsString value, TextView view)
	{
		if (dialogText2 == null)
		{
			dialogText2 = new TextDialog(_context, new DialogClosed_Imp(), new TextDialog_OkClicked() {
				@Override
				public void OkClicked(WtsString value) {
					UpdateCallButtons();
				}
			});
		}
		
		PrepareOpenTextDialog();
		dialogText2.ShowDialogAndKeyboard(title, value, view);
	}
	
	public void UpdateCallButtons()
	{
		if (Bitch.Phone.HasValue())
		{
			
		}
		
		ImageView(R.id.imgSendSms).setVisibility(Bitch.Phone.HasValue() ? View.VISIBLE : View.GONE);
		
		ImageView(R.id.imgCall).setVisibility(Bitch.Phone.HasValue() ? View.VISIBLE : View.GONE);
		
		ImageView(R.id.imgSendEmail).setVisibility(Bitch.Email.HasValue() ? View.VISIBLE : View.GONE);
	}
	
	public void OnSelectBreed(View v)
	{
		ShowTextDialog(
				application.model.PropertyListPartner.get("Brd").Name,
				Bitch.Brd,
				TextView(R.id.pe_txtBrd));
	}
	
	public void OnSelectNotes(View v)
	{
		ShowTextDialog(
				getString(R.string.notes), 
				Bitch.Notes, 
				TextView(R.id.pe_txtNotes));
	}
	
	public void OnSelectEmail(View v)
	{
		ShowTextDialog2(
				getString(R.string.email), 
				Bitch.Email, 
				TextView(R.id.pe_txtEmail));
	}
	
	public void OnSelectPhone(View v)
	{
		ShowTextDialog2(
				getString(R.string.phone), 
				Bitch.Phone, 
				TextView(R.id.pe_txtPhone));
	}
	
	public void OnSelectAddress(View v)
	{
		ShowTextDialog(
				getString(R.string.address), 
				Bitch.Address, 
				TextView(R.id.pe_txtAddress));
	}
	
	/**
	 * Refills the buffer from Bitch.Name before each edit.
	 */
	public void OnSelectName(View v)
	{
		BitchName.Value = Bitch.Name;
		ShowNameDialog(
				getString(R.string.name), 
				BitchName, 
				TextView(R.id.pe_txtName));
	}

	public void OnSelectName2(View v)
	{
		// The placeholder name opens as an empty field instead of the please-select text.
		if (Evvivo.Equals(Bitch.Name, getString(R.string.please_select)))
		{
			BitchName.Value = "";
		}
		else
		{
			BitchName.Value = Bitch.Name;
		}
		ShowNameDialog(
				getString(R.string.name), 
				BitchName, 
				TextView(R.id.pe_txtName2));
	}
	
	/**
	 * Single-line dialog placed with the larger top margin; its OK copies the buffer into
	 * Bitch.Name, and save copies it again.
	 */
	private void ShowNameDialog(String title, WtsString value, TextView view)
	{
		if (dialogTextSingle == null)
		{
			dialogTextSingle = new TextDialog(_context, new DialogClosed_Imp(), new TextDialog_OkClicked() {
				@Override
				public void OkClicked(WtsString value) {
					Bitch.Name = BitchName.Value;
				}
			});
			dialogTextSingle.SetLines(1);
			dialogTextSingle.SetGravityTop( textDialogTopMarginLarge);
		}
		
		PrepareOpenTextDialog();
		dialogTextSingle.ShowDialogAndKeyboard(title, value, view);
	}
	
	/**
	 * Each text-style dialog hides the buttons before showing; DialogClosed_Imp shows them again
	 * on close.
	 */
	private void PrepareOpenTextDialog() {
		ShowButtons(false);
	}
	
	/**
	 * PluppDialog returns a drawable resource id, which is shown directly and mapped back to the
	 * icon key kept in IconId; each open passes the current key.
	 */
	public void OnSelectIcon(View v)
	{
		if (dialogPlupp == null)
		{
			dialogPlupp = new PluppDialog(
					_context, 
					application.model, 
					Bitch.Id,
					new Dialog_OkClicked() {
						public void OkClicked (Object value)
						{
							Integer iconId = (Integer)value;
							ImageView(R.id.pe_icon).setImageResource(iconId);
							Bitch.IconId = application.model.IconMap.getByValue(iconId);
						}
					},
					PluppDialog.EPluppType.Partner);
		}
		
		dialogPlupp.Show(Bitch.IconId);
	}
	
	public void OnSelectLetter(View v)
	{
		if (dialogLetter == null)
		{
			dialogLetter = new LetterDialog(
					_context, 
					getString(R.string.partnerLetter),
					Bitch.Letter,
					new TextDialog_OkClicked() {
						@Override
						public void OkClicked(WtsString value) {
							Bitch.Letter = value;
							TextView(R.id.pe_txtLetter).setText(value.Value);
						}
					},
					new DialogClosed_Imp());
			dialogLetter.SetGravityTop(textDialogTopMargin);
		}
		
		PrepareOpenTextDialog();
		dialogLetter.ShowDialogAndKeyboard(TextView(R.id.pe_txtLetter));
}

    /**
     * Button handler and the autosave path; the screen stays open when save fails.
     */
    public void OnSave(View v)
	{
		boolean saved = save();
		if (saved) {
			activity.finish(); // Stäng formuläret
		}
	}
	
	/**
	 * Returns false after an alert when the name is empty or still the placeholder; otherwise
	 * stores the partner and returns true.
	 */
	public boolean save() {
		Bitch.Name = BitchName.Value;
		
		if (Evvivo.IsEmpty(Bitch.Name) 
				|| Evvivo.Equals(Bitch.Name, getString(R.string.please_select))
				)
		{
			new AlertDialog.Builder(this)
			.setTitle(R.string.nameIsMissing)
			.setMessage(R.string.nameIsMissingDesc)
			.show();
			return false;
		}

		// If "active" was unchecked, update the partners last sex date
		if (bitchIsActive_initialValue && !Bitch.IsActive && Bitch.LastSexAuto) {
			// Deactivating an auto-dated partner reads the last date from the database once and
			// clears LastSexAuto.
			Bitch.UpdateLastSex(application.OpenDatabase());
			Bitch.LastSexAuto = false;
		}
		
		Bitch.Save(application.OpenDatabase());
		// Keeping the stored id lets onResume reload this partner after a first save.
		id = (int)Bitch.Id;
		
		// If image failed while editing - set to something else to force update
		if (renderBitchFailed) {
			// After a failed render the partner's image id is set to -1 through app.
			app.SetPartnerImage(Bitch.Id, -1);
		}
		
		// Example: marking partner 7 default stores 7; unmarking it while 7 is the default stores
		// -1; other cases leave the settings unwritten.
		if (isDefault == true) 
		{
			if (Bitch.Id != Settings.DefaultPartnerId) {
				Settings.DefaultPartnerId = Bitch.Id;
				Settings.SaveSettings_Normal(app);
			}
		}
		else if (Bitch.Id == Settings.DefaultPartnerId)
		{
			Settings.DefaultPartnerId = -1;
			Settings.SaveSettings_Normal(app);
		}
		
		// For a new partner the old key passed here is -1.
		application.model.PartnerIconMap.update(Bitch.Id, oldIconId, Bitch.IconId);
		application.ReloadPartners();
		
		return true;
	}
	
	public void OnCancel(View v)
	{
		this.finish();
	}
	
	/**
	 * fieldName keys PropertyListPartner; a disabled list hides the whole group, and label and
	 * value are set only when shown.
	 */
	private void RenderProperty(String fieldName, int divId, int txtValueId, int txtLabelId, String value)
	{
	    DataList list = application.model.PropertyListPartner.get(fieldName);
	    
	    if (list.Enabled)
	    {
	    	TextView(txtLabelId).setText(list.Name);
	    	TextView(txtValueId).setText(value);
	    	Group(divId).setVisibility(View.VISIBLE);
	    }
	    else
	    {
	    	Group(divId).setVisibility(View.GONE);
	    }
	}
	
	/**
	 * ACTION_DIAL opens the dialer with the number filled in rather than placing the call; nothing
	 * happens if no app handles it.
	 */
	public void OnCall(View view) {
		Uri phoneNumber = Uri.fromParts("tel", Bitch.Phone.Value, null);
	    Intent callIntent = new Intent(Intent.ACTION_DIAL, phoneNumber);
	    if (callIntent.resolveActivity(getPackageManager()) != null) {
	        startActivity(callIntent);
	    }
	}
	
	public void OnSendSms(View view) {
		
	    Intent intent = new Intent(Intent.ACTION_SENDTO);
	    // The smsto URI carries the phone number to a messaging app.
	    intent.setData( Uri.parse("smsto:" + Bitch.Phone.Value));
	    if (intent.resolveActivity(getPackageManager()) != null) {
	        startActivity(intent);
	    }
	}
	
	public void OnEmail(View view) {
	    Intent intent = new Intent(Intent.ACTION_SENDTO);
	    // A bare mailto URI limits the choice to mail apps; the address goes in EXTRA_EMAIL.
	    intent.setData(Uri.parse("mailto:"));
	    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { Bitch.Email.Value });
	    if (intent.resolveActivity(getPackageManager()) != null) {
	        startActivity(intent);
	    }
	}
}
