/*
 * Hosts a WtsCalendar view in either normal mode or a selection mode chosen by the SelectSession
 * or SelectDiary intent extras. In selection mode the chosen id goes back to the caller through
 * SpecialAction_SessionSelected. In normal mode the same menu is offered from the action bar and
 * as a popup at a touch point, leading to the editor, the partner list or back out. The Nelly
 * application's CalenderNeedUpdate flag decides whether onResume refreshes the calendar.
 */
package com.evvivo.sxtrack.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.evvivo.sxtrack.Nelly;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.generic.WtsActivity;
import com.evvivo.sxtrack.generic.WtsCalendar;

public class CalendarActivity extends WtsActivity implements PopupMenu.OnMenuItemClickListener {

	WtsCalendar theCalendar;
	/**
	 * The Application object cast to Nelly, used for its update flag and its resume and pause
	 * hooks.
	 */
	Nelly applcation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_screen);

		theCalendar = (WtsCalendar) findViewById(R.id.theCalendar);
		theCalendar.activity = this;
		applcation = (Nelly)getApplication();

		// Cleared first, so a plain launch refreshes on resume only if something else sets the
		// flag. Both selection modes set it, so their first onResume calls Update.
		applcation.CalenderNeedUpdate = false;
		Intent I = getIntent();
		if (I.getBooleanExtra("SelectSession", false)) {
			theCalendar.SpecialAction = WtsCalendar.ESpecialAction.SelectSession;
			theCalendar.showMonthOverview = false;
			applcation.CalenderNeedUpdate = true;
		}
		else if (I.getBooleanExtra("SelectDiary", false)) {
			theCalendar.SpecialAction = WtsCalendar.ESpecialAction.SelectDiary;
			theCalendar.showMonthOverview = false;
			applcation.CalenderNeedUpdate = true;
		}
	}

	/**
	 * Returns the id under the key "id" with RESULT_OK, then closes, so the caller receives it as
	 * an activity result.
	 */
	public void SpecialAction_SessionSelected(int SessionId) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("id",SessionId);
		setResult(Activity.RESULT_OK,returnIntent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Called before the login check so it always pairs with NellyPause in onPause.
		applcation.NellyResume();

		// Without a login, both the calendar refresh and the ad are skipped.
		if (!app.loggedIn)
			return;

		if (applcation.CalenderNeedUpdate)
			theCalendar.Update();
		
		applcation.AdShow(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		applcation.NellyPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.calendar_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		// Action bar items share the popup's handler. Only action_settings is consumed here
		// without any action.
		if (onMenuItemClick(item))
			return true;

		return super.onOptionsItemSelected(item);
	}

	public void ShowMenu(View viewAnchor, float pivotX, float pivotY) {
		// The popup is anchored to a transparent 1x1 view placed at pivotX and pivotY in the
		// content root. The dismiss listener removes it, so each anchor lives only while its popup
		// is open.
		final ViewGroup root = (ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content);
		// Invisible 1x1 view placed at the touch point to anchor the popup
		final View view = new View(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
		view.setBackgroundColor(0);

		root.addView(view);

		view.setX(pivotX);
		view.setY(pivotY);

		Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);

		PopupMenu popup = new PopupMenu(wrapper,view, Gravity.CENTER);

		popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
			@Override
			public void onDismiss(PopupMenu popupMenu) {
				root.removeView(view);
			}
		});
		popup.setOnMenuItemClickListener(this);
		popup.inflate(R.menu.calendar_menu);
		popup.show();
	}


	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_add) {
			// Calls AdPrepareRandom before opening another screen, for both add and partners.
			application.AdPrepareRandom();
			startActivity(new Intent(this,EditActivity.class));
			return true;
		}
		else if (id == R.id.action_partners) {
			application.AdPrepareRandom();
			startActivity(new Intent(this,PartnerListActivity.class));
			return true;
		}
		else if (id == R.id.action_start) {
			// action_start simply closes this screen, returning to whatever launched it.
			finish();
			return true;
		}

		return false;
	}
}
