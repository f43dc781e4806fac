package com.evvivo.sxtrack.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.View;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.dialogs.ConfirmDangerDialog;
import com.evvivo.sxtrack.dialogs.DialogClosed;
import com.evvivo.sxtrack.domain.enums.EDayIcon;
import com.evvivo.sxtrack.domain.enums.EDeveloper;
import com.evvivo.sxtrack.domain.enums.EUpgrade;
import com.evvivo.sxtrack.generic.WtsGuiHelper;
import com.evvivo.sxtrack.generic.WtsPreferenceActivity;
import com.evvivo.sxtrack.generic.enums.ECola;

import java.util.List;

/**
 * Presents the application settings as a single list.
 */
public class SettingsActivity extends WtsPreferenceActivity {
    /**
     * Determines whether to always show the simplified settings UI, where
     * settings are presented in a single list. When false, settings are shown
     * as a master/detail two-pane view on tablets. When true, a single pane is
     * shown on tablets.
     */
    private static final boolean ALWAYS_SIMPLE_PREFS = true;
    final SettingsActivity _this = this;
    final Context _context = this;

    public SettingsActivity() {
        super(R.string.settings, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Back saves the settings but, unlike the toolbar navigation button, does not call
     * Settings.Update.
     */
    @Override
    public void onBackPressed() {
        //Save settings
        Settings.SaveSettings_Normal(this.application);

        super.onBackPressed();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings are saved before Update is called, and the activity finishes only after
                // both.
                Settings.SaveSettings_Normal(application);
                Settings.Update(application, false); // notify about changed settings

                finish();
            }
        });

        setupSimplePreferencesScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // These summaries are refreshed here because the subscreens change Settings while this
        // activity is paused. findPreference finds these keys only because
        // setupSimplePreferencesScreen added them in onPostCreate, which runs before onResume.
        findPreference("day_icon").setSummary(EDayIconToDescription(Settings.DayIcon));
        findPreference("special_subcategory").setSummary(Settings.SubCategory_a2pText);
    }

    /**
     * Any value other than Session or Category, including null, falls through to the partner
     * description.
     */
    private String EDayIconToDescription(EDayIcon eDayIcon) {
        if (eDayIcon == EDayIcon.Session) {
            return getString(R.string.calendarMode_session);
        } else if (eDayIcon == EDayIcon.Category) {
            return getString(R.string.calendarMode_category);
        } else { //CategoryWithPartner
            return getString(R.string.calendarMode_categoryPartner);
        }
    }

    /**
     * Any value other than All or Latest, including null, maps to the None description.
     */
    private String EColaToDescription(ECola eCola) {
        if (eCola == ECola.All) {
            return getString(R.string.colaAll);
        } else if (eCola == ECola.Latest) {
            return getString(R.string.colaLatest);
        } else { //None
            return getString(R.string.colaNone);
        }
    }

    /**
     * Shows the simplified settings UI if the device configuration dictates
     * that a simplified, single-pane UI should be shown.
     */
    private void setupSimplePreferencesScreen() {
        if (!isSimplePreferences(this)) {
            return;
        }

        // In the simplified UI, fragments are not used at all and we instead
        // use the older PreferenceActivity APIs.
        addPreferencesFromResource(R.xml.pref_luna);

        // Preferences for settings for day icon
        SetPreferenceClickIntent("day_icon", com.evvivo.sxtrack.activity.SettingsDayIcon.class, EDayIconToDescription(Settings.DayIcon), false);

        // Add 'calendar' preferences, and a corresponding header.
        PreferenceCategory fakeHeader = new PreferenceCategory(this);
        fakeHeader.setTitle(R.string.calendar);
        getPreferenceScreen().addPreference(fakeHeader);
        // Each addPreferencesFromResource call appends to the screen. A header must be added
        // before its XML to appear above its items, and findPreference only sees keys from
        // resources added so far.
        addPreferencesFromResource(R.xml.pref_calendar);
        bindPreferenceSummaryToValue(findPreference("first_day_of_week"));
        bindPreferenceSummaryToValue(findPreference("date_format"));
        bindPreferenceSummaryToValue(findPreference("date_separator"));

        findPreference("ColaVisibility");

        // Preferences for quick stats selection
        SetPreferenceClickIntent("quick_stats", com.evvivo.sxtrack.activity.SettingsQuickStats.class, null, false);

        // Add 'advanced' preferences, and a corresponding header.
        fakeHeader = new PreferenceCategory(this);
        fakeHeader.setTitle(R.string.advanced);
        getPreferenceScreen().addPreference(fakeHeader);
        addPreferencesFromResource(R.xml.pref_advanced);

        bindPreferenceSummaryToValue(findPreference("ColaVisibility"));

        // Preferences for specific subcategory selection
        SetPreferenceClickIntent("special_subcategory", com.evvivo.sxtrack.activity.SettingsSpecialSubCategory.class, Settings.SubCategory_a2pText, false);


        // Add developer options if enabled
        if (Settings.DeveloperOptions == EDeveloper.On) {
            // Add 'developer' preferences, and a corresponding header.
            fakeHeader = new PreferenceCategory(this);
            // This title is a literal string, not a string resource.
            fakeHeader.setTitle("Developer Options");
            getPreferenceScreen().addPreference(fakeHeader);
            addPreferencesFromResource(R.xml.pref_developer);

            bindPreferenceSummaryToValue(findPreference("DebugString"));

            // Ad preferences appear only when developer options are on and Settings.NellyAnalPain
            // is set.
            if (Settings.NellyAnalPain) {
                addPreferencesFromResource(R.xml.pref_developer_ads);
                bindPreferenceSummaryToValue(findPreference("Ads"));
                bindPreferenceSummaryToValue(findPreference("AdsLevel"));
            }
        }

        // Preferences for partner info
        SetPreferenceClickIntent("Partner", SettingsPartnerActivity.class, null, false);

        // Preferences for security info
        if (Settings.NellyEyeCum) {
            // Without Settings.NellyEyeCum, the Security entry opens no screen. Its click shows
            // the upgrade prompt instead.
            SetPreferenceClickIntent("Security", SettingsSecurityActivity.class, null, true);
        } else {
            Preference pref = findPreference("Security");
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    application.ShowUpgradeMissing(_this, EUpgrade.Security, true);
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }

        // Functions for buttons
        SetPreferenceClick("clear_sessions", null, new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Nothing is deleted here. Deletion runs in the dialog's OnClosed callback.
                ConfirmDangerDialog confirmDlg = new ConfirmDangerDialog(_context,
                        getString(R.string.deleteAllSessionsHeader),
                        getString(R.string.deleteAllSessionsDesc), new DialogClosed() {
                    @Override
                    public void OnClosed() {
                        // Sessions and images are deleted before DbReloadNeeded is set and the
                        // activity finishes.
                        application.DeleteAllSessions();
                        application.DeleteImages();
                        Settings.DbReloadNeeded = true;
                        WtsGuiHelper.ShowToastLong(getString(R.string.deleteAllSessionsCompleted), _context);
                        finish();
                    }
                }, null);
                confirmDlg.show();
                // Returning false tells the preference framework the click was not consumed.
                return false;
            }
        });

        SetPreferenceClick("clear_all", null, new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ConfirmDangerDialog confirmDlg = new ConfirmDangerDialog(_context,
                        getString(R.string.deleteAllDataHeader),
                        getString(R.string.deleteAllDataDesc),
                        new DialogClosed() {
                    @Override
                    public void OnClosed() {
                        // The whole database and the images are deleted, then DbReloadNeeded is
                        // set before finishing.
                        application.DeleteDatabase();
                        application.DeleteImages();
                        Settings.DbReloadNeeded = true;
                        finish();
                    }
                }, null);
                confirmDlg.show();
                return false;
            }
        });

        SetPreferenceClick("clear_settings", null, new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setMessage(R.string.resetMessage)
                        .setCancelable(true)
                        .setPositiveButton(R.string.reset, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dlg, int id) {
                                // Defaults are restored before the dialog is dismissed and the
                                // activity closes.
                                Settings.ResetToDefault(application);
                                dlg.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                return false;
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        return isXLargeTablet(this) && !isSimplePreferences(this);
    }

    /**
     * Helper method to determine if the device has an extra-large screen. For
     * example, 10" tablets are extra-large.
     */
    private static boolean isXLargeTablet(Context context) {
        // The mask isolates the screen-size bits. Comparing with >= also accepts any size value
        // above XLARGE.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Determines whether the simplified settings UI should be shown. This is
     * true if device doesn't have newer APIs like {@link PreferenceFragment},
     * or the device doesn't have an extra-large screen. In these cases, a
     * single-pane "simplified" settings UI should be shown.
     */
    private static boolean isSimplePreferences(Context context) {
        // Because ALWAYS_SIMPLE_PREFS is true, this short-circuits and always returns true. That
        // makes onIsMultiPane always false and onBuildHeaders load nothing.
        return ALWAYS_SIMPLE_PREFS || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !isXLargeTablet(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        if (!isSimplePreferences(this)) {
            // Headers are loaded only in two-pane mode.
            loadHeadersFromResource(R.xml.pref_headers, target);
        }
    }

    /**
     * This fragment shows general preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);

            // Bind the summaries of EditText/List/Dialog/Ringtone preferences
            // to their values. When their values change, their summaries are
            // updated to reflect the new value.
            bindPreferenceSummaryToValue(findPreference("example_text"));
            bindPreferenceSummaryToValue(findPreference("example_list"));
        }
    }

    /**
     * This fragment shows notification preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class NotificationPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_notification);

            // Bind the summaries of EditText/List/Dialog/Ringtone preferences
            // to their values. When their values change, their summaries are
            // updated to reflect the new value.
            bindPreferenceSummaryToValue(findPreference("notifications_new_message_ringtone"));
        }
    }

    /**
     * This fragment shows data and sync preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class DataSyncPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_data_sync);

            // Bind the summaries of EditText/List/Dialog/Ringtone preferences
            // to their values. When their values change, their summaries are
            // updated to reflect the new value.
            bindPreferenceSummaryToValue(findPreference("sync_frequency"));
        }
    }
}
