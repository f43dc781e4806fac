package com.evvivo.sxtrack.dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A modal message with one OK button over the calling screen, which stays open.
 * An instance shows at most one message at a time, so repeated taps do not stack alerts.
 */
public class WtsAlert {

	AlertDialog dialog;

	public static void Show(String message, Context context) {
		Show(message, new WtsAlert(), context);
	}

	public static void Show(String message, WtsAlert alert, Context context) {
		if (alert.dialog != null && alert.dialog.isShowing())
			return;

		alert.dialog = new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
