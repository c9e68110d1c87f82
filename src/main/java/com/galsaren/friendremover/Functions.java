package com.galsaren.friendremover;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Local storage, the session's cookies and every call to Facebook, made with those cookies.
 */
public class Functions {
    /**
     * The one setting: a base address such as http://127.0.0.1:8080 in this system property sends
     * every address the app fetches there, as base/host/path. Unset, the real addresses stay.
     */
    static final String SERVER = "friendremover.server";
    Context context;
    SharedPreferences preferences;
    String fbDtsg;

    public Functions(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /**
     * Gives the string "null" for a missing key.
     */
    public String read(String key) {
        return preferences.getString(key, "null");
    }

    public void write(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    String url(String address) {
        String server = System.getProperty(SERVER);
        return server == null ? address : server + "/" + address.substring(address.indexOf("://") + 3);
    }

    public static class Cookie {
        public String c_user;
        Map<String, String> all = new HashMap<>();
    }

    /**
     * c_user stays null while nobody is logged in.
     */
    public Cookie getCookie() {
        Cookie cookie = new Cookie();
        String header = CookieManager.getInstance().getCookie(url("https://m.facebook.com/"));
        if (header != null) {
            for (String pair : header.split(";")) {
                String[] parts = pair.trim().split("=", 2);
                if (parts.length == 2) {
                    cookie.all.put(parts[0], parts[1]);
                }
            }
        }
        cookie.c_user = cookie.all.get("c_user");
        return cookie;
    }

    public boolean isInternetOn() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private Connection connect(String address) {
        return Jsoup.connect(url(address)).cookies(getCookie().all).ignoreContentType(true).maxBodySize(0);
    }

    /**
     * An empty document when the page can't be had.
     */
    public Document page(String address) {
        try {
            return connect(address).get();
        } catch (IOException e) {
            return new Document(address);
        }
    }

    private String homePageValue(String name) {
        return page("https://mbasic.facebook.com/").select("input[name=" + name + "]").attr("value");
    }

    /**
     * "" when the home page has none, that is when nobody is logged in.
     */
    public String getPrivacyx() {
        return homePageValue("privacyx");
    }

    /**
     * The session's fb_dtsg, fetched until it is known and then kept.
     */
    public String getFbDtsg() {
        if (fbDtsg == null || fbDtsg.isEmpty()) {
            fbDtsg = homePageValue("fb_dtsg");
        }
        return fbDtsg;
    }

    public String getLanGfId() {
        String href = page("https://mbasic.facebook.com/language.php").select("a[href*=gfid]").attr("href");
        return href.replaceAll("^.*gfid=([^&]*).*$", "$1");
    }

    /**
     * Posts a graph query and gives the answer's body, or "" when it fails.
     */
    public String getPostData(String query) {
        try {
            return connect("https://www.facebook.com/api/graphql/").data("q", query).data("fb_dtsg", getFbDtsg())
                    .method(Connection.Method.POST).execute().body();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * True when Facebook took the request to remove this friend.
     */
    public boolean unfriend(String id) {
        try {
            connect("https://mbasic.facebook.com/a/removefriend.php").data("friend_id", id).data("fb_dtsg", getFbDtsg()).post();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
