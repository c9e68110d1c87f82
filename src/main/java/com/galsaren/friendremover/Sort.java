package com.galsaren.friendremover;

import android.content.Context;

import com.galsaren.friendremover.interfaces.ListGeneratorProgress;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts the list in the order of FriendList.items at the given position (even positions ascending,
 * odd ones descending) and hands it to the Context's onCompleteProgress.
 */
public class Sort {
    /**
     * One order for each pair of labels in FriendList.items.
     */
    private static final List<Comparator<ListModel>> ORDERS = Arrays.asList(
            Comparator.comparingInt(ListModel::getMutualCount),
            Comparator.comparingInt(ListModel::getMessageCount),
            Comparator.comparingInt(ListModel::getReactCount),
            Comparator.comparingInt(ListModel::getCommentCount),
            Comparator.comparingInt(ListModel::getSum));
    List<ListModel> list;
    Context context;

    public Sort(List<ListModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void getSortedList(int position) {
        Comparator<ListModel> order = ORDERS.get(position / 2);
        Collections.sort(list, position % 2 == 0 ? order : order.reversed());
        ((ListGeneratorProgress) context).onCompleteProgress(list);
    }
}
