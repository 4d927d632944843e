/*
 * Builds the blocking spinner that clients show while a request runs.
 */
package com.dravetix.bboptv.api.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

public class TransparentProgressDialog {

    /**
     * Shows a spinner that can't be cancelled, on a transparent window, and returns it so that the
     * caller can dismiss it.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.show();
        // Clearing the window background after show leaves only the spinner drawn over the screen
        // behind.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
