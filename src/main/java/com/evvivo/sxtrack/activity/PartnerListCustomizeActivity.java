/*
 * Lets the user pick which partner property appears in each of seven field positions of a sample
 * partner-list row, and stores that choice as settings. onCreate builds the selectable properties
 * in data, where the list index equals the property id, and loads the stored layout into takenHt,
 * which maps property id to field position. Render then paints the fields from that map. Clicking
 * a field highlights it and opens the single-select dialog, whose callback updates takenHt and the
 * clicked view directly. Save writes takenHt back as seven comma-separated property ids, one per
 * position, with 0 for an empty field.
 */
package com.evvivo.sxtrack.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.dialogs.SelectSingleDialog;
import com.evvivo.sxtrack.dialogs.SelectSingleDialog_OkClicked;
import com.evvivo.sxtrack.dialogs.WtsAlert;
import com.evvivo.sxtrack.domain.DataList;
import com.evvivo.sxtrack.domain.DomainObject;
import com.evvivo.sxtrack.domain.SelectList;
import com.evvivo.sxtrack.domain.enums.EDeveloper;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsActionBarActivity;
import com.evvivo.sxtrack.generic.WtsDoubleMap;

import java.util.ArrayList;

public class PartnerListCustomizeActivity extends WtsActionBarActivity {

	// if a custom partner property is disabled, it is shown as disabled here too
	private boolean custom1disabled;
	private boolean custom2disabled;
	private boolean custom3disabled;

	final PartnerListCustomizeActivity _this = this;
	/**
	 * Used inside the anonymous dialog listeners, where this refers to the listener rather than
	 * the activity.
	 */
	final Context _context = this;

	/**
	 * Pixel sizes for 20, 15, 10 and 5 dp, computed in onCreate before the first Render, which
	 * uses them for paddings.
	 */
	int dp20, dp15, dp10, dp5;
	
	/**
	 * Placeholder text for an unassigned field; listeners compare a field's text against it to
	 * pick the light or dark background after a dialog closes.
	 */
	private String empty;

	WtsAlert wtsAlert = new WtsAlert();

	// a-series integers identify each property
	private int
	aEmpty = 0, 
	aStatus = 1, 
	aSex = 2, 
	aC1 = 3, 
	aC2 = 4, 
	aC3 = 5, 
	aFirstSex = 6, 
	aBirthDate = 7, 
	aDesc = 8,
	aAge = 9,
	aLastSex = 10,
	aAge2 = 11; 

	// v-series integers identify the field positions in the layout
	private int vA = 0, vB = 1, vC = 2, vD = 3, vE = 4, vF = 5, vG = 6; 
	/**
	 * Property id (a-series) to field position (v-series), looked up from both sides: by id with
	 * get/containsKey and by position with getByValue/removeByValue.
	 */
	WtsDoubleMap<Integer, Integer> takenHt = new WtsDoubleMap<Integer, Integer>();
	/**
	 * Field position to view id; the dialog callback uses the reverse lookup to turn the clicked
	 * view's id back into its position.
	 */
	WtsDoubleMap<Integer, Integer> propertyViewMap;
	ArrayList<DomainObject> data;
	SelectSingleDialog dialogOne; // defines the dialog
	boolean showImage = false;
	boolean allowAllFields = false;
	/**
	 * Set in OnSelectField just before the dialog opens; the dialog and cancel listeners act on
	 * it.
	 */
	TextView clickedView;

	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		setContentView(R.layout.partner_list_customize);

		// ensure controls will work across screen resolutions
		float scale = getResources().getDisplayMetrics().density;
		// The cast truncates, so at density 1.5 dp5 becomes 7 px and dp15 becomes 22 px.
		dp20 = (int) (20 * scale);
		dp15 = (int) (15 * scale);
		dp10 = (int) (10 * scale);
		dp5 = (int) (5 * scale);

		// maps each field position to its view id
		propertyViewMap = new WtsDoubleMap<Integer, Integer>();
		propertyViewMap.put(vA, R.id.partner_li_lblA);
		propertyViewMap.put(vB, R.id.partner_li_lblB);
		propertyViewMap.put(vC, R.id.partner_li_lblSex);
		propertyViewMap.put(vD, R.id.partner_li_lblD);
		propertyViewMap.put(vE, R.id.partner_li_lblFirstSex);
		propertyViewMap.put(vF, R.id.partner_li_lblRow3);
		propertyViewMap.put(vG, R.id.partner_li_lblDescription);

		empty = getString(R.string.customize_partnerlist_empty);

