/*
 * Statistics screen where the user picks a partner, a time period and a statistic type, with the
 * NellyStats1 view drawing the result. onCreate builds the period list and the statistic list,
 * marks a default entry in each, and calls Update. Every dialog choice and every swipe changes the
 * selection in one SelectList and calls Update again. The partners list and dialogPartner are
 * inherited from StatsBaseActivity.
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
import com.evvivo.sxtrack.domain.DataList;
import com.evvivo.sxtrack.domain.DomainObject;
import com.evvivo.sxtrack.domain.KeyName;
import com.evvivo.sxtrack.domain.Partner;
import com.evvivo.sxtrack.domain.SelectList;
import com.evvivo.sxtrack.domain.SelectObject;
import com.evvivo.sxtrack.domain.TimePeriod;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.enums.ENextPrev;
import com.evvivo.sxtrack.stats.NellyStats1;

import java.util.ArrayList;

public class Stats1Activity extends StatsBaseActivity {

    final Context context = this;
    public SelectList dates;
    public SelectList typeOfStas;
    NellyStats1 nellyhora;

    SelectSingleDialog dialogDates;
    SelectSingleDialog dialogTypeOfStats;

    StatsGestureDialog helpDialog;

    String typeOfStats_str;


    /**
     * Reads the current selection of the three lists, writes their names into the header labels
     * and passes the period, the partner id as an int and the statistic key to the stats view.
     * dates and typeOfStas always get a selected entry in onCreate before the first call.
     */
    public void Update() {

        Partner partner = (Partner) partners.GetSelected();
        TextView(R.id.stats1_txtPartner).setText(partner.Name);

        TimePeriod period = (TimePeriod) dates.GetSelected();
        TextView(R.id.stats1_txtPeriod).setText(period.Name);

        KeyName statsType = (KeyName) typeOfStas.GetSelected();
        TextView(R.id.stats1_txtStatistics).setText(statsType.Name);


        nellyhora.Update(period, (int) partner.Id, statsType.Key);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stats1);


        nellyhora = findViewById(R.id.stat1_stats);
        nellyhora.activity = this;

        updatePartnerList();


        ArrayList<TimePeriod> dates2 = new ArrayList<>();

        // This database handle is used only to find the years that have sessions.
        SQLiteDatabase db = application.OpenDatabase();


        ArrayList<Integer> dates = application.GetYearsWithSession(db);


        WtsDate now = new WtsDate(true);
        // Ranges run from a start date to the next boundary: on the 10th, "last 7 days" spans the
        // 3rd up to the 11th, so today is included.
        WtsDate tomorrow = now.CopyAndAddDays(+1);

        WtsDate last7days = now.CopyAndAddDays(-7);

        WtsDate last30days = now.CopyAndAddDays(-30);

        WtsDate startOfThisMonth = new WtsDate(now.Year, now.Month, 1);
        // A separate WtsDate is used so that MonthAddOne cannot shift startOfThisMonth.
        WtsDate startOfNextMonth = new WtsDate(now.Year, now.Month, 1).MonthAddOne();

        dates2.add(new TimePeriod(getString(R.string.thisMonth), startOfThisMonth, startOfNextMonth));
        dates2.add(new TimePeriod(getString(R.string.last7days), last7days, tomorrow));
        dates2.add(new TimePeriod(getString(R.string.last30days), last30days, tomorrow));

        int c = dates.size();
        for (int n = 0; n < c; n++) {
            int year = dates.get(n);
            // A year such as 2020 becomes the range from 1 January 2020 to 1 January 2021.
            dates2.add(new TimePeriod("" + year, new WtsDate(year, 1, 1), new WtsDate(year + 1, 1, 1)));
        }
        // Null bounds stand for an unlimited range.
        dates2.add(new TimePeriod(getString(R.string.allTime), null, null));

        // Index 1 is "last 7 days" because the three fixed periods are added before any years.
        this.dates = new SelectList(dates2);
        ((SelectObject) this.dates.get(1)).Selected = true;//selected the last 7 days


        //the properties!


        ArrayList<KeyName> stats2 = new ArrayList<KeyName>();


        // c is reused. Only properties that are both Enabled and EnableStats become statistic
        // types.
        c = model.PropertyList.size();

        for (int n = 0; n < c; n++) {
            DataList obj = model.PropertyList.get(n);

            if (obj.Enabled) {
                if (obj.EnableStats) {
                    KeyName obj2 = new KeyName(obj.Key, obj.Name);
                    stats2.add(obj2);
                }
            }
        }

        // Sessions is always appended, so index 0 exists even when no property qualifies.
        stats2.add(new KeyName("Misc", "Sessions")); //Add sessions, which has no Property
        // Two extra statistic keys are added only when Settings.Stats_EnableDevStats is set.
        if (Settings.Stats_EnableDevStats) {
            stats2.add(new KeyName("SxS2", Asira.SnpAndRmp2)); //sn&p2
            stats2.add(new KeyName("SxS", Asira.SnpAndRmp)); //sn&p1
        }


        this.typeOfStas = new SelectList(stats2);
        ((SelectObject) this.typeOfStas.get(0)).Selected = true;


        //now refresh with the initial selections.
        Update();
    }

    /**
     * Each selection dialog is built once and reused; confirming a choice re-runs Update.
     */
    public void OnSelectPeriod(View view) {

        if (dialogDates == null) {
            dialogDates = new SelectSingleDialog(context, getString(R.string.selectPeriod), dates, new SelectSingleDialog_OkClicked() {
                @Override
                public void ValueSelected(DomainObject obj) {
                    Update();
                }
            });
        }

        dialogDates.show();

    }

    public void OnSelectPartner(View view) {

        if (dialogPartner == null) {
            dialogPartner = new SelectSingleDialog(context, getString(R.string.selectPartner), partners, new SelectSingleDialog_OkClicked() {
                @Override
                public void ValueSelected(DomainObject obj) {
                    Update();
                }
            });
        }

        dialogPartner.show();

    }

    public void OnSelectStatsType(View view) {

        if (dialogTypeOfStats == null) {
            dialogTypeOfStats = new SelectSingleDialog(context, getString(R.string.selectTypeOfStats), typeOfStas, new SelectSingleDialog_OkClicked() {
                @Override
                public void ValueSelected(DomainObject obj) {
                    Update();
                }
            });
        }

        dialogTypeOfStats.show();

    }

    /**
     * Steps the period selection by one entry, Next through SetPrevSelected and otherwise through
     * SetNextSelected, then redraws.
     */
    public void SwitchDate(ENextPrev dir) {


        if (dir == ENextPrev.Next) {
            dates.SetPrevSelected();
        } else {
            dates.SetNextSelected();
        }
        Update();
    }


    /**
     * statsType 0 steps through the statistic types; any other value steps through the partners.
     */
    public void SwitchStats(ENextPrev dir, int statsType) {

        if (statsType == 0) {
            if (dir == ENextPrev.Next) {
                typeOfStas.SetNextSelected();
            } else {
                typeOfStas.SetPrevSelected();
            }
        } else {
            if (dir == ENextPrev.Next) {
                partners.SetNextSelected();
            } else {
                partners.SetPrevSelected();
            }

        }

        Update();
    }


    /**
     * The gesture help dialog is built on the first request and reused afterwards.
     */
    public void ShowHelp() {
        if (helpDialog == null) {
            helpDialog = new StatsGestureDialog(context, getString(R.string.help), R.layout.stats1_gesture_dialog, null, application);
        }
        helpDialog.show();
    }


}
