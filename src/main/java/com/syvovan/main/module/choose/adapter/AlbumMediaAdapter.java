/*
 * Binds a media cursor to a RecyclerView grid. Each bind moves the cursor to the row, turns it
 * into an Item, and shows its thumbnail, its mm:ss duration and whether the shared
 * SelectedItemCollection holds it. A check-box tap changes that collection, redraws every cell and
 * calls the check-state listener, while a cell tap goes to the media-click listener.
 */
package com.syvovan.main.module.choose.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvovan.commonlib.util.image.ImageUtils;
import com.syvovan.commonlib.util.toast.ToastUtil;
import com.syvovan.main.R;
import com.syvovan.main.module.choose.Matisse;
import com.syvovan.main.module.choose.entity.Album;
import com.syvovan.main.module.choose.entity.Item;
import com.syvovan.main.module.choose.model.SelectedItemCollection;

/**
 * The grid of one album's videos: a tap on the check box picks or drops the video (refused past the
 * limit), a tap on the cell asks for its preview.
 */
public class AlbumMediaAdapter extends RecyclerView.Adapter<AlbumMediaAdapter.MediaViewHolder> {

    private final Context mContext;
    private final SelectedItemCollection mSelectedCollection;
    /**
     * May be null or closed; both count as an empty list.
     */
    private Cursor mCursor;
    private CheckStateListener mCheckStateListener;
    private OnMediaClickListener mOnMediaClickListener;

    public AlbumMediaAdapter(Context context, SelectedItemCollection selectedCollection, RecyclerView recyclerView) {
        mContext = context;
        mSelectedCollection = selectedCollection;
    }

    public void swapCursor(Cursor newCursor) {
        // The old cursor is not closed here; whoever supplied it remains responsible for closing
        // it.
        mCursor = newCursor;
        notifyDataSetChanged();
    }

    public void registerCheckStateListener(CheckStateListener listener) {
        mCheckStateListener = listener;
    }

    public void registerOnMediaClickListener(OnMediaClickListener listener) {
        mOnMediaClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MediaViewHolder(LayoutInflater.from(mContext).inflate(R.layout.main_adapter_media_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
        // Items are built fresh from the cursor row on each bind, so the cursor must stay open
        // while the grid is showing.
        mCursor.moveToPosition(position);
        final Item item = Item.valueOf(mCursor);
        ImageUtils.getInstance().with(mContext).display(item.getContentUri().toString()).into(holder.ivThumb);
        long seconds = item.getDuration() / 1000;
        // Duration is in milliseconds: 125000 gives 125 s and 02:05. An hour or more keeps
        // counting minutes, so 3700000 gives 61:40.
        holder.tvDuration.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
        holder.cbCheck.setChecked(mSelectedCollection.isSelected(item));
        // Set on each bind, so the listener captures this row's item.
        holder.cbCheck.setOnClickListener(v -> onCheck(item));
        holder.itemView.setOnClickListener(v -> {
            if (mOnMediaClickListener != null) {
                // The album is always null here; the position is read at click time, so it follows
                // later moves.
                mOnMediaClickListener.onMediaClick(null, item, holder.getAdapterPosition());
            }
        });
    }

    private void onCheck(Item item) {
        if (mSelectedCollection.isSelected(item)) {
            mSelectedCollection.remove(item);
        } else if (!mSelectedCollection.add(item)) {
            ToastUtil.showMessage("最多只能选择" + Matisse.Companion.getMAX_COUNT() + "个视频");
        }
        // Rebinds every cell, so a check box that flipped on a refused add is reset from the
        // collection.
        notifyDataSetChanged();
        if (mCheckStateListener != null) {
            mCheckStateListener.onUpdate();
        }
    }

    /**
     * Looks up the three views once per inflated cell.
     */
    static class MediaViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivThumb;
        final TextView tvDuration;
        final CheckBox cbCheck;

        MediaViewHolder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            tvDuration = itemView.findViewById(R.id.tvDuration);
            cbCheck = itemView.findViewById(R.id.cbCheck);
        }
    }

    public interface CheckStateListener {
        void onUpdate();
    }

    public interface OnMediaClickListener {
        void onMediaClick(Album album, Item item, int adapterPosition);
    }
}
