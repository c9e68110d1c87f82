package com.galsaren.friendremover;

import android.content.Context;

import com.galsaren.friendremover.interfaces.LoginInterface;

/**
 * Facebook's mobile login page. Once a page finishes with the session cookie c_user set, the
 * dialog closes and the Context, a LoginInterface, is told.
 */
public class LoginWebviewDialog extends WebviewDialog {

    public LoginWebviewDialog(Context context) {
        super(context);
    }

    public void showDialog() {
        showWebView("https://m.facebook.com/login.php");
    }

    @Override
    void pageFinished() {
        if (isShowing() && new Functions(context).getCookie().c_user != null) {
            dismiss();
            ((LoginInterface) context).onLogInComplete();
        }
    }
}
