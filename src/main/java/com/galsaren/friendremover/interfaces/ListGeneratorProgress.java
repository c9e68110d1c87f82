package com.galsaren.friendremover.interfaces;

import com.galsaren.friendremover.ListModel;

import java.util.List;

/**
 * Interface for reporting progress while a list is generated.
 */
public interface ListGeneratorProgress {

    //Get progress update
    void getProgress(int progress, String status);

    //When progress is complete
    void onCompleteProgress(List<ListModel> completedProgress);
}
