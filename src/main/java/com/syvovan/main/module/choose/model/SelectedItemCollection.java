/*
 * Holds the picked videos in a LinkedHashSet, so pick order is kept and a video picked twice is
 * stored once. onSaveInstanceState and getDataWithBundle write the same keys that onCreate reads
 * back, so a selection can travel through saved state or through another screen's Bundle. The
 * result comes out as content URIs or as file paths resolved through PathUtils.
 */
package com.syvovan.main.module.choose.model;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.syvovan.main.module.choose.Matisse;
import com.syvovan.main.module.choose.entity.Item;
import com.syvovan.main.module.choose.util.PathUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The picked items, in the order they were picked, at most Matisse.MAX_COUNT of them.
 */
public class SelectedItemCollection {

    public static final String STATE_SELECTION = "state_selection";
    public static final String STATE_COLLECTION_TYPE = "state_collection_type";

    private final Context mContext;
    private Set<Item> mItems = new LinkedHashSet<>();
    /**
     * Saved and restored with the selection; defaults to 0 when the bundle lacks it.
     */
    private int mCollectionType;

    public SelectedItemCollection(Context context) {
        mContext = context;
    }

    /**
     * Takes the selection of a saved state or of getDataWithBundle, if any.
     */
    public void onCreate(Bundle bundle) {
        // Nothing changes when the bundle has no list under STATE_SELECTION.
        if (bundle != null && bundle.getParcelableArrayList(STATE_SELECTION) != null) {
            ArrayList<Item> saved = bundle.getParcelableArrayList(STATE_SELECTION);
            overwrite(saved, bundle.getInt(STATE_COLLECTION_TYPE, 0));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(STATE_SELECTION, new ArrayList<>(mItems));
        outState.putInt(STATE_COLLECTION_TYPE, mCollectionType);
    }

    public Bundle getDataWithBundle() {
        Bundle bundle = new Bundle();
        onSaveInstanceState(bundle);
        return bundle;
    }

    /**
     * Replaces the selection wholesale. Null gives an empty set, and duplicates keep their first
     * place, so [A, B, A] becomes [A, B]. Only add checks the limit; this method does not.
     */
    public void overwrite(ArrayList<Item> items, int collectionType) {
        mItems = items == null ? new LinkedHashSet<>() : new LinkedHashSet<>(items);
        mCollectionType = collectionType;
    }

    /**
     * Adds the item unless the limit is reached; false when refused.
     */
    public boolean add(Item item) {
        // With a limit of 9, an add while 8 are held succeeds, and the next add is refused here.
        if (maxSelectableReached()) {
            return false;
        }
        // Also returns false when the item is already picked, because the set already holds an
        // equal item.
        return mItems.add(item);
    }

    public boolean remove(Item item) {
        return mItems.remove(item);
    }

    public boolean isSelected(Item item) {
        return mItems.contains(item);
    }

    public boolean maxSelectableReached() {
        return mItems.size() >= Matisse.Companion.getMAX_COUNT();
    }

    public int count() {
        return mItems.size();
    }

    /**
     * URIs follow pick order.
     */
    public ArrayList<Uri> asListOfUri() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Item item : mItems) {
            uris.add(item.getContentUri());
        }
        return uris;
    }

    public ArrayList<String> asListOfString() {
        ArrayList<String> paths = new ArrayList<>();
        for (Item item : mItems) {
            // An entry is null when PathUtils can't resolve the URI, so the list still has one
            // entry per item.
            paths.add(PathUtils.getPath(mContext, item.getContentUri()));
        }
        return paths;
    }
}
