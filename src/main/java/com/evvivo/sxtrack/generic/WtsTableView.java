/*
 * Hosts a WtsTable in an Android View. It creates text paints, stores size values whenever the
 * view is resized, and reruns the table's two layout steps with the new width before drawing the
 * table at the view's origin. Initialize attaches a table, and Update reruns the layout and
 * requests a redraw after the table's data changes. The measured height follows the table's row
 * height times its row count.
 */
package com.evvivo.sxtrack.generic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evvivo.sxtrack.Nelly;

public class WtsTableView  extends View {

    private Paint paintNormalText;
    private Paint paintNormalGrayText;
    private Paint paintTableHeaderText;
    private Context context;
    private float smallTextHeight;
    private float paintTableHeaderTextHeight;

    private WtsTableView _this;
    public Nelly application;

    public int height;
    public int width;
    public int width2;
    public int width3;
    public int height2;
    private float scale = 1;
    private WtsTable theTable;

    public WtsTableView(Context context) {
        super(context);
        this.context = context;
        Initialize_1();
    }

    public WtsTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Initialize_1();
    }

    public void Initialize_1() {
        _this = this;
        if (!this.isInEditMode())
        {
            // Outside the layout editor, the hosting context must implement IWtsActivity or the
            // cast throws; in edit mode, application stays null.
            application = ((IWtsActivity)getContext()).WtsApplication();
        }
        paintNormalText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintNormalText.setColor(Color.BLACK);
        paintNormalGrayText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintNormalGrayText.setColor(Color.GRAY);
        paintTableHeaderText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTableHeaderText.setColor(Color.BLACK);
        paintTableHeaderText.setARGB(255, 41, 66, 255);
    }

    public void Initialize(WtsTable table)
    {
        theTable = table;
    }

    /**
     * Both steps run in order because Intitialize_2 uses the text metrics and margins set by
     * Intitialize_1.
     */
    public void Update()
    {
        if(theTable == null) { return; }
        theTable.Intitialize_1(scale);
        theTable.Intitialize_2(width);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        width2 = w/2;
        width3 = w/3;
        height2 = h/2;

        // w/7 is integer division done before scaling; a 1400 px wide view gives 200 * 0.25 = 50
        // px body text and a 45 px header.
        int text_size = (int) (w / 7 * 0.25f);
        paintNormalText.setTextSize(text_size);
        paintNormalGrayText.setTextSize(text_size);

        paintTableHeaderTextHeight = (text_size * 0.9f);
        paintTableHeaderText.setTextSize(paintTableHeaderTextHeight);

        // get ui scale
        if(!this.isInEditMode()) { scale = application.Mx; }

        // Layout runs only once a table is attached; before Initialize, a resize updates only the
        // paints and size fields.
        if(theTable == null) { return; }
        theTable.Intitialize_1(scale);
        theTable.Intitialize_2(width);
    }



    @Override
    protected void onDraw(Canvas canvas) {

        // In the layout editor, where application is not set, nothing is drawn.
        if(this.isInEditMode()) { return; }

        if(theTable == null) { return; }
        theTable.Draw(canvas, 0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int allNeededWidth = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();

        // Width comes from padding and the suggested minimum, resolved against the parent's spec.
        int w = resolveSizeAndState(allNeededWidth, widthMeasureSpec, 1);

        int h2 = 150;

        // One RowHeight per entry in Rows plus 3 px, for example 24 px rows times 10 rows gives
        // 243; RowHeight is 0 until the table's first layout step has run.
        if(theTable != null) { h2 = theTable.RowHeight * theTable.Rows.size() + 3; }

        setMeasuredDimension(w, h2);
    }

}
