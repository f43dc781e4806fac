/*
 * Edits one named value of a property list in a dialog, either a stored PropertyValue or a
 * CategorySub wrapped as one. The constructor builds the layout and wires the buttons through
 * Render, and a Show overload then fills the fields and opens the dialog with the keyboard up.
 * Save writes the text back, and it persists through applcation.SavePropertyValue only for plain
 * values. Delete asks for confirmation and calls applcation.DeletePropertyValue. Either path
 * reports to the callback, passing the CategorySub when one was given, with null after a save and
 * "delete" after a deletion.
 */
package com.evvivo.sxtrack.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evvivo.sxtrack.Nelly;
import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.Settings;
import com.evvivo.sxtrack.domain.CategorySub;
import com.evvivo.sxtrack.domain.PropertyValue;
import com.evvivo.sxtrack.generic.Evvivo;
import com.evvivo.sxtrack.generic.WtsDialog;

public class PropertyValueDialog extends WtsDialog {
  final Context context;
  private PropertyValue propertyValue;
  IButtonClick callback;

  final WtsDialog self = this;

  /**
   * dbTable picks the table that save and delete act on, and also selects the delete warning and
   * the special case in Show; sessionColumnIdOrTable is only passed on to DeletePropertyValue.
   */
  private String dbTable, sessionColumnIdOrTable;
  Nelly applcation;
  /**
   * Set only by Show(CategorySub) and never cleared. While it is non-null, Save just renames it
   * instead of persisting, and the callback receives it instead of the PropertyValue.
   */
  private CategorySub subCat = null;
  private boolean enableDefaultValue = true;
  private CheckBox chkDefault;

  public PropertyValueDialog(Context context, final String dbTable, final String sessionColumnIdOrTable,
      Nelly applcation, IButtonClick callback, boolean enableDefaultValue) {
    super(context);

    this.context = context;
    this.applcation = applcation;
    this.callback = callback;

    this.dbTable = dbTable;
    this.sessionColumnIdOrTable = sessionColumnIdOrTable;
    this.enableDefaultValue = enableDefaultValue;

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.propertyvalue_dialog);

    // Save reads this box only when it is shown. When it is hidden, IsDefault keeps the value it
    // had, because Show never sets the box.
    chkDefault = CheckBox(R.id.pvddialog_chkDefault);
    if (!enableDefaultValue)
      chkDefault.setVisibility(View.GONE);

