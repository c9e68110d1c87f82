/*
 * Decides at startup whether a session exists and, if so, moves on to the friend list.
 * CheckLogInStatus fetches privacyx in the background: zero shows the login button, which opens
 * LoginWebviewDialog, while a nonzero value or the onLogInComplete callback runs afterLogin.
 * afterLogin loads the en_US language setting page in the WebView and starts a thread that checks
 * every 500 ms whether the Lottie animation has stopped, then opens FriendList and finishes.
 */
package com.galsaren.friendremover;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.galsaren.friendremover.interfaces.LoginInterface;

public class Login extends AppCompatActivity implements LoginInterface{

    ProgressBar progressBar;

    CardView loginBtn ;
    WebView webView;
    String gfid;
    Context context;
    Functions functions;
    /**
     * Set by the background task; 0 means not logged in.
     */
    long privacyx =0;
    LottieAnimationView lottieAnimationView;
    /**
     * Keeps the polling loop running until the UI thread clears it while starting FriendList.
     */
    Boolean isOn = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        functions = new Functions(this);
        loginBtn = findViewById(R.id.login_btn);
        progressBar = findViewById(R.id.progress_circular);
        lottieAnimationView = findViewById(R.id.lottie_layer);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyBrowser());
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoginWebviewDialog(context).showDialog();
            }
        });
        new CheckLogInStatus().execute();
    }

    @Override
    public void onLogInComplete() {
        afterLogin();
    }

    /**
     * privacyx stays 0 when offline or when the value does not parse as a long. onPostExecute
     * treats 0 as "not logged in".
     */
    class CheckLogInStatus extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            if(functions.isInternetOn( )){
                try{
                    String s = functions.getPrivacyx();
                    Log.i("privacyx",s);
                    privacyx = Long.parseLong(s);
                    Log.i("privacyx",privacyx+"");
                }catch (NumberFormatException nf){
                }
            }else{
                // Toast and finish must run on the UI thread; onPostExecute still runs afterwards
                // with privacyx at 0.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context,"Please check your internet connection",Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if(privacyx == 0){
                progressBar.setVisibility(View.GONE);
                loginBtn.setVisibility(View.VISIBLE);
            }else {
                afterLogin();
            }
        }
    }
    /**
     * A single Thread object, and Java allows a Thread to be started only once.
     */
    Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (isOn){
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Hands off as soon as the animation is seen stopped.
                if(!lottieAnimationView.isAnimating()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isOn = false;
                            startActivity(new Intent(Login.this,FriendList.class));
                            finish();
                        }
                    });
                    // Leaves the loop right after posting, because isOn only becomes false once
                    // the posted runnable runs.
                    break;
                }
            }
        }
    });
    void afterLogin( ){
        // The language task and the polling thread run at the same time; nothing here waits for
        // the page to load before FriendList opens.
        new changeLan().execute();
        thread.start();
    }
    public class changeLan extends AsyncTask{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loginBtn.setVisibility(View.GONE);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // A network call, so it stays off the UI thread.
            gfid = functions.getLanGfId();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            webView.loadUrl(functions.url("https://mbasic.facebook.com/a/language.php?l=en_US&lref=%2Fsettings%2Flanguage%2F&sref=legacy_mobile_settings&gfid="+gfid));
            Log.i("gfid",gfid);
        }
    }
    /**
     * Returning true after loadUrl keeps every navigation inside this WebView rather than handing
     * it to another app.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back ends the whole process, not just this screen.
        this.moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }
}
