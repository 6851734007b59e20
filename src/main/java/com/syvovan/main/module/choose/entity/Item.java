/*
 * Wraps one MediaStore video row as its id and duration, small enough to parcel into saved state.
 * getContentUri rebuilds the content URI from the id each time it is asked. equals and hashCode
 * use the id only, so a set such as SelectedItemCollection's treats two reads of the same video as
 * one entry.
 */
package com.syvovan.main.module.choose.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

/**
 * One video of the picker, read from a MediaStore row; two items are equal when they name the same row.
 */
public class Item implements Parcelable {

    private final long id;
    private final long duration;

    private Item(long id, long duration) {
        this.id = id;
        this.duration = duration;
    }

    /**
     * Reads the cursor's current row; the cursor must carry _ID and DURATION, as
     * AlbumMediaCollection's projection does.
     */
    public static Item valueOf(Cursor cursor) {
        return new Item(
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
    }

    /**
     * For id 42 this is the external video content URI with 42 appended as its last path segment.
     */
    public Uri getContentUri() {
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * Duration in milliseconds.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Duration is left out, so two items with the same id are equal even if their durations
     * differ.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Item && ((Item) obj).id == id;
    }

    /**
     * Hashes the same id that equals compares, keeping hash-based sets consistent with equals.
     */
    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    /**
     * Reads id then duration, the order writeToParcel uses.
     */
    protected Item(Parcel in) {
        id = in.readLong();
        duration = in.readLong();
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(duration);
    }
}
