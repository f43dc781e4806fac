/*
 * Shows the details of one NellyRecord, up to three info/value rows, and lets the user mark it as
 * a favourite or unmark it. Show fills the views and remembers the favourite state at opening. A
 * tap on the star flips the flag on both the dialog and the record and saves it at once through
 * application.SaveRecordFavorite. Cancel closes the dialog and tells the callback whether a
 * refresh is needed, which is true only when the favourite state differs from the one at opening.
 */
package com.evvivo.sxtrack.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evvivo.sxtrack.Nelly;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.domain.NellyRecord;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsCallbackInterface2;
import com.evvivo.sxtrack.generic.WtsDialog2;
import com.evvivo.sxtrack.generic.WtsGuiHelper;

public class RecordDialog extends WtsDialog2 {
  final Context context;
  private boolean isFavorite, isSelf;
  /**
   * The favourite state captured by Show, compared on close to decide whether the caller must
   * refresh.
   */
  boolean isFavoriteOrig;
  private int images;
  private NellyRecord record;
  final Nelly application;
  final RecordDialog self = this;
  private WtsCallbackInterface2 callback;

  public RecordDialog(final Context context, final Nelly application, Activity activity, WtsCallbackInterface2 callback) {
    super(activity, R.layout.record_dialog);
    this.context = context;
    this.application = application;
    this.callback = callback;

    ImageButton(R.id.view_btnEdit).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        WtsGuiHelper.ShowToast("Edit not implemented", context);
      }
    });
    ImageButton(R.id.view_btnCancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Two taps on the star restore the state, so refresh is false even though the record was
        // saved twice.
        boolean refresh = isFavorite != isFavoriteOrig ? true : false;
        self.dismiss();
        callback.Close(refresh);
      }
    });
    ImageView(R.id.star).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        isFavorite = !isFavorite;
        record.IsFavorite = !record.IsFavorite;
        application.SaveRecordFavorite(record);
        if (isFavorite)
          WtsGuiHelper.ShowToast(context.getString(R.string.addedToFavourites), context);
        else
          WtsGuiHelper.ShowToast(context.getString(R.string.removedFromFavourites), context);
        renderIsFavorite();
      }
    });
  }

  private void renderIsFavorite() {
    if (isFavorite)
      ImageView(R.id.star).setImageResource(R.drawable.star_filly);
    else
      ImageView(R.id.star).setImageResource(R.drawable.star);
  }

  /**
   * Uses INVISIBLE rather than GONE, so the right-hand value keeps its layout space when it is
   * null.
   */
  private void SetVisibleIfNotNull(int id, String value) {
    TextView view = TextView(id);

    if (value != null) {
      view.setVisibility(View.VISIBLE);
      view.setText(value);
    } else {
      view.setVisibility(View.INVISIBLE);
      view.setText("");
    }
  }

  public void Show(View caller, int images, NellyRecord record) {
    super.Show(caller, images, false);
    // Both flags start from the record, and renderIsFavorite reads only isFavorite, so it can run
    // before record is assigned.
    isFavoriteOrig = isFavorite = record.IsFavorite;
    renderIsFavorite();

    this.record = record;
    TextView(R.id.lblTitle).setText(record.Title);

    if (Evvivo.IsEmpty(record.Description)) {
      TextView(R.id.lblDescription).setVisibility(View.GONE);
    } else {
      TextView(R.id.lblDescription).setVisibility(View.VISIBLE);
      TextView(R.id.lblDescription).setText(record.Description);
    }

    // A record with an error or without Info shows only the not-enough-data text and hides the
    // value and both extra rows.
    if (this.record.IsError || Evvivo.IsEmpty(this.record.Info)) {
      TextView(R.id.lblInfo).setText(R.string.not_enough_data);
      LinearLayout(R.id.div2).setVisibility(View.GONE);
      LinearLayout(R.id.div3).setVisibility(View.GONE);

      TextView(R.id.lblValue).setVisibility(View.GONE);
      SetVisibleIfNotNull(R.id.lblValueR, null);
    } else {
      TextView(R.id.lblValue).setVisibility(View.VISIBLE);
      TextView(R.id.lblInfo).setText(record.Info);
      TextView(R.id.lblValue).setText(record.Value);
      SetVisibleIfNotNull(R.id.lblValueR, record.Value2);

      // More supplies the second and third rows. For example, a list of one entry shows row two
      // and hides row three, and entries past the second are never shown.
      if (record.More != null && record.More.size() >= 1) {
        NellyRecord record2 = record.More.get(0);
        LinearLayout(R.id.div2).setVisibility(View.VISIBLE);
        TextView(R.id.lblInfo2).setText(record2.Info);
        TextView(R.id.lblValue2).setText(record2.Value);
        SetVisibleIfNotNull(R.id.lblValueR2, record2.Value2);
        if (record.More.size() >= 2) {
          NellyRecord record3 = record.More.get(1);
          LinearLayout(R.id.div3).setVisibility(View.VISIBLE);
          TextView(R.id.lblInfo3).setText(record3.Info);
          TextView(R.id.lblValue3).setText(record3.Value);
          SetVisibleIfNotNull(R.id.lblValueR3, record3.Value2);
        } else
          LinearLayout(R.id.div3).setVisibility(View.GONE);
      } else {
        LinearLayout(R.id.div2).setVisibility(View.GONE);
        LinearLayout(R.id.div3).setVisibility(View.GONE);
      }
    }
  }
}
