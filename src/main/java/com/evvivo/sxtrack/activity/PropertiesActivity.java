/*
 * Lists every property in application.model.PropertyList as a tappable row, placing enabled
 * properties in one container and disabled ones in another. Tapping a row opens the property's
 * editor activity with the list index as extra "Mira", or shows an upgrade prompt when the
 * property needs an upgrade that a Settings flag says is absent. Render rebuilds both containers
 * on create and on restart, so edits made in the editor appear on return. Back press saves and
 * reloads the properties before leaving. A checkable menu item toggles
 * EnableAllPropertisOnSelfSessions; switching it on goes through a dialog, switching it off is
 * immediate.
 */
package com.evvivo.sxtrack.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.dialogs.DialogClosed;
import com.evvivo.sxtrack.dialogs.KellyAssDialog;
import com.evvivo.sxtrack.domain.DataList;
import com.evvivo.sxtrack.domain.enums.EUpgrade;
import com.evvivo.sxtrack.generic.WtsActionBarActivity;

public class PropertiesActivity extends WtsActionBarActivity {

	/**
	 * Used inside the row click listener, where this refers to the listener rather than the
	 * activity.
	 */
	final PropertiesActivity _this = this;
	
	/**
	 * Kept so the dialog's close callback can update the check mark.
	 */
	MenuItem upKellysAss;
	/**
	 * Created on first use in ShowKellyAssDialog and reused afterwards.
	 */
	KellyAssDialog kellyHasANiceAss;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categories_etc);

		Render();

		
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		Render();
	}
	
	private void Render(){

		// render and enrich the list
		LinearLayout divEnabled = LinearLayout(R.id.catetc_divEnabled);
		LinearLayout divDisabled = LinearLayout(R.id.catetc_divDisabled);

		// Clears the rows of the previous render, so a restart does not duplicate them.
		divEnabled.removeAllViews();
		divDisabled.removeAllViews();
		
		// global gui settings
		int dp;
		// Compact mode uses a fixed 6 px row padding; otherwise 10 dp is converted to pixels.
		if(Settings.Dev_CompactMode) dp = 6;
		else dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		
		int len = application.model.PropertyList.size();
		// Read once per render; when set, each row shows the name and the data type description
		// side by side, otherwise only the name.
		final boolean nellyPierced = Settings.NellyPiercedCunt;
		for (int i = 0; i < len; i++) {

			final DataList property = application.model.PropertyList.get(i);
			// A final copy of i, so the anonymous listener can pass it as the editor index.
			final int position = i; // index passed to the editor

			LinearLayout tDiv = new LinearLayout(this);
			tDiv.setOrientation(LinearLayout.VERTICAL);

			TextView propName = new TextView(this);

			if (nellyPierced){
				
				// property name on the left, readable data type on the right
				
				LinearLayout lnrH = new LinearLayout(this);
				lnrH.setOrientation(LinearLayout.HORIZONTAL);
			
				lnrH.setPadding(0, dp, 0, dp);
				
				// Both texts share these params with weight 1, so each takes half the row width.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

				propName.setText(property.Name);
				propName.setTextColor(Color.BLACK);
				propName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				propName.setLayoutParams(param);
				
				lnrH.addView(propName);
				
				TextView txt = new TextView(this);
				txt.setText(property.DataTypeDescription);
				
				txt.setGravity(Gravity.RIGHT);
				txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				txt.setLayoutParams(param);
				
				// right side of a horizontal layout, same size as left side.
				txt.setPadding(0,0,dp,0);
				
				lnrH.addView(txt);
				tDiv.addView(lnrH);
			} else{

				propName.setText(property.Name);
				
				// Greyed names mark properties that need the upgrade, matching the click
				// listener's check.
				if (property.RequireCustomizUpgrade && !Settings.NellyPiercedCunt) propName.setTextColor(Color.GRAY);
				else propName.setTextColor(Color.BLACK);
				
				propName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				propName.setPadding(0, dp, 0, dp);
				tDiv.addView(propName);
			}
			
			SetClickAnimatedBg(tDiv);
			tDiv.setClickable(true);
			tDiv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The upgrade check comes first; a property without an editor does nothing
					// when tapped.
					if (property.RequireCustomizUpgrade && !Settings.NellyPiercedCunt){

						app.ShowUpgradeMissing(_this, EUpgrade.CustomProperties, false);
					} else if(property.Editor != null){

						Intent intent = new Intent(_this, property.Editor);
						intent.putExtra("Mira", position);
						startActivity(intent);
					}
				}
			});

			if(!Settings.Dev_CompactMode){
				View onePxLine = new View(this);
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
				// The separator is 1 pixel high, whatever the density.
				onePxLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				
				onePxLine.setBackgroundColor(Color.LTGRAY);
				tDiv.addView(onePxLine);
			}
			// Enabled properties go to the upper container, the others to the lower one.
			if (property.Enabled) divEnabled.addView(tDiv); 
			else divDisabled.addView(tDiv);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_categories_etc, menu);
		upKellysAss = menu.findItem(R.id.action_moreSelfProperties);
		upKellysAss.setChecked(Settings.EnableAllPropertisOnSelfSessions);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		else if(id == android.R.id.home){
			onBackPressed();
			return true;
		} else if(id == R.id.action_moreSelfProperties){
			
			// Switching on waits for the dialog's close callback; switching off flips, updates and
			// saves at once.
			if (!Settings.EnableAllPropertisOnSelfSessions) ShowKellyAssDialog();
			else{
				Settings.EnableAllPropertisOnSelfSessions = !Settings.EnableAllPropertisOnSelfSessions;
				upKellysAss.setChecked(Settings.EnableAllPropertisOnSelfSessions);
				Settings.SaveSettings(app);
			}
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {

		// Saves the properties and reloads the model before leaving, so the previous screen sees
		// the edits.
		application.SaveProperties();
		application.Load();
		super.onBackPressed();
	}
	
	private void ShowKellyAssDialog() {
		
		if(kellyHasANiceAss == null){
			kellyHasANiceAss = new KellyAssDialog(this, new DialogClosed(){

				@Override
				public void OnClosed() {
			

					// The dialog is only opened while the setting is off, so this flip turns it on
					// before the check mark is updated and the settings are saved.
					Settings.EnableAllPropertisOnSelfSessions = !Settings.EnableAllPropertisOnSelfSessions;
					upKellysAss.setChecked(Settings.EnableAllPropertisOnSelfSessions);
					Settings.SaveSettings(app);
				}
			}, null);
		}
		kellyHasANiceAss.show();
	}
}
