/*
 * Inflates a layout once from a resource id and shows it as a PopupWindow centred over an anchor
 * view. The constructor fills view. Each Show call builds a new PopupWindow around that same view
 * and stores it in window, which dismiss then closes. The control lookups search the inflated view
 * directly, so they work before, during and after showing. Show must run before dismiss, because
 * window stays null until the first Show call.
 */
package com.evvivo.sxtrack.generic;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvivo.sxtrack.R;

/**
 * WtsDialog2 lets you access all controls of a popup window.
 */
public class WtsDialog2 {
    /**
     * Replaced on every Show call, so dismiss reaches only the most recent popup.
     */
    public PopupWindow window;
    public View view;

    public WtsDialog2(Activity activity, int xmlViewId) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent, so the layout stays unattached until Show wraps it in a
        // popup.
        view = inflater.inflate(xmlViewId, null);
    }

    /**
     * Show the popup window in the middle of view.
     *
     * @param view
     */
    public void Show(View view) {
        // The view parameter is only the anchor whose window hosts the popup; this.view is the
        // content. This overload sets no animation style, unlike the other two.
        window = new PopupWindow(this.view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Show the popup window in the middle of view, with the given width.
     *
     * @param view
     * @param maxWidth
     */
    public void Show(View view, int maxWidth) {
        // maxWidth becomes the popup's fixed width in pixels, while the height wraps the content.
        window = new PopupWindow(this.view, maxWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAnimationStyle(R.style.WtsDialogAnimation);
        window.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Show the popup window in the middle of view, with the given width
     * and focussable property.
     *
     * @param view
     * @param maxWidth
     * @param focussable
     */
    public void Show(View view, int maxWidth, boolean focussable) {
        // focussable is passed to the PopupWindow, so a true value lets the popup take focus for
        // input.
        window = new PopupWindow(this.view, maxWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT, focussable);
        window.setAnimationStyle(R.style.WtsDialogAnimation);
        window.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        window.dismiss();
    }

    // ====================================================================
    // Convenience Methods
    // ====================================================================

    // ----------------------------------------
    // Get controls:
    // ----------------------------------------

    public Button Button(int resourceId) {
        // Each lookup searches the inflated layout rather than the popup window, so controls can
        // be wired up before Show.
        return (Button) view.findViewById(resourceId);
    }

    public ImageButton ImageButton(int resourceId) {
        return (ImageButton) view.findViewById(resourceId);
    }

    public TextView TextView(int resourceId) {
        return (TextView) view.findViewById(resourceId);
    }

    public Spinner Spinner(int resourceId) {
        return (Spinner) view.findViewById(resourceId);
    }
    /**
     * Same lookup as Spinner, under a second name.
     */
    public Spinner DropDown(int resourceId) {
        return (Spinner) view.findViewById(resourceId);
    }

    public EditText EditText(int resourceId) {
        return (EditText) view.findViewById(resourceId);
    }

    public ListView ListView(int resourceId) {
        return (ListView) view.findViewById(resourceId);
    }

    public ScrollView ScrollView(int resourceId) {
        return (ScrollView) view.findViewById(resourceId);
    }

    public ImageView ImageView(int resourceId) {
        return (ImageView) view.findViewById(resourceId);
    }

    public LinearLayout LinearLayout(int resourceId) {
        return (LinearLayout) view.findViewById(resourceId);
    }

    /**
     * Returns the view without a cast, for control types that have no typed helper.
     */
    public View View(int resourceId) {
        return view.findViewById(resourceId);
    }

}
