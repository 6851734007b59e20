// Stand-in for the com.ivy.adapter library (not served by any registry here): a small multi-type
// RecyclerView adapter. Each row's object goes to the EasyViewType whose type argument it is an
// instance of; that type gives the row layout and binds it.
package com.ivy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class EasyAdapter extends RecyclerView.Adapter<EasyViewHolder> {
    private final Context context;
    private final List<EasyViewType<?>> types = new ArrayList<>();
    private final List<Object> data = new ArrayList<>();

    public EasyAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public EasyAdapter addType(EasyViewType<?> type) {
        type.attach(this);
        types.add(type);
        return this;
    }

    public List<Object> getData() {
        return data;
    }

    public int getPositionByObject(Object object) {
        return data.indexOf(object);
    }

    public void resetData(List<?> newData) {
        data.clear();
        if (newData != null) {
            data.addAll(newData);
        }
        notifyDataSetChanged();
    }

    public void addData(List<?> moreData) {
        int start = data.size();
        data.addAll(moreData);
        notifyItemRangeInserted(start, moreData.size());
    }

    @Override
    public int getItemViewType(int position) {
        Object item = data.get(position);
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).handles(item)) {
                return i;
            }
        }
        throw new IllegalStateException("no EasyViewType for " + item.getClass().getName());
    }

    @NonNull
    @Override
    public EasyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        EasyViewType<?> type = types.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(type.getLayoutId(), parent, false);
        EasyViewHolder holder = new EasyViewHolder(view);
        type.initViewHolder(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull EasyViewHolder holder, int position) {
        types.get(holder.getItemViewType()).bind(position, data.get(position), holder);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Hands the row at position to its view type's onClickItem (called by EasyItemClickListener).
     */
    public void clickItem(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        types.get(getItemViewType(position)).click(data.get(position));
    }
}
