/*
 * Shows a statistics summary for a chosen time period. onCreate builds the list of selectable
 * periods from the database, sets up the text paints and two tables, then calls Update. Update
 * reads the selected period from dates, asks application.stats for an overview, and refills the
 * general table, the optional detail texts and the self table from it. Picking a period in the
 * dialog and pressing show more both end in Update, so Update must be able to run again on tables
 * that are already filled. The showMore flag decides whether partners appear as a count row or as
 * a percentage breakdown.
 */
package com.evvivo.sxtrack.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.dialogs.SelectSingleDialog;
import com.evvivo.sxtrack.dialogs.SelectSingleDialog_OkClicked;
import com.evvivo.sxtrack.domain.DomainObject;
import com.evvivo.sxtrack.domain.SelectList;
import com.evvivo.sxtrack.domain.SelectObject;
import com.evvivo.sxtrack.domain.StatsReport1;
import com.evvivo.sxtrack.domain.StatsReportOverview;
import com.evvivo.sxtrack.domain.TimePeriod;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsActionBarActivity;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.WtsDuration;
import com.evvivo.sxtrack.generic.WtsGuiHelper;
import com.evvivo.sxtrack.generic.WtsTable;
import com.evvivo.sxtrack.generic.WtsTableView;
import com.evvivo.sxtrack.generic.WtsTable_Column;
import com.evvivo.sxtrack.generic.enums.EAlignment;
import com.evvivo.sxtrack.generic.enums.ELongestCell;

import java.util.ArrayList;

public class StatsActivity extends WtsActionBarActivity {

    /**
     * Kept so the anonymous listener and the helpers can pass the activity as a Context.
     */
    final Context _context = this;

    /**
     * Periods offered for selection. The dialog and Update share this list, so its selection state
     * carries the user's choice from one to the other.
     */
    public SelectList dates;
    SelectSingleDialog dialogDates;

    private Paint paintNormalText;
    private Paint paintNormalGrayText;
    private Paint paintTableHeaderText;

    private WtsTableView lunahora;
    private WtsTable tblStats;

    private WtsTableView mirahora;
    private WtsTable tblSelfStats;

    /**
     * Only ever set to true in the code here, so once the details are expanded they stay expanded.
     */
    private boolean showMore = false;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        ArrayList<DomainObject> source = new ArrayList<DomainObject>();
        // The years that have sessions and the first session date are read from the database to
        // build one entry per year.
        SQLiteDatabase db = application.OpenDatabase();
        ArrayList<Integer> years = application.GetYearsWithSession(db);

        WtsDate firstDate = app.GetFirstSessionDate(db);

        WtsDate today = new WtsDate(true);
        // Periods that reach the present use tomorrow as their end bound, just as the per-year
        // entries end at the first day of the following year.
        WtsDate tomorrow = today.CopyAndAddDays(1);
        WtsDate last7days = today.CopyAndAddDays(-7);
        WtsDate last30days = today.CopyAndAddDays(-30);
        WtsDate firstDayOfThisMonth = new WtsDate(today.Year, today.Month, 1);
        WtsDate firstDayOfNextMonth = new WtsDate(today.Year, today.Month + 1, 1);


        source.add(new TimePeriod(getString(R.string.thisMonth), firstDayOfThisMonth, firstDayOfNextMonth));
        source.add(new TimePeriod(getString(R.string.last7days), last7days, tomorrow));
        source.add(new TimePeriod(getString(R.string.last30days), last30days, tomorrow));

        // Years before the first session's year are skipped. The branches trim each year to the
        // data: the current year ends at tomorrow, and the first session's year starts at the
        // first session date. A year that is both gets both bounds, so data starting mid-year in
        // the current year gives an entry from the first session to tomorrow.
        int yearsF = years.size();
        for(int i=0; i<yearsF; i++)
        {
            int year = years.get(i);
            if(year >= firstDate.Year)
            {
                if(year == today.Year && year == firstDate.Year)
                    source.add(new TimePeriod("" + year, firstDate, tomorrow));

                else if(year == today.Year)
                    source.add(new TimePeriod("" + year, new WtsDate(year,1,1), tomorrow));

                else if(year == firstDate.Year)
                    source.add(new TimePeriod("" + year, firstDate, new WtsDate(year+1, 1, 1)));
                else
                    source.add(new TimePeriod("" + year, new WtsDate(year,1,1), new WtsDate(year+1, 1, 1)));
            }

        }

