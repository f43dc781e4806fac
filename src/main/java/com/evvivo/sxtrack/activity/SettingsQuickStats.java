/*
 * Edits the quick-stats options kept in static Settings fields: which counts and category figures
 * to show, the "days since" checkboxes, the chosen partner categories, and the custom label texts.
 * Load copies Settings into the radio buttons, checkboxes and category list when the activity is
 * created. Back runs Save and then Settings.SaveSettings_QuickStats, so nothing is written before
 * the user leaves. Category selection and the partner text dialog share the pending newList,
 * partnerLen and the parallel partner text arrays. newList replaces the saved custom texts only if
 * one of those dialogs created it.
 */
package com.evvivo.sxtrack.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evvivo.sxtrack.Language;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.Settings.EQsCategories;
import com.evvivo.sxtrack.Settings.EQsCount;
import com.evvivo.sxtrack.dialogs.SelectMultiDialog;
import com.evvivo.sxtrack.dialogs.SelectMultiDialog_OkClicked;
import com.evvivo.sxtrack.dialogs.Text5Dialog;
import com.evvivo.sxtrack.dialogs.TextDialog_OkClicked;
import com.evvivo.sxtrack.domain.Category;
import com.evvivo.sxtrack.domain.IdName;
import com.evvivo.sxtrack.domain.IdNameList;
import com.evvivo.sxtrack.domain.SelectList;
import com.evvivo.sxtrack.domain.SelectObject;
import com.evvivo.sxtrack.domain.enums.EUpgrade;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsActionBarActivity;
import com.evvivo.sxtrack.generic.WtsGuiHelper;
import com.evvivo.sxtrack.generic.WtsString;

import java.util.ArrayList;

