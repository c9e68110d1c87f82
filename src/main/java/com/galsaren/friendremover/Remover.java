/*
 * Takes the chosen friends from the "sList" extra, shows their names and a progress bar, then
 * unfriends them one at a time on a worker thread. Each accepted removal is also dropped from the
 * saved list through ListHelper; failures are gathered by name. Progress and the final summary go
 * to the UI thread, which toasts the result, starts FriendList with CLEAR_TOP and finishes this
 * screen.
 */
package com.galsaren.friendremover;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Unfriends the friends in the "sList" extra one by one, drops each from the saved list, tells
 * how it went and returns to a re-created FriendList.
 */
public class Remover extends AppCompatActivity {
    TextView statusTv;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remover);
        statusTv = findViewById(R.id.status);
        progressBar = findViewById(R.id.progress);
        // The extra must be present; the loops below use the list without a null check.
        final List<ListModel> list = (List<ListModel>) getIntent().getSerializableExtra("sList");
        List<String> names = new ArrayList<>();
        for (ListModel model : list) {
            names.add(model.getName());
        }
        ((TextView) findViewById(R.id.names)).setText(TextUtils.join("\n", names));
        // Max equals the number of friends, so progress is a count of those already attempted.
        progressBar.setMax(list.size());
        final Functions functions = new Functions(this);
        final ListHelper listHelper = new ListHelper(this, 0);
        // Network calls run off the main thread; every view change goes back through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> failed = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    ListModel model = list.get(i);
                    // Shows i before the call, so the bar reads how many were attempted before
                    // this one.
                    showProgress(i, "Removing " + model.getName() + "...");
                    // Only a removal Facebook accepted is removed from the saved list; a local
                    // failure is logged and still counts as removed.
                    if (functions.unfriend(model.getId())) {
                        try {
                            // Keyed by id, the same id sent to unfriend.
                            listHelper.removeFromLocal(model.getId());
                        } catch (Exception e) {
                            Log.i("removeFromLocal", e.toString());
                        }
                    } else {
                        failed.add(model.getName());
                    }
                }
                // For example, 3 chosen with "Bo" failing gives "Removed 2 of 3. Failed: Bo".
                String result = "Removed " + (list.size() - failed.size()) + " of " + list.size()
                        + (failed.isEmpty() ? "" : ". Failed: " + TextUtils.join(", ", failed));
                showProgress(list.size(), result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Remover.this, result, Toast.LENGTH_LONG).show();
                        // CLEAR_TOP clears an existing FriendList above which this screen sits, so
                        // the list opens anew and reads the saved data without the removed
                        // friends.
                        startActivity(new Intent(Remover.this, FriendList.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Called from the worker thread, so both view updates are posted to the UI thread together.
     */
    private void showProgress(final int done, final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(done);
                statusTv.setText(status);
            }
        });
    }
}