    Render();
  }

  /**
   * Forces the soft keyboard up with focus on the text field, or clears focus and hides the
   * keyboard using that field's window token; each closing path calls it with false before
   * dismissing.
   */
  private void showKeyboard(boolean enable) {
    EditText pvTxt = EditText(R.id.pvdialog_txt);
    InputMethodManager im = (InputMethodManager) this.context
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    if (enable) {
      pvTxt.requestFocus();
      im.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    } else {
      pvTxt.clearFocus();
      im.hideSoftInputFromWindow(pvTxt.getWindowToken(), 0);
    }
  }

  /**
   * Wraps the sub-category in a new PropertyValue with the same Id (narrowed to int) and Name, so
   * the shared Show logic treats it like any value; a negative Id therefore still opens as new.
   */
  public void Show(CategorySub categorySub) {
    PropertyValue propertyValue = new PropertyValue((int) categorySub.Id, categorySub.Name);
    this.subCat = categorySub;
    Show(propertyValue);
  }

  public void Show(PropertyValue propertyValue) {
    this.propertyValue = propertyValue;
    super.show();

    showKeyboard(true);

    // A negative Id marks a value not yet stored, so the header says new value and Delete is
    // hidden because there is nothing to delete.
    if (propertyValue.Id < 0) {
      TextView(R.id.pvdialog_lblHeader).setText(
          context.getString(R.string.newValue)
              + (Settings.Dev_ShowIds ? " (id = " + propertyValue.Id + ")" : ""));

      ImageButton(R.id.pvdialog_btnDelete).setVisibility(View.GONE);
    } else {
      TextView(R.id.pvdialog_lblHeader).setText(
          context.getString(R.string.editValue)
              + (Settings.Dev_ShowIds ? " (id = " + propertyValue.Id + ")" : ""));

      ImageButton(R.id.pvdialog_btnDelete).setVisibility(View.VISIBLE);

    }

    TextView(R.id.pvdialog_txt).setText(propertyValue.Name);

    if (enableDefaultValue)
      chkDefault.setChecked(propertyValue.IsDefault);

    // The value with Id 1 in tblOrgasm gets an explanatory text and can't be deleted. Every other
    // case applies the Delete rule again, which overrides the visibility set above.
    if (Evvivo.Equals(dbTable, "tblOrgasm") && propertyValue.Id == 1) {
      TextView(R.id.txtMiraSlut).setVisibility(View.VISIBLE);
      TextView(R.id.txtMiraSlut).setText(context.getString(R.string.orgsmValue));
      ImageButton(R.id.pvdialog_btnDelete).setVisibility(View.GONE);
    } else {
      TextView(R.id.txtMiraSlut).setVisibility(View.GONE);
      ImageButton(R.id.pvdialog_btnDelete).setVisibility(propertyValue.Id < 0 ? View.GONE : View.VISIBLE);
    }
  }

  private void Render() {
    ImageButton(R.id.pvdialog_btnSave).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // A false Save has already shown the missing-name alert, so the dialog stays open.
        if (Save()) {
          showKeyboard(false);

          if (callback != null) {

            if (subCat == null)
              callback.OkClicked((PropertyValue) propertyValue, null);
            else
              callback.OkClicked((CategorySub) subCat, null);
          }

          dismiss();
        }
      }
    });

    // DELETE
    ImageButton(R.id.pvdialog_btnDelete).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showKeyboard(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String text = context.getString(R.string.warningDeleteProperty);
        // Tables whose name starts with tblPartner get their own warning text, and all others use
        // the generic one.
        if (dbTable.startsWith("tblPartner"))
          text = context.getString(R.string.warningDeleteParterProperty);

        builder
            .setMessage(text)
            .setCancelable(true)
            .setPositiveButton(context.getText(R.string.delete), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                // Closes the confirmation, deletes through the application, closes this dialog,
                // then notifies the callback with "delete".
                dialog.dismiss();
                applcation.DeletePropertyValue(dbTable, sessionColumnIdOrTable, propertyValue);
                self.dismiss();
                if (callback != null) {
                  if (subCat == null)
                    callback.OkClicked((PropertyValue) propertyValue,
                        "delete");
                  else
                    callback.OkClicked((CategorySub) subCat,
                        "delete");
                }
              }
            })
            .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
              }
            });
        AlertDialog alert = builder.create();
        alert.show();
      }
    });

    // CANCEL
    ImageButton(R.id.pvdialog_btnCancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showKeyboard(false);
        dismiss();
      }
    });

  }

  /**
   * Returns false without changing anything when the text is empty; for example, a blank field
   * leaves Name untouched and the dialog open. Otherwise it copies the name into propertyValue,
   * and the default flag too, but only when the box is shown.
   */
  private boolean Save() {
    String name = TextView(R.id.pvdialog_txt).getText().toString();

    if (Evvivo.IsEmpty(name)) {
      new AlertDialog.Builder(context)
          .setTitle(R.string.nameIsMissing)
          .setMessage(R.string.nameIsMissingDesc)
          .show();

      return false;
    }

    propertyValue.Name = name;
    if (enableDefaultValue)
      propertyValue.IsDefault = CheckBox(R.id.pvddialog_chkDefault).isChecked();

    // A CategorySub is only renamed in memory here and is not written through applcation.
    if (subCat != null) {
      subCat.Name = propertyValue.Name;
    } else {
      applcation.SavePropertyValue(dbTable, propertyValue);
    }

    return true;
  }
}
