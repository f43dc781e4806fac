/*
 * Custom Android view that shows a yearly statistics report either as a table with a bar-graph
 * column or, for any other ChartType, as a vertical bar chart drawn directly on the canvas. It
 * maps swipes to date and stat changes on its host activity. Update builds the report through a
 * new Stats2 for the year from period.GetFromYear(), fills the table rows and records the largest
 * count in maxValue, which scales the vertical bars. onSizeChanged derives text sizes from the
 * width and re-runs the table layout. onDraw reads report1 and maxValue, so Update must run before
 * the first draw in vertical-chart or debug mode. Swipes are judged on release, with thresholds of
 * 120 px horizontally and 80 px vertically.
 */
package com.evvivo.sxtrack.stats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evvivo.sxtrack.Nelly;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.Stats2;
import com.evvivo.sxtrack.activity.Stats2Activity;
import com.evvivo.sxtrack.domain.StatsReport1;
import com.evvivo.sxtrack.domain.TimePeriod;
import com.evvivo.sxtrack.generic.IWtsActivity;
import com.evvivo.sxtrack.generic.WtsTable;
import com.evvivo.sxtrack.generic.WtsTable_Column;
import com.evvivo.sxtrack.generic.enums.EAlignment;
import com.evvivo.sxtrack.generic.enums.EChartType;
import com.evvivo.sxtrack.generic.enums.EColumnType;
import com.evvivo.sxtrack.generic.enums.ELongestCell;
import com.evvivo.sxtrack.generic.enums.ENextPrev;

import java.util.ArrayList;

public class NellyStats2 extends View
{
    private NellyStats2 self;

    public Nelly application;
    private Context context;
    /**
     * Public and not assigned here; the host must set it before HandleAction runs.
     */
    public Stats2Activity activity;

    public Paint paintSmallText;
    public Paint paintNormalText;
    public Paint paintTableHeaderText;
    public Paint paintChartText;
    public Paint paintBarChart;
    public Paint paintPieRed;
    public Paint paintBlue;
    public Paint paintBorder;
    public Paint paintWhite;

    private float smallTextHeight;
    private float paintTableHeaderTextHeight;

    public int width;
    public int width2; //half the view width
    public int width3; //a third of the view width
    public int height;  //view height
    public int height2;  //half the view height

    /**
     * EChartType.Bar draws the table; any other value, null included, draws the vertical chart.
     */
    public EChartType ChartType;

    private float uiScale = 1;

    /**
     * Must be set by Update before onDraw reaches the vertical-chart or debug paths, which read it
     * directly.
     */
    StatsReport1 report1;
    private float[] pieShartValues;
    private WtsTable tblStats;


    //debug
    private String debug = "";
    private String debug2 = "";
    private String debug3 = "";

    private int clicked;
    private int down;
    private boolean fingerIsDown = false;        //Used to determine click vs fling gesture.
    private boolean fingerIsDownSwipe = false;        //Used to determine click vs fling gesture.
    private float x_down;
    private float y_down;

    private int BUTTON_NONE = 0;
    private int BUTTON_MONTH_PREV = 1;
    private int BUTTON_MONTH_NEXT = 2;
    private int BUTTON_STAT_PREV = 3;
    private int BUTTON_STAT_NEXT = 4;

    public NellyStats2(Context context) { super(context); this.context = context; Initialize(); }

    public NellyStats2(Context context, AttributeSet attrs) { super(context, attrs); this.context = context; Initialize(); }

    /**
     * Label text size and the gap between a count label and its bar top, both recalculated in
     * onSizeChanged.
     */
    public float paintChartText_height, paintChartText_margin;

