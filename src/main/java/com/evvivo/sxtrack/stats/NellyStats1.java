/*
 * Custom Android view that shows one statistics report as a four-column table (name, count,
 * percent, bar graph) and turns horizontal and vertical swipes into date and category changes on
 * its host activity. The host calls Update, which fetches a report through the application's stats
 * object and fills the table rows. onSizeChanged derives font sizes and the UI scale from the view
 * width. Both of these re-run the table's two-step layout, so whichever runs last decides the
 * layout. onDraw paints the table from the top-left corner, and onTouchEvent records where a
 * finger went down and, on release, passes a swipe to HandleAction.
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
import com.evvivo.sxtrack.activity.Stats1Activity;
import com.evvivo.sxtrack.domain.StatsReport1;
import com.evvivo.sxtrack.domain.TimePeriod;
import com.evvivo.sxtrack.generic.IWtsActivity;
import com.evvivo.sxtrack.generic.WtsTable;
import com.evvivo.sxtrack.generic.WtsTable_Column;
import com.evvivo.sxtrack.generic.enums.EAlignment;
import com.evvivo.sxtrack.generic.enums.EColumnType;
import com.evvivo.sxtrack.generic.enums.ELongestCell;
import com.evvivo.sxtrack.generic.enums.ENextPrev;

import java.util.ArrayList;

public class NellyStats1 extends View
{
    private NellyStats1 self;

    /**
     * Stays null in edit mode; onSizeChanged checks edit mode before reading it, but Update reads
     * it unconditionally, so Update needs a running application.
     */
    public Nelly application;
    private Context context;
    /**
     * Public and not assigned in this class; the host must set it before a swipe reaches
     * HandleAction, which calls SwitchDate and SwitchStats on it.
     */
    public Stats1Activity activity;

    public Paint paintSmallText;
    public Paint paintNormalText;
    public Paint paintTableHeaderText;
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
     * Passed to the table's first layout step; starts at 1 and is replaced by application.Mx on
     * the first size change outside edit mode.
     */
    private float uiScale = 1;

    StatsReport1 report1;
    /**
     * One entry per report row, holding that row's Percent multiplied by 360; filled in Update.
     */
    private float[] pieShartValues;
    private WtsTable tblStats;

    //debug
    private String debug = "";
    private String debug2 = "";
    private String debug3 = "";

    /**
     * Every touch event first sets this to 99, and a release past a swipe threshold overwrites it
     * with one of the BUTTON_ codes below.
     */
    private int clicked;
    private int down;
    private boolean fingerIsDown = false;        //Used to determine click vs fling gesture.
    private boolean fingerIsDownSwipe = false;        //Used to determine click vs fling gesture.
    /**
     * Position at ACTION_DOWN, compared with the release position to measure the swipe; x_down
     * also picks the screen region passed to SwitchStats.
     */
    private float x_down;
    private float y_down;

    /**
     * Gesture codes compared against clicked; BUTTON_NONE (0) means no action.
     */
    private int BUTTON_NONE = 0;
    private int BUTTON_MONTH_PREV = 1;
    private int BUTTON_MONTH_NEXT = 2;
    private int BUTTON_CAT_PREV = 3;
    private int BUTTON_CAT_NEXT = 4;

    public NellyStats1(Context context)
    {
        super(context);
        this.context = context;
        Initialize();
    }

    public NellyStats1(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        Initialize();
    }

    /**
     * Called from both constructors. The application lookup casts the hosting context to
     * IWtsActivity, so a host that does not implement it fails at construction outside edit mode.
     */
    public void Initialize()
    {
        self = this;

        if (! this.isInEditMode())
        {
            application = ((IWtsActivity) this.getContext()).WtsApplication();
        }

        paintSmallText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintSmallText.setColor(Color.BLACK);

        paintNormalText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintNormalText.setColor(Color.BLACK);

        paintTableHeaderText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTableHeaderText.setColor(Color.BLACK);
        // setARGB replaces the black set on the line above, so header text is drawn in the same
        // blue as the bars.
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

        //region tblStats
        tblStats = new WtsTable();
        tblStats.BodyText = paintNormalText;
        tblStats.HeaderText = paintTableHeaderText;
        tblStats.PaintBarChart = paintBarChart;

        tblStats.ShowHeader = true;
        tblStats.DefaultColumnMargin = 40;
        tblStats.RowPadding = 1.15F;

        tblStats.Columns.add(new WtsTable_Column(context.getString(R.string.name), EAlignment.Left, 1, true));
        tblStats.Columns.add(new WtsTable_Column("#", EAlignment.Right, ELongestCell.FirstRow));
        tblStats.Columns.add(new WtsTable_Column("%", EAlignment.Right, ELongestCell.FirstRow, false));
        tblStats.Columns.add(new WtsTable_Column(context.getString(R.string.graph), EColumnType.BarChart, -1.0F, false, 1));
        //endregion
    }


    /**
     * Clearing the rows first keeps a previous report's rows from remaining. Table rows come from
     * report1.Data while the percent values come from report1.Rows at the same index, so Rows
     * needs at least as many entries as Data.
     */
    public void Update(TimePeriod period, int statId, String monthName)
    {
        try
        {
            report1 = application.stats.GetStats1(period, statId, monthName);

            final int resCount = report1.Data.size();
            pieShartValues = new float[resCount];

            tblStats.Rows.clear();

            for (int i = 0; i < resCount; i++)
            {
                tblStats.Rows.add(report1.Data.get(i));

                StatsReport1.Row r = report1.Rows.get(i);
                // Example: a Percent of 0.25 gives 90.
                pieShartValues[i] = 360 * r.Percent;
            }

            tblStats.lasRowIsFooter = report1.lastRowIsFooter;

            //finally, update table
            tblStats.Intitialize_1(uiScale);
            tblStats.Intitialize_2(width);

            invalidate();           //finally, redraw the view

        }
        catch (Exception e)
        {
            // The exception is rethrown unchanged, so the caller sees any failure from GetStats1
            // or the table.
            e.toString();
            throw e;
        }
    }



    //region Controls

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;
        width2 = w / 2;
        width3 = w / 3;
        height2 = h / 2;

        //set text sizes depending on the view width
        final float fontSize = (int) (width / 7 * 0.35f);
        paintNormalText.setTextSize(fontSize);
        smallTextHeight = fontSize * 0.7f;
        paintSmallText.setTextSize(smallTextHeight);
        paintTableHeaderTextHeight = fontSize * 0.9f;
        paintTableHeaderText.setTextSize(paintTableHeaderTextHeight);



        if (!isInEditMode()) //the application is not available in edit mode
            uiScale = application.Mx;

        //recalculate table since ui scale updated
        if (width > 0) {
            tblStats.Intitialize_1(uiScale);
            tblStats.Intitialize_2(width);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        try
        {
            // Clears the whole view to opaque white on every draw.
            canvas.drawColor(Color.argb(255, 255, 255, 255));

            //region debug
            if (Settings.Dev_ShowDebug)
            {
                String txt = "Nelly Stats1 w=" + width + " h=" + height;
                float txtLength = paintSmallText.measureText(txt) / 2;
                // Centered on width2 and placed 20 px above the bottom edge.
                canvas.drawText(txt, width2 - (int) txtLength, height - 20, paintSmallText);
            }
            //endregion

            if (isInEditMode())
                return;

            tblStats.Draw(canvas, 0, 0);
            // lastY is the table's bottom after drawing; the SQL debug lines start 100 px below
            // it, 40 px apart.
            float endY = tblStats.lastY;


            //region debug
            if (Settings.Dev_ShowDebug)
            { //show sql queries below the table
                // Reads report1, so Update must have run; an exception here, including a null
                // report, is caught below and the rest of the frame is not drawn.
                ArrayList<String> sqlRows = report1.GetSql(60);
                int rowCount = sqlRows.size();
                float y = endY + 100;
                for(int i = 0; i < rowCount; i++) {
                    String txt = sqlRows.get(i);
                    canvas.drawText(txt, 0, i * 40 + y, paintSmallText);
                }
            }
            //endregion
        }
        catch (Exception e)
        {
            // Drawing errors are swallowed, and the view keeps whatever was already painted in
            // this frame.
            e.toString();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();
        final float x = event.getX(), y = event.getY();

        debug = "x: " + (int) x;
        debug2 = "y: " + (int) y;

        // Because clicked is 99 on every event at this point, the BUTTON_NONE test in the down
        // branch always passes; only fingerIsDown decides whether a new press is recorded.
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
            // Horizontal is tested first, so a swipe 100 px left and 100 px up counts as
            // BUTTON_MONTH_NEXT; a release within 80 px sideways and 50 px vertically leaves
            // clicked at 99.
            float x2 = x_down - x, y2 = y_down - y;
            if (x2 > 80) {
                this.clicked = (BUTTON_MONTH_NEXT);
                this.fingerIsDownSwipe = false;
            }
            else if (x2 < -80) {
                this.clicked = (BUTTON_MONTH_PREV);
                this.fingerIsDownSwipe = false;
            }
            else if (y2 > 50) {
                this.clicked = (BUTTON_CAT_NEXT);
                this.fingerIsDownSwipe = false;
            }
            else if (y2 < -50) {
                this.clicked = (BUTTON_CAT_PREV);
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
        // Returning true consumes every event, so the view keeps receiving the move and up events
        // of the same gesture.
        return true;
    }

    /**
     * Does nothing when Settings.Stats_EnableGestures is off. For category swipes with a width of
     * 1080, width3 is 360 and the cut is at x = 720: a swipe starting at 700 passes 0, and one
     * starting at 800 passes 1.
     */
    private void HandleAction(int button, float x)
    {
        if (! Settings.Stats_EnableGestures)
            return;

        if (button == BUTTON_MONTH_PREV)
            this.activity.SwitchDate(ENextPrev.Prev);
        else if (button == BUTTON_MONTH_NEXT)
            this.activity.SwitchDate(ENextPrev.Next);
        else if (button == BUTTON_CAT_PREV) {
            this.activity.SwitchStats(ENextPrev.Prev, x < width3 * 2 ? 0 : 1); //1 when the swipe started in the last third
        }
        else if (button == BUTTON_CAT_NEXT) {
            this.activity.SwitchStats(ENextPrev.Next, x < width3 * 2 ? 0 : 1); //1 when the swipe started in the last third
        }
    }

    //endregion

}
