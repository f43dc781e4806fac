/*
 * Edits a WtsDate with a DatePicker, with an optional "auto" checkbox that stores year 0 instead
 * of a picked date. The date object passed in is kept and changed in place on OK, then handed to
 * the callback. show() reloads the picker from that object each time, so reopening shows the last
 * confirmed value. With showAuto, the checkbox starts ticked and the picker disabled when the date
 * reports no value. SetSpinnerVisibility hides single year, month or day spinners.
 */
package com.evvivo.sxtrack.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;

import com.evvivo.sxtrack.R;
import com.evvivo.sxtrack.generic.WtsDate;
import com.evvivo.sxtrack.generic.WtsDialog;

import java.lang.reflect.Field;

public class DateDialog extends WtsDialog {

    WtsDate date;
    /**
     * Kept in step with the auto checkbox; when true, OK stores year 0 and ignores the picker.
     */
    boolean auto = false;
    /**
     * Public so callers can choose what the picker shows for a date whose year is 0.
     */
    public WtsDate defaultDate = new WtsDate(2001,1,1);

    final WtsDialog dialog = this;
    final Context context;
    DateDialog_OkClicked callback;

    public DateDialog(Context context, String header, WtsDate date, boolean showAuto, DateDialog_OkClicked callback) {
        super(context);
        this.context= context;
        this.callback = callback;
        // The caller's object, not a copy; OK writes its fields directly.
        this.date = date;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.date_dialog);
        TextView(R.id.date_dialog_lblHeader).setText(header);

        if( showAuto )
        {
            CheckBox chk = CheckBox(R.id.date_dialog_chkAuto);
            if( !date.HasValue()) {
                chk.setChecked(true);
                View(R.id.date_dialog_datePicker).setEnabled(false);
                auto = true;
            }
            chk.setVisibility(View.VISIBLE);
            // Ticking disables the picker and sets auto; unticking turns both back.
            chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    View(R.id.date_dialog_datePicker).setEnabled(!b);
                    auto = b;
                }
            });
        }

        SetEvents();
    }

    @Override
    public void show()
    {
        // Render runs before super.show() so the picker shows the current date on every display.
        Render();
        super.show();
    }

    private void Render()
    {
        // A zero year shows defaultDate (2001-01-01) in the picker; date itself changes only on OK.
        WtsDate shown = date.Year==0 ? defaultDate : date;

        DatePicker datePicker = DatePicker(R.id.date_dialog_datePicker);
        // WtsDate months are 1-based and the picker's are 0-based: March stored as 3 goes in as 2.
        datePicker.updateDate(shown.Year, shown.Month - 1, shown.Day);
    }


    private void SetEvents()
    {
        ImageButton(R.id.date_dialog_btnEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Year 0 marks the date as automatic
                if( auto )
                {
                    // Only Year is changed; Month and Day keep their earlier values.
                    date.Year = 0;
                }
                else {

                    DatePicker datePicker = DatePicker(R.id.date_dialog_datePicker);
                    date.Year = datePicker.getYear();
                    // Converts back to 1-based, e.g. picker month 11 becomes 12.
                    date.Month = datePicker.getMonth() + 1;
                    date.Day = datePicker.getDayOfMonth();
                }
                // The callback gets the same object that was passed to the constructor; the
                // callback must be non-null.
                callback.OkClicked(date);
                dismiss();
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

    public void ShowCheckbox(boolean show)
    {

    }

    /**
     * Each false argument hides that spinner, and true leaves it as it is. On Lollipop and later,
     * the child view is found through the system resource ids "day", "month" and "year". If an id
     * is 0 or no such view exists, that spinner stays visible. Earlier versions find the spinners
     * by private field name through reflection.
     */
    public void SetSpinnerVisibility(boolean year, boolean month, boolean day)
    {
        DatePicker datePicker = DatePicker(R.id.date_dialog_datePicker);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!day) {
                int id = Resources.getSystem().getIdentifier("day", "id", "android");
                if (id != 0) {
                    View dayPicker = datePicker.findViewById(id);
                    if (dayPicker != null) {
                        dayPicker.setVisibility(View.GONE);
                    }
                }
            }
            if (!month) {
                int id = Resources.getSystem().getIdentifier("month", "id", "android");
                if (id != 0) {
                    View monthPicker = datePicker.findViewById(id);
                    if (monthPicker != null) {
                        monthPicker.setVisibility(View.GONE);
                    }
                }
            }
            if (!year) {
                int id = Resources.getSystem().getIdentifier("year", "id", "android");
                if (id != 0) {
                    View yearPicker = datePicker.findViewById(id);
                    if (yearPicker != null) {
                        yearPicker.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Older pickers keep their spinners in private fields
            for (Field field : datePicker.getClass().getDeclaredFields()) {
                // Both the older "Picker" names and the "Spinner" names are matched;
                // getDeclaredFields covers only fields declared on the picker's runtime class.
                if (!day && (field.getName().equals("mDayPicker") || field.getName().equals("mDaySpinner"))) {
                    field.setAccessible(true);
                    Object dayPicker = null;
                    try {
                        dayPicker = field.get(datePicker);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) dayPicker).setVisibility(View.GONE);
                }
                if (!month && (field.getName().equals("mMonthPicker") || field.getName().equals("mMonthSpinner"))) {
                    field.setAccessible(true);
                    Object monthPicker = null;
                    try {
                        monthPicker = field.get(datePicker);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) monthPicker).setVisibility(View.GONE);
                }
                if (!year && (field.getName().equals("mYearPicker") || field.getName().equals("mYearSpinner"))) {
                    field.setAccessible(true);
                    Object yearPicker = null;
                    try {
                        yearPicker = field.get(datePicker);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((View) yearPicker).setVisibility(View.GONE);
                }
            }
        }
    }

}
