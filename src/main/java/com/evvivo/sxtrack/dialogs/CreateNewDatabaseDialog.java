/*
 * Asks which kind of new database to create, using four radio buttons, and on OK passes the
 * matching ENewDatabase value to the callback, then closes.
 */
package com.evvivo.sxtrack.dialogs;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.evvivo.sxtrack.Nelly;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.domain.enums.ENewDatabase;
import com.evvivo.sxtrack.generic.WtsDialog;
import com.evvivo.sxtrack.generic.WtsDuration;

public class CreateNewDatabaseDialog extends WtsDialog {


    final WtsDialog dialog = this;
    final Context context;
    /**
     * Must be non-null, because OK calls it without a check.
     */
    Dialog_OkClicked callback;

    WtsDuration duration;

    public CreateNewDatabaseDialog(Context context, Nelly app, Dialog_OkClicked callback) {
        super(context);
        this.context= context;
        this.callback = callback;
        duration = duration;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_database_dialog);
        Render();
    }



    @Override
    public void show()
    {
        super.show();
    }

    private void Render()
    {
        ImageButton(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                ENewDatabase newDatabase;
                // Checked in order Empty, Default, Dev. If none of the three is checked, including
                // when no button is checked at all, the result is Backup.
                if( RadioButton(R.id.rdCreateEmpty).isChecked() )
                    newDatabase = ENewDatabase.Empty;
                else if( RadioButton(R.id.rdCreateDefault).isChecked() )
                    newDatabase = ENewDatabase.Default;
                else if( RadioButton(R.id.rdCreateDev).isChecked() )
                    newDatabase = ENewDatabase.Dev;
                else
                    newDatabase = ENewDatabase.Backup;

                // The enum value arrives at the callback as its Object origin argument.
                callback.OkClicked(newDatabase);
                dismiss();
            }
        });
    }

}
