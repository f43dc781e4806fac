/*
 * Shows the partner preference screen from R.xml.pref_partner and wires each entry to its own
 * action: opening PropertyType1 for a property, picking a default birth date, or creating and
 * deleting the "myself" partner. The birth date is read from the default SharedPreferences when
 * the screen is built and written back when the date dialog's OK is pressed. Leaving the screen,
 * by the toolbar arrow or by Back, always runs Settings.Update, SavePartnerProperties and Load, in
 * that order, before closing. The multi-pane and header hooks load nothing, because
 * ALWAYS_SIMPLE_PREFS forces the single-screen layout.
 */
package com.evvivo.sxtrack.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;

import com.evvivo.sxtrack.Nelly;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.dialogs.ConfirmDangerDialog;
import com.evvivo.sxtrack.dialogs.DateDialog;
import com.evvivo.sxtrack.dialogs.DateDialog_OkClicked;
import com.evvivo.sxtrack.dialogs.DialogClosed;
import com.evvivo.sxtrack.domain.Partner;
import com.evvivo.sxtrack.domain.enums.EUpgrade;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.WtsPreferenceActivity;

import java.util.List;

public class SettingsPartnerActivity extends WtsPreferenceActivity {

    /**
     * Lets the anonymous listeners below use this activity as their Context and Intent source.
     */
    final SettingsPartnerActivity activity = this;
    private static final boolean ALWAYS_SIMPLE_PREFS = true;

