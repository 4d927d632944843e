/*
 * Builds a long-duration Snackbar with white text on the given view and restyles its background
 * for errors. The caller must call show() on the result.
 */
package com.dravetix.bboptv.app.helper.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.dravetix.bboptv.app.R;

public class SnackbarFactory {

    public static Snackbar make(String message, Type sb_type, View view, Context context) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        View sView = snackbar.getView();
        TextView textView = sView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);


        // Only ERROR changes the background, and SUCCESS keeps the default look. Before Lollipop
        // the Resources getDrawable is used, since Context.getDrawable does not exist there.
        if (sb_type == Type.ERROR) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sView.setBackground(context.getDrawable(R.drawable.button_bg));
            } else {
                sView.setBackground(context.getResources().getDrawable(R.drawable.button_bg));
            }
        }

        return snackbar;
    }

    public enum Type {
        ERROR,
        SUCCESS
    }
}
