/*
 * Lets the user tick several SelectObject entries in a list and returns them as one
 * comma-separated string. Each entry's Selected flag holds the state: Render and Update check the
 * matching rows, a tap flips the flag, and OK joins the toString values of the selected entries.
 * The callback is called and the dialog closed only when MaxSelected is not exceeded.
 */
package com.evvivo.sxtrack.dialogs;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.domain.SelectObject;
import com.evvivo.sxtrack.generic.WtsDialog;

import java.util.ArrayList;

public class SelectMultiDialog extends WtsDialog {
  final Context context;
  ArrayList<SelectObject> data;
  SelectMultiDialog_OkClicked callback;
  ArrayAdapter<SelectObject> adapter;
  /**
   * Zero or less means no limit, and a positive value caps how many entries OK accepts.
   */
  public int MaxSelected = -1;

  final SelectMultiDialog self = this;

  public SelectMultiDialog(Context context, String title,
      ArrayList<SelectObject> data,
      SelectMultiDialog_OkClicked callback) {

    super(context, true);
    this.context = context;
    this.data = data;
    this.callback = callback;

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.selectmulti_dialog);

    TextView(R.id.selectMulti_lblHeader).setText(title);

    Render();
  }

  /**
   * Replaces the list with a new adapter over the given data and checks the rows whose Selected
   * flag is set. The click listener and OK then work on the new list, since they read the adapter
   * and data fields.
   */
  public void Update(ArrayList<SelectObject> data) {
    this.data = data;

    ListView listView = ListView(R.id.selectMulti_listView);
    adapter = new ArrayAdapter<SelectObject>(context, R.layout.selectmulti_item, data);
    listView.setAdapter(adapter);

    final int len = data.size();
    for (int i = 0; i < len; i++)
      if (data.get(i).Selected)
        listView.setItemChecked(i, true);
  }

  private void Render() {

    ListView listView = ListView(R.id.selectMulti_listView);
    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    listView.setOnItemClickListener(new ListView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SelectObject item = adapter.getItem(position);
        item.Selected = !item.Selected;
      }
    });

    adapter = new ArrayAdapter<SelectObject>(context, R.layout.selectmulti_item, data);
    listView.setAdapter(adapter);

    final int len = data.size();
    for (int i = 0; i < len; i++) {
      SelectObject obj = data.get(i);
      if (obj.Selected)
        listView.setItemChecked(i, true);
    }

    final WtsAlert alert = new WtsAlert();
    Button(R.id.selectMulti_btnOk).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String result = "";
        int selected = 0, count = data.size();

        for (int i = 0; i < count; i++) {
          SelectObject obj = data.get(i);
          if (obj.Selected) {
            result += obj.toString() + ", ";
            selected++;
          }
        }

        // Drops the trailing ", " so that, for example, two picks give "a, b"; with nothing
        // selected, the callback receives an empty string.
        if (result != "")
          result = result.substring(0, result.length() - 2);

        // For example, MaxSelected 2 with three picks shows an alert and leaves the dialog open.
        if (MaxSelected > 0 && selected > MaxSelected) {
          WtsAlert.Show(context.getString(R.string.YouCanOnlySelectX) + " " + MaxSelected, alert, context);
        } else {
          callback.OkClicked(result);
          dismiss();
        }
      }
    });

  }
}
