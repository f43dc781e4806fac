/*
 * Confirms a risky action. The header and warning text are set once in the constructor, and the
 * three confirmation boxes are cleared before each showing. OK runs ok_callback only when all
 * three boxes are ticked; otherwise it acts like Cancel and runs cancel_callback if one is set.
 * Either way the dialog then closes. ShowKeyboard shows or hides the soft keyboard for the
 * password field.
 */
package com.evvivo.sxtrack.dialogs;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.generic.WtsDialog;

public class ConfirmDangerDialog extends WtsDialog {

    final WtsDialog dialog = this;
    final Context context;
    /**
     * Called without a null check, so it must be set whenever OK can be pressed with all boxes
     * ticked.
     */
    DialogClosed ok_callback = null;
    /**
     * Optional; both the Cancel button and an incomplete OK skip it when it is null.
     */
    DialogClosed cancel_callback = null;




    public ConfirmDangerDialog(Context context, String header, String warning, DialogClosed ok_callback, DialogClosed cancel_callback) {
        super(context);
        this.context= context;
        this.ok_callback = ok_callback;
        this.cancel_callback = cancel_callback;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_danger_dialog);
        TextView(R.id.text_dialog_lblHeader).setText(header);
        TextView(R.id.txtRed).setText(warning);
        Render();
    }

    public TextView textView;

    /**
     * Showing focuses the password field and then forces the soft input on. Hiding clears focus
     * and closes the keyboard through the field's window token.
     */
    public void ShowKeyboard(boolean show)
    {
        EditText editTextViewPassword = EditText(R.id.txtPassword);

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if( show)
        {
            editTextViewPassword.requestFocus();
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        else
        {
            editTextViewPassword.clearFocus();
            imm.hideSoftInputFromWindow(editTextViewPassword.getWindowToken(), 0);
        }
    }

    @Override
    public void show()
    {
        // Reset before super.show() so that every showing starts unticked and an earlier
        // confirmation does not carry over.
        CheckBox(R.id.chkConfirm1).setChecked(false);
        CheckBox(R.id.chkConfirm2).setChecked(false);
        CheckBox(R.id.chkConfirm3).setChecked(false);

        super.show();
    }

    private void Render()
    {
        Button(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                boolean chk1 = CheckBox(R.id.chkConfirm1).isChecked();
                boolean chk2 = CheckBox(R.id.chkConfirm2).isChecked();
                boolean chk3 = CheckBox(R.id.chkConfirm3).isChecked();

                // Only confirm when all three boxes are ticked
                if( chk1 && chk2 && chk3 )
                {
                    ok_callback.OnClosed();
                }
                else if( cancel_callback != null )
                {
                    cancel_callback.OnClosed();
                }

                // The dialog closes whether or not the action was confirmed.
                dismiss();
            }
        });

        Button(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if( cancel_callback != null )
                    cancel_callback.OnClosed();
                dismiss();
            }
        });
    }

}