    public SettingsPartnerActivity() {
        super(R.string.partnerSettings, false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the application reference before onPostCreate, whose listeners and preference setup
        // all use it.
        application = (Nelly)getApplication();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toolbar arrow does the same save and reload as onBackPressed and then finishes, so
        // either way out stores the partner settings.
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Settings.Update(application, false);
                application.SavePartnerProperties();
                application.Load();
                finish();
            }
        });
        setupSimplePreferencesScreen();
    }

    @Override
    public void onBackPressed() {
        Settings.Update(application, false);
        application.SavePartnerProperties();
        application.Load();
        super.onBackPressed();
    }

    // ------------------------------------------------------------

    private void setupSimplePreferencesScreen() {
        // Never returns early while ALWAYS_SIMPLE_PREFS is true, because isSimplePreferences then
        // always answers true.
        if (!isSimplePreferences(this)) {
            return;
        }

        addPreferencesFromResource(R.xml.pref_partner);

        Preference pref = findPreference("Gender");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference arg0) {
                Intent intent = new Intent(activity, PropertyType1.class);
                // Each property entry opens the same PropertyType1 screen, and the "Jenny" extra
                // selects which property it edits: "Sex" here, then "Race", "Type" and "Brd" for
                // the three custom entries.
                intent.putExtra("Jenny", "Sex");
                startActivity(intent);
                return true;
            }
        });

        pref = findPreference("CustomProperty1");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference arg0) {
                // The three custom properties are gated by this Settings flag; while it is false,
                // a click shows the missing-upgrade notice for EUpgrade.CustomProperties and opens
                // nothing.
                if (!Settings.NellyPiercedCunt) {
                    application.ShowUpgradeMissing(activity, EUpgrade.CustomProperties);
                } else {
                    Intent intent = new Intent(activity, PropertyType1.class);
                    intent.putExtra("Jenny", "Race");
                    startActivity(intent);
                }
                return true;
            }
        });


        pref = findPreference("CustomProperty2");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference arg0) {
                if (!Settings.NellyPiercedCunt) {
                    application.ShowUpgradeMissing(activity, EUpgrade.CustomProperties);
                } else {
                    Intent intent = new Intent(activity, PropertyType1.class);
                    intent.putExtra("Jenny", "Type");
                    startActivity(intent);
                }
                return true;
            }
        });


        pref = findPreference("CustomProperty3");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference arg0) {
                if (!Settings.NellyPiercedCunt) {
                    application.ShowUpgradeMissing(activity, EUpgrade.CustomProperties);
                } else {
                    Intent intent = new Intent(activity, PropertyType1.class);
                    intent.putExtra("Jenny", "Brd");
                    startActivity(intent);
                }
                return true;
            }
        });

		Preference pref_date = findPreference("DefaultBirthDate");
		pref_date.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference){
				ShowDateDialog();
				return true;
			}
		});
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext());
        // A missing stored value falls back to "20010101", which matches the field's own
        // 2001-01-01 initial value.
        String birth = prefs.getString("DefaultBirthDate", "20010101");
		currentDate = new WtsDate(birth);

        pref_date.setSummary(currentDate.ToDate());

        final CheckBoxPreference myselfPartner = (CheckBoxPreference)findPreference("MyselfPartner");
        myselfPartner.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference arg0) {

                // By the time this listener runs, the checkbox already shows its new state, so
                // isChecked() true means the user has just switched it on.
                if (myselfPartner.isChecked()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.myselfParnterActivated);
                    AlertDialog alert = builder.create();
                    alert.show();
                    application.CreateMyselfPartner();
                } else {
                    // delete partner, asking for confirmation first if it has sessions
                    Partner partner = (Partner) application.model.Partners.GetById(0L);

                    int count = 0;
                    if (partner != null) {
                        SQLiteDatabase db = application.OpenDatabase();
                        count = partner.GetNumberOfSessions(db);
                        db.close();
                    }

                    // For example, a partner with 3 sessions gets a confirmation that names the
                    // partner and the count 3. Confirming deletes the partner, and cancelling
                    // ticks the box again so it matches the partner that still exists.
                    if (count > 0) {
                        String message = getString(R.string.deletePartnerMessage, count, partner.Name);
                        ConfirmDangerDialog dialog = new ConfirmDangerDialog(activity, getString(R.string.delete2) + " " + partner.Name, message,
                                new DialogClosed() { public void OnClosed() { application.DeleteMyselfPartner(); } },
                                new DialogClosed() { public void OnClosed() { myselfPartner.setChecked(true); } });
                        dialog.show();
                    } else {
                        application.DeleteMyselfPartner();
                    }
                }

                return true;
            }
        });


    }

    // ------------------------------------------------------------

	private DateDialog dateDialog;
	/**
	 * The date the dialog is built with. onPostCreate replaces it with the stored value before the
	 * dialog can be opened.
	 */
	private WtsDate currentDate = new WtsDate(2001, 1, 1);
	
	private void ShowDateDialog() {
        // The dialog is built on the first click and reused afterwards, so it keeps the date and
        // callback it was created with.
        if (dateDialog == null) {
            String title = getString(R.string.selectYearAndMonth);
            dateDialog = new DateDialog(activity, title, currentDate, false, new DateDialog_OkClicked() {
                public void OkClicked(final WtsDate date) {
                    Preference pref = findPreference("DefaultBirthDate");
                    // Both the summary and the stored string are taken from currentDate. The
                    // string is saved with a synchronous commit under the same "DefaultBirthDate"
                    // key that onPostCreate reads.
                    pref.setSummary(currentDate.ToDate());
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext());
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putString("DefaultBirthDate", currentDate.ToDateString());
                    prefsEditor.commit();
                }
            });
            // Configures which date spinners the dialog shows, matching its "select year and
            // month" title.
            dateDialog.SetSpinnerVisibility(true, true, false);
        }

        dateDialog.show();
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onIsMultiPane() {
		// Always false while isSimplePreferences is forced true, so the screen never splits into
		// panes.
		return isXLargeTablet(this) && !isSimplePreferences(this);
	}
	
	/**
	 * Helper method to determine if the device has an extra-large screen. For
	 * example, 10" tablets are extra-large.
	 */
	private static boolean isXLargeTablet(Context context) {
		// Masks out the size bits of screenLayout and compares them with the XLARGE constant, so
		// only extra-large screens pass.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	
	/**
	 * Determines whether the simplified settings UI should be shown. This is
	 * always the case while ALWAYS_SIMPLE_PREFS is set.
	 */
	private static boolean isSimplePreferences(Context context) {
		return ALWAYS_SIMPLE_PREFS || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !isXLargeTablet(context);
	}
	
	/** {@inheritDoc} */
	@Override
	public void onBuildHeaders(List<Header> target) {
		if (!isSimplePreferences(this)) {
			// Headers are never loaded in the current setup; the preferences are added directly in
			// setupSimplePreferencesScreen.
			loadHeadersFromResource(R.xml.pref_headers, target);
		}
	}
}
