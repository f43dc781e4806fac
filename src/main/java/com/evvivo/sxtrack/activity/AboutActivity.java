/*
 * Shows an about screen whose info text is built from the device build, the current locale, a
 * fixed version code and, when developer options are On, extra values read from Settings.
 * Developer options move between three states: Hidden until unlocked, then On and Off through the
 * menu toggle. OnIconClick counts taps on the icon and reacts according to the tap count and the
 * stage held in Settings.EasterEggTrigger. Stage 3 unlocks developer options. Taps past 40 in
 * stages below 3 advance the stage and close the screen, and stage 4 ignores taps.
 */
package com.evvivo.sxtrack.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evvivo.sxtrack.Asira;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.domain.enums.EDeveloper;
import com.evvivo.sxtrack.generic.WtsActionBarActivity;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.WtsGuiHelper;

import java.util.Locale;

public class AboutActivity extends WtsActionBarActivity {

	final Context context = this;

	/**
	 * Counts icon taps for this activity instance only, starting again at zero each time the
	 * screen is created. Progress across visits lives in Settings.EasterEggTrigger.
	 */
	private int clicks = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_screen);
		setTitle(getString(R.string.about)+" "+Asira.App);

		String txt = "";

		//Build infos
		try {
			// Each info piece is appended inside its own try, so a failure in one piece still lets
			// the later pieces be added. The exception is dropped.
			txt += "Phone: "+Build.MANUFACTURER+" "+Build.MODEL+
					"\nAndroid version: "+android.os.Build.VERSION.RELEASE +
					"\nAndroid API version: "+android.os.Build.VERSION.SDK_INT;
		} catch (Exception e) {e.getMessage();}

		try {
			//Country and Language
	        Locale currentLocale = context.getResources().getConfiguration().locale;
	        txt += "\nCountry: "+currentLocale.getCountry()+"  Language: "+currentLocale.getLanguage();
		} catch (Exception e) { e.getMessage(); }

		try {
			txt += "\nVCode: 35";
		} catch (Exception e) { e.getMessage(); }


		// Only the On state adds the extra developer values. Off and Hidden both end with the Cola
		// line alone.
		if (Settings.DeveloperOptions == EDeveloper.On) {
			// Day difference computed by WtsDate.Diff_days between a new WtsDate and
			// Settings.VirginityLost.
			double DiDs = new WtsDate(true).Diff_days(Settings.VirginityLost);
			int Sessions = application.CountSessions(-1);
			String AutoLockStatus = Settings.GetSetting(app, "AutoLockStatus", "(null)");

			txt += "\nVL: "+Settings.VirginityLost+
					" S: "+Sessions+
					" AdL: "+Settings.AdsLevel+
					"\nDsfr: "+DiDs+
					"\nAutoLc: "+AutoLockStatus+
					"\nCola: "+Settings.Cola+
					"  " + Settings.ColaIcons;
		}
		else {
			txt += "\nCola: "+Settings.Cola;
		}

		TextView(R.id.txtInfo).setText(txt);

		// Both Off and On reveal the two egg texts. Only Hidden leaves them as the layout defines
		// them.
		if (Settings.DeveloperOptions != EDeveloper.Hidden) {
			TextView(R.id.txtEgg1).setVisibility(View.VISIBLE);
			TextView(R.id.txtEgg2).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The toggle menu is inflated only after unlock. In Hidden state the method still returns
		// true, with no items added.
		if (Settings.DeveloperOptions != EDeveloper.Hidden) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.about_menu, menu);

			MenuItem MI = menu.findItem(R.id.action_developer);

				if (Settings.DeveloperOptions == EDeveloper.On) {
					MI.setChecked(true);
				}
				else {
					MI.setChecked(false);
				}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_developer) {
			// Flips only between On and Off, so this menu never returns the state to Hidden. The
			// change goes to Settings.SaveSettings before the base handler runs.
			if (Settings.DeveloperOptions == EDeveloper.On) {
				Settings.DeveloperOptions = EDeveloper.Off;
				item.setChecked(false);
			}
			else {
				Settings.DeveloperOptions = EDeveloper.On;
				item.setChecked(true);
			}
			Settings.SaveSettings(app);
		}

		return super.onOptionsItemSelected(item);
	}

	public void OnIconClick(View v) {
		// Stage 4 ends all tap handling, so any later tap returns here.
		if (Settings.EasterEggTrigger == 4) { return;}

		clicks++;

		// Stage 3 uses its own sequence and returns afterwards, so the generic ladder below never
		// runs for it. At 12 taps it shows two toasts and sets developer options On.
		if (Settings.EasterEggTrigger == 3) {
			if (clicks == 10)
				WtsGuiHelper.ShowToastLong("Did you know that you have clicked (sorry I mean tapped) this image 130 times now!",this);
			if (clicks == 11)
				WtsGuiHelper.ShowToast("And as a reward...",this);
			if (clicks == 12)
				WtsGuiHelper.ShowToastLong("You got an easter egg!",this);
			if (clicks == 12) {
				WtsGuiHelper.ShowToastLong(">>> Developer options have been unlocked <<<",this);
				Settings.DeveloperOptions = EDeveloper.On;
				Settings.SaveSettings(app);
			}

			if (clicks == 15)
				WtsGuiHelper.ShowToast("That's it. There is no more easter egg than that",this);
			if (clicks == 17)
				WtsGuiHelper.ShowToast("Or is it?",this);
			// Setting the stage to 4 makes every later tap return at the top of this method.
			if (clicks == 20) {
				WtsGuiHelper.ShowToast("We won't tell :)",this);
				Settings.EasterEggTrigger = 4;
			}

			return;
		}

		// The else-if ladder matches at most one branch per tap. For example, in stage 0, tap 6
		// reveals txtEgg1 and tap 10 shows a toast, while in stage 2 taps 6, 7 and 8 each show a
		// toast.
		if (clicks == 6) {
			if (Settings.EasterEggTrigger == 0)
				TextView(R.id.txtEgg1).setVisibility(View.VISIBLE);
			else if (Settings.EasterEggTrigger == 1)
				WtsGuiHelper.ShowToast("Oh no it is you again!",this);
			else if (Settings.EasterEggTrigger == 2)
				WtsGuiHelper.ShowToast("Noting better to do than clicking?",this);
		}
		else if (clicks == 7) {
			if (Settings.EasterEggTrigger == 2)
				WtsGuiHelper.ShowToast("Did you know that this isn't really called clicking",this);
		}

		else if (clicks == 8) {
			if (Settings.EasterEggTrigger == 2)
				WtsGuiHelper.ShowToast("It is called tapping! Now you learned something new!",this);
		}

		else if (clicks == 10) {
			if (Settings.EasterEggTrigger == 0)
				WtsGuiHelper.ShowToast("What are you doing?",this);
		}

		else if (clicks == 12)
			WtsGuiHelper.ShowToast("Looking for an easter egg?",this);

		else if (clicks == 15)
				WtsGuiHelper.ShowToast("Maybe there is no easter egg in this app?",this);

		else if (clicks == 20) {
			if (Settings.EasterEggTrigger == 1)
				WtsGuiHelper.ShowToast("Or maybe THIS is the easter egg?",this);
			else
				WtsGuiHelper.ShowToast("Or maybe you should look somewhere else...",this);
		}

		else if (clicks == 30)
				WtsGuiHelper.ShowToast("Ok this is getting boring...",this);

		else if (clicks >= 35 && clicks < 39)
			WtsGuiHelper.ShowToast("Stop clicking me!!!",this);

		else if (clicks == 39)
			WtsGuiHelper.ShowToastLong("I can't take his pointless clicking any more!",this);
		else if (clicks == 40)
			WtsGuiHelper.ShowToastLong("If you click once more I will garbage collect myself!",this);

		else if (clicks > 40) {
			// Every tap above 40 raises the stage by one and closes the screen, so the next visit
			// follows the next stage: 0, 1, 2, then 3, which leads to the unlock sequence.
			Settings.EasterEggTrigger++;
			finish();
		}
	}

	/**
	 * Opens the terms page with ACTION_VIEW, leaving the choice of browser to the system.
	 */
	public void OnShowTerms(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example/tracker/terms.html"));
		startActivity(browserIntent);
	}

	public void OnShowPrivacy(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example/tracker/privacy.html"));
		startActivity(browserIntent);
	}

}