public class SettingsQuickStats extends WtsActionBarActivity {

    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_quick_stats);
        setTitle(R.string.quickStats);
        Load();
    }

    // ------------------------------------------------------------

    private void Load() {
        // Builds the selectable category list with the saved partner-category ids marked as
        // selected, then appends a dummy category with id -1. That dummy stands for "subcategories
        // with star" and is selected if -1 is among the saved ids.
        categories2 = new SelectList(application.model.Categories, Settings.QuickStats_PartnerCategories);
        Category dummy = new Category();
        dummy.Id = -1;
        dummy.Name = getString(R.string.subcatsWithStar);
        SelectObject so = new SelectObject(dummy);
        if (Settings.QuickStats_PartnerCategories.contains(-1))
            { so.Selected = true; }
        categories2.add(so);

		if (Settings.QuickStats_Count == EQsCount.Sessions) {
			RadioButton(R.id.quick_rgCount_Sessions).setChecked(true);
		} else if (Settings.QuickStats_Count == EQsCount.PartnerVsSelf) {
			RadioButton(R.id.quick_rgCount_PartnerVsSelf).setChecked(true);
		} else if (Settings.QuickStats_Count == EQsCount.PartnerExclNoOrgVsSelf) {
            RadioButton(R.id.quick_rgCount_PartnerVsSelf2).setChecked(true);
		} else {
			// Any value not matched above, including None, selects the "none" button, so exactly
			// one button in the group is checked.
			RadioButton(R.id.quick_rgCount_None).setChecked(true);
		}
		
		
		if (Settings.QuickStats_Categories_ == EQsCategories.PercentTotal) {
			RadioButton(R.id.quick_rgCatTotal).setChecked(true);
		} else if (Settings.QuickStats_Categories_ == EQsCategories.PercentPartner) {
			RadioButton(R.id.quick_rgCatPartner).setChecked(true);
		} else if (Settings.QuickStats_Categories_ == EQsCategories.Count) {
			// The Count value is shown by the quick_rgCatNone button, and Save maps that button
			// back to Count, so both directions agree.
			RadioButton(R.id.quick_rgCatNone).setChecked(true);
		} else {
			RadioButton(R.id.quick_rgCatDisabled).setChecked(true);
		}

		// These checkboxes are only ever switched on here; a false setting leaves each one in its
		// layout's initial state.
		if (Settings.QuickStats_DaysSince_Partner) {
            CheckBox(R.id.quick_daysSince_partner).setChecked(true);
        }
		if (Settings.QuickStats_DaysSince_Session) {
            CheckBox(R.id.quick_daysSince_session).setChecked(true);
        }
		if (Settings.QuickStats_DaysSince_Self) {
            CheckBox(R.id.quick_daysSince_self).setChecked(true);
        }
		
		TextView(R.id.quick_txtPartnerCategories).setText(categories2.GetSelectedNames());
        // Seeds partnerLen from the saved custom texts, so the partner-text button works before
        // any category is re-selected.
        partnerLen = Settings.QuickStats_PartnerCategories_CustomTexts.size();
    }
	
	// ------------------------------------------------------------

	private void Save() {
        // Writes the current selection from categories2 into the Settings id list before the
        // custom texts are replaced below.
        categories2.GetSelectedIds(Settings.QuickStats_PartnerCategories);

        // newList stays null unless the category dialog or the partner-text dialog was confirmed,
        // and in that case the saved texts are kept.
        if (newList != null) {
            Settings.QuickStats_PartnerCategories_CustomTexts = newList;
        }

        Settings.QuickStats_DaysSince_Partner = CheckBox(R.id.quick_daysSince_partner).isChecked();
        Settings.QuickStats_DaysSince_Session = CheckBox(R.id.quick_daysSince_session).isChecked();
        Settings.QuickStats_DaysSince_Self = CheckBox(R.id.quick_daysSince_self).isChecked();
		
		if (RadioButton(R.id.quick_rgCount_Sessions).isChecked()) {
			Settings.QuickStats_Count = EQsCount.Sessions;
		} else if (RadioButton(R.id.quick_rgCount_PartnerVsSelf).isChecked()) {
			Settings.QuickStats_Count = EQsCount.PartnerVsSelf;
		} else if (RadioButton(R.id.quick_rgCount_PartnerVsSelf2).isChecked()) {
			Settings.QuickStats_Count = EQsCount.PartnerExclNoOrgVsSelf;
		} else {
			Settings.QuickStats_Count = EQsCount.None;
		}
		
		if (RadioButton(R.id.quick_rgCatTotal).isChecked()) {
			Settings.QuickStats_Categories_ = EQsCategories.PercentTotal;
		} else if (RadioButton(R.id.quick_rgCatPartner).isChecked()) {
			Settings.QuickStats_Categories_ = EQsCategories.PercentPartner;
		} else if (RadioButton(R.id.quick_rgCatNone).isChecked()) {
			Settings.QuickStats_Categories_ = EQsCategories.Count;
		} else {
			Settings.QuickStats_Categories_ = EQsCategories.None;
		}
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items; the back button is handled in onOptionsItemSelected.
		return true;
	}

    public void onBackPressed() {
        // Save must come before SaveSettings_QuickStats, because it copies the screen's state into
        // the static fields that get stored.
        Save(); Settings.SaveSettings_QuickStats(application); super.onBackPressed();
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Evvivo.ButtonBack) { onBackPressed(); return true; }
		return super.onOptionsItemSelected(item);
	}

    SelectList categories2;
    SelectMultiDialog dialogCategory2;
	public void OnSelectCategory2(View v) {
		// Choosing partner categories is gated by this Settings flag; without it, the
		// missing-upgrade notice for EUpgrade.MultiParter is shown.
		if (!Settings.NellyDoublePenetration) {
			application.ShowUpgradeMissing(context, EUpgrade.MultiParter);
		} else {
			if (dialogCategory2 == null) {
				dialogCategory2 = new SelectMultiDialog(context, getString(R.string.selectUpTo5Categories), categories2, 
						new SelectMultiDialog_OkClicked() { 
							public void OkClicked(String text) { 
								TextView(R.id.quick_txtPartnerCategories).setText(text); 
								ArrayList<Integer> selectedIds = new ArrayList<Integer>();
								categories2.GetSelectedIds(selectedIds);

                                int nr = selectedIds.size();
								// Builds the new list from the latest pending texts if there are
								// any, otherwise from the saved ones. For example, saved
								// [(4,"Ora")] with ids 4 and 7 now selected gives [(4,"Ora"), (7,
								// short name of category 7)].
								IdNameList oldList = (newList != null) ? newList : Settings.QuickStats_PartnerCategories_CustomTexts;
								newList = new IdNameList(5);

                                // keep existing custom texts, default new ones to the short name
								for (int i = 0; i < nr; i++) {
                                    int id = selectedIds.get(i);
                                    // Id -1 resolves to the dummy category added in Load, so it
                                    // gets a short name as well.
                                    String shortName = ((Category)categories2.GetById(id).domainObject).GetShortName();
                                    IdName one = oldList.GetById(id);
                                    if (one == null) {
                                        one = new IdName(id, shortName);
                                    }
                                    newList.add(one);
                                }


                                // If the partner-text dialog already exists, its arrays are
                                // rebuilt and passed to it. Otherwise only partnerLen is updated,
                                // so that OnPartnerCustomText's empty check sees the new count.
                                if (partnerCustomTextDialog != null) {
									CreatePartnerTexts();
									partnerCustomTextDialog.updateTexts(partnerLabels, partnerCustomTexts, partnerDefaultTexts);
								} else {
                                    partnerLen = newList.size();
                                }
							}
						});
				// Limits the selection to 5 categories, matching the dialog title and the capacity
				// of 5 given to the new list.
				dialogCategory2.MaxSelected = 5;
			}
			dialogCategory2.show(); 
		}
	}


	Text5Dialog daysSinceCustomTextDialog;
    public void OnDaysSinceCustomText(View view) {
        String[] labels = new String[] {
                getString(R.string.label),
                getString(R.string.daysSinceCustomText_1),
                getString(R.string.daysSinceCustomText_2),
                getString(R.string.daysSinceCustomText_3)};
        // Built once on the first click. The dialog is given
        // Settings.QuickStats_DaysSince_CustomTexts and the default texts directly, and its OK
        // callback is empty. The labels are rebuilt on every click but are only used on the first.
        if (daysSinceCustomTextDialog == null) {
            daysSinceCustomTextDialog = new Text5Dialog(context, getString(R.string.editQuickStatsText), null, labels,
                    Settings.QuickStats_DaysSince_CustomTexts, Language.QuickStats_DaysSince_DefaultTexts, -1,
                    new TextDialog_OkClicked() { public void OkClicked(WtsString newName) {} }, null);
        }
        daysSinceCustomTextDialog.show();
    }

    Text5Dialog countCustomTextDialog;
    public void OnCountCustomText(View view) {
        String[] labels = new String[] {
                getString(R.string.countCustomText_1),
                getString(R.string.countCustomText_2),
                getString(R.string.countCustomText_3),
                getString(R.string.countCustomText_4)};
        // Like the days-since dialog: created once, holding Settings.QuickStats_Count_CustomTexts
        // and Language's defaults, with an empty OK callback.
        if (countCustomTextDialog == null) {
            countCustomTextDialog = new Text5Dialog(context, getString(R.string.editQuickStatsText), null, labels,
                    Settings.QuickStats_Count_CustomTexts, Language.QuickStats_Count_DefaultTexts, -1,
                    new TextDialog_OkClicked() { public void OkClicked(WtsString newName) {} }, null);
        }
        countCustomTextDialog.show();
    }

    IdNameList newList;
    String[] partnerCustomTexts;
    String[] partnerDefaultTexts;
    String[] partnerLabels;
    private void CreatePartnerTexts() {

        // fall back to the saved custom texts when nothing was selected yet
        IdNameList list = this.newList;
        // Prefers the pending newList. If neither list exists, the arrays keep their previous
        // contents.
        if (list == null) list = Settings.QuickStats_PartnerCategories_CustomTexts;
        if (list == null) return;

        partnerLen = list.size();

        partnerLabels = new String[partnerLen];
        partnerDefaultTexts = new String[partnerLen];
        partnerCustomTexts = new String[partnerLen];

        // Add custom texts from settings
        for (int i = 0; i < partnerLen; i++) {
            IdName one  = list.get(i);
            Category category = ((Category)categories2.GetById(one.Id).domainObject);
            partnerLabels[i] = category.Name;
            // The default text is the first three characters of the category name, so a category
            // named "Outdoor" defaults to "Out". This matches the limit of 3 given to the partner
            // dialog.
            partnerDefaultTexts[i] = Evvivo.Substring(category.Name, 0, 3);
            partnerCustomTexts[i] = one.Name;
        }
    }

    int partnerLen;
    Text5Dialog partnerCustomTextDialog;
    public void OnPartnerCustomText(View view) {
        // The count comes from Load or from the last category selection. If it is zero, a toast is
        // shown and no dialog opens.
        if (partnerLen <= 0) {
            WtsGuiHelper.ShowToast(getString(R.string.youHaveToSelectSomeCategories), context);
            return;
        }

        if (partnerCustomTextDialog == null) {
            // The text arrays must exist before the dialog is built, because the dialog is given
            // these three arrays.
            CreatePartnerTexts();

            partnerCustomTextDialog = new Text5Dialog(context, getString(R.string.editQuickStatsText),
                    getString(R.string.max3Letters),
                    partnerLabels, partnerCustomTexts, partnerDefaultTexts, 3,
                    new TextDialog_OkClicked() { public void OkClicked(WtsString newName) {

                        // With no pending list, the ids come from the saved custom texts by
                        // position. The names are copied from partnerCustomTexts, whose index i
                        // was filled from entry i of that same list.
                        if (newList == null) {
                            newList = new IdNameList();
                            for (int i = 0; i < partnerLen; i++) {
                                IdName one = new IdName();
                                one.Id = Settings.QuickStats_PartnerCategories_CustomTexts.get(i).Id;
                                one.Name = partnerCustomTexts[i];
                                newList.add(one);
                            }
                        } else {
                            // A pending list already has the ids in the same order as the arrays,
                            // so only the names are overwritten.
                            for (int i = 0; i < partnerLen; i++) {
                                newList.get(i).Name = partnerCustomTexts[i];
                            }
                        }
                    } }, null);
        }

        partnerCustomTextDialog.show();
    }

}
