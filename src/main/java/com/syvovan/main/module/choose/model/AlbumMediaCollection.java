package com.syvovan.main.module.choose.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.syvovan.main.module.choose.entity.Album;

import java.lang.ref.WeakReference;

/**
 * Loads the videos of one album from MediaStore, newest first, through the activity's LoaderManager.
 */
public class AlbumMediaCollection implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Keeps this collection's loader apart from the AlbumCollection of the same id on the same activity.
     */
    private static final int LOADER_ID_OFFSET = 100;
    private static final String ARGS_ALBUM = "args_album";

    private final int mId;
    private WeakReference<Context> mContext;
    private LoaderManager mLoaderManager;
    private AlbumMediaCallbacks mCallbacks;

    public AlbumMediaCollection(int id) {
        mId = id;
    }

    public void onCreate(FragmentActivity context, AlbumMediaCallbacks callbacks) {
        mContext = new WeakReference<>(context);
        mLoaderManager = LoaderManager.getInstance(context);
        mCallbacks = callbacks;
    }

    /**
     * Restarts the loader, so the album replaces whatever the last grid of this activity loaded. The
     * picker has no camera cell, so the capture flag changes nothing.
     */
    public void load(Album target, boolean enableCapture) {
        Bundle args = new Bundle();
        args.putParcelable(ARGS_ALBUM, target);
        // restartLoader drops the running query of this id and starts one with the new args.
        // initLoader would keep the old album's cursor.
        mLoaderManager.restartLoader(LOADER_ID_OFFSET + mId, args, this);
    }

    /**
     * Stops callbacks; the loader stays with the activity for the next grid's restart.
     */
    public void onDestroy() {
        mCallbacks = null;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A missing album is treated as all videos, with no selection.
        Album album = args.getParcelable(ARGS_ALBUM);
        boolean all = album == null || album.isAll();
        // The projection gives exactly the _ID and DURATION columns that Item.valueOf reads.
        return new CursorLoader(mContext.get(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION},
                all ? null : MediaStore.Video.Media.BUCKET_ID + "=?",
                all ? null : new String[]{album.getId()},
                MediaStore.Video.Media.DATE_MODIFIED + " DESC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // After onDestroy, finished loads and resets reach nobody until a new onCreate sets
        // callbacks.
        if (mCallbacks != null) {
            mCallbacks.onAlbumMediaLoad(data);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (mCallbacks != null) {
            mCallbacks.onAlbumMediaReset();
        }
    }

    public interface AlbumMediaCallbacks {
        void onAlbumMediaLoad(Cursor cursor);

        void onAlbumMediaReset();
    }
}
