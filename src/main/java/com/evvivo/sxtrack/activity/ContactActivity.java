/*
 * Lets the user pick a contact subject from a single-choice dialog and then opens a mail app with
 * a prepared message. onCreate builds the four subject items and the device-details text in
 * phoneInfo. The dialog callback stores the chosen id in subjectId and shows its name.
 * OnCreateEmail reads subjectId to choose the subject line and whether to attach phoneInfo, so a
 * subject must be picked through OnSelectSubject before any mail is sent.
 */
package com.evvivo.sxtrack.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.dialogs.SelectSingleDialog;
import com.evvivo.sxtrack.dialogs.SelectSingleDialog_OkClicked;
import com.evvivo.sxtrack.domain.DomainObject;
import com.evvivo.sxtrack.domain.SelectList;
import com.evvivo.sxtrack.generic.WtsActionBarActivity;
import com.evvivo.sxtrack.generic.WtsGuiHelper;

import java.util.ArrayList;
import java.util.Locale;

public class ContactActivity extends WtsActionBarActivity {

    /**
     * The activity itself, held as a Context so the anonymous dialog callback and the toast helper
     * can use it.
     */
    final Context context = this;

    ArrayList<DomainObject> items;
    SelectList subjectList;

    SelectSingleDialog dialog;

    String phoneInfo = "";
    /**
     * -1 means no subject has been chosen yet; 1 to 4 match the ids given to the items in
     * onCreate.
     */
    long subjectId = -1L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_screen);

        // These ids are the same numbers OnCreateEmail tests, so changing an id here needs the
        // same change there.
        items = new ArrayList<>();
        items.add(new DomainObject(1, getString(R.string.contact_reportBug)));
        items.add(new DomainObject(2, getString(R.string.contact_feature)));
        items.add(new DomainObject(3, getString(R.string.contact_help)));
        items.add(new DomainObject(4, getString(R.string.contact_other)));
        subjectList = new SelectList(items);

        try {
            // Builds the text attached to bug reports: a localized intro, the app version, device
            // maker and model, Android release and API level.
            phoneInfo =
                    getString(R.string.contact_reportBug_message)
                            + "\nVersion: 1.19  (35)"
                            + "\nPhone: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL
                            + "\nAndroid: " + android.os.Build.VERSION.RELEASE + " API: " + android.os.Build.VERSION.SDK_INT;

            // The language lookup has its own try, so a failure there still leaves the rest of
            // phoneInfo and lets the closing message be appended.
            try {
                Locale loc = context.getResources().getConfiguration().locale;
                phoneInfo += "\nLanguage: " + loc.getLanguage();
            } catch (Exception ex) {
                ex.getMessage();
            }

            phoneInfo += "\n" + getString(R.string.contact_reportBug_message2) + "\n";
        }
        catch (Exception ex){
            ex.getMessage();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items, so the menu stays empty.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void OnContinue(View view){
        finish();
    }


    public void OnSelectSubject(View view) {

        // Built once and reused, so later taps reopen the same dialog over the same subject list.
        if (dialog == null){
            dialog = new SelectSingleDialog(
                    context,
                    getString(R.string.contact_iwantto),
                    subjectList,
                    new SelectSingleDialog_OkClicked() {
                        @Override
                        public void ValueSelected(DomainObject item) {
                            // Keeps the id for OnCreateEmail and shows the chosen name in the
                            // subject field.
                            subjectId = item.Id;
                            TextView(R.id.txtSubject).setText(item.Name);
                        }
                    });
        }

        dialog.show();
    }


    public void OnCreateEmail(View view){

        String subjectText = null;

        // Maps subjectId to a fixed subject line; any other value, such as the initial -1, shows a
        // toast and returns before an intent is built.
        if (subjectId == 1){
            subjectText = "SxTrack Bug";
        }
        else if (subjectId == 2){
            subjectText = "SxTrack Feature";
        }
        else if (subjectId == 3){
            subjectText = "SxTrack Help";
        }
        else if (subjectId == 4){
            subjectText = "SxTrack Other";
        }
        else{
            WtsGuiHelper.ShowToastLong(getString(R.string.contact_subjectMissing), context);
            return;
        }

        // ACTION_SENDTO with a bare mailto: URI limits handlers to mail apps; the recipient goes
        // in EXTRA_EMAIL as a one-element array.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@appmail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, subjectText);

        // Device details are only attached to bug reports
        if (subjectId == 1) {
            intent.putExtra(Intent.EXTRA_TEXT, phoneInfo);
        }

        // Starts only when some app can handle the intent; otherwise the tap does nothing.
        if (intent.resolveActivity(this.getPackageManager()) != null){
            this.startActivity(intent);
        }
    }
}
