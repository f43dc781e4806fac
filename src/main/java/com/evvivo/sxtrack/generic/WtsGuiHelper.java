/*
 * Android view helpers that enable or disable an image button and show a gray version of its image
 * while it is disabled, plus short and long toasts.
 */
package com.evvivo.sxtrack.generic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;
import android.widget.Toast;

public class WtsGuiHelper {


    public static void SetImageButtonEnabled(Context context, boolean enabled, ImageButton button, int drawableResId) {
        button.setEnabled(enabled);

        Drawable buttonImage = context.getResources().getDrawable(drawableResId);
        if(!enabled)
            button.setImageDrawable(convertDrawableToGrayScale(buttonImage));
        else
            button.setImageDrawable(buttonImage);
    }

    public static Drawable convertDrawableToGrayScale(Drawable drawable)
    {
        if (drawable == null)
            return null;

        // mutate() gives this drawable its own state, so the color filter does not change other
        // drawables loaded from the same resource.
        Drawable res = drawable.mutate();
        // SRC_IN paints every visible pixel gray and keeps its alpha, giving a flat gray
        // silhouette.
        res.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        return res;
    }

    public static void ShowToast(String text, Context context)
    {
        // Any exception from creating or showing the toast is caught and dropped, so the caller
        // goes on.
        try
        {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
    }
    public static void ShowToastLong(String text, Context context)
    {
        try
        {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
    }
}
