/*
 * Builds a ranked friend list by chaining four background stages that share friendMap, which is
 * keyed by friend id. The stages gather friends with mutual counts, then one-to-one message
 * counts, then reacts and comments on the user's timeline posts, then profile picture URLs. Each
 * stage runs on a new thread and starts the next one when it finishes, so within one run they
 * never overlap, and each reports progress through listGeneratorProgress. The last stage posts
 * saveList to the main thread, which stores the list as JSON under the user id plus "list_data";
 * getSavedList reads that back and removeFromLocal edits it.
 */
package com.galsaren.friendremover;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galsaren.friendremover.interfaces.ListGeneratorProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListHelper {
    /**
     * end_cursor pages stage 1 and cursor pages stage 3; an empty string asks for the first page.
     */
    String end_cursor = "", cursor = "";
    /**
     * hasNext drives the stage 3 loop, which tests it before its first request, so it must be true
     * on entry; hasNextFriendPage is read only after stage 1 has assigned it.
     */
    Boolean hasNext =true, hasNextFriendPage =true;
    /**
     * Number of timeline posts seen in stage 3, used only for logging; updateList does not reset
     * it, so it keeps growing across runs.
     */
    int count = 0;
    Context c;
    Functions functions;
    /**
     * Entries exist only for ids found in stage 1; later stages change the counts in place on
     * these same objects.
     */
    HashMap<String, ListModel> friendMap;
    ListGeneratorProgress listGeneratorProgress;
    Handler handler;

    /**
     * The context must implement ListGeneratorProgress, or this cast throws ClassCastException.
     */
    public ListHelper(Context c) {
        functions = new Functions(c);
        friendMap = new HashMap<>();
        listGeneratorProgress = (ListGeneratorProgress) c;
        this.c = c;
        // Bound to the main looper so the finished list is saved on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * dummy is ignored and only selects this overload; listGeneratorProgress stays null here,
     * while updateList and getSavedList both call it.
     */
    public ListHelper(Context c, int dummy) {
        functions = new Functions(c);
        friendMap = new HashMap<>();
        this.c = c;
        handler = new Handler(Looper.getMainLooper());
    }
    /**
     * Returns at once. The result arrives later through saveList, which is posted to the main
     * thread. Each call starts from the first page, with no friends.
     */
    public void updateList() {
        // Paging state is reset so a repeat call does not resume from the last cursor of an
        // earlier run; hasNextFriendPage needs no reset because the do-while assigns it before
        // testing it.
        end_cursor = "";
        cursor = "";
        hasNext = true;
        friendMap.clear();
        getIdMuName();
    }
    /**
     * Stage 1 pages through friends 1000 at a time. The do-while always sends at least one
     * request. A page that fails to parse ends paging and keeps the friends gathered so far.
     */
    private void getIdMuName() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listGeneratorProgress.getProgress(0, "Fetching Friend list...");
                do {
                    // The first request sends an empty after() cursor; each later one sends the
                    // end_cursor taken from the previous page.
                    String url = "node(" + functions.getCookie().c_user + "){friends.first(1000).after(" + end_cursor + "){page_info,edges{node{id,mutual_friends{count},name}}}}";
                    data = functions.getPostData(url);

                    Log.i("getIdMuName", data);
                    Log.i("url", url);
                    try {
                        JSONObject root = new JSONObject(data);
                        // The reply nests the friend data under an object named by the viewer's
                        // own id.
                        JSONObject user = root.getJSONObject(functions.getCookie().c_user);
                        JSONObject friends = user.getJSONObject("friends");
                        JSONObject pageInfo = friends.getJSONObject("page_info");
                        // The cursor and has_next_page are stored before the edges are read, so a
                        // failure inside the edges still leaves them updated, though the catch
                        // then ends paging.
                        end_cursor = pageInfo.getString("end_cursor");
                        hasNextFriendPage = pageInfo.getBoolean("has_next_page");
                        Log.i("end_cursord", end_cursor + hasNextFriendPage);
                        JSONArray edges = friends.getJSONArray("edges");
                        for (int i = 0; i < edges.length(); i++) {
                            JSONObject edge = edges.getJSONObject(i);
                            JSONObject node = (JSONObject) edge.get("node");
                            String name = node.getString("name");
                            String fId = node.getString("id");
                            JSONObject mutual_friends = (JSONObject) node.get("mutual_friends");
                            // The mutual count is read as a string and parsed below; a non-numeric
                            // value throws and, through the catch, stops paging.
                            String mutual_count = mutual_friends.getString("count");
                            // Each friend starts with an empty picture URL and zero message, react
                            // and comment counts; a repeated id replaces the earlier entry.
                            ListModel listModel = new ListModel(name, fId, "", 0, Integer.parseInt(mutual_count), 0, 0);
                            friendMap.put(fId, listModel);
                            Log.i("json", i + " : " + mutual_count + name + fId);
                        }
                        // One-second pause between page requests.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }while (hasNextFriendPage);
                // Runs whether paging ended normally or through the catch, so stage 2 always
                // follows.
                getMsgCount();
            }
        }).start();
    }

    /**
     * Stage 2 sends one request for message threads, with no paging. Each thread is turned back
     * into text and matched by substring rather than read by key, and only threads whose text
     * contains ONE_TO_ONE are counted.
     */
    private void getMsgCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listGeneratorProgress.getProgress(20, "Fetching Messages...");
                String url = "viewer(){message_threads{nodes{thread_key{thread_fbid,other_user_id},all_participants{nodes{messaging_actor{name}}},messages_count,name,image,thread_type}}}";
                String res = functions.getPostData(url);
                Log.i("url", url);
                try {
                    JSONObject root = new JSONObject(res);
                    JSONObject viewer = root.getJSONObject("viewer");
                    JSONObject messageThreads = viewer.getJSONObject("message_threads");
                    JSONArray threads = messageThreads.getJSONArray("nodes");
                    for(int i=0;i<threads.length();i++){
                        String threadJson = threads.getJSONObject(i).toString();
                        if(threadJson.contains("ONE_TO_ONE")){
                            // Offset 7 skips name plus the three characters quote, colon, quote,
                            // and the value runs to the next quote: for name":"Ann", the result is
                            // Ann.
                            String name = threadJson.substring(threadJson.indexOf("name")+7,threadJson.indexOf("\"",threadJson.indexOf("name")+7));

                            // The first match is inside messages_count; offset 7 skips count plus
                            // quote and colon, so "messages_count":42, yields 42.
                            String count = threadJson.substring(threadJson.indexOf("count")+7,threadJson.indexOf(",",threadJson.indexOf("count")+7));
                            // Offset 16 is the 13 characters of other_user_id plus quote, colon,
                            // quote.
                            String otherId = threadJson.substring(threadJson.indexOf("other_user_id")+16,threadJson.indexOf("\"",threadJson.indexOf("other_user_id")+16));
                            // Ids that are not in friendMap are dropped by updateMessageCount.
                            updateMessageCount(otherId,Integer.parseInt(count));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A JSONException only skips the remaining threads; stage 3 still starts.
                getReactCommentCount();
            }
        }).start();
    }

    /**
     * Stage 3 pages through the user's timeline posts 400 at a time, adding one react for each
     * reactor and one comment for each commenter on every post, so someone who reacted to three
     * posts gets a react count of 3. Ids that are not in friendMap are dropped by the increase
     * helpers.
     */
    private void getReactCommentCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray timeline_feed_units;
                JSONArray reactors;
                JSONArray commenters;
                // Starts at 35, after the 20 that stage 2 reports.
                int progress = 35;
                listGeneratorProgress.getProgress(progress, "Fetching reacts and comments...");
                // A plain while, so nothing is sent unless hasNext is already true, as updateList
                // sets it.
                while (hasNext) {
                    String url = "node(" + functions.getCookie().c_user + "){timeline_feed_units.first(400).after(" + cursor + "){page_info,edges{node{id,creation_time,feedback{reactors{nodes{id}},commenters{nodes{id}}}}}}}";
                    String postData = functions.getPostData(url);

                    try {
                        JSONObject root = new JSONObject(postData);
                        JSONObject c_user = (JSONObject) root.get(functions.getCookie().c_user);
                        JSONObject units = (JSONObject) c_user.get("timeline_feed_units");
                        JSONObject pageInfo = (JSONObject) units.get("page_info");
                        cursor = pageInfo.getString("end_cursor");
                        hasNext = pageInfo.getBoolean("has_next_page");
                        timeline_feed_units = (JSONArray) units.get("edges");
                        for (int i = 0; i < timeline_feed_units.length(); i++) {

                            JSONObject node = ((JSONObject) timeline_feed_units.get(i)).getJSONObject("node");
                            JSONObject feedback = node.getJSONObject("feedback");
                            reactors = feedback.getJSONObject("reactors").getJSONArray("nodes");
                            for (int j = 0; j < reactors.length(); j++) {
                                // The try around each entry keeps one malformed reactor from
                                // skipping the rest of the post.
                                try {
                                    String reactedId = reactors.getJSONObject(j).getString("id");
                                    increaseReactCount(reactedId);
                                } catch (Exception e) {

                                }
                            }
                            commenters = feedback.getJSONObject("commenters").getJSONArray("nodes");
                            for (int j = 0; j < commenters.length(); j++) {
                                try {
                                    String commentedId = commenters.getJSONObject(j).getString("id");
                                    increaseCommentCount(commentedId);
                                    Log.i("react_data", commentedId);

                                } catch (Exception e) {

                                }

                            }
                            count++;
                            Log.i("length : ", count + "");

                        }
                        Log.i("data", cursor + " " + hasNext);
                        // Rises by 10 per page up to 75, below the 80 that stage 4 reports next.
                        if (progress<75)
                            progress+=10;
                        listGeneratorProgress.getProgress(progress, "Fetching reacts and comments...");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("error",e.getMessage());
                        // Any failure on a page ends paging and moves on to getDp with the counts
                        // gathered so far.
                        break;
                    }
                }
                getDp();
            }
        }).start();
    }

    /**
     * Stage 4 fetches the first-degree typeahead list and scans its text for uid and photo pairs,
     * storing each picture URL and the viewer's own name. It then collects friendMap's values into
     * a list, sorts it and hands it to saveList on the main thread.
     */
    private void getDp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // One-second pause before the request, matching the gap between pages in
                    // earlier stages.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                listGeneratorProgress.getProgress(80, "Fetching all profile pictures...");
                String url = "https://www.facebook.com/ajax/typeahead/first_degree.php?__a=1&filter[0]=user&lazy=0&viewer=" + functions.getCookie().c_user + "&token=v7&stale_ok=0&options[0]=friends_only&options[1]=nm&fb_dtsg=" + functions.getFbDtsg();
                String s = functions.page(url).text();
                Log.i("data", s);
                while (s.contains("uid")) {
                    // Adding 6 moves past "uid": so the id runs up to the next comma.
                    int fromIndex = s.indexOf("\"uid\":")+6;
                    int endIndex = s.indexOf(",", fromIndex);
                    if (fromIndex < 0 || endIndex < 0)
                        break;
                    String uId = s.substring(fromIndex, endIndex);
                    if(uId.equals(functions.getCookie().c_user)){
                        // Adding 8 skips "text": and its opening quote; the name ends at the next
                        // quote followed by a comma, and is saved under the user id plus "name".
                        fromIndex = s.indexOf("\"text\":")+8;
                        endIndex = s.indexOf("\",", fromIndex);
                        String name = s.substring(fromIndex, endIndex);
                        functions.write(functions.getCookie().c_user+"name",name);
                    }
                    // Adding 9 skips "photo":" including the value's opening quote.
                    fromIndex = s.indexOf("\"photo\":\"") + 9;
                    endIndex = s.indexOf("\",", fromIndex);
                    if (fromIndex < 0 || endIndex < 0)
                        break;
                    String photo ="";
                    try {
                        photo = s.substring(fromIndex, endIndex);
                        // Each \/ becomes // and then each // collapses to /, so a\/b becomes a//b
                        // and then a/b.
                        photo = photo.replaceAll("\\\\/", "//");
                        photo = photo.replaceAll("//", "/");
                    }catch (Exception e){ }
                    // When the uid has no entry in friendMap and is the viewer's own, updateDpUrl
                    // stores this URL under the user id plus "dp".
                    updateDpUrl(uId, photo);
                    try {
                        // Drops everything before the end of this photo so the next pass finds the
                        // following uid; the loop stops once no uid text remains.
                        s = s.substring(endIndex);
                    } catch (Exception e) { break; }
                }
                // The list is filled in HashMap iteration order, which is unspecified, before Sort
                // is applied.
                List<ListModel> list_s = new ArrayList<ListModel>();
                int countx=0;
                for (String key : friendMap.keySet()) {
                    countx++;
                    Log.i("map", "key : " + key);
                    list_s.add(friendMap.get(key));
                    Log.i("map", countx + ". value : " + friendMap.get(key).getName()
                            + " " + friendMap.get(key).getId()
                            + " " + friendMap.get(key).getMutualCount()
                            + " " + friendMap.get(key).getMessageCount()
                            + " " + friendMap.get(key).getReactCount()
                            + " " + friendMap.get(key).getCommentCount()
                            + " " + friendMap.get(key).getDpUrl()

                    );
                }
                Sort sort = new Sort(list_s, c);
                sort.getSortedList(0);


                // saveList runs on the main thread and receives list_s after sort.getSortedList(0)
                // has been called on it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        saveList(list_s);
                    }
                });


            }
        }).start();
    }

    /**
     * These helpers look up a friend by id. An unknown id yields null, the setter throws
     * NullPointerException and the catch ignores it, so only friends from stage 1 get counts. The
     * put stores the same object back.
     */
    private void updateMessageCount(String id, int count) {
        try {
            ListModel model = friendMap.get(id);
            model.setMessageCount(count);
            friendMap.put(id, model);
        } catch (Exception e) {

        }
    }

    /**
     * Unlike the other helpers, this catch saves the viewer's own picture URL under the user id
     * plus "dp".
     */
    private void updateDpUrl(String id, String url) {
        try {
            ListModel model = friendMap.get(id);
            model.setDpUrl(url);
            friendMap.put(id, model);
        } catch (Exception e) {
            if(id.equals(functions.getCookie().c_user)){
                functions.write(functions.getCookie().c_user+"dp",url);
            }
        }
    }

    private void increaseCommentCount(String id) {
        try {
            ListModel model = friendMap.get(id);
            model.setCommentCount(model.getCommentCount() + 1);
            friendMap.put(id, model);
        } catch (Exception e) {

        }
    }

    private void increaseReactCount(String id) {
        try {
            ListModel model = friendMap.get(id);
            model.setReactCount(model.getReactCount() + 1);
            friendMap.put(id, model);

        } catch (Exception e) {

        }
    }

    /**
     * Holds the last raw reply of stage 1; getSavedList and removeFromLocal each use their own
     * local variable named data instead.
     */
    String data = "";

    /**
     * Writes one object per friend with the keys id, name, dp, message, react, comment and mutual.
     * getSavedList reads the same keys, so the two must change together. A model that fails to
     * convert is skipped.
     */
    void saveList(List<ListModel> list_s) {
        JSONArray jsonArray = new JSONArray();
        for(ListModel model: list_s){
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id",model.getId());
                jsonObject.put("name",model.getName());
                jsonObject.put("dp",model.getDpUrl());
                jsonObject.put("message",model.getMessageCount());
                jsonObject.put("react",model.getReactCount());
                jsonObject.put("comment",model.getCommentCount());
                jsonObject.put("mutual",model.getMutualCount());
                jsonArray.put(jsonObject);
            }catch (Exception e){

            }
        }
        Log.i("json",jsonArray.toString());
        functions.write(functions.getCookie().c_user+"list_data",jsonArray.toString());
        System.out.println(jsonArray);
    }

    /**
     * Runs on the calling thread. The stored string "null" is taken to mean nothing has been saved
     * yet, and a full updateList starts instead.
     */
    public void getSavedList(){
        String data = functions.read(functions.getCookie().c_user+"list_data");

        List<ListModel> list_s = new ArrayList<ListModel>();
        if(!data.equals("null")){
            listGeneratorProgress.getProgress(50, "Getting Saved List...");
                try{
                    JSONArray jsonArray= new JSONArray(data);
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        String id = object.getString("id");
                        String name = object.getString("name");
                        String dp = object.getString("dp");
                        int message = object.getInt("message");
                        int react = object.getInt("react");
                        int comment = object.getInt("comment");
                        int mutual = object.getInt("mutual");
                        ListModel listModel = new ListModel(name,id,dp,message,mutual,react,comment);
                        list_s.add(listModel);
                    }
                } catch (JSONException e) {
                    // A parse error keeps the friends read before it, and those are still sorted.
                    e.printStackTrace();
                }
                Sort sort = new Sort(list_s, c);
                sort.getSortedList(0);
        }else{
            updateList();
        }
    }
    /**
     * Removes only the first entry whose id matches, then rewrites the store even when nothing
     * matched; stored text that is not a JSON array makes the constructor throw JSONException to
     * the caller.
     */
    public void removeFromLocal(String fId) throws JSONException {
        String data = functions.read(functions.getCookie().c_user+"list_data");
        JSONArray jsonArray= new JSONArray(data);
        for(int i=0;i<jsonArray.length();i++){
            JSONObject object = jsonArray.getJSONObject(i);
            String id = object.getString("id");
            if(id.equals(fId)){
                jsonArray.remove(i);
                break;
            }
        }
        functions.write(functions.getCookie().c_user+"list_data",jsonArray.toString());
    }
}
