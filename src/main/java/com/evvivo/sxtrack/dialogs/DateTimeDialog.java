/*
 * Edits a WtsDate as ISO date-time text in a single field. show() hides the error label and fills
 * the field from the date each time. OK passes the text and the caller's date object to
 * WtsDate.TryParse. On success it hands that object to the callback and closes; on failure it
 * shows the error and stays open so the user can correct the text.
 */
package com.evvivo.sxtrack.dialogs;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.WtsDialog;

public class DateTimeDialog extends WtsDialog {

    WtsDate date;
    boolean auto = false;
    public WtsDate defaultDate = new WtsDate(2001,1,1);

    final WtsDialog dialog = this;
    final Context context;
    DateDialog_OkClicked callback;

    public DateTimeDialog(Context context, String header, WtsDate date,  DateDialog_OkClicked callback) {
        super(context);
        this.context= context;
        this.callback = callback;
        this.date = date;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.datetime_dialog);
        TextView(R.id.date_dialog_lblHeader).setText(header);

        SetEvents();
    }

    @Override
    public void show()
    {
        // Hidden before each display so an error from an earlier failed attempt does not show
        // again.
        TextView(R.id.lblError).setVisibility(View.GONE);
        Render();
        super.show();
    }

    private void Render()
    {
        EditText(R.id.txtDateTime).setText(date.ToIsoDateTime());
    }

    private void SetEvents()
    {
        ImageButton(R.id.date_dialog_btnEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The boolean result alone decides whether the dialog closes or shows lblError.
                if( WtsDate.TryParse(EditText(R.id.txtDateTime).getText().toString(), date)) {

                    callback.OkClicked(date);
                    dismiss();
                }
                else
                {
                    TextView(R.id.lblError).setVisibility(View.VISIBLE);
                }
            }
        });
        ImageButton(R.id.date_dialog_btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });
    }

}