    /**
     * The application lookup casts the hosting context to IWtsActivity, so a host that does not
     * implement it fails at construction outside edit mode.
     */
    public void Initialize()
    {
        self = this;

        if (! this.isInEditMode()) //the application is not available in edit mode
            application = ((IWtsActivity) this.getContext()).WtsApplication();

        //region paints
        paintSmallText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintSmallText.setColor(Color.BLACK);

        paintNormalText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintNormalText.setColor(Color.BLACK);

        paintChartText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintChartText.setColor(Color.BLACK);

        paintTableHeaderText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTableHeaderText.setColor(Color.BLACK);
        paintTableHeaderText.setARGB(255, 41, 66, 255);

        paintBorder = new Paint();
        paintBorder.setARGB(255, 255, 0, 0);
        paintBorder.setStrokeWidth(5);
        paintBorder.setStyle(Paint.Style.STROKE);

        paintBarChart = new Paint();
        paintBarChart.setARGB(255, 41, 66, 255);
        paintBarChart.setStyle(Paint.Style.FILL);
        paintBarChart.setAntiAlias(true);

        paintPieRed = new Paint();
        paintPieRed.setARGB(255, 255, 0, 0);
        paintPieRed.setStyle(Paint.Style.FILL);
        paintPieRed.setAntiAlias(true);

        paintBlue = new Paint();
        paintBlue.setARGB(255, 41, 66, 255);
        paintBlue.setStyle(Paint.Style.FILL);
        paintBlue.setAntiAlias(true);

        paintWhite = new Paint();
        paintWhite.setARGB(255, 224, 224, 224);
        paintWhite.setStyle(Paint.Style.FILL);
        paintWhite.setAntiAlias(true);
        //endregion

        tblStats = new WtsTable();
        tblStats.BodyText = paintNormalText;
        tblStats.HeaderText = paintTableHeaderText;
        tblStats.PaintBarChart = paintBarChart;

        tblStats.ShowHeader = true;
        tblStats.DefaultColumnMargin = 40;
        tblStats.RowPadding = 1.15F;

        tblStats.Columns.add(new WtsTable_Column(context.getString(R.string.period), EAlignment.Left, ELongestCell.Auto));
        tblStats.Columns.add(new WtsTable_Column("#", EAlignment.Right, ELongestCell.Auto));
        // The % column is hidden, so the table shows period, count and graph.
        tblStats.Columns.add(new WtsTable_Column("%", EColumnType.Hidden));
        tblStats.Columns.add(new WtsTable_Column(context.getString(R.string.graph), EColumnType.BarChart, -1.0F, false));
    }


    /**
     * Only the year of the period reaches Stats2, and showAllLines is forwarded unchanged. Table
     * rows come from report1.Data, while counts and percents come from report1.Rows at the same
     * index.
     */
    public void Update(TimePeriod period, int statId, String monthName, int showAllLines) {
        report1 = new Stats2(this.application).GetStats2(period.GetFromYear(), statId, monthName, showAllLines);

        report1.UpdateData(report1.TotalCount);

        final int resCount = report1.Data.size();
        pieShartValues = new float[resCount];

        tblStats.Rows.clear();
        // Reset for each report so bars are scaled to this report's largest count, not to an
        // earlier one.
        maxValue = 0;

        for (int i = 0; i < resCount; i++)
        {
            tblStats.Rows.add(report1.Data.get(i));

            StatsReport1.Row r = report1.Rows.get(i);
            pieShartValues[i] = 360 * r.Percent; //not used

            //largest count, used to scale the bar chart
            if (Float.valueOf(r.Count) > maxValue)
                maxValue = Float.valueOf(r.Count);

        }

        tblStats.lasRowIsFooter = report1.lastRowIsFooter;

        //finally, update table
        tblStats.Intitialize_1(uiScale);
        tblStats.Intitialize_2(width);

        invalidate();           //finally, redraw the view
    }

    /**
     * Largest Count of the current report; 0 until Update runs.
     */
    float maxValue;


    //region Controls

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;
        width2 = w / 2;
        width3 = w / 3;
        height2 = h / 2;

