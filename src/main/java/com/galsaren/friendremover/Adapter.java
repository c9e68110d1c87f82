/*
 * Shows a mixed list in a RecyclerView, typing each entry by whether it is a ListModel: friends
 * get the friend layout with photo, name, counts and a checkbox, and every other entry is bound as
 * a native ad showing its headline. Checkbox changes, selectAllItems and deSelectAllItems all
 * write selectedList, and each rebind reads it back, so check marks follow the models rather than
 * the recycled views.
 */
package com.galsaren.friendremover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of friends (ListModel) with a checkbox each, and ad rows (UnifiedNativeAd). A null list
 * shows nothing.
 */
public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Anything that is not a ListModel is typed AD, so onBindViewHolder relies on every such entry
     * being a UnifiedNativeAd for its cast.
     */
    private static final int FRIEND = 0, AD = 1;
    List<Object> items;
    Context context;
    /**
     * The checked friends, in the order they were checked.
     */
    List<ListModel> selectedList = new ArrayList<>();

    public Adapter(List<Object> items, Context context) {
        // The given list is kept by reference, not copied, so notifies show later changes to it.
        this.items = items == null ? new ArrayList<Object>() : items;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof ListModel ? FRIEND : AD;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType == FRIEND ? R.layout.item_friend : R.layout.item_ad, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the view;
        // binding looks up child views by id on every bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        // The ad layout's root must itself be a TextView, since the root view is cast to one.
        if (getItemViewType(position) == AD) {
            ((TextView) view).setText("Ad · " + ((UnifiedNativeAd) items.get(position)).getHeadline());
            return;
        }
        final ListModel model = (ListModel) items.get(position);
        // An empty photo address skips the Picasso load entirely, so no request is made for it.
        if (!model.getDpUrl().isEmpty()) {
            Picasso.with(context).load(model.getDpUrl()).into((ImageView) view.findViewById(R.id.row_dp));
        }
        ((TextView) view.findViewById(R.id.row_name)).setText(model.getName());
        ((TextView) view.findViewById(R.id.row_counts)).setText("Mutual " + model.getMutualCount()
                + " · Message " + model.getMessageCount() + " · React " + model.getReactCount()
                + " · Comment " + model.getCommentCount() + " · Sum " + model.getSum());
        CheckBox checkBox = view.findViewById(R.id.row_check);
        // The listener is detached first; otherwise setChecked below would fire the listener left
        // by whatever model this view showed before and change selectedList.
        checkBox.setOnCheckedChangeListener(null);
        // The box's state comes only from selectedList, never from the view.
        checkBox.setChecked(selectedList.contains(model));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Removing before adding keeps each model in the list at most once, and a re-check
                // moves it to the end: check A, check B, uncheck A, check A gives [B, A].
                selectedList.remove(model);
                if (checked) {
                    selectedList.add(model);
                }
            }
        });
    }

    public void selectAllItems() {
        // The selection is rebuilt in list order with ads skipped; the notify rebinds visible rows
        // so their boxes match.
        selectedList.clear();
        for (Object item : items) {
            if (item instanceof ListModel) {
                selectedList.add((ListModel) item);
            }
        }
        notifyDataSetChanged();
    }

    public void deSelectAllItems() {
        selectedList.clear();
        notifyDataSetChanged();
    }
}
