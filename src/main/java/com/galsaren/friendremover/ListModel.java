/*
 * Holds one friend's name, id, picture URL and four interaction counts, shared by ListHelper's
 * stages and its stored JSON list, and can be passed in a Parcel. getSum computes the total from
 * the counts on every call, so the sum field is only carried through the Parcel.
 */
package com.galsaren.friendremover;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Parcelable and Serializable row for one friend. The constructor takes name, id, dpUrl, then the message, mutual,
 * react and comment counts, in that order.
 */
public class ListModel implements Parcelable, Serializable {
    private String name;
    private String id;
    private int messageCount;
    private int mutualCount;
    private int reactCount;
    private int commentCount;
    /**
     * Written to and read from the Parcel but never set otherwise, so it stays 0 in objects built
     * by the public constructor; getSum does not read it.
     */
    private int sum;

    public String getDpUrl() {
        return dpUrl;
    }

    public void setDpUrl(String dpUrl) {
        this.dpUrl = dpUrl;
    }

    private String dpUrl;
    public ListModel(String name, String id, String dpUrl, int messageCount, int mutualCount, int reactCount, int commentCount) {
        this.name = name;
        this.id = id;
        this.messageCount = messageCount;
        this.mutualCount = mutualCount;
        this.reactCount = reactCount;
        this.commentCount = commentCount;
        this.dpUrl = dpUrl;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: name, id, dpUrl, then the
     * message, mutual, react, comment and sum counts. Changing one order without the other mixes
     * the fields up.
     */
    protected ListModel(Parcel in) {
        name = in.readString();
        id = in.readString();
        dpUrl =  in.readString();
        messageCount = in.readInt();
        mutualCount = in.readInt();
        reactCount = in.readInt();
        commentCount = in.readInt();
        sum = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<ListModel> CREATOR = new Creator<ListModel>() {
        @Override
        public ListModel createFromParcel(Parcel in) {
            return new ListModel(in);
        }

        @Override
        public ListModel[] newArray(int size) {
            return new ListModel[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getMutualCount() {
        return mutualCount;
    }

    public void setMutualCount(int mutualCount) {
        this.mutualCount = mutualCount;
    }

    public int getReactCount() {
        return reactCount;
    }

    public void setReactCount(int reactCount) {
        this.reactCount = reactCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
    /**
     * For example, 3 reacts, 2 comments, 10 mutual friends and 5 messages give 20.
     */
    public int getSum() {
        return reactCount+commentCount+mutualCount+messageCount;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(dpUrl);
        dest.writeInt(messageCount);
        dest.writeInt(mutualCount);
        dest.writeInt(reactCount);
        dest.writeInt(commentCount);
        dest.writeInt(sum);
    }
}