		DataList raceList = application.model.PropertyListPartner.get("Race");
		DataList typeList = application.model.PropertyListPartner.get("Type");
		DataList brdList = application.model.PropertyListPartner.get("Brd");

		// The disabled state decides the labels in data, whether the dialog rejects these
		// properties, and whether the advanced revert assigns them.
		custom1disabled = !raceList.Enabled;
		custom2disabled = !typeList.Enabled;
		custom3disabled = !brdList.Enabled;

		// fill members to select from; the list index equals the property id
		data = new ArrayList<DomainObject>();

		// Entries must be added in id order, because Render fetches a label with data.get(id).
		data.add(new DomainObject(aEmpty, empty));
		data.add(new DomainObject(aStatus, getString(R.string.customize_partnerlist_status)));
		data.add(new DomainObject(aSex, getString(R.string.gender)));
		data.add(new DomainObject(aC1, custom1disabled ? getText(R.string.custom)+" 1 "+getText(R.string.customize_partnerlist_disabled) : raceList.Name));
		data.add(new DomainObject(aC2, custom2disabled ? getText(R.string.custom)+" 2 "+getText(R.string.customize_partnerlist_disabled) : typeList.Name));
		data.add(new DomainObject(aC3, custom3disabled ? getText(R.string.custom)+" 3 "+getText(R.string.customize_partnerlist_disabled) : brdList.Name));
		data.add(new DomainObject(aFirstSex, getString(R.string.firstSx)));
		data.add(new DomainObject(aBirthDate, getString(R.string.birthDate)));
		data.add(new DomainObject(aDesc, getString(R.string.notes)));
		data.add(new DomainObject(aAge, getString(R.string.age)));
		data.add(new DomainObject(aLastSex, getString(R.string.lastSx)));

		// Without developer options there is no entry for aAge2, so a stored id 11 is past data's
		// last index and Render skips it.
		if (Settings.DeveloperOptions == EDeveloper.On){               data.add(new DomainObject(aAge2, getString(R.string.age) + " (at last sex when inactive)"));
		}

		// stored assignments; fall back to the defaults if they can't be read
		try{

			// load stored layout and flags if possible
			showImage = app.GetSetting("PartnerListShowImage", true);
			CheckBox(R.id.chkShowImage).setChecked(showImage);

			allowAllFields = app.GetSetting("PartnerListAllowAllFields", false);
			CheckBox(R.id.chkAllowAllFields).setChecked(allowAllFields);

			// Element i is the property id shown at position i. The default "0,0,2,0,6,0,0" puts
			// gender (2) at vC and first sex (6) at vE. A 0 leaves the position empty.
			String[] partnerListView = app.GetSetting("PartnerListView", "0,0,2,0,6,0,0").split(",");
			for (int i = 0; i < 7; i++){

				// Fewer than seven entries or a non-numeric entry throws, which lands in the catch
				// below.
				int key = Integer.parseInt(partnerListView[i]);
				if (key != 0) takenHt.put(key, i);
			}
		} catch (Exception e){

			// The partly filled map is discarded and replaced by the simple default layout, while
			// the flags keep whatever was read before the failure.
			takenHt = new WtsDoubleMap<Integer, Integer>();
			takenHt.put(aSex, vC);
			takenHt.put(aFirstSex, vE);
		}

		// Runs only after data, takenHt and the dp sizes are set, because Render reads all three.
		Render();

