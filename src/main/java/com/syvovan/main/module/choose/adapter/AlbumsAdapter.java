/*
 * Adapts the album cursor from AlbumCollection's loader into list rows. CursorAdapter calls
 * newView when it needs a fresh row view, and bindView to fill a new or reused row from the cursor
 * row at the current position.
 */
package com.syvovan.main.module.choose.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.syvovan.main.R;
import com.syvovan.main.module.choose.model.AlbumCollection;

/**
 * Rows of the albums spinner: the album's name and how many videos it holds.
 */
public class AlbumsAdapter extends CursorAdapter {

    public AlbumsAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The parent is passed only for layout params; false leaves attaching the row to the list
        // that asked for it.
        return LayoutInflater.from(context).inflate(R.layout.main_adapter_album, parent, false);
    }

    /**
     * Looks columns up by name, so rows work with the three-column cursor the album loader builds;
     * the count is read as a long and shown as a plain decimal number.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.tvName)).setText(
                cursor.getString(cursor.getColumnIndexOrThrow(AlbumCollection.COLUMN_NAME)));
        ((TextView) view.findViewById(R.id.tvCount)).setText(
                String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(AlbumCollection.COLUMN_COUNT))));
    }
}
