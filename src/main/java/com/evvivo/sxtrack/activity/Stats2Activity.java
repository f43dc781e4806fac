/*
 * Shows one statistics chart whose inputs come from four single-choice lists: a time period, a
 * partner, a statistic type and, only when the type is Category, a category. onCreate builds the
 * period and type lists and then calls Update. Update reads the current selection of each list,
 * refreshes the labels and hands the values to the NellyStats2 view. Every picker dialog and every
 * swipe routed through SwitchDate or SwitchStats changes a list selection and then calls Update
 * again, so the lists are the only state shared between input and chart. The partners list,
 * dialogPartner and updatePartnerList are not declared here and come from StatsBaseActivity.
 */
package com.evvivo.sxtrack.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import com.evvivo.sxtrack.Asira;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.dialogs.SelectSingleDialog;
import com.evvivo.sxtrack.dialogs.SelectSingleDialog_OkClicked;
import com.evvivo.sxtrack.dialogs.StatsGestureDialog;
import com.evvivo.sxtrack.domain.Category;
import com.evvivo.sxtrack.domain.DomainObject;
import com.evvivo.sxtrack.domain.KeyName;
import com.evvivo.sxtrack.domain.Partner;
import com.evvivo.sxtrack.domain.SelectList;
import com.evvivo.sxtrack.domain.SelectObject;
import com.evvivo.sxtrack.domain.TimePeriod;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.enums.EChartType;
import com.evvivo.sxtrack.generic.enums.ENextPrev;
import com.evvivo.sxtrack.stats.NellyStats2;

import java.util.ArrayList;

public class Stats2Activity extends StatsBaseActivity
{

    // region default fields
    SelectSingleDialog dialogDates;
    /**
     * Like dialogDates and dialogCategory, this is created on the first tap and reused afterwards,
     * so one dialog object stays bound to one SelectList.
     */
    SelectSingleDialog dialogTypeOfStats;
    SelectSingleDialog dialogCategory;
    String typeOfStats_str;
    /**
     * Chart view found in onCreate; Update passes it every selection in a single call.
     */
    NellyStats2 nellyhora;
    /**
     * Starts with an all-time entry, followed by one entry for each year that has a session.
     */
    public SelectList dates;
    public SelectList typeOfStas;
    public SelectList categories;
    StatsGestureDialog helpDialog;
    // endregion

    // region internal fields
    final Context _context = this;
    /**
     * -1 means no category is chosen. When a non-Category type is shown, this keeps its last value
     * and is still passed to the chart.
     */
    public long selectedCategoryId = -1;
    /**
     * Copied from the column radio button on each Update; the chart-type handlers change only the
     * view, so this can lag until the next Update.
     */
    public boolean columnChart = true;
    /**
     * Set by Update when the selected type has the key Category; SwitchStats reads it to decide
     * whether a selOrder of 1 moves through the categories.
     */
    private boolean tosIsCategory = false;
    // endregion