        //set text sizes depending on the view width
        final float fontSize = (int) ((width / 7) * 0.35f);
        paintNormalText.setTextSize(fontSize);
        smallTextHeight = fontSize * 0.7f;
        paintSmallText.setTextSize(smallTextHeight);
        paintTableHeaderTextHeight = fontSize * 0.9f;
        paintTableHeaderText.setTextSize(paintTableHeaderTextHeight);
        paintChartText_height = (int) ((width / 7) * 0.28f);
        paintChartText.setTextSize(paintChartText_height);

        paintChartText_margin = paintChartText_height * 0.2f;

        if (! this.isInEditMode()) //the application is not available in edit mode
            uiScale = application.Mx;

        //recalculate table since ui scale updated
        tblStats.Intitialize_1(uiScale);
        tblStats.Intitialize_2(width);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // In edit mode nothing is drawn, not even the background, because report1 and application
        // are unavailable there.
        if (isInEditMode())
            return;

        canvas.drawColor(Color.argb(255, 255, 255, 255));


        //region debug
        int chartBottom = (int) (height * 0.8);
        if (Settings.Dev_ShowDebug) {
            String txt = "Nelly Stats2 w=" + width + " h=" + height + "T=" + ChartType;
            float txtLength = paintSmallText.measureText(txt) / 2;
            canvas.drawText(txt, width2 - (int) txtLength, height - 20, paintSmallText);

            //sql debug
            ArrayList<String> sqlRows = report1.GetSql(60);
            int rowCount = sqlRows.size();
            for (int i = 0; i < rowCount; i++) {
                txt = sqlRows.get(i);
                canvas.drawText(txt, 0, i * 40 + chartBottom, paintSmallText);
            }
        }
        //endregion


        if (ChartType == EChartType.Bar) {
            tblStats.Draw(canvas, 0, 0);
        }
        else { //vertical bar chart with the count above and the name below each bar
            // The loop count is taken from report1.Rows, replacing the table row count read just
            // before.
            int rowCount = tblStats.Rows.size(); rowCount = report1.Rows.size();
            int txtXdx;

            //region calculate chart dimensions
            int chartLeft = 20, chartBottom2 = (int) (height * 0.7);
            // For a height of 1600 and a label height of 43, the baseline is at 1120 and the
            // tallest bar is 1120 - 50 - 43 = 1027 px, leaving room above it for the count label.
            int chartHeight2 = chartBottom2 - 50 - (int) paintChartText_height; //space left above the labels
            // With at least 4 slots, few rows don't produce very wide bars. A width of 1080 with 3
            // rows gives 1060 / 4 = 265 per slot, a 238 px bar and 27 px padding; 10 rows give
            // 106, 95 and 11.
            int barSlot = (width - 20) / Math.max(4, rowCount); //at least 4 slots wide
            int barWidth = (int) (barSlot * 0.9);
            int barPadding = barSlot - barWidth;
            //endregion

            //draw bars
            int barX = chartLeft;
            Paint bgPaint = paintBarChart, textPaint = paintChartText;

            for (int i = 0; i < rowCount; i++) {
                StatsReport1.Row r = report1.Rows.get(i);
                // A row with the maximum count fills chartHeight2, and a count of 5 with a maximum
                // of 10 fills half of it.
                float barHeight = chartHeight2 * (r.Count / maxValue);
                float barY2 = chartBottom2;
                float barY = barY2 - barHeight;

                //region draw bar
                canvas.drawRect(barX, barY, barX + barWidth, barY2, bgPaint);
                //endregion

                //region draw txt, centered over the bar

                String txt = "" + r.Count;
                float txtWidth = paintChartText.measureText(txt);
                // Math.max pins the label to the bar's left edge when the text is wider than the
                // bar.
                canvas.drawText(txt, barX + Math.max(0.0F, (barWidth - txtWidth) / 2.0F), barY - paintChartText_margin, textPaint);

                txt = r.Name;
                float nameX = Math.max(0.0F, (barWidth - paintChartText.measureText(txt)) / 2.0F);
                // The name's baseline sits one label height below the chart baseline, under its
                // bar.
                canvas.drawText(txt, barX + nameX, barY2 + paintChartText_height, textPaint);
                //endregion

                barX += barWidth + barPadding;
            }

        }

