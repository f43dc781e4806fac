/*
 * Wraps an Android Dialog with helpers for code that sets its content elsewhere. The constructors
 * decide whether a touch outside the dialog closes it. SetGravityTop pins the window to the top of
 * the screen with a vertical offset. The typed lookups find controls in the dialog's content by
 * resource id, and HideKeyboard closes the soft keyboard for the view that has focus. The lookups
 * find views only after content has been set on the dialog; before that, or for an unknown id,
 * they return null.
 */
package com.evvivo.sxtrack.generic;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * WtsDialog lets you access all controls of a dialog.
 */
public class WtsDialog extends Dialog {

    /**
     * A touch outside does not dismiss the dialog unless the two-argument constructor asks for it.
     */
    public WtsDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    public WtsDialog(Context context, boolean cancelableTouchOutside) {
        super(context);
        setCanceledOnTouchOutside(cancelableTouchOutside);
    }

    /**
     * Positions the dialog so that the top border is startY pixels below
     * the top border of the screen.
     *
     * @param startY
     */
    public void SetGravityTop(int startY) {
        // Any failure here is caught and ignored, so the dialog keeps its previous position.
        try {
            Window window = getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.TOP;
            // With TOP gravity, y is an offset down from the top edge: a startY of 100 puts the
            // dialog's top border 100 pixels below the top of the screen.
            wlp.y = startY;
            window.setAttributes(wlp);
        }
        catch (Exception ex) {
        }
    }

    // ====================================================================
    // Convenience Methods
    // ====================================================================

    // ----------------------------------------
    // Get controls:
    // ----------------------------------------

    public Button Button(int resourceId) {
        // Each typed lookup casts the view it finds. An id whose view is of another class throws
        // ClassCastException, and an unknown id returns null.
        return (Button) this.findViewById(resourceId);
    }

    public ImageButton ImageButton(int resourceId) {
        return (ImageButton) this.findViewById(resourceId);
    }

    public TextView TextView(int resourceId) {
        return (TextView) this.findViewById(resourceId);
    }

    public Spinner Spinner(int resourceId) {
        return (Spinner) this.findViewById(resourceId);
    }
    /**
     * Same lookup as Spinner, under a second name.
     */
    public Spinner DropDown(int resourceId) {
        return (Spinner) this.findViewById(resourceId);
    }

    public EditText EditText(int resourceId) {
        return (EditText) this.findViewById(resourceId);
    }

    public ListView ListView(int resourceId) {
        return (ListView) this.findViewById(resourceId);
    }

    public ScrollView ScrollView(int resourceId) {
        return (ScrollView) this.findViewById(resourceId);
    }

    public ImageView ImageView(int resourceId) {
        return (ImageView) this.findViewById(resourceId);
    }

    public DatePicker DatePicker(int resourceId) {
        return (DatePicker) this.findViewById(resourceId);
    }

    public GridView GridView(int resourceId) {
        return (GridView) this.findViewById(resourceId);
    }

    public CheckBox CheckBox(int resourceId) {
        return (CheckBox) this.findViewById(resourceId);
    }

    public RadioButton RadioButton(int resourceId) {
        return (RadioButton) this.findViewById(resourceId);
    }

    public LinearLayout LinearLayout(int resourceId) {
        return (LinearLayout) this.findViewById(resourceId);
    }

    /**
     * Returns the view without a cast, for control types that have no typed helper.
     */
    public View View(int resourceId) {
        return this.findViewById(resourceId);
    }

    /**
     * The context supplies the input method service, and the dialog supplies the window token of
     * its focused view.
     */
    public void HideKeyboard(Context context) {
        try {
            InputMethodManager imm =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // If no view has focus, getCurrentFocus yields null, the exception is caught, and the
            // keyboard is left as it is.
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception ex) {
        }
    }

}
