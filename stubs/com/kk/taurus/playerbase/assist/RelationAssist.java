// Stand-in for PlayerBase's RelationAssist, a player (decoder and renderer) that can be moved between
// containers. No decoder here: it lays its receiver group's cover views into the container it is
// attached to, reads the source's duration with MediaMetadataRetriever and plays on a clock on the
// main looper, telling the receivers and its listeners of each step and, every second, of the position.
package com.kk.taurus.playerbase.assist;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.OnTimerUpdateListener;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiver;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.kk.taurus.playerbase.render.AspectRatio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RelationAssist implements AssistPlay {
    public static final int STATE_END = -2;
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_STARTED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_PLAYBACK_COMPLETE = 6;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private final FrameLayout coverContainer;
    /** the covers in coverContainer, by level */
    private final List<BaseCover> covers = new ArrayList<>();

    private IReceiverGroup receiverGroup;
    private DataSource dataSource;
    private AspectRatio aspectRatio = AspectRatio.AspectRatio_FIT_PARENT;
    private OnAssistPlayEventHandler eventAssistHandler;
    private OnPlayerEventListener onPlayerEventListener;
    private OnErrorEventListener onErrorEventListener;
    private OnReceiverEventListener onReceiverEventListener;

    private int state = STATE_IDLE;
    private long durationMs;
    /** position at anchorUptime; while started the clock runs on from there */
    private long positionMs;
    private long anchorUptime;

    private final OnReceiverEventListener internalReceiverEventListener = new OnReceiverEventListener() {
        @Override
        public void onReceiverEvent(int eventCode, Bundle bundle) {
            if (onReceiverEventListener != null) {
                onReceiverEventListener.onReceiverEvent(eventCode, bundle);
            }
            if (receiverGroup != null) {
                receiverGroup.forEach(receiver -> receiver.onReceiverEvent(eventCode, bundle));
            }
        }
    };

    private final IReceiverGroup.OnReceiverGroupChangeListener groupChangeListener =
            new IReceiverGroup.OnReceiverGroupChangeListener() {
                @Override
                public void onReceiverAdd(String key, IReceiver receiver) {
                    attachReceiver(receiver);
                }

                @Override
                public void onReceiverRemove(String key, IReceiver receiver) {
                    receiver.bindReceiverEventListener(null);
                    if (receiver instanceof BaseCover) {
                        covers.remove(receiver);
                        coverContainer.removeView(((BaseCover) receiver).getView());
                    }
                }
            };

    public RelationAssist(Context context) {
        coverContainer = new FrameLayout(context);
    }

    public void setEventAssistHandler(OnAssistPlayEventHandler handler) {
        eventAssistHandler = handler;
    }

    /**
     * updateRender is ignored and only the cover layer moves here; PlayerBase's RelationAssist
     * also moves its render view into the new container.
     */
    public void attachContainer(ViewGroup userContainer, boolean updateRender) {
        if (coverContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) coverContainer.getParent()).removeView(coverContainer);
        }
        if (userContainer != null) {
            userContainer.addView(coverContainer, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Only stored; with no render view here the ratio changes nothing, unlike PlayerBase, which
     * applies it to the render.
     */
    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setReceiverGroup(IReceiverGroup group) {
        if (receiverGroup != null) {
            receiverGroup.setOnReceiverGroupChangeListener(null);
            receiverGroup.forEach(receiver -> groupChangeListener.onReceiverRemove(null, receiver));
        }
        receiverGroup = group;
        if (group != null) {
            group.forEach(this::attachReceiver);
            group.setOnReceiverGroupChangeListener(groupChangeListener);
        }
    }

    public IReceiverGroup getReceiverGroup() {
        return receiverGroup;
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        onPlayerEventListener = listener;
    }

    public void setOnErrorEventListener(OnErrorEventListener listener) {
        onErrorEventListener = listener;
    }

    public void setOnReceiverEventListener(OnReceiverEventListener listener) {
        onReceiverEventListener = listener;
    }

    public void setDataSource(DataSource dataSource) {
        handler.removeCallbacks(tick);
        this.dataSource = dataSource;
        durationMs = dataSource == null ? 0 : readDurationMs(dataSource.getData());
        positionMs = 0;
        state = STATE_INITIALIZED;
        Bundle bundle = new Bundle();
        bundle.putSerializable("serializable_data", dataSource);
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET, bundle);
    }

    /**
     * updateRender is ignored. A source whose duration could not be read sends
     * ERROR_EVENT_DATA_PROVIDER_ERROR at once, where PlayerBase would try to decode it.
     */
    @Override
    public void play(boolean updateRender) {
        if (dataSource == null) {
            return;
        }
        handler.removeCallbacks(tick);
        if (durationMs <= 0) {
            state = STATE_ERROR;
            dispatchErrorEvent(OnErrorEventListener.ERROR_EVENT_DATA_PROVIDER_ERROR);
            return;
        }
        positionMs = 0;
        start(OnPlayerEventListener.PLAYER_EVENT_ON_START);
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START, null);
    }

    public void pause() {
        if (state != STATE_STARTED) {
            return;
        }
        positionMs = currentPosition();
        handler.removeCallbacks(tick);
        state = STATE_PAUSED;
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE, null);
    }

    public void resume() {
        if (state == STATE_PAUSED) {
            start(OnPlayerEventListener.PLAYER_EVENT_ON_RESUME);
        }
    }

    public void stop() {
        handler.removeCallbacks(tick);
        positionMs = 0;
        state = STATE_STOPPED;
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_STOP, null);
    }

    public void reset() {
        handler.removeCallbacks(tick);
        positionMs = 0;
        state = STATE_IDLE;
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_RESET, null);
    }

    public void destroy() {
        handler.removeCallbacks(tick);
        state = STATE_END;
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DESTROY, null);
        setReceiverGroup(null);
        attachContainer(null, false);
    }

    public int getState() {
        return state;
    }

    private void start(int eventCode) {
        anchorUptime = SystemClock.uptimeMillis();
        state = STATE_STARTED;
        dispatchPlayerEvent(eventCode, null);
        tick();
    }

    private long currentPosition() {
        if (state != STATE_STARTED) {
            return positionMs;
        }
        return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - anchorUptime);
    }

    private void tick() {
        int position = (int) currentPosition();
        int duration = (int) durationMs;
        if (receiverGroup != null) {
            receiverGroup.forEach(receiver -> {
                if (receiver instanceof OnTimerUpdateListener) {
                    ((OnTimerUpdateListener) receiver).onTimerUpdate(position, duration, 100);
                }
            });
        }
        Bundle bundle = new Bundle();
        bundle.putInt("int_arg1", position);
        bundle.putInt("int_arg2", duration);
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_TIMER_UPDATE, bundle);
        if (position >= duration) {
            positionMs = durationMs;
            state = STATE_PLAYBACK_COMPLETE;
            dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE, null);
        } else {
            handler.postDelayed(tick, Math.min(1000, duration - position));
        }
    }

    private void attachReceiver(IReceiver receiver) {
        receiver.bindReceiverEventListener(internalReceiverEventListener);
        if (receiver instanceof BaseCover) {
            BaseCover cover = (BaseCover) receiver;
            int index = 0;
            while (index < covers.size() && covers.get(index).getCoverLevel() <= cover.getCoverLevel()) {
                index++;
            }
            covers.add(index, cover);
            coverContainer.addView(cover.getView(), index);
        }
    }

    private void dispatchPlayerEvent(int eventCode, Bundle bundle) {
        if (onPlayerEventListener != null) {
            onPlayerEventListener.onPlayerEvent(eventCode, bundle);
        }
        if (receiverGroup != null) {
            receiverGroup.forEach(receiver -> receiver.onPlayerEvent(eventCode, bundle));
        }
    }

    private void dispatchErrorEvent(int eventCode) {
        if (onErrorEventListener != null) {
            onErrorEventListener.onErrorEvent(eventCode, null);
        }
        if (receiverGroup != null) {
            receiverGroup.forEach(receiver -> receiver.onErrorEvent(eventCode, null));
        }
    }

    /**
     * setDataSource(String) takes a file path, so a network url gives 0 here and play then reports
     * an error instead of streaming it.
     */
    private static long readDurationMs(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // nothing was opened
            }
        }
    }
}
