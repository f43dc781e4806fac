package com.evvivo.sxtrack.generic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evvivo.sxtrack.Nelly;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.dialogs.Dialog_OkClicked;
import com.evvivo.sxtrack.dialogs.PasswordDialog;

/**
 * A {@link PreferenceActivity} base class that adds a toolbar with a title and
 * a back navigation and optionally saves the settings when leaving.
 */
public class WtsPreferenceActivity extends PreferenceActivity {
    //region fields
    private int titleResId;
    private boolean saveSettingsOnFinish;
    private String title;
    protected Nelly application;
    protected Toolbar bar;

    PasswordDialog passwordDialog;
    //endregion

    public WtsPreferenceActivity(int titleResId, boolean saveSettingsOnFinish) {
        super();
        this.titleResId = titleResId;
        this.saveSettingsOnFinish = saveSettingsOnFinish;
    }

    public WtsPreferenceActivity(String title, boolean saveSettingsOnFinish) {
        super();
        this.title = title;
        this.saveSettingsOnFinish = saveSettingsOnFinish;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object must be a Nelly, otherwise this cast throws.
        application = (Nelly) getApplication();

        try
        {
            // The resource title applies only for a positive id. Otherwise, or if the lookup
            // throws, the title given to the constructor, or null, stays.
            if(titleResId > 0)
                title = getResources().getString(titleResId);
        }catch (Exception ex){
            ex.toString();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from screens started by this one.
        application.NellyLogin();
    }

    /**
     * Adds the toolbar above the preference list.
     * @param savedInstanceState saved state
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Climbs three parents from the list view to the LinearLayout that holds it. This
            // depends on the platform's preference layout, and the cast throws if that layout is
            // different.
            LinearLayout root = (LinearLayout)findViewById(android.R.id.list).getParent().getParent().getParent();
            // The bar is inflated with root's layout params but not attached, so it can be
            // inserted at index 0, above the list.
            bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
            bar.setTitle(title);
            bar.setTitleTextColor(Color.WHITE);

            Drawable backIconDrawable = bar.getNavigationIcon();
            // Drawable.setTint exists only from Lollipop on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && backIconDrawable != null) {
                backIconDrawable.setTint(Color.WHITE);
            }

            root.addView(bar, 0);

        } else {
            // On older versions the list is taken out, all views are removed, and the list and bar
            // are added again. The bar comes last, so it is drawn over the list.
            ViewGroup root = (ViewGroup)findViewById(android.R.id.content);
            ListView content = (ListView)root.getChildAt(0);

            root.removeAllViews();

            bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);

            int height;
            TypedValue tv = new TypedValue();
            // The top padding equals the action bar size so the bar does not cover the first rows.
            // The fallback reads the bar's height before layout, which is 0.
            if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)){
                height = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
            }else{
                height = bar.getHeight();
            }
            content.setPadding(0, height, 0, 0);

            root.addView(content);
            root.addView(bar);
        }

        // The navigation button and onBackPressed do the same save-then-leave, so keep the two in
        // step.
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(saveSettingsOnFinish)
                    Settings.Update(application, false);

                WtsPreferenceActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        if(saveSettingsOnFinish)
            Settings.Update(application, false);
        super.onBackPressed();
    }

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    protected static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // value must not be null. bindPreferenceSummaryToValue passes "" when nothing is
            // stored.
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // Returns -1 when the value is not among the entry values, which clears the
                // summary.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

            } else if (preference instanceof RingtonePreference) {
                // For ringtone preferences, look up the correct display value
                // using RingtoneManager.
                if (TextUtils.isEmpty(stringValue)) {
                    // Empty values correspond to 'silent' (no ringtone).
                    preference.setSummary(R.string.pref_ringtone_silent);

                } else {
                    Ringtone ringtone = RingtoneManager.getRingtone(
                            preference.getContext(), Uri.parse(stringValue));

                    if (ringtone == null) {
                        // Clear the summary if there was a lookup error.
                        preference.setSummary(null);
                    } else {
                        // Set the summary to reflect the new ringtone display
                        // name.
                        String name = ringtone.getTitle(preference.getContext());
                        preference.setSummary(name);
                    }
                }

            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            // Returning true lets the new value be stored.
            return true;
        }
    };

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    protected static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    /**
     * preferenceKey must name a preference on this screen, because findPreference returns null
     * otherwise and the calls below would throw.
     */
    protected void SetPreferenceClickIntent(String preferenceKey, Class<?> intentClassToStart, String summary, boolean askForPassword)
    {
        Preference preference = findPreference(preferenceKey);

        if(summary != null)
            preference.setSummary(summary);

        // Inside the anonymous listeners, this refers to the listener, so the activity is captured
        // here.
        final WtsPreferenceActivity context = this;

        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The password is asked for only when requested and one is set; otherwise the
                // screen starts at once.
                if(askForPassword && Evvivo.IsNotEmpty(Settings.Security_Password))
                {
                    passwordDialog = new PasswordDialog(context, new Dialog_OkClicked() {
                        @Override
                        public void OkClicked(Object sender) {
                            Intent intent = new Intent(context, intentClassToStart);
                            startActivity(intent);
                        }
                    });

                    passwordDialog.show();
                    // The click counts as handled here. The screen starts only from the dialog's
                    // OK callback.
                    return true;
                }

                Intent intent = new Intent(context, intentClassToStart);
                startActivity(intent);
                return true;
            }
        });
    }

    protected void SetPreferenceClick(String preferenceKey, String summary, Preference.OnPreferenceClickListener onClickListener)
    {
        Preference preference = findPreference(preferenceKey);

        // With a null summary, the one defined for the preference stays.
        if(summary != null)
            preference.setSummary(summary);

        preference.setOnPreferenceClickListener(onClickListener);
    }
}
