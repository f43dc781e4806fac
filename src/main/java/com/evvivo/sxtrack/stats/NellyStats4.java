/*
 * Shows a statistics report as a table and turns horizontal and vertical swipes into date or
 * statistic changes on the owning activity. Update asks Stats4 for a report, copies its columns
 * and rows into the WtsTable, lays the table out and repaints. onSizeChanged sets text sizes from
 * the view width and lays the table out again at the real width, so a report loaded before layout
 * is re-fitted. onTouchEvent records where a touch started and, on release, compares that point
 * with the end point to pick a swipe, which HandleAction sends to the activity.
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
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.Stats4;
import com.evvivo.sxtrack.activity.Stats4Activity;
import com.evvivo.sxtrack.domain.StatsReport4b;
import com.evvivo.sxtrack.domain.TimePeriod;
import com.evvivo.sxtrack.generic.IWtsActivity;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.WtsTable;
import com.evvivo.sxtrack.generic.WtsTable_Column;
import com.evvivo.sxtrack.generic.enums.EAlignment;
import com.evvivo.sxtrack.generic.enums.ELongestCell;
import com.evvivo.sxtrack.generic.enums.ENextPrev;
import com.evvivo.sxtrack.generic.enums.EShowAs;
import com.evvivo.sxtrack.generic.enums.EStats4SubType;

import java.util.ArrayList;

public class NellyStats4 extends View {

  public Nelly application;
  private NellyStats4 self ;
  public Stats4Activity activity ;
  StatsReport4b report ;
  //
  EStats4SubType type ;

  public int width ;
  public int height ;
  public int width2 ;
  public int width3 ;
  public int height2 ;

  private float smallTextHeight ;
  public Paint paintSmallText ;
  public Paint paintNormalText ;
  public Paint paintNormalGrayText ;
  public Paint paintBarChart ;
  private float paintTableHeaderTextHeight ;
  public Paint paintTableHeaderText ;
  public Paint paintBorder ;
  private WtsTable tblStats ;
  //
  private float uiScale = 1 ;
  //
  float maxValue ;
  /**
   * Set only in Initialize, so every Update uses the year at construction time as the report's end
   * year.
   */
  private int thisYear ;
  //
  private int down ;
  /**
   * Touch-down point; the swipe direction on release is measured from here.
   */
  private float x_down ;
  private float y_down ;
  //
  private Context context ;

  public NellyStats4( Context context ) {
    super( context );
    this.context = context ;
    Initialize() ;
  }

  public NellyStats4( Context context, AttributeSet attrs ) {
    super( context, attrs );
    this.context = context ;
    Initialize() ;
  }

  public void Initialize() {

    self = this ;

    // Skipped in the layout editor, where the context is not an IWtsActivity; application then
    // stays null, which is why onSizeChanged and onDraw also check edit mode.
    if ( ! this.isInEditMode() )
      application = ( (IWtsActivity) getContext() ).WtsApplication() ;
    //
    // Init paint stuff
    paintSmallText = new Paint( Paint.ANTI_ALIAS_FLAG ) ;
    paintSmallText.setColor( Color.BLACK ) ;
    //
    paintNormalText = new Paint( Paint.ANTI_ALIAS_FLAG ) ;
    paintNormalText.setColor( Color.BLACK ) ;
    //
    paintNormalGrayText = new Paint( Paint.ANTI_ALIAS_FLAG ) ;
    paintNormalGrayText.setColor( Color.GRAY ) ;
    //
    paintTableHeaderText = new Paint( Paint.ANTI_ALIAS_FLAG ) ;
    paintTableHeaderText.setColor( Color.BLACK ) ;
    // setARGB replaces the black set just above, so header text is drawn in blue.
    paintTableHeaderText.setARGB( 255, 41, 66, 255 ) ;
    //
    paintBorder = new Paint() ;
    paintBorder.setARGB( 255, 255, 0, 0 ) ;
    paintBorder.setStrokeWidth( 5f ) ;
    paintBorder.setStyle( Paint.Style.STROKE ) ;
    //
    paintBarChart = new Paint(  ) ;
    paintBarChart.setARGB( 255, 0, 255, 0 ) ;
    paintBarChart.setStyle( Paint.Style.FILL ) ;
    paintBarChart.setAntiAlias( true ) ;
    //
    tblStats = new WtsTable() ;
    tblStats.BodyText = paintNormalText ;
    tblStats.BodyTextGray = paintNormalGrayText ;
    tblStats.ShowGrayZeros = true ;
    tblStats.HeaderText = paintTableHeaderText ;
    tblStats.PaintBarChart = paintBarChart ;
    tblStats.ShowHeader = true ;
    tblStats.DefaultColumnMargin = 40 ;
    tblStats.RowPadding = 1.15f ;


	WtsDate wtsDate = new WtsDate( true ) ;
	thisYear = wtsDate.Year ;

	}

  // ###########################################################################

  public void Update( EStats4SubType type, TimePeriod timePeriod, int qty, String mark, int order, EShowAs showAs, String category ) {

    this.type = type ;

    // Before the first onSizeChanged width is 0, so the table is laid out against a very large
    // width until the real size arrives.
    int maxWidth = width <= 0 ? 100000 : width ;
    //
	Stats4 stats4 = new Stats4( application ) ;
    // The report spans from the period's start year up to the year captured in Initialize.
    report = stats4.GetStats4(
      type,
      timePeriod.GetFromYear(),
      thisYear,
      qty,
      mark,
      order,
      showAs,
      category
      ) ;
    //
    tblStats.Clear() ;
    //

    String[] cols = report.GetColumns() ;
    int cols_len = cols.length ;

    // With no value columns the table stays cleared and the view repaints without a table.
    if ( cols_len==0 ) {
      invalidate() ;
      return ;
    }

    // Leading label column takes its title from the report header and is cut at 15 by WtsTable.
    WtsTable_Column col = new WtsTable_Column( report.Header, EAlignment.Left, ELongestCell.Auto ) ;
    col.CutTextAtCol = 15 ;
    tblStats.Columns.add( col ) ;

    // One right-aligned column per report column, in report order, after the label column.
    for ( int i = 0 ; i < cols_len ; i++ ) {
      String c = cols[i] ;
      col = new WtsTable_Column( c, EAlignment.Right, ELongestCell.Auto ) ;
      tblStats.Columns.add( col ) ;
    }
    //
    ArrayList<String []> rows = report.GetRows() ;
    int rows_size = rows.size() ;
    for ( int i = 0 ; i < rows_size ; i++ ) {
      String[] r = rows.get(i) ;
      tblStats.Rows.add( r ) ;
    }
    //

    tblStats.Intitialize_1( uiScale ) ;
    tblStats.Intitialize_2( maxWidth ) ;

    invalidate() ;

  }

  // ###########################################################################

  @Override
  protected void onSizeChanged( int w, int h, int ow, int oh ) {
    super.onSizeChanged( w, h, ow, oh ) ;
    //
    width = w ;
    height = h ;
    // Integer halves and thirds, e.g. w=1081 gives width2=540 and width3=360.
    width2 = (int)(w / 2) ;
    width3 = (int)(w / 3) ;
    height2 = (int)(h / 2) ;
    //
    int plusMinusHeight = (int)( w / 7 * 0.35f ) ;
    paintNormalText.setTextSize( plusMinusHeight ) ;
    paintNormalGrayText.setTextSize( plusMinusHeight ) ;
    //
    smallTextHeight = (float)( plusMinusHeight * 0.7f ) ;
    paintSmallText.setTextSize( smallTextHeight ) ;
    //
    paintTableHeaderTextHeight = (float)( plusMinusHeight * 0.9f ) ;
    paintTableHeaderText.setTextSize( paintTableHeaderTextHeight ) ;
    //
    if ( ! this.isInEditMode() )
      uiScale = application.Mx ;
    //
    tblStats.Intitialize_1( uiScale ) ;
    tblStats.Intitialize_2( width ) ;
    //
  }

  // ###########################################################################
  //
  @Override protected void onDraw( Canvas canvas ) {

    if ( this.isInEditMode() )
        return ;

    int i ;

    // Opaque white fill clears the previous frame.
    canvas.drawColor( Color.argb( 255, 255, 255, 255 ) ) ;

    if ( Settings.Dev_ShowDebug ) {

      String msg = "Nelly Stats4 w="+width+" h="+height ;
      int msg_width = (int) ( paintSmallText.measureText(msg) / 2f ) ;
      canvas.drawText( msg , width2 - msg_width,  height - 20, paintSmallText ) ;

      // Debug overlay draws the report's SQL lines from 80% of the height downward in 40 px steps;
      // lines past the bottom edge fall outside the canvas.
      ArrayList<String> SQL_list = report.GetSql( 60 ) ;

      i=0 ;
      int l = SQL_list.size() ;
      int top = (int)( (float)height * 0.8 ) ;
      for ( ; i < l ; i++ ) {
        canvas.drawText( SQL_list.get( i ), 0, top + i * 40, paintSmallText ) ;
      }

    }

    // Table drawn from the top-left corner, over any debug text it overlaps.
    tblStats.Draw( canvas, 0, 0 ) ;

  }


  // ###########################################################################

  private int clicked ;
  private String debug ="" ;
  private String debug2 ="" ;
  private String debug3 ="" ;



  // control the fact the finger is up or down
  private boolean fingerIsDown = false ;
  private boolean fingerIsDownSwipe = false ;

  @Override
  public boolean onTouchEvent( MotionEvent event ) {

    int type = event.getActionMasked() ;

    float x = event.getX() ;
    float y = event.getY() ;
    debug = "x: "+ (int) x ;
    debug2 = "y: "+ (int) y ;

    // Reset to 99 on every event, which never equals BUTTON_NONE, so the down check always passes
    // and down becomes 99; during a move clicked then equals down, so the branch that switches to
    // swipe state does not fire.
    clicked = 99 ;

    if ( type == MotionEvent.ACTION_DOWN && clicked != BUTTON_NONE && ! fingerIsDown ) {
      // finger pushed down
      fingerIsDown = true ;
      down = clicked ;
      //
      x_down = x ;
      y_down = y ;


    } else if ( type == MotionEvent.ACTION_MOVE && fingerIsDown ) {
      // finger is moving

      if ( clicked != BUTTON_NONE && clicked != down ) {
        fingerIsDown = false ;
        fingerIsDownSwipe = true ;
        down = BUTTON_NONE ;
      }

      // finger released
    } else if ( type == MotionEvent.ACTION_UP && ( fingerIsDown  || fingerIsDownSwipe ) ) {

      // Differences are start minus end: a finger moving left by more than 120 px gives
      // SWIPE_RIGHT. Horizontal is tested first, so a drag 150 px left and 100 px up counts as
      // SWIPE_RIGHT; vertical needs more than 80 px.
      float x_diff = x_down  - x ;
      float y_diff = y_down  - y ;


      if ( x_diff > 120 ) {
        clicked = SWIPE_RIGHT ;
        fingerIsDownSwipe = false ;
      } else if ( x_diff < -120 ) {
        clicked = SWIPE_LEFT ;
        fingerIsDownSwipe = false ;
      } else if ( y_diff > 80 ) {
        clicked = SWIPE_DOWN ;
        fingerIsDownSwipe = false ;
      } else if ( y_diff < -80 ) {
        clicked = SWIPE_UP ;
        fingerIsDownSwipe = false ;
      }

      // A release under both thresholds leaves clicked at 99, which HandleAction matches to no
      // action.
      if ( clicked != BUTTON_NONE )
        HandleAction( clicked, x_down ) ;

      fingerIsDown = false ;
      down = BUTTON_NONE ;


    } else if ( type == MotionEvent.ACTION_CANCEL && fingerIsDown ) {
      // gesture cancelled
      fingerIsDown = false ;
      down = BUTTON_NONE ;

    } else if ( type == MotionEvent.ACTION_UP && fingerIsDown ) {
      // already handled above

    } else {
      // Other unmatched events are only noted in debug3.
      debug3 = "action: " + type ;
    }



    // Must redraw to show changes
    invalidate();
    // Returning true consumes each event, so the rest of the gesture keeps coming to this view.
    return true;
  }



  /**
   * Gesture ids used by onTouchEvent and HandleAction; BUTTON_NONE also marks that no touch is
   * held.
   */
  private int BUTTON_NONE = 0 ;
  private int SWIPE_LEFT = 1 ;
  private int SWIPE_RIGHT = 2 ;
  private int SWIPE_UP = 3 ;
  private int SWIPE_DOWN = 4 ;


  private void HandleAction( int id, float x_start ) {

    // With gestures switched off in Settings, swipes still set state but trigger nothing.
    if ( ! Settings.Stats_EnableGestures )
      return ;
    // activity is never assigned in this class; the owner must set it before a swipe completes.
    if ( id == SWIPE_LEFT ) {
      activity.SwitchDate( ENextPrev.Prev ) ;
    } else if ( id == SWIPE_RIGHT ) {
      activity.SwitchDate( ENextPrev.Next ) ;
    } else if ( id == SWIPE_UP ) {
      // Start side picks the target: a swipe starting in the left half passes 0, in the right half
      // 1.
      activity.SwitchStats(ENextPrev.Prev, x_start < width2 ? 0 : 1 ) ;
    } else if ( id == SWIPE_DOWN ) {
      activity.SwitchStats( ENextPrev.Next, x_start < width2 ? 0 : 1 ) ;
    }
  }


}