        // All time spans from the first session to tomorrow and is appended last, after the year
        // entries.
        source.add(new TimePeriod(getString(R.string.allTime), firstDate, tomorrow));

        // Index 1 is the last 7 days entry, added second above, which becomes the default period
        // when the screen opens.
        dates = new SelectList(source);
        ((SelectObject) dates.get(1)).Selected = true;

        // Converted once so the same 14 sp size is applied to all three paints.
        int textSize = spToPx(14, _context);


        paintNormalText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintNormalText.setARGB(255, 74, 74, 74);
        paintNormalText.setTextSize(textSize);

        paintNormalGrayText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintNormalGrayText.setColor(Color.GRAY);
        paintNormalGrayText.setTextSize(textSize);

        // The header paint is set even though both tables hide their header.
        paintTableHeaderText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTableHeaderText.setARGB(255, 41, 66, 255);
        paintTableHeaderText.setTextSize(textSize);


        // Init Table
        tblStats = new WtsTable();
        // Both tables share the same paint objects, so changing one paint affects both.
        tblStats.BodyText = paintNormalText;
        tblStats.BodyTextGray = paintNormalGrayText;
        tblStats.ShowGrayZeros = true;
        tblStats.HeaderText = paintTableHeaderText;
        tblStats.ShowHeader = false;
        float tableWidth = application.Mx;
        tblStats.DefaultColumnMargin = 30;
        tblStats.RowPadding = 1.35f;

        // The view is bound to the table model here; later Update calls refill the model and ask
        // the view to redraw.
        lunahora = (WtsTableView)findViewById(R.id.wtsTable);
        lunahora.Initialize(tblStats);

        // Init Table Self Stats
        tblSelfStats = new WtsTable();
        tblSelfStats.BodyText = paintNormalText;
        tblSelfStats.BodyTextGray = paintNormalGrayText;
        tblSelfStats.ShowGrayZeros = true;
        tblSelfStats.HeaderText = paintTableHeaderText;
        tblSelfStats.ShowHeader = false;
        tblSelfStats.DefaultColumnMargin = 30;
        tblSelfStats.RowPadding = 1.35f;

        mirahora = (WtsTableView)findViewById(R.id.wtsTableSelf);
        mirahora.Initialize(tblSelfStats);



