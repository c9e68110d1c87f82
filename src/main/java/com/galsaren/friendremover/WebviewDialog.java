package com.galsaren.friendremover;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A dialog holding a WebView that opens a page and keeps every navigation inside it.
 */
public class WebviewDialog extends Dialog {
    Context context;

    public WebviewDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void showWebView(String url) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageFinished();
            }
        });
        webView.loadUrl(new Functions(context).url(url));
        setContentView(webView);
        show();
    }

    /**
     * Called each time a page has finished loading; a plain page needs nothing more.
     */
    void pageFinished() {
    }
}
