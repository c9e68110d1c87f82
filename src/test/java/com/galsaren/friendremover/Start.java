/*
 * Runs the app in Robolectric from its launcher activity against FacebookServer, polling the main
 * looper for up to 60 seconds. Each pass prints the visible texts of the current activity and any
 * showing dialogs when they change, clicks the login button when shown, follows any started
 * activity, and lets collect play the login page by setting the session cookies. It stops once the
 * friend list has rows and no progress dialog is showing, then stops the server.
 */
package com.galsaren.friendremover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.FacebookServer;

/**
 * The start (not a test): runs the app in Robolectric against the stand-in Facebook server from
 * its launcher activity, taps what a user taps, plays the login page's part and Android's, and
 * prints each screen's visible texts as they appear, up to the friend list with its rows.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * The screen currently driven; open replaces it whenever the current one starts another.
     */
    FacebookServer server;
    Activity activity;

    @Test
    public void start() throws Exception {
        server = FacebookServer.start();
        System.setProperty(Functions.SERVER, server.address());
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent, as the device would use to start the app.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String shown = "";
        // Each pass advances the looper's clock by 100 ms and sleeps 20 ms so the app's threads
        // can progress.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            StringBuilder texts = new StringBuilder();
            collect(activity.getWindow().getDecorView(), texts);
            boolean loading = false;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    // Any showing ProgressDialog, such as FriendList's Loader, counts as still
                    // loading.
                    loading |= dialog instanceof ProgressDialog;
                    collect(dialog.getWindow().getDecorView(), texts);
                }
            }
            if (!texts.toString().equals(shown)) {
                shown = texts.toString();
                System.out.println("== " + activity.getClass().getSimpleName() + shown);
            }
            View loginBtn = activity.findViewById(R.id.login_btn);
            // Clicking for the user when the login button appears opens the login dialog.
            if (loginBtn != null && loginBtn.isShown()) {
                loginBtn.performClick();
            }
            // Taking the started intent consumes it, so each is opened only once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                open(next);
            }
            RecyclerView rows = activity.findViewById(R.id.recyclerView);
            // Rows alone are not enough while a progress dialog is up, since the build may still
            // be running.
            if (rows != null && rows.getAdapter().getItemCount() > 0 && !loading) {
                break;
            }
        }
        server.stop();
    }

    void open(Intent intent) throws ClassNotFoundException {
        // The screen class is read from the intent's component, so any activity the app starts can
        // be opened.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activity = Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Visible texts; a WebView stands for its page, and the login page sets the session cookies. */
    void collect(View view, StringBuilder texts) {
        // A hidden view is skipped along with all its children.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews too, so their labels are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        } else if (view instanceof WebView) {
            WebView page = (WebView) view;
            String url = shadowOf(page).getLastLoadedUrl();
            // A WebView that has loaded nothing yet adds nothing.
            if (url == null) {
                return;
            }
            texts.append("\n  [page ").append(url).append("]");
            // On the login page with no session, the server's cookies are set for that page and
            // the finished-page event is fired, as a real login would, which lets
            // LoginWebviewDialog close and tell Login.
            if (url.endsWith("/login.php") && new Functions(activity).getCookie().c_user == null) {
                for (String cookie : server.cookies()) {
                    CookieManager.getInstance().setCookie(url, cookie);
                }
                // Fired by hand, since the WebView loads no real page here.
                shadowOf(page).getWebViewClient().onPageFinished(page, url);
            }
        } else if (view instanceof ViewGroup) {
            // Other containers are walked depth-first, so texts print in view order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
