package com.galsaren.friendremover;

import android.content.Context;

import com.galsaren.friendremover.interfaces.ListGeneratorProgress;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts the list in the order of FriendList.items at the given position (even positions ascending,
 * odd ones descending) and hands it to the Context's onCompleteProgress.
 */
public class Sort {
    List<ListModel> list;
    Context context;

    public Sort(List<ListModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void getSortedList(int position) {
        Comparator<ListModel> order;
        switch (position / 2) {
            case 0:
                order = Comparator.comparingInt(ListModel::getMutualCount);
                break;
            case 1:
                order = Comparator.comparingInt(ListModel::getMessageCount);
                break;
            case 2:
                order = Comparator.comparingInt(ListModel::getReactCount);
                break;
            case 3:
                order = Comparator.comparingInt(ListModel::getCommentCount);
                break;
            default:
                order = Comparator.comparingInt(ListModel::getSum);
        }
        Collections.sort(list, position % 2 == 0 ? order : order.reversed());
        ((ListGeneratorProgress) context).onCompleteProgress(list);
    }
}
