/*
 * Builds playerbase ReceiverGroups for three player layouts through a single lazily created shared
 * instance. The three builders differ only in which covers they add: the little group has loading,
 * complete and error covers; the lite group adds a controller cover; the full group also adds a
 * gesture cover. Each one-argument overload forwards with a null GroupValue. Every call creates a
 * new group with new cover instances, so groups are never shared between players.
 */
package com.valrivel.commonmodel.player.base;

import android.content.Context;

import com.valrivel.commonmodel.player.cover.CompleteCover;
import com.valrivel.commonmodel.player.cover.ControllerCover;
import com.valrivel.commonmodel.player.cover.ErrorCover;
import com.valrivel.commonmodel.player.cover.GestureCover;
import com.valrivel.commonmodel.player.cover.LoadingCover;
import com.kk.taurus.playerbase.receiver.GroupValue;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;

public class ReceiverGroupManager {
    /**
     * Set once by get() and never replaced afterwards.
     */
    private static ReceiverGroupManager instance;

    /**
     * Private, so get() is the only way to obtain an instance.
     */
    private ReceiverGroupManager() {
    }

    public static ReceiverGroupManager get() {
        // The outer check skips the lock once the instance exists. The inner check, made while
        // holding the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (ReceiverGroupManager.class) {
                if (instance == null) {
                    instance = new ReceiverGroupManager();
                }
            }
        }
        return instance;
    }

    public ReceiverGroup getLittleReceiverGroup(Context context) {
        return getLittleReceiverGroup(context, null);
    }

    public ReceiverGroup getLittleReceiverGroup(Context context, GroupValue groupValue) {
        // Covers are registered under fixed string keys, so other code can look up a cover by that
        // name. The same keys are reused in all three groups.
        ReceiverGroup receiverGroup = new ReceiverGroup(groupValue);
        //loading layer
        receiverGroup.addReceiver("loading_cover", new LoadingCover(context));
        //播放完成
        receiverGroup.addReceiver("complete_cover", new CompleteCover(context));
        //error cover
        receiverGroup.addReceiver("error_cover", new ErrorCover(context));
        return receiverGroup;
    }

    public ReceiverGroup getLiteReceiverGroup(Context context) {
        return getLiteReceiverGroup(context, null);
    }

    /**
     * The same as the little group, plus a controller cover.
     */
    public ReceiverGroup getLiteReceiverGroup(Context context, GroupValue groupValue) {
        ReceiverGroup receiverGroup = new ReceiverGroup(groupValue);
        //loading layer
        receiverGroup.addReceiver("loading_cover", new LoadingCover(context));
        //控制器层
        receiverGroup.addReceiver("controller_cover", new ControllerCover(context));
        //播放完成
        receiverGroup.addReceiver("complete_cover", new CompleteCover(context));
        //error cover
        receiverGroup.addReceiver("error_cover", new ErrorCover(context));
        return receiverGroup;
    }

    public ReceiverGroup getReceiverGroup(Context context) {
        return getReceiverGroup(context, null);
    }

    /**
     * The fullest set, and the only one that includes the gesture cover.
     */
    public ReceiverGroup getReceiverGroup(Context context, GroupValue groupValue) {
        ReceiverGroup receiverGroup = new ReceiverGroup(groupValue);
        //loading layer
        receiverGroup.addReceiver("loading_cover", new LoadingCover(context));
        //控制器层
        receiverGroup.addReceiver("controller_cover", new ControllerCover(context));
        //手势层
        receiverGroup.addReceiver("gesture_cover", new GestureCover(context));
        //播放完成
        receiverGroup.addReceiver("complete_cover", new CompleteCover(context));
        //error cover
        receiverGroup.addReceiver("error_cover", new ErrorCover(context));
        return receiverGroup;
    }
}