		SelectList selectList = new SelectList(data);
		// One dialog is built here and reused for every field; clickedView tells the callback
		// which field it serves.
		dialogOne = new SelectSingleDialog(_context, getString(R.string.customize_partnerlist_select), selectList, new SelectSingleDialog_OkClicked() {

			@Override
			public void ValueSelected(DomainObject item) {

				// notes need a field that can show more than one line
				if (item.Id == aDesc && clickedView.getMaxLines() <= 1){

					WtsAlert.Show(getString(R.string.customize_partnerlist_notes_must_be_last), wtsAlert, _context);
					// OnSelectField turned the field yellow, so every exit path resets it: light
					// blue (127,201,255) when the text is the placeholder, darker blue
					// (124,144,255) when a property is shown.
					if (Evvivo.Equals(clickedView.getText().toString(), empty)) 
						clickedView.setBackgroundColor(Color.rgb(127, 201, 255));
					else
						clickedView.setBackgroundColor(Color.rgb(124, 144, 255));
					return;
				}
				// && binds tighter than ||, so each property id is paired only with its own
				// disabled flag.
				if (item.Id == aC1 && custom1disabled 
						|| item.Id == aC2 && custom2disabled 
						|| item.Id == aC3 && custom3disabled) {

					WtsAlert.Show(getString(R.string.customize_partnerlist_disabled_message), wtsAlert, _context);
					if (Evvivo.Equals(clickedView.getText().toString(), empty)) 
						clickedView.setBackgroundColor(Color.rgb(127, 201, 255));
					else
						clickedView.setBackgroundColor(Color.rgb(124, 144, 255));
					return;
				}

				// what was the view clicked before's id?
				int takeOverId = clickedView.getId();

				// what is it usually representing?
				int originalMarker = propertyViewMap.getByValue(takeOverId);

				// Choosing the empty entry frees this position in takenHt.
				if (item.Id == aEmpty){

					clickedView.setBackgroundColor(Color.rgb(127, 201, 255));
					takenHt.removeByValue(originalMarker);
				} else{

					clickedView.setBackgroundColor(Color.rgb(124, 144, 255));
					// an "overwrite"? if so, update the view - field-combination for the previously overwritten item (just clicked upon).
					int mIdorFieldName = (int)item.Id;
					// Frees this position first so the chosen property can take it.
					takenHt.removeByValue(originalMarker);

					// If the property already sits in another field, that field is blanked and the
					// property moves here. For example, with gender at vC, picking gender for
					// field vE removes first sex from vE, finds gender at vC, clears vC and
					// updates gender to vE.
					if (takenHt.containsKey(mIdorFieldName)){

						// the property moves away from the field it was shown in before
						int tHold = takenHt.get(mIdorFieldName);
						if (tHold != originalMarker){

							// get the view id of the previous field
							int rHold = propertyViewMap.get(tHold);
							TextView tv = TextView(rHold);
							tv.setText(empty);
							tv.setBackgroundColor(Color.rgb(127, 201, 255));
							takenHt.update(mIdorFieldName, originalMarker);
						}
					} 
					else{

						takenHt.put(mIdorFieldName, originalMarker);
					}
				} // aEmpty

				// Labels are cut to their first 11 characters, the same as in Render.
				clickedView.setText(Evvivo.Substring(item.Name, 0, 11));
			}
		});