    //region init
    public void Update()
    {
// update view
        // dates
        TimePeriod tp = (TimePeriod)dates.GetSelected();
        // Only the period name is shown, but the whole TimePeriod with its From and To bounds goes
        // to the chart.
        TextView(R.id.stats2_txtPeriod).setText(tp.Name);

        columnChart = RadioButton(R.id.stats2_chkChartColumn).isChecked();

        Partner selPartner = (Partner)partners.GetSelected();
        TextView(R.id.stats2_txtPartner).setText(selPartner.Name);

        KeyName selStats = (KeyName)typeOfStas.GetSelected();
        TextView(R.id.stats2_txtStatistics).setText(selStats.Name);

        // what to show statistics?
        if (selStats.Key.equals("Category"))
        {
            // Category type: reveal the label and value rows and work out which category id to
            // chart.
            tosIsCategory = true;
            TextView(R.id.stats2_lblCategory).setVisibility(View.VISIBLE);
            TextView(R.id.stats2_txtCategory).setVisibility(View.VISIBLE);
            Category selectedCategory = (Category)categories.GetSelected();
            // Handles GetSelected returning null. onCreate marks no category, so this case can be
            // met the first time Category is shown.
            if (selectedCategory == null)
            {
                selectedCategoryId = -1;
                TextView(R.id.stats2_txtCategory).setText(R.string.please_select);
            }
            else
            {
                selectedCategoryId = selectedCategory.Id;
                TextView(R.id.stats2_txtCategory).setText(selectedCategory.Name);
            }
        }
        else
        {
            tosIsCategory = false;
            // GONE rather than INVISIBLE, so the hidden rows take no layout space.
            TextView(R.id.stats2_lblCategory).setVisibility(View.GONE);
            TextView(R.id.stats2_txtCategory).setVisibility(View.GONE);
        }

        // Both long ids are narrowed to int, and the statistic is passed by its Key rather than
        // its displayed Name.
        nellyhora.Update(
                tp,
                (int)selPartner.Id,
                selStats.Key,
                (int)selectedCategoryId
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById can locate the chart view.
        setContentView(R.layout.activity_stats2);

        nellyhora = (NellyStats2) findViewById(R.id.stat2_stats);
        nellyhora.activity = this;

        //region Partners
        updatePartnerList();
        //endregion

        //region Dates
        ArrayList<TimePeriod> listDates = new ArrayList<>();
        SQLiteDatabase db = application.OpenDatabase();
        // Each year Y becomes a period from Y-01-01 to (Y+1)-01-01, so a year's period ends where
        // the next one begins.
        ArrayList<Integer> yearsWithSession = application.GetYearsWithSession(db);
        new WtsDate(true);

        // Null From and To mark the all-time period.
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
        // With at least one year, the first year entry (index 1) starts selected. With none, only
        // the all-time entry exists, so index 0 is used.
        if (dates.size() > 1)
            ((SelectObject)dates.get(1)).Selected = true;
        else
            ((SelectObject)dates.get(0)).Selected = true;
        //endregion

        //region typeOfStats
        ArrayList<KeyName> listStats = new ArrayList<>();
        // The Key is what the chart receives; the Name comes from string resources or Asira fields
        // and is only displayed.
        listStats.add(new KeyName("Sessions", getString(R.string.sessions)));
        listStats.add(new KeyName("SessionsPartner", getString(R.string.partnerSessions)));
        listStats.add(new KeyName("SessionsSelf", getString(R.string.selfSessions)));
        // These five entries appear only while this setting is on, so the list has 9 entries with
        // it and 4 without. Category is last in both cases.
        if (Settings.Stats_EnableDevStats)
        {
            listStats.add(new KeyName("VaginalOnly", Asira.SnpOnly));
            listStats.add(new KeyName("AnalOnly", Asira.RmpOnly));
            listStats.add(new KeyName("VaginalAnal", Asira.SnpAndRmp1));
            listStats.add(new KeyName("Ass2Pussy", Asira.a2p));
            listStats.add(new KeyName("Pussy2Ass", Asira.p2a));
        }
        listStats.add(new KeyName("Category", getString(R.string.category)));

        // The first entry, Sessions, is the starting type.
        typeOfStas = new SelectList(listStats);
        ((SelectObject)typeOfStas.get(0)).Selected = true;
        //endregion

        //categories
        categories = new SelectList(application.model.Categories);
        //endregion

        //region ChartType
        RadioButton(R.id.stats2_chkChartColumn).setChecked(true);
        // The radio button and the chart type are both set to column here, so the first Update
        // reads a checked column button.
        nellyhora.ChartType = EChartType.Column;
        //endregion

        Update();
    }

    /**
     * The dialog is built on first use over the shared dates list. Its OK callback ignores the
     * object passed to it and reruns Update, which reads the selection back from the list.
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
     * Same lazy pattern as OnSelectPeriod, over the inherited partners list and dialogPartner
     * field.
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
     * Same lazy pattern, over the typeOfStas list.
     */
    public void OnSelectStatsType(View view)
    {
        if (dialogTypeOfStats == null)
        {
            dialogTypeOfStats = new SelectSingleDialog(_context, getString(R.string.selectTypeOfStats), typeOfStas,
                    new SelectSingleDialog_OkClicked()
                    {
                        @Override
                        public void ValueSelected(DomainObject obj)
                        {
                            Update();
                        }
                    });
        }

        dialogTypeOfStats.show();
    }

    /**
     * Same lazy pattern, over the categories list.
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

    /**
     * Next moves to the previous list entry and Prev to the next one; the list order is set in
     * onCreate, with all-time first.
     */
    public void SwitchDate(ENextPrev nextPrev)
    {
        if (nextPrev == ENextPrev.Next)
            dates.SetPrevSelected();
        else
            dates.SetNextSelected();

        Update();
    }

    /**
     * selOrder picks the list a swipe changes: -1 the partner, 1 the category but only while
     * tosIsCategory is true, and any other value the statistic type. For example, selOrder 1 with
     * Next while Sessions is shown moves to the next type.
     */
    public void SwitchStats(ENextPrev nextPrev, int selOrder)
    {
        //typeofStats
        if (selOrder == -1) // Left onto Partner
        {
            if (nextPrev == ENextPrev.Next)
            {
                partners.SetNextSelected();
            }
            else partners.SetPrevSelected();
        }
        else if (selOrder == 1 && tosIsCategory) //left onto category, when typeofstats is category
        {
            if (nextPrev == ENextPrev.Next)
            {
                categories.SetNextSelected();
            }
            else categories.SetPrevSelected();
        }
        else //left onto TypeOfStats
        {
            if (nextPrev == ENextPrev.Next)
                typeOfStas.SetNextSelected();
            else typeOfStas.SetPrevSelected();
        }

        Update();
    }

    /**
     * Changes only the chart type and redraws; columnChart and the selections stay as they are
     * until the next Update.
     */
    public void OnSelectChart_Column(View view)
    {
        nellyhora.ChartType = EChartType.Column;
        nellyhora.invalidate();
    }

    public void OnSelectChart_Bar(View view)
    {
        nellyhora.ChartType = EChartType.Bar;
        nellyhora.invalidate();
    }

    //endregion

    @Override
    public void ShowHelp()
    {
        // Built once with the stats2 gesture layout, then reused on later calls.
        if (helpDialog == null)
        {
            helpDialog = new StatsGestureDialog(_context, getString(R.string.help), R.layout.stats2_gesture_dialog, null, application);
        }
        helpDialog.show();
    }
}
