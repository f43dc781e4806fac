/*
 * Shows a chart in one of three modes, A, B or C, chosen by radio buttons, each mode with its own
 * list of statistic types. Update reads the checked mode, shows or hides the period and partner
 * rows for it, and points typeOfStas at that mode's list. It then reads the period, partner,
 * statistic, category and count-or-average selections and passes them to the NellyStats4 view.
 * onCreate builds every list, checks mode A and calls Update once; after that each dialog, radio
 * tap and swipe changes a selection and calls Update again. The type field, set only by Update,
 * tells OnSelectStatsType, SwitchDate and SwitchStats which mode is active.
 */
package com.evvivo.sxtrack.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import com.evvivo.sxtrack.Asira;
import com.evvivo.sxtrack.Language;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.dialogs.SelectSingleDialog;
import com.evvivo.sxtrack.dialogs.SelectSingleDialog_OkClicked;
import com.evvivo.sxtrack.dialogs.StatsGestureDialog;
import com.evvivo.sxtrack.domain.Category;
import com.evvivo.sxtrack.domain.DomainObject;
import com.evvivo.sxtrack.domain.KeyName;
import com.evvivo.sxtrack.domain.KeyNameObject;
import com.evvivo.sxtrack.domain.Partner;
import com.evvivo.sxtrack.domain.SelectList;
import com.evvivo.sxtrack.domain.SelectObject;
import com.evvivo.sxtrack.domain.TimePeriod;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.enums.ENextPrev;
import com.evvivo.sxtrack.generic.enums.EShowAs;
import com.evvivo.sxtrack.generic.enums.EStats4SubType;
import com.evvivo.sxtrack.stats.NellyStats4;

import java.util.ArrayList;

public class Stats4Activity extends StatsBaseActivity
{
    // region default fields
    SelectSingleDialog dialogTypeOfStats_1;
    /**
     * There is one type dialog per mode list, each created on first use, so each stays bound to
     * its own list.
     */
    SelectSingleDialog dialogTypeOfStats_2;
    SelectSingleDialog dialogTypeOfStats_3;
    SelectSingleDialog dialogCategory;
    SelectSingleDialog dialogDates;
    SelectSingleDialog dialogShowAs;
    String typeOfStats_str;
    /**
     * Chart view found in onCreate; Update passes it every input in one call.
     */
    NellyStats4 nellyhora;
    public SelectList dates;
    /**
     * The Count entry of countOrAvg, kept separately so Update can show its short name for the
     * all-time period in mode C.
     */
    KeyNameObject showCountObj;
    /**
     * Not a list of its own: Update points it at typeOfStas_1, _2 or _3 to match the mode, and
     * SwitchStats moves within whichever list it points to at that moment.
     */
    public SelectList typeOfStas;
    public SelectList typeOfStas_1; // Category, Sessions, SnpRmp
    public SelectList typeOfStas_2; // Category, Sessions, SessionsPartner, SessionsSelf, A2P
    public SelectList typeOfStas_3; // Category, Sessions, SessionsPartner, SnpRmp
    public SelectList categories;
    StatsGestureDialog helpDialog;
    /**
     * Count or Average choice. The Obj of each entry holds the EShowAs value the chart receives.
     */
    public SelectList countOrAvg;
    // endregion

    // region internal fields
    private EStats4SubType type;
    final Context _context = this;
    /**
     * -1 means no category is chosen. Outside mode B, this keeps its last value and is still
     * passed to the chart.
     */
    public long selectedCategoryId = -1;
    public boolean columnChart = true;
    /**
     * True only while mode B shows the Category type.
     */
    private boolean tosIsCategory = false;
    // endregion

