package com.galsaren.friendremover;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog of a list being built; setMessage, setProgress and dismiss are
 * ProgressDialog's own.
 */
public class Loader extends ProgressDialog {

    public Loader(Context context) {
        super(context);
        setProgressStyle(STYLE_HORIZONTAL);
        setCancelable(false);
        // A message set before the dialog is first shown keeps its view, so later messages show.
        setMessage("");
    }

    /**
     * Shows the dialog unless it is already showing.
     */
    public void showLoader() {
        if (!isShowing()) {
            show();
        }
    }
}
