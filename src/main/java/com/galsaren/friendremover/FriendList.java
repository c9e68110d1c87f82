/*
 * Shows the signed-in account's friends in a sortable, selectable list, hands the selected ones to
 * the Remover screen, and fills the screen with ads. onCreate wires the views and starts three
 * things: a background loop that shows an interstitial every 50 seconds, loadList, and an
 * UpdateChecker task. loadList either restores a saved list or asks ListHelper to rebuild it, and
 * ListHelper reports back through getProgress and onCompleteProgress. onCompleteProgress runs on
 * the main thread through handler, swaps in a fresh Adapter, and then requests native ads, which
 * insertAdsInFriendList splices into the shown list. The ad loop and the Remover hand-off share
 * the isOnActivity flag.
 */
package com.galsaren.friendremover;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaren.friendremover.interfaces.ListGeneratorProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.squareup.picasso.Picasso;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

public class FriendList extends AppCompatActivity implements ListGeneratorProgress {
    /**
     * Holds only the friends; modelBase holds what the adapter actually shows, friends mixed with
     * native ads.
     */
    List<ListModel> modelList;
    RecyclerView recyclerView;
    Adapter adapter;
    LinearLayout updateListBtn;
    LinearLayout profileLayout;
    WebviewDialog webviewDialog;
    ListHelper listHelper;
    Functions functions;
    TextView nameTv,friendsCountTv;
    CircleImageView dpView;
    Spinner spinner;
    CheckBox checkBox;
    Button unfriendBtn;
    Context context;
    Handler handler;
    Loader loader;
    Dialog animation;
    private InterstitialAd mInterstitialAd;
    RateDialog rateDialog;

    /**
     * Each entry's index is the position passed to Sort.getSortedList, so reordering these entries
     * changes which sort each choice runs; even indexes are the ↑ variants and odd ones the ↓
     * variants.
     */
    String[] items = {"Mutual ↑", "Mutual ↓",
            "Message ↑", "Message ↓",
            "React ↑", "React ↓",
            "Comment ↑", "Comment ↓",
            "Sum ↑", "Sum ↓"};
    int s=0;
    /**
     * Written on the main thread and read by the ad loop thread; volatile makes the write visible
     * to that loop so it stops.
     */
    volatile Boolean isOnActivity=true;
    int spinnerSelections=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);

        updateListBtn = findViewById(R.id.update_btn);
        webviewDialog = new WebviewDialog(FriendList.this);

        dpView = findViewById(R.id.dp);
        spinner = findViewById(R.id.spinner);
        functions=new Functions(FriendList.this);
        recyclerView = findViewById(R.id.recyclerView);
        profileLayout = findViewById(R.id.profile_layout);
        friendsCountTv = findViewById(R.id.friendsCountTv);
        nameTv = findViewById(R.id.nameTv);
        checkBox = findViewById(R.id.checkbox);
        unfriendBtn = findViewById(R.id.unfriend_btn);
        modelList = new ArrayList<>();
        context = this;
        // Bound to the main looper so callbacks from worker threads can post view updates safely.
        handler=new Handler(getMainLooper());
        loader=new Loader(this);

        listHelper = new ListHelper(FriendList.this);
        adapter=new Adapter(null,FriendList.this);
        rateDialog=new RateDialog(FriendList.this);

        animation = new Dialog(FriendList.this);
        animation.setContentView(R.layout.loadingview);
        // Startapp ads
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        StartAppSDK.setTestAdsEnabled(false);
        StartAppAd.disableSplash();

        // AdMob

        mInterstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_int));

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Load ads into Interstitial
        mInterstitialAd.loadAd(adRequest);

        // Background loop that shows a StartApp ad every 50 seconds. It runs until isOnActivity
        // turns false, when the Remover screen is opened or this screen is destroyed.
        Thread adThread=new Thread(new Runnable() {
            @Override
            public void run() {
                // Once the flag turns false the loop still finishes its current sleep, so it can
                // take up to 50 seconds to end; the second check stops one last ad from showing in
                // that gap.
                while (isOnActivity)
                {
                    try { Thread.sleep(50000); } catch (InterruptedException e) { e.printStackTrace(); }
                    if (isOnActivity)
                        StartAppAd.showAd(FriendList.this);


                }

            }
        });
        adThread.start();


        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, items);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);




        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // The spinner calls this once when it first lays out its default item, so the
                // first call is skipped and the list is not re-sorted on open.
                spinnerSelections++;
                if (spinnerSelections>1)
                {

                        // Sorts the friend list in modelList, not the ad-mixed modelBase.
                        Sort sort=new Sort(modelList,context);
                        sort.getSortedList(position);
                }
                Log.i("onItemSelected","onItemSelected");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        loadList();

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the adapter field at click time, so it acts on whichever Adapter
                // onCompleteProgress last installed.
                if (checkBox.isChecked())
                {
                    adapter.selectAllItems();
                }
                else
                {
                    adapter.deSelectAllItems();
                }
            }
        });

        updateListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listHelper.updateList();
            }
        });



        unfriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Everything below runs synchronously on the main thread, so the loading dialog is
                // shown and dismissed within this one click.
                animation.show();
                // When the rate prompt can be shown it takes this click, and nothing is removed
                // until the user taps again.
                if (rateDialog.canShow())
                {
                    rateDialog.showDialog();
                }
                else {

if (adapter.selectedList.size()==0)
{
    Toast.makeText(context, "No one is selected", Toast.LENGTH_SHORT).show();
}
else
{
    Intent intent=new Intent(FriendList.this,Remover.class);
    // The cast needs the list's runtime type to implement Serializable, or it throws
    // ClassCastException before the screen opens.
    intent.putExtra("sList", (Serializable) adapter.selectedList);

    startActivity(intent);

    // Stops the periodic ad loop once the user leaves for the Remover screen.
    isOnActivity=false;
    if (mInterstitialAd.isLoaded()) {
        mInterstitialAd.show();

    }

}
                }