    //region init
    public void Update()
    {
//Prepare stats
        if (RadioButton(R.id.stats4_chkTypeA).isChecked())
        {
            // If neither A nor B is checked, the mode falls back to C. Each mode fixes which rows
            // are visible and which type list is used: A shows only the partner row, B neither
            // row, and C only the period row.
            type = EStats4SubType.A;
            showPeriod(false);
            showPartner(true);
            typeOfStas = typeOfStas_1;
        }
        else if (RadioButton(R.id.stats4_chkTypeB).isChecked())
        {
            type = EStats4SubType.B;
            showPeriod(false);
            showPartner(false);
            typeOfStas = typeOfStas_2;
        }
        else
        {
            type = EStats4SubType.C;
            showPeriod(true);
            showPartner(false);
            typeOfStas = typeOfStas_3;
        }

        // The label shows the short name of the chosen entry; Average was given a separate short
        // string in onCreate.
        KeyNameObject selCountOrAvg = (KeyNameObject)countOrAvg.GetSelected();
        TextView(R.id.stats4_txtShowAs).setText(selCountOrAvg.GetShortName());

// update view
        // dates
        TimePeriod tp = (TimePeriod)dates.GetSelected();
        TextView(R.id.stats4_txtPeriod).setText(tp.Name);

        // Only the label changes here. The EShowAs value passed to the chart below still comes
        // from selCountOrAvg.
        if (tp.From == null && type == EStats4SubType.C)
        {
            TextView(R.id.stats4_txtShowAs).setText(showCountObj.GetShortName());
        }

        // The partner is read and passed in every mode, even when its row is hidden.
        Partner selPartner = (Partner)partners.GetSelected();
        TextView(R.id.stats4_txtPartner).setText(selPartner.Name);


        // Reads the selection of the list typeOfStas now points to, so each mode keeps its own
        // chosen type across mode switches.
        KeyName selStats = (KeyName)typeOfStas.GetSelected();
        TextView(R.id.stats4_txtStatistics).setText(selStats.Name);


        // what to show statistics?
        if (selStats.Key.equals("Category") && type == EStats4SubType.B)
        {
            // A Category type in mode A or C falls to the else branch, so the category row appears
            // only in mode B.
            tosIsCategory = true;
            TextView(R.id.stats4_lblCategory).setVisibility(View.VISIBLE);
            TextView(R.id.stats4_txtCategory).setVisibility(View.VISIBLE);
            Category selectedCategory = (Category)categories.GetSelected();
            if (selectedCategory == null)
            {
                // onCreate marks the first category whenever any exist, so an empty category list
                // is one way to reach this branch.
                selectedCategoryId = -1;
                TextView(R.id.stats4_txtCategory).setText(R.string.select);
            }
            else
            {
                selectedCategoryId = selectedCategory.Id;
                TextView(R.id.stats4_txtCategory).setText(selectedCategory.Name);
            }
        }
        else
        {
            tosIsCategory = false;
            // GONE rather than INVISIBLE, so the hidden rows free their layout space.
            TextView(R.id.stats4_lblCategory).setVisibility(View.GONE);
            TextView(R.id.stats4_txtCategory).setVisibility(View.GONE);
        }

        // The chart receives the mode and both the statistic's Key and its Name. It also gets the
        // EShowAs value cast from the selected entry's Obj, with both long ids narrowed to int.
        nellyhora.Update(
                type,
                tp,
                (int)selPartner.Id,
                selStats.Key,
                (int)selectedCategoryId,
                (EShowAs)selCountOrAvg.Obj,
                selStats.Name
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any view lookup.
        setContentView(R.layout.activity_stats4);

        nellyhora = (NellyStats4) findViewById(R.id.stat4_stats);
        nellyhora.activity = this;

        // Mode A is checked before the first Update, so type starts as A.
        RadioButton(R.id.stats4_chkTypeA).setChecked(true);

        //region Partners
        updatePartnerList();
        //endregion

        //region Dates
        ArrayList<TimePeriod> listDates = new ArrayList<>();
        SQLiteDatabase db = application.OpenDatabase();
        // The period list is built as in Stats2Activity: all-time first, then one entry per
        // session year, running from January 1 to January 1 of the following year.
        ArrayList<Integer> yearsWithSession = application.GetYearsWithSession(db);
        new WtsDate(true);

        listDates.add(new TimePeriod(getString(R.string.allTime), null, null));
        for (int i = 0, max = yearsWithSession.size(); i < max; i++)
        {
            int year = yearsWithSession.get(i);
            listDates.add(new TimePeriod(
                   year + "",
                    new WtsDate(year, 1, 1),
                    new WtsDate(year + 1, 1, 1)
            ));
        }

        dates = new SelectList(listDates);
        // With at least one year, index 1, the first year entry, starts selected; otherwise only
        // all-time exists, at index 0.
        if (dates.size() > 1)
            ((SelectObject)dates.get(1)).Selected = true;
        else
            ((SelectObject)dates.get(0)).Selected = true;
        //endregion

        //region typeOfStats
        ArrayList<KeyName> listStats_1 = new ArrayList<>(); // Category, Sessions, SnpRmp
        listStats_1.add(new KeyName("Category", Language.category));
        listStats_1.add(new KeyName("Sessions", Language.sessions));
        // The dev entry is added only while the setting is on, so list 1 has 3 entries with it and
        // 2 without. Category is first in all three lists and starts selected, so mode B opens
        // with the category row visible.
        if (Settings.Stats_EnableDevStats)
        {
            listStats_1.add(new KeyName("SnpRmp", Asira.Snp_vs_Rmp));
        }
        typeOfStas_1 = new SelectList(listStats_1);
        ((SelectObject)typeOfStas_1.get(0)).Selected = true;

        ArrayList<KeyName> listStats_2 = new ArrayList<>(); // Category, Sessions, SessionsPartner, SessionsSelf, A2P
        listStats_2.add(new KeyName("Category", Language.category));
        listStats_2.add(new KeyName("Sessions", Language.sessions));
        listStats_2.add(new KeyName("SessionsPartner", getString(R.string.partnerSessions)));
        listStats_2.add(new KeyName("SessionsSelf", getString(R.string.selfSessions)));
        // List 2 has 5 entries with the setting on and 4 without; its dev key is the lowercase
        // a2p.
        if (Settings.Stats_EnableDevStats)
        {
            listStats_2.add(new KeyName("a2p", Asira.a2p));
        }
        typeOfStas_2 = new SelectList(listStats_2);
        ((SelectObject)typeOfStas_2.get(0)).Selected = true;

        ArrayList<KeyName> listStats_3 = new ArrayList<>(); // Category, Sessions, SessionsPartner, SnpRmp
        listStats_3.add(new KeyName("Category", Language.category));
        listStats_3.add(new KeyName("Sessions", Language.sessions));
        listStats_3.add(new KeyName("SessionsPartner", getString(R.string.partnerSessions)));
        // List 3 has 4 entries with the setting on and 3 without.
        if (Settings.Stats_EnableDevStats)
        {
            listStats_3.add(new KeyName("SnpRmp", Asira.Snp_vs_Rmp));
        }
        typeOfStas_3 = new SelectList(listStats_3);
        ((SelectObject)typeOfStas_3.get(0)).Selected = true;
        //endregion

        //categories
        categories = new SelectList(application.model.Categories);
        // mark first category as selected
        if (categories.size() > 0) ((SelectObject)categories.get(0)).Selected = true;
        //endregion

        //ShowAs: Count or Average
        ArrayList<KeyNameObject> listAverageOrCount = new ArrayList<>();
        // Count is held both in showCountObj and in the list; being first, it starts selected.
        showCountObj = new KeyNameObject("Count", getString(R.string.count), EShowAs.Cunt);
        listAverageOrCount.add(showCountObj);
        // Average carries a separate short name, which is what the label in Update shows.
        listAverageOrCount.add(new KeyNameObject("Average", getString(R.string.averageMonth), getString(R.string.averageMonthShort), EShowAs.Average));
        countOrAvg = new SelectList(listAverageOrCount);
        ((SelectObject)countOrAvg.get(0)).Selected = true;

        // The first Update sets type, row visibility and the labels from the defaults chosen
        // above.
        Update();
    }

    /**
     * Same lazy dialog pattern as the other pickers, over countOrAvg; OK reruns Update.
     */
    public void OnSelectShowAs(View view)
    {
        if (dialogShowAs == null)
        {
            dialogShowAs = new SelectSingleDialog(_context, getString(R.string.showAs), countOrAvg,
                    new SelectSingleDialog_OkClicked()
                    {
                        @Override
                        public void ValueSelected(DomainObject obj)
                        {
                            Update();
                        }
                    });
        }

        dialogShowAs.show();
    }

    /**
     * Built once over dates; the period row is visible only in mode C.
     */
    public void OnSelectPeriod(View view)
    {
        if (dialogDates == null)
        {
            dialogDates = new SelectSingleDialog(_context, getString(R.string.selectPeriod), dates,
                    new SelectSingleDialog_OkClicked()
                    {
                        @Override
                        public void ValueSelected(DomainObject obj)
                        {
                            Update();
                        }
                    });
        }

        dialogDates.show();
    }

    /**
     * Built once over the inherited partners list; the partner row is visible only in mode A.
     */
    public void OnSelectPartner(View view)
    {
        if (dialogPartner == null)
        {
            dialogPartner = new SelectSingleDialog(_context, getString(R.string.selectPartner), partners,
                    new SelectSingleDialog_OkClicked()
                    {
                        @Override
                        public void ValueSelected(DomainObject obj)
                        {
                            Update();
                        }
                    });
        }
        dialogPartner.show();
    }

    /**
     * Shows the dialog for the current mode's list. Each mode has its own dialog field, created on
     * first use, so a dialog always stays bound to the list it was built over. Any mode other than
     * B or C uses list 1.
     */
    public void OnSelectStatsType(View view)
    {
        if (type == EStats4SubType.B)
        {
            if (dialogTypeOfStats_2 == null)
            {
                dialogTypeOfStats_2 = new SelectSingleDialog(_context, getString(R.string.selectTypeOfStats), typeOfStas_2,
                        new SelectSingleDialog_OkClicked()
                        {
                            @Override
                            public void ValueSelected(DomainObject obj)
                            {
                                Update();
                            }
                        });
            }
            dialogTypeOfStats_2.show();
        }
        else if (type == EStats4SubType.C)
        {
            if (dialogTypeOfStats_3 == null)
            {
                dialogTypeOfStats_3 = new SelectSingleDialog(_context, getString(R.string.selectTypeOfStats), typeOfStas_3,
                        new SelectSingleDialog_OkClicked()
                        {
                            @Override
                            public void ValueSelected(DomainObject obj)
                            {
                                Update();
                            }
                        });
            }
            dialogTypeOfStats_3.show();
        }
        else
        {
            if (dialogTypeOfStats_1 == null)
            {
                dialogTypeOfStats_1 = new SelectSingleDialog(_context, getString(R.string.selectTypeOfStats), typeOfStas_1,
                        new SelectSingleDialog_OkClicked()
                        {
                            @Override
                            public void ValueSelected(DomainObject obj)
                            {
                                Update();
                            }
                        });
            }
            dialogTypeOfStats_1.show();
        }
    }

    /**
     * Built once over categories; the category row is shown only for mode B with the Category
     * type.
     */
    public void OnSelectCategory(View view)
    {
        if (dialogCategory == null)
        {
            dialogCategory = new SelectSingleDialog(_context, getString(R.string.selectCategory), categories,
                    new SelectSingleDialog_OkClicked()
                    {
                        @Override
                        public void ValueSelected(DomainObject obj)
                        {
                            Update();
                        }
                    });
        }

        dialogCategory.show();
    }

    public void SwitchDate(ENextPrev nextPrev)
    {
        // Dates can only be switched for type C.
        if (type != EStats4SubType.C) return;

        // Next selects the previous entry and Prev the next one; Update then refreshes the label
        // and the chart.
        if (nextPrev == ENextPrev.Next)
            dates.SetPrevSelected();
        else
            dates.SetNextSelected();

        Update();
    }

    /**
     * selOrder 0 moves the statistic type within the current mode's list. Any other value moves
     * the mode's second input: the partner in A, the category in B and the period in C. In mode B
     * the category selection moves even when the type is not Category, although its row stays
     * hidden. For example, selOrder 1 with Prev in mode C calls dates.SetNextSelected.
     */
    public void SwitchStats(ENextPrev nextPrev, int selOrder)
    {
        //typeofStats
        if (selOrder == 0) // Left onto TypeOfStats
        {
            if (nextPrev == ENextPrev.Next)
                typeOfStas.SetNextSelected();
            else
                typeOfStas.SetPrevSelected();
        }
        else
        {
            // Left onto Partner, Category or Date
            if (type == EStats4SubType.A)
            {
                if (nextPrev == ENextPrev.Next)
                    partners.SetNextSelected();
                else
                    partners.SetPrevSelected();
            }
            else if (type == EStats4SubType.B)
            {
                if (nextPrev == ENextPrev.Next)
                    categories.SetNextSelected();
                else
                    categories.SetPrevSelected();
            }
            else
            {
                // The date direction is inverted: Next selects the previous entry.
                if (nextPrev == ENextPrev.Next)
                    dates.SetPrevSelected();
                else
                    dates.SetNextSelected();
            }
        }

        Update();
    }

    /**
     * The label and the value are hidden or shown together, and GONE frees their space.
     */
    private void showPartner(boolean show)
    {
        findViewById(R.id.stats4_lblParter).setVisibility((show) ? View.VISIBLE : View.GONE);
        findViewById(R.id.stats4_txtPartner).setVisibility((show) ? View.VISIBLE : View.GONE);
    }

    /**
     * Same as showPartner, applied to the period row.
     */
    private void showPeriod(boolean show)
    {
        findViewById(R.id.stats4_lblPeriod).setVisibility((show) ? View.VISIBLE : View.GONE);
        findViewById(R.id.stats4_txtPeriod).setVisibility((show) ? View.VISIBLE : View.GONE);
    }

    /**
     * Update reads the radio buttons itself, so each mode handler only has to call it.
     */
    public void OnSelectTypeA(View view)
    {
        Update();
    }

    public void OnSelectTypeB(View view)
    {
        // Inside Update, typeOfStas switches to list 2 with its own saved selection.
        Update();
    }

    public void OnSelectTypeC(View view)
    {
        // Inside Update, the mode becomes C, and the period row and date swipes become active.
        Update();
    }

    // region not used
    private void showStats()
    {
    }
    // endregion

    //endregion

    @Override
    public void ShowHelp()
    {
        // Built once with the stats4 gesture layout, then reused on later calls.
        if (helpDialog == null)
        {
            helpDialog = new StatsGestureDialog(_context, getString(R.string.help), R.layout.stats4_gesture_dialog, null, application);
        }
        helpDialog.show();
    }
}
