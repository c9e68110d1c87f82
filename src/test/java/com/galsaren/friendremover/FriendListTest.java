/*
 * Drives FriendList through Robolectric against FacebookServer, set up by ServerCase, which logs
 * in by setting the session cookies. Each test waits through waitFor until rows are shown and the
 * loader is gone, then checks the build, the saved copy, rebuilds, sorting, selection and the
 * header. rows() drops ad entries, so counts refer to friends only.
 */
package com.galsaren.friendremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class FriendListTest extends ServerCase {

    /**
     * Logs in first; with no intent the screen starts as the launcher path would.
     */
    FriendList open() {
        logIn();
        return openFriendList(null);
    }

    static List<String> names(List<ListModel> rows) {
        List<String> names = new ArrayList<>();
        for (ListModel row : rows) {
            names.add(row.getName());
        }
        return names;
    }

    @Test
    public void buildsListFromFacebookSavesItAndShowsItSavedNextTime() throws Exception {
        FriendList list = open();
        assertEquals(80, list.loader.getProgress());
        List<ListModel> rows = rows(list);
        assertEquals(8, rows.size());
        // An ad sits at adapter index 6, so 8 friends make 9 adapter items.
        assertTrue(list.adapter.items.get(6) instanceof UnifiedNativeAd);
        assertEquals(9, list.adapter.getItemCount());
        ListModel first = rows.get(0);
        String counts = first.getMutualCount() + " " + first.getMessageCount() + " " + first.getReactCount() + " " + first.getCommentCount();
        assertEquals("Mei Lin 2 54 1 3", first.getName() + " " + counts);
        // Photo addresses come back rewritten through the server, as url() maps every fetched
        // address.
        assertEquals(server.address() + "/photo/" + first.getId() + ".png", first.getDpUrl());
        assertEquals("Friends : 8", list.friendsCountTv.getText().toString());
        String user = server.accountId();
        assertEquals("Dana Whitlock", list.nameTv.getText().toString());
        // Both saved values are keyed by the logged-in account's id: id+"dp" for the photo and
        // id+"list_data" for a JSON array of the 8 friends.
        assertEquals(server.address() + "/photo/" + user + ".png", list.functions.read(user + "dp"));
        assertEquals(8, new JSONArray(list.functions.read(user + "list_data")).length());

        // With the server down, the second screen can only get its rows from the saved data, and
        // they must match in name and order.
        server.stop();
        FriendList saved = openFriendList(null);
        assertEquals(names(rows), names(rows(saved)));
    }

    @Test
    public void failedFirstBuildStillEndsItsStages() {
        // The server stops after login, so the first build fails; the screen must still show
        // "Friends : 0" and hide its loader.
        logIn();
        server.stop();
        FriendList list = Robolectric.buildActivity(FriendList.class).setup().get();
        waitFor(() -> list.friendsCountTv.getText().toString().equals("Friends : 0") && !list.loader.isShowing());
    }

    @Test
    public void destroyingTheScreenEndsItsAdLoop() {
        logIn();
        ActivityController<FriendList> screen = Robolectric.buildActivity(FriendList.class).setup();
        shown(screen.get());
        // Destroying the screen must clear isOnActivity.
        screen.destroy();
        assertFalse(screen.get().isOnActivity);
    }

    @Test
    public void updateListRebuildsFromFacebook() {
        FriendList list = open();
        ListModel gone = rows(list).get(0);
        // Removing a friend on the server directly shows that the update button fetches from
        // Facebook again rather than reusing the saved 8.
        assertTrue(list.functions.unfriend(gone.getId()));
        list.updateListBtn.performClick();
        waitFor(() -> rows(list).size() == 7 && !list.loader.isShowing());
        assertFalse(names(rows(list)).contains(gone.getName()));
    }

    /**
     * Mirrors Sort's ORDERS: position / 2 picks the count, so position 5 reads the react count and
     * is checked descending.
     */
    static int key(ListModel row, int position) {
        int[] keys = {row.getMutualCount(), row.getMessageCount(), row.getReactCount(), row.getCommentCount(), row.getSum()};
        return keys[position / 2];
    }

    @Test
    public void eachSpinnerOrderResortsTheRows() {
        FriendList list = open();
        List<String> orders = new ArrayList<>();
        // Each step selects a different position from the one before, so every selection is a
        // change and triggers a re-sort.
        for (int position = 9; position >= 0; position--) {
            Adapter shown = list.adapter;
            list.spinner.setSelection(position);
            // A new Adapter instance is the sign that the re-sort has been shown.
            waitFor(() -> list.adapter != shown);
            List<ListModel> rows = rows(list);
            assertEquals(8, rows.size());
            for (int i = 1; i < rows.size(); i++) {
                int step = Integer.compare(key(rows.get(i), position), key(rows.get(i - 1), position));
                // Even positions must not decrease down the rows and odd ones must not increase;
                // ties pass either way.
                assertTrue(list.items[position] + " at row " + i, position % 2 == 0 ? step >= 0 : step <= 0);
            }
            orders.add(names(rows).toString());
        }
        // The served data is such that all ten positions give distinct name orders, so a position
        // sorting by the wrong key would show here.
        assertEquals("every order differs", 10, orders.stream().distinct().count());
    }

    @Test
    public void selectAllChecksEveryFriendAndClears() {
        FriendList list = open();
        // The header checkbox selects every friend in list order, and a second click clears the
        // selection.
        list.checkBox.performClick();
        assertEquals(rows(list), list.adapter.selectedList);
        list.checkBox.performClick();
        assertTrue(list.adapter.selectedList.isEmpty());
    }

    @Test
    public void headerOpensProfileAndUpdateIsOffered() {
        FriendList list = open();
        // The profile page opens in a WebviewDialog through the server's address.
        list.profileLayout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebviewDialog);
        assertEquals(server.address() + "/m.facebook.com/profile.php", shadowOf(LoginTest.webViewOf(dialog)).getLastLoadedUrl());
        List<String> titles = new ArrayList<>();
        // An "Update available" alert must also be showing among the dialogs opened so far.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && shown.isShowing()) {
                titles.add(String.valueOf(shadowOf((AlertDialog) shown).getTitle()));
            }
        }
        assertTrue(titles.toString(), titles.contains("Update available"));
    }
}