        float endY = tblStats.lastY;


    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        final float x = event.getX(), y = event.getY();

        debug = "x: " + (int) x;
        debug2 = "y: " + (int) y;

        // Because clicked is 99 on every event at this point, the BUTTON_NONE test in the down
        // branch always passes; only fingerIsDown decides whether a press is recorded.
        this.clicked = 99;

        //region Region MOVE, UP, DOWN

        if (action == MotionEvent.ACTION_DOWN && this.clicked != BUTTON_NONE && ! this.fingerIsDown)
        {
            this.fingerIsDown = true;
            this.down = (this.clicked);
            x_down = x; y_down = y;
        }
        else if (action == MotionEvent.ACTION_MOVE && this.fingerIsDown)
        {
            if (this.clicked != BUTTON_NONE && this.clicked != this.down)
            {
                this.fingerIsDown = false;
                this.fingerIsDownSwipe = true;	//fingerDown is used for button clicks. fingerIsDownSwipe is used for swipe gestures
                this.down = (BUTTON_NONE);
            }
        }
        else if (action == MotionEvent.ACTION_UP && (this.fingerIsDown || this.fingerIsDownSwipe))
        {
            // Positive x2 means the finger moved left and positive y2 means it moved up.
            // Horizontal is tested first, so a swipe 150 px left and 150 px up counts as
            // BUTTON_MONTH_NEXT; a release within 120 px sideways and 80 px vertically leaves
            // clicked at 99.
            float x2 = x_down - x, y2 = y_down - y;
            if (x2 > 120) {
                this.clicked = (BUTTON_MONTH_NEXT);
                this.fingerIsDownSwipe = false;
            }
            else if (x2 < -120) {
                this.clicked = (BUTTON_MONTH_PREV);
                this.fingerIsDownSwipe = false;
            }
            else if (y2 > 80) {
                this.clicked = (BUTTON_STAT_NEXT);
                this.fingerIsDownSwipe = false;
            }
            else if (y2 < -80) {
                this.clicked = (BUTTON_STAT_PREV);
                this.fingerIsDownSwipe = false;
            }

            // A value of 99 matches no branch in HandleAction, so short taps trigger nothing.
            if (this.clicked != BUTTON_NONE)
                HandleAction(this.clicked, x_down);

            this.fingerIsDown = false;
            this.down = (BUTTON_NONE);
        }
        else if (action == MotionEvent.ACTION_UP && this.fingerIsDown)
        {
        }
        else if (action == MotionEvent.ACTION_CANCEL && this.fingerIsDown)
        {
            this.fingerIsDown = false;
            this.down = (BUTTON_NONE);
        }
        else
            debug3 = "action: " + action;

        //endregion

        invalidate();
        // Returning true consumes every event, so the move and up events of the same gesture keep
        // arriving here.
        return true;
    }

    /**
     * Does nothing when Settings.Stats_EnableGestures is off. For a width of 1080, width3 is 360.
     * A stat swipe starting at x = 100 passes -1, one at 500 passes 0, one at 720 passes 0 because
     * the boundary counts as the middle, and one at 900 passes 1.
     */
    private void HandleAction(int button, float x)
    {
        if (! Settings.Stats_EnableGestures)
            return;

        if (button == BUTTON_MONTH_PREV)
            this.activity.SwitchDate(ENextPrev.Prev);
        else if (button == BUTTON_MONTH_NEXT)
            this.activity.SwitchDate(ENextPrev.Next);
        else if (button == BUTTON_STAT_PREV) { //-1, 0 or 1 for the third where the swipe started
            this.activity.SwitchStats(ENextPrev.Prev, x < width3 ? -1 : x > width3 * 2 ? 1 : 0);
        }
        else if (button == BUTTON_STAT_NEXT) { //-1, 0 or 1 for the third where the swipe started
            this.activity.SwitchStats(ENextPrev.Next, x < width3 ? -1 : x > width3 * 2 ? 1 : 0);
        }
    }

    //endregion

}