animation.dismiss();

            }
        });
  profileLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
          webviewDialog.showWebView("https://m.facebook.com/profile.php");
      }
  });

new UpdateChecker().execute();

    }




    void loadList() {

        // The saved list is stored under a key prefixed with the signed-in user's c_user value, so
        // each account keeps its own list.
        String listData=functions.read(functions.getCookie().c_user+"list_data");
        Log.i("List_data",listData);
        // Both the text "null" and an empty JSON array "[]" count as no saved list and trigger a
        // rebuild.
        if (!listData.equals("null")&&!listData.equals("[]"))
        {listHelper.getSavedList();}
        else {

            // The rebuild runs on its own thread, and its results come back through getProgress
            // and onCompleteProgress.
            Thread t=new Thread(new Runnable() {
                @Override
                public void run() {
                    listHelper.updateList();
                }
            });
            t.start();

        }

    }

    @Override
    public void getProgress(int progress, final String processName) {
        // Called from worker threads, so the loader is updated only by posting to the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loader.showLoader();
                loader.setMessage(processName);
                loader.setProgress(progress);
            }
        });
    }

    @Override
    public void onCompleteProgress(final List<ListModel> list) {
        // Assigned on the calling thread, before the posted UI work runs.
        modelList = list;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared first so a repeated update does not append a second copy of the list.
                modelBase.clear();
                for(ListModel model : list) {
                    modelBase.add(model);
                }

                // A new Adapter replaces the empty one made in onCreate; the click listeners read
                // the adapter field when clicked, so they pick up this one.
                adapter=new Adapter(modelBase,context);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(adapter);
                Picasso.with(context).load(functions.read(functions.getCookie().c_user+"dp")).into(dpView);
                nameTv.setText(functions.read(functions.getCookie().c_user+"name"));
                friendsCountTv.setText("Friends : " + list.size());

                loadNativeAds();

                // Keeps the loader visible for one more second on a separate thread, then
                // dismisses it back on the main thread.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loader.dismiss();
                            }
                        });
                    }
                });
                t.start();
            }
        });
    }

    List<Object> modelBase = new ArrayList<>();
    int NUMBER_OF_ADS = 4;
    int AD_START_POS = 3;

    List<UnifiedNativeAd> modelAds = new ArrayList<>();
    AdLoader adLoader;

    // Inserting ads into the friend list, one at every seventh position
    private void insertAdsInFriendList() {
        // When no native ad loaded, whether from failure or none returned, the list is left
        // without ads.
        if (modelAds.size() <= 0) {
            return;
        }

        Log.i("adListSize", "" + modelAds.size());
        int nativeposition = 0;
        // Counts over the friends, not modelBase: with 20 friends, i is 6 and 13, so two ads go
        // into modelBase at indexes 6 and 13.
        for (int i = 0; i < modelList.size(); i++) {
            if (i > 0 && (i + 1) % 7 == 0) {
                modelBase.add(i, modelAds.get(nativeposition));
                // Cycles through the loaded ads, so with 4 ads the fifth slot reuses the first.
                if (nativeposition == modelAds.size() - 1) {
                    nativeposition = 0;
                } else {
                    nativeposition++;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void loadNativeAds() {
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .setClickToExpandRequested(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        // Requests NUMBER_OF_ADS native ads in one batch; each loaded one is appended to modelAds.
        adLoader = new AdLoader.Builder(this, getResources().getString(R.string.admob_native))
                .withNativeAdOptions(adOptions)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        modelAds.add(unifiedNativeAd);
                        // Splices ads in only once the loader has stopped loading, so insertion
                        // happens once per batch rather than once per ad.
                        if (!adLoader.isLoading()) {
                            insertAdsInFriendList();
                        }
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A failure can also be the last event of the batch, so it triggers
                        // insertion of whatever ads did load.
                        if (!adLoader.isLoading()) {
                            insertAdsInFriendList();
                        }
                    }
                }).build();

        // Load the Native ads.
        adLoader.loadAds(new AdRequest.Builder()
                .build(), NUMBER_OF_ADS);
    }

    @Override
    protected void onDestroy() {
        // Lets the ad loop thread end, since it would otherwise outlive the activity.
        isOnActivity=false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sends the task to the background and then kills this process, so going back ends the app
        // and every thread it started.
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }
    /**
     * Filled in by UpdateChecker on its background thread and read later by the update dialog's
     * button.
     */
    String packageName="";

    class UpdateChecker extends AsyncTask {

        String storeVersion;
        /**
         * Stays null when the page fetch fails, and the parse step then throws into its empty
         * catch.
         */
        String data = null;
        @Override
        protected Object doInBackground(Object[] objects) {
            packageName = getPackageName();
            try {
                // The store page URL is passed through functions.url before Jsoup fetches it.
                data = Jsoup.connect(functions.url("https://play.google.com/store/apps/details?id=" + packageName)).get().toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        // Reads the store version from the Play Store page markup and offers an update if it is newer
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                // Each index steps past the marker found before it, so the version text lies
                // between the last marker and the next closing span tag.
                int textIndex = data.indexOf("Current Version") + 15;
                int textIndex1=data.indexOf("IQ1z0d",textIndex)+7;
                int textIndex2=data.indexOf("htlgb",textIndex1)+7;
                int versionEndIndex = data.indexOf("</span>",textIndex2);
                storeVersion = data.substring(textIndex2,versionEndIndex);
                // Versions compare part by part as whole numbers. For example, "1.5" beats "1.4",
                // and "1.10" beats "1.9". A part that is not a number throws, and no dialog is shown.
                String[] storeVersionParts=storeVersion.trim().split("\\.");
                Log.i("version",storeVersion);
                String[] appVersionParts=BuildConfig.VERSION_NAME.split("\\.");
                int diff=0;
                // A missing part counts as 0 and the loop ends at the first part that differs. For
                // example, store "1.4.1" against app "1.4" gives 0, 0, then 1 − 0 = 1, so the
                // dialog is shown; an equal "1.4" leaves diff at 0.
                for (int i=0; diff==0 && i<Math.max(storeVersionParts.length,appVersionParts.length); i++)
                    diff=(i<storeVersionParts.length ? Integer.parseInt(storeVersionParts[i]) : 0)-(i<appVersionParts.length ? Integer.parseInt(appVersionParts[i]) : 0);
                if (diff > 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(FriendList.this);
                    builder.setTitle("Update available");
                    builder.setMessage("New update available. Update your app to fix problems and to get new features.")
                            .setCancelable(false)
                            .setPositiveButton("Update now", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    try {
                                        // Opens the store app's listing; when no app handles
                                        // market links, it falls back to the web page.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                    } catch (ActivityNotFoundException e) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                    }

                                }
                            })
                            .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // if this button is clicked, just close
                                    // the dialog box and do nothing
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } catch (Exception e) {
            }
        }
    }
}
