/*
 * Turns one row of the album cursor into an immutable value that can travel in a Bundle or Intent
 * as a Parcelable. valueOf reads the row the cursor is positioned on. The parcel constructor and
 * writeToParcel carry the same three fields in the same order. isAll and isEmpty let callers tell
 * the all-videos row and empty albums apart.
 */
package com.syvovan.main.module.choose.entity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.syvovan.main.module.choose.model.AlbumCollection;

/**
 * One album (MediaStore bucket) of the picker, read from a row of the album loader's cursor; the
 * first row is the album of all videos.
 */
public class Album implements Parcelable {

    /**
     * The loader stores this id as the long -1. Read back with getString it becomes this text, so
     * isAll matches the all-videos row.
     */
    public static final String ALBUM_ID_ALL = "-1";

    /**
     * Holds the bucket id in string form, which AlbumMediaCollection passes as its BUCKET_ID
     * selection argument.
     */
    private final String id;
    private final String name;
    private final long count;

    private Album(String id, String name, long count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    /**
     * The caller positions the cursor first; a missing column makes getColumnIndexOrThrow throw
     * IllegalArgumentException.
     */
    public static Album valueOf(Cursor cursor) {
        return new Album(
                cursor.getString(cursor.getColumnIndexOrThrow(AlbumCollection.COLUMN_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(AlbumCollection.COLUMN_NAME)),
                cursor.getLong(cursor.getColumnIndexOrThrow(AlbumCollection.COLUMN_COUNT)));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isAll() {
        return ALBUM_ID_ALL.equals(id);
    }

    /**
     * Bucket rows always count at least one video, so only the all-videos row can be empty, when
     * the query found no videos.
     */
    public boolean isEmpty() {
        return count == 0;
    }

    /**
     * Reads id, name, count, the order writeToParcel writes; changing one side alone scrambles the
     * fields.
     */
    protected Album(Parcel in) {
        id = in.readString();
        name = in.readString();
        count = in.readLong();
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeLong(count);
    }
}
