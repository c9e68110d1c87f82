/*
 * Covers the unfriend flow: FriendList's rate prompt on the first try, the empty-selection toast,
 * checking rows and handing them to Remover, and Remover's summary and its return to FriendList. A
 * helper runs Remover from the intent FriendList started until it finishes and returns the intent
 * it starts back.
 */
package com.galsaren.friendremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class RemoverTest extends ServerCase {

    /** Remover as FriendList starts it, run until it hands back to FriendList. */
    static Intent remove(Intent intent) {
        // Built from the given intent, so the "sList" extra is whatever the caller put there.
        Remover remover = Robolectric.buildActivity(Remover.class, intent).setup().get();
        waitFor(remover::isFinishing);
        return shadowOf(remover).getNextStartedActivity();
    }

    @Test
    public void rateFirstThenNoneSelectedThenRemovesTheChecked() {
        logIn();
        FriendList list = openFriendList(null);
        // The first unfriend tap shows the rate prompt instead of acting on the selection, with no
        // toast yet.
        list.unfriendBtn.performClick();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate this app", shadowOf(rate).getTitle().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        // "Later" stores an answer, so canShow turns false and the next tap goes on to the
        // selection check.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(list.rateDialog.canShow());

        // Nothing is checked, so the tap only toasts and starts no activity.
        list.unfriendBtn.performClick();
        assertEquals("No one is selected", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).peekNextStartedActivity());

        // Positions 0 and 2 are both friends, since the ad sits at index 6, so adapter positions
        // equal row indexes here.
        List<ListModel> chosen = Arrays.asList(rows(list).get(0), rows(list).get(2));
        for (int position : new int[]{0, 2}) {
            list.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.row_check).performClick();
        }
        assertEquals(chosen, list.adapter.selectedList);
        list.unfriendBtn.performClick();
        // The intent FriendList started carries the two checked friends to Remover.
        Intent back = remove(shadowOf(list).getNextStartedActivity());
        assertEquals("Removed 2 of 2", ShadowToast.getTextOfLatestToast());
        assertEquals(FriendList.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Reopening from Remover's intent reads the saved list, now 6 of the 8.
        List<ListModel> left = rows(openFriendList(back));
        assertEquals(6, left.size());
        for (ListModel friend : chosen) {
            // A second unfriend fails on the server for a friend already removed.
            assertFalse("gone from Facebook", list.functions.unfriend(friend.getId()));
            assertFalse("gone from the list", FriendListTest.names(left).contains(friend.getName()));
        }
    }

    @Test
    public void tellsWhichFailed() {
        logIn();
        // Id "1" is not a friend on the server, so unfriend returns false and the name is listed
        // as failed.
        ArrayList<ListModel> chosen = new ArrayList<>(Arrays.asList(
                new ListModel("Nobody Known", "1", "", 0, 0, 0, 0)));
        remove(new Intent().putExtra("sList", chosen));
        assertEquals("Removed 0 of 1. Failed: Nobody Known", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateNowOpensTheStoreAndEndsThePrompt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RateDialog rateDialog = new RateDialog(activity);
        assertTrue(rateDialog.canShow());
        rateDialog.showDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.galsaren.friendremover", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(new RateDialog(activity).canShow());
    }
}
