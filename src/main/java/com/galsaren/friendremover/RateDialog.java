/*
 * Asks once for a store rating, using the "rate_answered" key in Functions' storage as the record
 * of an answer. canShow is true only while that key is missing, and either button writes it, so
 * the prompt stops appearing after the first answer.
 */
package com.galsaren.friendremover;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The prompt to rate the app on the store. Either answer is kept, and the prompt is not shown
 * again.
 */
public class RateDialog {
    Context context;
    Functions functions;

    public RateDialog(Context context) {
        this.context = context;
        functions = new Functions(context);
    }

    public boolean canShow() {
        // read returns the string "null" for a missing key, so this is true only until a button
        // stores "rated" or "later".
        return functions.read("rate_answered").equals("null");
    }

    public void showDialog() {
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("Do you like this app? Please rate it on the store.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The answer is stored before the store is opened, so it counts even if no
                        // activity can be started.
                        functions.write("rate_answered", "rated");
                        String packageName = context.getPackageName();
                        try {
                            // The market: scheme needs a store app; if none can take it,
                            // ActivityNotFoundException falls through to the store's web page for
                            // the same package.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        functions.write("rate_answered", "later");
                        // Stored as "later", which still ends the prompt, since canShow checks
                        // only that the key exists.
                        dialog.cancel();
                    }
                })
                .show();
    }
}
