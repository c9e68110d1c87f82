package com.galsaren.friendremover;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.FacebookServer;

/**
 * Starts the stand-in Facebook server for each test and points the app's setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {
    FacebookServer server;

    @Before
    public void startServer() throws Exception {
        server = FacebookServer.start();
        System.setProperty(Functions.SERVER, server.address());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(Functions.SERVER);
    }

    /** The session cookies, as the login page sets them. */
    void logIn() {
        for (String cookie : server.cookies()) {
            CookieManager.getInstance().setCookie(server.address(), cookie);
        }
    }

    /** Runs the main looper, its clock and the app's threads until done holds. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A FriendList as the app starts it, once its rows are shown and its loader is gone. */
    static FriendList openFriendList(Intent intent) {
        return shown(Robolectric.buildActivity(FriendList.class, intent).setup().get());
    }

    /** The FriendList once its rows are shown and its loader is gone. */
    static FriendList shown(FriendList list) {
        waitFor(() -> list.adapter.getItemCount() > 0 && !list.loader.isShowing());
        return list;
    }

    static List<ListModel> rows(FriendList list) {
        List<ListModel> rows = new ArrayList<>();
        for (Object item : list.adapter.items) {
            if (item instanceof ListModel) {
                rows.add((ListModel) item);
            }
        }
        return rows;
    }
}