		// Cancelling only restores the field's colour and leaves takenHt unchanged.
		dialogOne.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				if (Evvivo.Equals(clickedView.getText().toString(), empty)) 
					clickedView.setBackgroundColor(Color.rgb(127, 201, 255));
				else
					clickedView.setBackgroundColor(Color.rgb(124, 144, 255));
			}
		});
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * Listens for the various fields' onclick-event.
	 * <br>Lets the user choose which property is shown in the clicked field of the partner list
	 * @param view
	 */
	public void OnSelectField(View view){

		// Yellow marks the field being edited until the dialog's callback or cancel listener
		// recolours it.
		view.setBackgroundColor(Color.YELLOW);
		clickedView = (TextView) view;
		dialogOne.show();
	}

	/**
	 * Initialize the options menu.
	 * @param menu
	 * @return Value that should be returned from onCreateOptionsMenu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.partner_list_customize_menu, menu);
		return true;
	}

	/**
	 * Save the layout and flags and mark the partner list for re-initialization.
	 */
	public void Save(){

		String toSave = "";

		for (int i = 0; i < 7; i++){	

			// Adds the property id held at position i, or 0. The defaults (gender at vC, first sex
			// at vE) give "0,0,2,0,6,0,0", the same string onCreate falls back to.
			toSave += (takenHt.containsValue(i) ? takenHt.getByValue(i) : 0) + ",";
		}
		// Seven iterations always append seven commas, so the string is never empty here.
		toSave = toSave.substring(0, toSave.length() - 1); // drop the trailing ","
		app.SaveSetting("PartnerListView", toSave);
		app.SaveSetting("PartnerListShowImage", showImage);
		app.SaveSetting("PartnerListAllowAllFields", allowAllFields);
		app.AsiraIsSexy_andThePartnerListNeedToBeInitialized = true;
	}

	@Override
	public void onBackPressed() {

		// Leaving by back always stores the current layout before the activity closes.
		Save();
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		int id = item.getItemId();
		if (id == R.id.action_save){

			// The save action stores the layout but keeps the screen open, falling through to
			// super.
			Save();
		}
		else if (id == android.R.id.home){

			// The home button goes through onBackPressed, so it saves too.
			onBackPressed();
			return true;
		}
		else if (id == R.id.action_revert1){

			AlertDialog.Builder builder1 = new AlertDialog.Builder(_context);
			builder1.setMessage(getString(R.string.customize_partnerlist_simple_warning))
			.setCancelable(true)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

					// The simple revert places only gender at vC and first sex at vE. It is shown
					// by Render but stored only on the next Save.
					takenHt = new WtsDoubleMap<Integer, Integer>();
					takenHt.put(aSex, vC);
					takenHt.put(aFirstSex, vE);
					Render();
					dialogInterface.dismiss();
				}
			})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

					dialogInterface.dismiss();
				}
			});

			AlertDialog alert11 = builder1.create();
			alert11.show();
		}
		else if (id == R.id.action_revert2){

			AlertDialog.Builder builder1 = new AlertDialog.Builder(_context);
			builder1.setMessage(getString(R.string.customize_partnerlist_advanced_warning))
			.setCancelable(true)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

					// The advanced revert fills all seven positions, leaving the fields of
					// disabled custom properties empty.
					takenHt = new WtsDoubleMap<Integer, Integer>();
					takenHt.put(aStatus, vA);
					if (!custom1disabled) takenHt.put(aC1, vB);
					takenHt.put(aSex, vC);
					if (!custom2disabled) takenHt.put(aC2, vD);
					takenHt.put(aFirstSex, vE);
					if (!custom3disabled) takenHt.put(aC3, vF);
					takenHt.put(aDesc, vG);
					Render();
					dialogInterface.dismiss();
				}
			})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

					dialogInterface.dismiss();
				}
			});

			AlertDialog alert11 = builder1.create();
			alert11.show();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The flag is stored only on Save; Render re-lays out the image area right away.
	 */
	public void OnShowImage(View view){
		showImage = !showImage;
		Render();
	}
	
	public void OnAllowAllFields(View view){
		allowAllFields = !allowAllFields;
		Render();
	}

	/**
	 * Repaints all seven fields from takenHt, then shows or hides the image area and fields A and
	 * D according to the two flags.
	 */
	private void Render(){
		for (Integer key : propertyViewMap.GetKeys()){

			TextView tv = TextView(propertyViewMap.get(key));
			if (takenHt.containsValue(key)){

				tv.setBackgroundColor(Color.rgb(124, 144, 255));
				Integer value = takenHt.getByValue(key);

				int len = data.size()-1;
				// The field keeps the dark background set above and its previous text. For
				// example, stored id 11 with data size 11 gives len 10, so it is skipped.
				if (value > len) continue; // skip ids without an entry in data
				tv.setText(Evvivo.Substring(data.get(value).Name, 0, 11)); 
			}
			else{

				tv.setBackgroundColor(Color.rgb(127, 201, 255));
				tv.setText(empty);
			}
		}

		// With the image shown, fields A and D appear only when all fields are allowed. Without
		// the image both are always visible with wider padding, and the allow-all checkbox is
		// hidden.
		if (showImage) {
			LinearLayout(R.id.divImage).setVisibility(View.VISIBLE);
			CheckBox(R.id.chkAllowAllFields).setVisibility(View.VISIBLE);
			if (allowAllFields){
				TextView(R.id.partner_li_lblA).setVisibility(View.VISIBLE);
				TextView(R.id.partner_li_lblD).setVisibility(View.VISIBLE);
				TextView(R.id.partner_li_lblA).setPadding(dp10, dp10, dp10, dp10);
				TextView(R.id.partner_li_lblD).setPadding(dp10, dp10, dp10, dp10);
				TextView(R.id.txtAllowAllFieldsWarning).setVisibility(View.VISIBLE);
				TextView(R.id.lblImage).setPadding(dp5, dp10, dp5, dp10);
			} else {
				TextView(R.id.partner_li_lblA).setVisibility(View.GONE);
				TextView(R.id.partner_li_lblD).setVisibility(View.GONE);
				TextView(R.id.txtAllowAllFieldsWarning).setVisibility(View.GONE);
				TextView(R.id.lblImage).setPadding(dp20, dp10, dp20, dp10);
			}
		} else {
			LinearLayout(R.id.divImage).setVisibility(View.GONE);
			TextView(R.id.partner_li_lblA).setVisibility(View.VISIBLE);
			TextView(R.id.partner_li_lblD).setVisibility(View.VISIBLE);
			TextView(R.id.partner_li_lblA).setPadding(dp15, dp10, dp15, dp10);
			TextView(R.id.partner_li_lblD).setPadding(dp15, dp10, dp15, dp10);
			CheckBox(R.id.chkAllowAllFields).setVisibility(View.GONE);
			TextView(R.id.txtAllowAllFieldsWarning).setVisibility(View.GONE);
			TextView(R.id.lblImage).setPadding(dp20, dp10, dp20, dp10);
		}
	}
}
