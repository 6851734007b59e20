// Stand-in for PlayerBase's BaseCover: a receiver with a view that the player lays over its picture.
package com.kk.taurus.playerbase.receiver;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class BaseCover implements IReceiver {
    private final Context context;
    private final View coverView;
    private IReceiverGroup receiverGroup;
    private OnReceiverEventListener onReceiverEventListener;

    public BaseCover(Context context) {
        this.context = context;
        coverView = onCreateCoverView(context);
        coverView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onCoverAttachedToWindow();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                onCoverDetachedToWindow();
            }
        });
    }

    protected abstract View onCreateCoverView(Context context);

    public final View getView() {
        return coverView;
    }

    public final Context getContext() {
        return context;
    }

    public final void setCoverVisibility(int visibility) {
        coverView.setVisibility(visibility);
    }

    protected final GroupValue getGroupValue() {
        return receiverGroup.getGroupValue();
    }

    /** covers are stacked by level, low to high */
    public int getCoverLevel() {
        return levelLow(0);
    }

    protected final int levelLow(int level) {
        return level;
    }

    protected final int levelMedium(int level) {
        return 32 + level;
    }

    protected final int levelHigh(int level) {
        return 64 + level;
    }

    protected final void notifyReceiverEvent(int eventCode, Bundle bundle) {
        if (onReceiverEventListener != null) {
            onReceiverEventListener.onReceiverEvent(eventCode, bundle);
        }
    }

    protected void onCoverAttachedToWindow() {
    }

    protected void onCoverDetachedToWindow() {
    }

    @Override
    public final void bindGroup(IReceiverGroup receiverGroup) {
        this.receiverGroup = receiverGroup;
    }

    @Override
    public final void bindReceiverEventListener(OnReceiverEventListener listener) {
        onReceiverEventListener = listener;
    }

    @Override
    public void onReceiverBind() {
    }

    @Override
    public void onReceiverUnBind() {
    }

    @Override
    public Bundle onPrivateEvent(int eventCode, Bundle bundle) {
        return null;
    }
}
