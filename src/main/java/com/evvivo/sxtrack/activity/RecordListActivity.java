/*
 * Shows a list of records in one of two modes, favorites only or all records, and opens a record
 * dialog when a row is tapped. Two background threads call RecordService.UpdateData into a shared
 * list. The favorites load starts in onCreate. The all-records load starts only the first time All
 * mode is chosen, and it waits for the favorites load to finish. Each load posts a copy of the
 * list to the UI thread, which replaces data and calls Render. While the record dialog is open,
 * the mode, cancel and row-click handlers do nothing.
 */
package com.evvivo.sxtrack.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.RecordService;
import com.evvivo.sxtrack.dialogs.InfoTextWithLinkDialog;
import com.evvivo.sxtrack.dialogs.RecordDialog;
import com.evvivo.sxtrack.domain.NellyRecord;
import com.evvivo.sxtrack.domain.NellyRecordList;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsActivity;
import com.evvivo.sxtrack.generic.WtsCallbackInterface2;

import java.util.ArrayList;

public class RecordListActivity extends WtsActivity {

    /**
     * Anonymous inner classes use this reference to reach the activity, because inside them this
     * means the inner object.
     */
    final RecordListActivity _this = this;
    RecordDialog dialog;
    /**
     * The list that Render shows; it stays empty, and so keeps the loading label up, until a
     * worker thread posts its first snapshot.
     */
    NellyRecordList data;
    /**
     * Filled by both worker threads in turn and never handed to the UI directly; only copies of it
     * reach data.
     */
    final NellyRecordList loaded = new NellyRecordList();
    RecordService rs;
    int popupWidth;
    int screenWidth;
    /**
     * Each thread object can be started at most once, so neither can be used to reload after it
     * has run.
     */
    Thread workerThreadFavorites, workerThreadAll;
    /**
     * Set by workerThreadAll after its load; OnModeAll uses it to choose between rendering right
     * away and showing the loading state.
     */
    boolean allInitialized = false;
    boolean showAll = false;
    boolean dialogVisible = false;
    InfoTextWithLinkDialog betaInfoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_list);

        this.rs = new RecordService(this.app);

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // The dialog is 95% of the screen width, truncated to an int; for example, 1080 px gives
        // 1026.
        popupWidth = (int) (((float) (screenWidth)) * 0.95);

        data = new NellyRecordList();

        workerThreadFavorites = new Thread(new Runnable() {
            @Override
            public void run() {
                // Both worker threads fill the same loaded list, one after the other, and a copy
                // is handed to data on the UI thread. Render is posted back with
                // runOnUiThread because views may only be touched on the UI thread.
                rs.UpdateData(true, loaded);
                final NellyRecordList snapshot = new NellyRecordList();
                snapshot.addAll(loaded);

                _this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        data = snapshot;
                        Render();
                    }
                });
            }
        });

        workerThreadAll = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waiting here keeps the two UpdateData calls from writing to loaded at the
                    // same time. If interrupted, the thread ends without loading and
                    // allInitialized stays false.
                    workerThreadFavorites.join();
                } catch (InterruptedException e) {
                    return;
                }
                rs.UpdateData(false, loaded);
                final NellyRecordList snapshot = new NellyRecordList();
                snapshot.addAll(loaded);
                allInitialized = true;

                _this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        data = snapshot;
                        Render();
                    }
                });
            }
        });

        // Only the favorites load starts here; workerThreadAll waits until OnModeAll starts it.
        workerThreadFavorites.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate as well, while data is still empty, so the first screen shows the
        // loading label.
        Render();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void Render() {
        ListView listViewOn, listViewOff;

        // With no data, the lists keep whatever adapter and visibility they had before, and only
        // the loading label changes.
        if (data.isEmpty()) {
            TextView(R.id.lblLoading).setVisibility(View.VISIBLE);
            return;
        } else {
            TextView(R.id.lblLoading).setVisibility(View.GONE);
        }

        if (showAll) {
            listViewOn = ListView(R.id.listAll);
            listViewOff = ListView(R.id.listFavorites);
            // A new adapter is built on every render. The click listener below reads the
            // recordAdapter field when a row is tapped, so it always uses the latest adapter.
            recordAdapter = new RecordAdapter(data);
        } else {
            listViewOff = ListView(R.id.listAll);
            listViewOn = ListView(R.id.listFavorites);
            recordAdapter = new RecordAdapter(data.GetFavorites());
        }

        listViewOff.setVisibility(View.GONE);
        listViewOn.setVisibility(View.VISIBLE);

        listViewOn.setAdapter(recordAdapter);
        listViewOn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NellyRecord selectedFromList = (recordAdapter.getItem(position));
                showRecordDialog(selectedFromList);
            }
        });
    }

    private void showRecordDialog(NellyRecord record) {
        if (dialogVisible) {
            return;
        }

        // The dialog is built once and reused for every record; its callback stays the same across
        // uses.
        if (dialog == null) {
            dialog = new RecordDialog(_this, application, this, new WtsCallbackInterface2() {
                @Override
                public void Close(Object result) {
                    // Close must receive a non-null Boolean, because unboxing null here would
                    // throw.
                    boolean changed = (Boolean) result;
                    // Only the favorites list is rebuilt after a change; in All mode the current
                    // adapter is kept.
                    if (changed && !showAll) {
                        Render();
                    }
                    dialogVisible = false;
                    findViewById(R.id.divGrayout).setVisibility(View.GONE);
                }
            });
        }

        // The flag and the gray overlay are set before Show and cleared only in the Close
        // callback, so the other handlers stay blocked for the whole time the dialog is open.
        dialogVisible = true;
        findViewById(R.id.divGrayout).setVisibility(View.VISIBLE);

        View rootView = findViewById(R.id.theScreen);
        dialog.Show(rootView, popupWidth, record);
    }

    public void OnCancel(View v) {
        if (dialogVisible) return;

        finish();
    }

    public void OnModeFavorites(View v) {
        if (dialogVisible) return;

        showAll = false;
        selectButton(R.id.btnFavorites);
        deselectButton(R.id.btnAll);
        Render();
    }

    public void OnModeAll(View v) {
        if (dialogVisible) return;

        showAll = true;
        deselectButton(R.id.btnFavorites);
        selectButton(R.id.btnAll);

        if (allInitialized) {
            Render();
        } else {
            // The favorites list is hidden here, but the All list is left untouched because Render
            // has not run for this mode yet.
            ListView(R.id.listFavorites).setVisibility(View.GONE);
            TextView(R.id.lblLoading).setVisibility(View.VISIBLE);
            // A thread can only be started once; it may still be loading
            if (workerThreadAll.getState() == Thread.State.NEW) {
                workerThreadAll.start();
            }
        }
    }

    private void selectButton(int id) {
        Button(id).setBackgroundResource(R.drawable.button2);
    }

    private void deselectButton(int id) {
        Button(id).setBackgroundResource(R.drawable.button2d);
    }

    private RecordAdapter recordAdapter;

    public class RecordAdapter extends BaseAdapter {

        ArrayList<NellyRecord> data;

        public RecordAdapter(ArrayList<NellyRecord> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click handler finds records by position, not by id.
            return 0;
        }

        @Override
        public NellyRecord getItem(int i) {
            return this.data.get(i);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Android passes a recycled row when it has one. Every branch below sets text, style
            // and visibility, so no value from an earlier record carries over.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.record_list_item, viewGroup, false);
            }

            NellyRecord record = getItem(i);

            TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
            lblTitle.setText(record.Title);

            TextView lblInfo = (TextView) view.findViewById(R.id.lblInfo);

            // A record flagged as an error, or one with empty Info, shows the not-enough-data text
            // in gray normal type instead of its Info.
            if (record.IsError || Evvivo.IsEmpty(record.Info)) {
                lblInfo.setText(getString(R.string.not_enough_data));
                lblInfo.setTypeface(null, Typeface.NORMAL);
                lblInfo.setTextColor(Color.GRAY);
            } else {
                lblInfo.setText(record.Info);
                lblInfo.setTypeface(null, Typeface.BOLD);
                lblInfo.setTextColor(Color.BLACK);
            }

            TextView lblValue = (TextView) view.findViewById(R.id.lblValue);
            lblValue.setText(record.Value);
            if (record.Value2 != null) {
                TextView lblValue2 = (TextView) view.findViewById(R.id.lblValue2);
                lblValue2.setVisibility(View.VISIBLE);
                lblValue2.setText(record.Value2);
            } else {
                TextView lblValue2 = (TextView) view.findViewById(R.id.lblValue2);
                // INVISIBLE, unlike GONE, keeps the row layout the same whether or not a second
                // value is present.
                lblValue2.setVisibility(View.INVISIBLE);
                lblValue2.setText("");
            }

            return view;
        }
    }

    public void OnBetaInfo(View view) {
        // The info dialog and its feedback link listener are created on the first call and reused
        // after that.
        if (betaInfoDialog == null) {
            betaInfoDialog = new InfoTextWithLinkDialog(_this,
                    getString(R.string.main_records),
                    getString(R.string.records_beta_text),
                    getString(R.string.send_feedback),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(_this, com.evvivo.sxtrack.activity.ContactActivity.class);
                            startActivity(intent);
                        }

                    });
        }
        betaInfoDialog.show();
    }
}
