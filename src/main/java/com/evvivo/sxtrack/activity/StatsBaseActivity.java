/*
 * Serves as the shared base for statistics screens. It supplies the report menu, which moves
 * between the report activities, and a checkable item that toggles showing inactive partners.
 * updatePartnerList points partners at one of two lazily built lists, each with a selected All
 * entry at the front, and it runs again after each toggle.
 */
package com.evvivo.sxtrack.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.dialogs.SelectSingleDialog;
import com.evvivo.sxtrack.domain.Partner;
import com.evvivo.sxtrack.domain.SelectList;
import com.evvivo.sxtrack.domain.SelectObject;
import com.evvivo.sxtrack.generic.WtsActionBarActivity;

public class StatsBaseActivity extends WtsActionBarActivity {

    protected SelectList partnersAll;
    protected SelectList partnersActive;
    protected SelectList partners; // PARTNERS toggle between All and Active
    /**
     * Set to null whenever partners is switched to the other list.
     */
    protected SelectSingleDialog dialogPartner;


    /** MENU  *************************************************************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.stats1_menu, menu);

        // The checkbox mirrors the stored setting each time the menu is built.
        MenuItem item = menu.findItem(R.id.action_filter2);
        item.setChecked(Settings.Stats_ShowInactivePartners);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }

        if (id == R.id.action_filter2)
        {
            // SETTING: Stats_ShowInactivePartners
            Settings.Stats_ShowInactivePartners = !Settings.Stats_ShowInactivePartners;

            // The setting is flipped first; the checkbox and the partner list are then updated
            // from the new value.
            item.setChecked(Settings.Stats_ShowInactivePartners);

            updatePartnerList();

        }

        else if (id == R.id.action_Stats1)
        {
            Intent intent = new Intent(this, Stats1Activity.class);
            startActivity(intent);
        }


        else if (id == R.id.action_Stats2)
        {
            Intent intent = new Intent(this, Stats2Activity.class);
            startActivity(intent);
        }

        else if (id == R.id.action_Stats4)
        {
            Intent intent = new Intent(this, Stats4Activity.class);
            startActivity(intent);
        }

        else if(id == R.id.action_Help)
            ShowHelp();






        // Handled items other than settings still fall through to the base class.
        return super.onOptionsItemSelected(item);
    }

    protected void updatePartnerList()
    {
        if(Settings.Stats_ShowInactivePartners)
        {
            if(partnersAll == null)
            {
                // Each list is built once and reused on later toggles; the All entry is inserted
                // at index 0 and starts selected.
                partnersAll = new SelectList(application.model.Partners);
                SelectObject all = new SelectObject(new Partner(getString(R.string.all)));
                all.Selected = true;
                partnersAll.add(0, all);
            }

            partners = partnersAll;
            dialogPartner = null;
        }
        else
        {
            if(partnersActive == null)
            {
                // Same construction as the full list, but from the active partners only.
                partnersActive = new SelectList(application.model.PartnersActive);
                SelectObject all = new SelectObject(new Partner(getString(R.string.all)));
                all.Selected = true;
                partnersActive.add(0, all);
            }

            // The cached dialog is cleared on either switch, just as in the branch above.
            partners = partnersActive;
            dialogPartner = null;
        }
    }

    /** Sub-Classes */

    public void ShowHelp()
    {

    }
}
