/*
 * Wraps a modal ListPopupWindow fed by a cursor adapter, the album list. Callers wire it up with
 * setAdapter, setSelectedTextView and setPopupAnchorView. setAdapter must come before any
 * selection, because onItemSelected reads the adapter's cursor. A user's choice updates the text
 * and then calls the listener, while setSelection updates the text without calling it.
 */
package com.syvovan.main.module.choose.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.syvovan.main.module.choose.model.AlbumCollection;

/**
 * The album chooser: a tap on the selected-album text opens the album list under the anchor view;
 * choosing a row shows its name and tells the listener.
 */
public class AlbumsSpinner {

    private final ListPopupWindow mListPopupWindow;
    private CursorAdapter mAdapter;
    private TextView mSelected;
    private OnItemSelectedListener mOnItemSelectedListener;

    public AlbumsSpinner(Context context) {
        mListPopupWindow = new ListPopupWindow(context);
        // Modal, so the popup takes focus and a touch outside it dismisses it.
        mListPopupWindow.setModal(true);
        mListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text updates first, so the listener runs with the new album name already
                // shown.
                onItemSelected(parent.getContext(), position);
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onItemSelected(AlbumsSpinner.this, parent, view, position, id);
                }
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * For restoring a saved choice; the listener isn't called, so reloading that album's media is
     * left to the caller.
     */
    public void setSelection(Context context, int position) {
        mListPopupWindow.setSelection(position);
        onItemSelected(context, position);
    }

    /**
     * Shared by taps and setSelection: closes the popup, then shows the chosen row's name.
     */
    private void onItemSelected(Context context, int position) {
        mListPopupWindow.dismiss();
        Cursor cursor = mAdapter.getCursor();
        // A position past the cursor's end fails moveToPosition and leaves the text unchanged, as
        // does a missing cursor or text view.
        if (mSelected != null && cursor != null && cursor.moveToPosition(position)) {
            mSelected.setText(cursor.getString(cursor.getColumnIndexOrThrow(AlbumCollection.COLUMN_NAME)));
        }
    }

    public void setAdapter(CursorAdapter adapter) {
        mListPopupWindow.setAdapter(adapter);
        mAdapter = adapter;
    }

    public void setSelectedTextView(TextView textView) {
        mSelected = textView;
        // Each tap on the text opens the popup.
        mSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListPopupWindow.show();
            }
        });
    }

    public void setPopupAnchorView(View view) {
        mListPopupWindow.setAnchorView(view);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(AlbumsSpinner spinner, AdapterView<?> parent, View view, int position, long id);
    }
}
