/*
 * Draws a headerless WtsTable, laid out to the view's full width and scaled by the application's
 * Mx. Initialize builds the paints and table settings, onSizeChanged measures the table, and
 * onDraw paints it at the top-left; Update has an empty body, so nothing here fills the table.
 */
package com.evvivo.sxtrack.stats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evvivo.sxtrack.Nelly;
import com.evvivo.sxtrack.generic.IWtsActivity;
import com.evvivo.sxtrack.generic.WtsTable;

public class NellyStatsOverview extends View {

  public Nelly application ;
  private NellyStatsOverview self ;

  public int width ;
  public int height ;

  private Paint paintNormalText ;
  private Paint paintNormalGrayText ;
  private Paint paintTableHeaderText ;
  private WtsTable tblSelfStats ;
  //
  private float uiScale = 1 ;
  //
  private Context context ;

  public NellyStatsOverview( Context context ) {
    super(context);
    this.context = context ;
    Initialize() ;
  }

  public NellyStatsOverview( Context context, AttributeSet attrs ) {
    super(context, attrs);
    this.context = context ;
    Initialize() ;
  }

  public void Initialize() {

    self = this ;

    if ( ! this.isInEditMode() )
      application = ( (IWtsActivity) getContext() ).WtsApplication() ;

    //
    // Init paint stuff
    paintNormalText = new Paint( Paint.ANTI_ALIAS_FLAG ) ;
    // Body text is black; gray paint is used by WtsTable when ShowGrayZeros is set.
    paintNormalText.setColor( Color.BLACK ) ;
    //
    paintNormalGrayText = new Paint( Paint.ANTI_ALIAS_FLAG ) ;
    paintNormalGrayText.setColor( Color.GRAY ) ;
    //
    paintTableHeaderText = new Paint( Paint.ANTI_ALIAS_FLAG ) ;
    paintTableHeaderText.setColor( Color.BLACK ) ;
    // setARGB overrides the black above; this paint is never handed to the table, since the header
    // is hidden.
    paintTableHeaderText.setARGB( 255, 41, 66, 255 ) ;
    //
    tblSelfStats = new WtsTable() ;
    tblSelfStats.BodyText = paintNormalText ;
    tblSelfStats.BodyTextGray = paintNormalGrayText ;
    tblSelfStats.ShowGrayZeros = true ;
    // Header hidden, so only body rows take vertical space.
    tblSelfStats.ShowHeader = false ;
    tblSelfStats.DefaultColumnMargin = 40 ;
    tblSelfStats.RowPadding = 1.15f ;
  }

  // ###########################################################################

  public void Update() {

  }

  // ###########################################################################

  @Override
  protected void onSizeChanged( int w, int h, int ow, int oh ) {
    super.onSizeChanged( w, h, ow, oh ) ;
    //
    width = w ;
    height = h ;
    //
    if ( ! this.isInEditMode() )
      uiScale = application.Mx ;
    //
    tblSelfStats.Intitialize_1( uiScale ) ;
    // onSizeChanged is the only place this view lays the table out, always at the current width.
    tblSelfStats.Intitialize_2( width ) ;
    //
  }



  // ###########################################################################

  @Override
  protected void onDraw( Canvas canvas ) {

    // Nothing is drawn in the layout editor.
    if ( this.isInEditMode() )
      return ;

    tblSelfStats.Draw( canvas, 0, 0 ) ;

  }


  // ###########################################################################

}
