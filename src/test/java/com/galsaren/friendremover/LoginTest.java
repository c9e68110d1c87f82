/*
 * Drives the Login screen against FacebookServer: without cookies it offers the login button,
 * offline it toasts and closes, and with a session, already present or made through the login
 * dialog, it goes to FriendList. The login dialog's WebView never loads real pages here, so the
 * tests call its client's onPageFinished themselves after setting cookies with logIn.
 */
package com.galsaren.friendremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerCase {

    /**
     * setContentView puts the WebView as the only child of the dialog's content frame.
     */
    static WebView webViewOf(Dialog dialog) {
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** After login: the language URL with the server's gfid, then FriendList once the animation ends. */
    void assertGoesToFriendList(Login login) {
        // Waits until Login starts another activity, which happens after the animation finishes.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(FriendList.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // Progress above 0.9 shows the animation ran before the switch.
        assertTrue("the animation played", login.lottieAnimationView.getProgress() > 0.9f);
        // The language page is loaded with l=en_US and the gfid the server put in its language
        // link, read by getLanGfId.
        assertTrue(shadowOf(login.webView).getLastLoadedUrl().matches(
                server.address() + "/mbasic\\.facebook\\.com/a/language\\.php\\?l=en_US.*&gfid=\\w+"));
    }

    @Test
    public void withoutCookiesShowsLoginButton() {
        Login login = Robolectric.setupActivity(Login.class);
        waitFor(() -> login.loginBtn.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.progressBar.getVisibility());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void offlineToastsAndCloses() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes isInternetOn false.
        shadowOf(manager).setActiveNetworkInfo(null);
        Login login = Robolectric.setupActivity(Login.class);
        waitFor(login::isFinishing);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginDialogLogsInAndOpensFriendList() {
        Login login = Robolectric.setupActivity(Login.class);
        waitFor(() -> login.loginBtn.getVisibility() == View.VISIBLE);
        login.loginBtn.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = webViewOf(dialog);
        assertEquals(server.address() + "/m.facebook.com/login.php", shadowOf(page).getLastLoadedUrl());
        // Without cookies the finished page leaves the dialog open, as pageFinished finds no
        // c_user.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue("no session yet", dialog.isShowing());
        logIn();
        // After logIn the same event finds c_user, so the dialog closes and Login is told.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertFalse(dialog.isShowing());
        assertGoesToFriendList(login);
    }

    @Test
    public void withSessionGoesStraightToFriendList() {
        // Cookies set before the screen starts make it skip the login button.
        logIn();
        Login login = Robolectric.setupActivity(Login.class);
        assertGoesToFriendList(login);
        assertEquals(View.GONE, login.loginBtn.getVisibility());
    }
}
