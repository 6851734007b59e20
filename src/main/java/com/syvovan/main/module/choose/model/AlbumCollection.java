/*
 * Drives the album list through the activity's LoaderManager. onCreate binds the activity and
 * callbacks, loadAlbums starts the loader, and the LoaderCallbacks methods pass the finished
 * cursor, or its reset, on to AlbumCallbacks. The loader builds its cursor in memory from one pass
 * over every video, grouping by bucket. The chosen row index is also kept here and saved and
 * restored under a key tied to this collection's id. onCreate must run before loadAlbums, since
 * loadAlbums uses the LoaderManager it stores.
 */
package com.syvovan.main.module.choose.model;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.syvovan.main.module.choose.entity.Album;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the video albums of MediaStore (one row per bucket, after a first row of all videos) through
 * the activity's LoaderManager, under this collection's id, and keeps which album is chosen.
 */
public class AlbumCollection implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Named _ID, but the loader fills this column with bucket ids, which Album keeps as its id.
     */
    public static final String COLUMN_ID = MediaStore.Video.Media._ID;
    public static final String COLUMN_NAME = MediaStore.Video.Media.BUCKET_DISPLAY_NAME;
    /**
     * Not a MediaStore column; only the in-memory cursor built below has it.
     */
    public static final String COLUMN_COUNT = "count";

    /**
     * The collection's id is appended, so two collections on one activity keep separate saved
     * selections.
     */
    private static final String STATE_CURRENT_SELECTION = "state_current_selection_";

    private final int mId;
    /**
     * Weak, so the collection does not keep a finished activity alive; once it is gone, the
     * callbacks below drop their result.
     */
    private WeakReference<Context> mContext;
    private LoaderManager mLoaderManager;
    private AlbumCallbacks mCallbacks;
    /**
     * Row index into the album cursor; 0, the all-videos row, until restored or set.
     */
    private int mCurrentSelection;

    public AlbumCollection(int id) {
        mId = id;
    }

    public void onCreate(FragmentActivity activity, AlbumCallbacks callbacks) {
        mContext = new WeakReference<>(activity);
        mLoaderManager = LoaderManager.getInstance(activity);
        mCallbacks = callbacks;
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mCurrentSelection = savedInstanceState.getInt(STATE_CURRENT_SELECTION + mId);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_CURRENT_SELECTION + mId, mCurrentSelection);
    }

    /**
     * initLoader reuses a loader already registered under this id and delivers its last cursor, so
     * calling this again after a configuration change does not run the query again.
     */
    public void loadAlbums() {
        mLoaderManager.initLoader(mId, null, this);
    }

    public int getCurrentSelection() {
        return mCurrentSelection;
    }

    public void setStateCurrentSelection(int currentSelection) {
        mCurrentSelection = currentSelection;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Args are ignored; this loader always reads every video.
        return new AlbumLoader(mContext.get());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (mContext.get() != null) {
            mCallbacks.onAlbumLoad(data);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (mContext.get() != null) {
            mCallbacks.onAlbumReset();
        }
    }

    public interface AlbumCallbacks {
        void onAlbumLoad(Cursor cursor);

        void onAlbumReset();
    }

    /**
     * Reads every video's bucket, newest first, and counts them per bucket.
     */
    private static class AlbumLoader extends CursorLoader {

        AlbumLoader(Context context) {
            super(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media.BUCKET_ID, COLUMN_NAME},
                    null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        }

        @Override
        public Cursor loadInBackground() {
            // LinkedHashMap keeps buckets in the order they first appear. Because videos arrive
            // newest first, the bucket holding the newest video becomes the first row after all
            // videos. For videos in buckets A, B, A the rows are: all 3, A 2, B 1.
            Map<Long, String> names = new LinkedHashMap<>();
            Map<Long, Integer> counts = new LinkedHashMap<>();
            int total = 0;
            Cursor videos = super.loadInBackground();
            if (videos != null) {
                while (videos.moveToNext()) {
                    // Column indexes follow the projection order: bucket id, then bucket name.
                    long bucket = videos.getLong(0);
                    names.put(bucket, videos.getString(1));
                    Integer count = counts.get(bucket);
                    counts.put(bucket, count == null ? 1 : count + 1);
                    total++;
                }
                // Only the built cursor leaves this method, so the source cursor is closed here.
                videos.close();
            }
            MatrixCursor albums = new MatrixCursor(new String[]{COLUMN_ID, COLUMN_NAME, COLUMN_COUNT});
            // Id -1 read back as a string gives Album.ALBUM_ID_ALL, which is how Album.isAll finds
            // this row. With no videos, or a null query result, this is the only row and its count
            // is 0.
            albums.addRow(new Object[]{Long.parseLong(Album.ALBUM_ID_ALL), "全部视频", total});
            for (Map.Entry<Long, String> bucket : names.entrySet()) {
                albums.addRow(new Object[]{bucket.getKey(), bucket.getValue(), counts.get(bucket.getKey())});
            }
            return albums;
        }
    }
}