        // First fill uses the default period chosen above.
        Update();
    }

    /** Parse Text Size */

    private int spToPx(float sp, Context context)
    {
        // applyDimension scales sp by the display's density and font scale, and the cast
        // truncates. For example, 14 sp at a factor of 1.5 gives 21 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());

        return px;
    }

    /** MENU  *************************************************************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_stats, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each of the three report items opens its activity and consumes the event; any other item
        // goes to the base class.
        int id = item.getItemId();

        if(id == R.id.action_Stats1)
        {
            ShowStats1(null);
            return true;
        }

        if(id == R.id.action_Stats2)
        {
            ShowStats2(null);
            return true;
        }

        if(id == R.id.action_Stats4)
        {
            ShowStats4(null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /** ******************************* onClick ********************************* */

    public void OnSelectPeriod(View view)
    {
        // The dialog is built on first use and then reused, so it always works on the same dates
        // list.
        if(dialogDates == null)
        {
            dialogDates = new SelectSingleDialog(_context, getString(R.string.selectPeriod), dates,
                    new SelectSingleDialog_OkClicked()
                    {
                        @Override
                        public void ValueSelected(DomainObject selectedValue)
                        {
                            // The chosen value is not used directly: the dialog works on dates,
                            // and Update reads the selection back through GetSelected.
                            Update();
                        }
                    });
        }

        dialogDates.show();
    }

    /**
     * The view argument is unused, which lets the menu handler call this with null.
     */
    public void ShowStats1(View view)
    {
        Intent intent = new Intent(this, Stats1Activity.class);
        startActivity(intent);
    }

    public void ShowStats2(View view)
    {
        Intent intent = new Intent(this, Stats2Activity.class);
        startActivity(intent);
    }

    public void ShowStats4(View view)
    {
        Intent intent = new Intent(this, Stats4Activity.class);
        startActivity(intent);
    }


    /** Logic *********************************************************************************************************/
    public void Update()
    {
        try
        {
            // The cast holds because onCreate fills dates only with TimePeriod entries.
            TimePeriod selectedTimePeriod = (TimePeriod)dates.GetSelected();
            TextView(R.id.stats1_txtPeriod).setText(selectedTimePeriod.Name);

            // One overview call supplies all figures for both tables and the detail texts.
            StatsReportOverview overview = application.stats.GetStatsOverview(selectedTimePeriod);

            int partnersLength = overview.Partners.Rows.size();

            // General Stats
            tblStats.Clear();

            // Columns are added again on every run after Clear. The layout is label, value, label,
            // value, and the margin of 50 on V1 separates the two pairs.
            WtsTable_Column colA = new WtsTable_Column("A", EAlignment.Left, ELongestCell.Auto);
            tblStats.Columns.add(colA);

            WtsTable_Column colV1 = new WtsTable_Column("V1", EAlignment.Right, ELongestCell.Auto);
            colV1.Margin = 50;
            tblStats.Columns.add(colV1);

            WtsTable_Column colB = new WtsTable_Column("B", EAlignment.Left, ELongestCell.Auto);
            tblStats.Columns.add(colB);

            WtsTable_Column colV2 = new WtsTable_Column("V2", EAlignment.Right, ELongestCell.Auto);
            colV2.Margin = 0;
            tblStats.Columns.add(colV2);

            String[] row1 = {  getString(R.string.sessions),   overview.Sessions + "", getString(R.string.sessionsPerWeek), Evvivo.Double2String_d1(overview.SessionsAvg)};
            tblStats.Rows.add(row1);


            // Optional rows depend on which properties are enabled in the model.
            if(application.model.PropertyList.get("Orgasm").Enabled)
            {
                String[] row2 = {  getString(R.string.orgsms),      overview.Orgasms + "", getString(R.string.orgsmsPerWeek), Evvivo.Double2String_d1(overview.OrgasmsAvg)};
                tblStats.Rows.add(row2);
            }

            if(application.model.PropertyList.get("Duration").Enabled)
            {
                String[] row3 = {  getString(R.string.duration),     WtsDuration.Seconds2HoursAndMinutes(overview.Duration), getString(R.string.averageDuration), WtsDuration.Seconds2HoursAndMinutes(overview.DurationAvg)};
                tblStats.Rows.add(row3);

            }


            // row4 packs up to two label/value pairs from the left, with z4 as the next free
            // column. With score off and protection on, the protection pair lands in columns 0 and
            // 1; with neither, the row is not added.
            String[] row4 = {  "", "", "", ""};
            int z4=0;

            // SCORE
            if(application.model.PropertyList.get("Score").Enabled)
            {
                row4[0] = getString(R.string.averageScore);
                row4[1] = Evvivo.Double2String_d2(overview.ScoreAvg);
                z4+=2;
            }

            // PROTECTED SX
            if(application.model.PropertyList.get("Flag1").Enabled && Evvivo.Equals(application.model.PropertyList.get("Flag1").Name, getString(R.string.protection)))
            {
                // Reached only when Flag1 is enabled and its name equals the protection string.
                row4[z4] = getString(R.string.protectedSx);
                row4[z4+1] = Evvivo.Double2String(overview.SillySexPercent) + "%";
                z4 += 2;
            }

            if(z4 > 0)
            {
                tblStats.Rows.add(row4);
            }

            // The count is taken before the partner row is added. Fewer than 3 rows leaves little
            // to show, so the details are expanded right away, as OnShowMore would do.
            int rowsF = tblStats.Rows.size();
            if(rowsF < 3)
            {
                showMore = true;
                TextView(R.id.lblShowMore).setVisibility(View.GONE);
                LinearLayout(R.id.divMore).setVisibility(View.VISIBLE);
            }


            // The collapsed view shows partners only as a count; the expanded view replaces it
            // with the breakdown below.
            if(!showMore)
            {
                String[] row4b = {  getString(R.string.partners), "" + partnersLength, "", ""};
                tblStats.Rows.add(row4b);
            }

            // The general table is redrawn only after all of its rows are in place.
            lunahora.Update();


            if(showMore)
            {
                // Partners
                String txtPartners = "";
                for(int i=0; i<partnersLength; i++)
                {
                    StatsReport1.Row row = overview.Partners.Rows.get(i);
                    // Shares below 0.009, that is under 0.9 percent, are left out.
                    if(row.Percent < 0.009)
                        continue;

                    // Spaces inside the name become non-breaking, so a name and its percent wrap
                    // as one unit, and two ordinary spaces separate entries. A Percent of 0.256
                    // prints as 26%.
                    txtPartners += row.Name.replace(' ','\u00A0') + "\u00A0" + String.format("%.0f", (row.Percent * 100)) + "%  ";
                }
                TextView(R.id.stats_txtPartners).setText(txtPartners);


                // Positions
                if(application.model.PropertyList.get("Position").Enabled)
                {

                    int positionsF = overview.Positions.Rows.size();


                    String txtPositions = "";
                    for(int i=0; i<positionsF; i++)
                    {
                        StatsReport1.Row row = overview.Positions.Rows.get(i);
                        if(row.Percent < 0.009)
                            continue;

                        // Same layout as partners, but the number goes through Double2String
                        // instead of rounding to a whole percent.
                        txtPositions += row.Name.replace(' ','\u00A0') + "\u00A0" + Evvivo.Double2String(row.Percent * 100) + "%  " ;

                    }
                    TextView(R.id.stats_txtPosistions).setText(txtPositions);
                }
                else
                {
                    // With positions disabled, both the label and the text are hidden.
                    TextView(R.id.stats_lblPositions).setVisibility(View.GONE);
                    TextView(R.id.stats_txtPosistions).setVisibility(View.GONE);
                }


                // Categories are always listed, with the same threshold and format as positions.
                int categoriesF = overview.Categories.Rows.size();
                String txtCat = "";
                for(int i=0; i<categoriesF; i++)
                {
                    StatsReport1.Row row = overview.Categories.Rows.get(i);
                    if(row.Percent < 0.009)
                        continue;

                    txtCat += row.Name.replace(' ','\u00A0') + "\u00A0" + Evvivo.Double2String(row.Percent * 100) + "%  ";
                }

                TextView(R.id.stats_txtCatetories).setText(txtCat);


            }


            // Self Stats
            tblSelfStats.Clear();

            // The self table uses the same four columns, plus a margin of 20 before column B.
            WtsTable_Column colSelfA = new WtsTable_Column("A", EAlignment.Left, ELongestCell.Auto);
            tblSelfStats.Columns.add(colSelfA);

            WtsTable_Column colSelfV1 = new WtsTable_Column("V1", EAlignment.Right, ELongestCell.Auto);
            colSelfV1.Margin = 50;
            tblSelfStats.Columns.add(colSelfV1);

            WtsTable_Column colSelfB = new WtsTable_Column("B", EAlignment.Left, ELongestCell.Auto);
            colSelfB.Margin = 20;
            tblSelfStats.Columns.add(colSelfB);

            WtsTable_Column colSelfV2 = new WtsTable_Column("V2", EAlignment.Right, ELongestCell.Auto);
            colSelfV2.Margin = 0;
            tblSelfStats.Columns.add(colSelfV2);

            String[] rowSelf1 = {  getString(R.string.sessions),   overview.SelfSessions + "", getString(R.string.sessionsPerWeek), Evvivo.Double2String_d1(overview.SelfSessionsAvg)};
            tblSelfStats.Rows.add(rowSelf1);

            // DURATION
            if(application.model.PropertyList.get("Duration").Enabled)
            {
                String[] rowSelf3 = {  getString(R.string.duration),     WtsDuration.Seconds2HoursAndMinutes(overview.SelfDuration), getString(R.string.averageDuration), WtsDuration.Seconds2HoursAndMinutes(overview.SelfDurationAvg)};
                tblSelfStats.Rows.add(rowSelf3);
            }

            // SCORE
            if(application.model.PropertyList.get("Score").Enabled)
            {
                String[] rowSelf4 = {  getString(R.string.averageScore), Evvivo.Double2String_d2(overview.SelfScoreAvg), "", ""};
                tblSelfStats.Rows.add(rowSelf4);
            }



            // The self table is redrawn separately, after its own rows are in place.
            mirahora.Update();





        }
        catch(Exception ex)
        {
            // Any failure ends the update and shows the exception text; anything rebuilt before it
            // stays as it is.
            WtsGuiHelper.ShowToastLong(ex.toString(), _context);
        }

    }

    public void OnShowMore(View view)
    {
        showMore = true;
        TextView(R.id.lblShowMore).setVisibility(View.GONE);
        LinearLayout(R.id.divMore).setVisibility(View.VISIBLE);
        // forceLayout requests a fresh layout of the table view, whose rows change when the
        // partner count row is dropped.
        lunahora.forceLayout();

        Update();

    }


}
