/*
 * Wraps one lazily created playerbase RelationAssist behind a process-wide singleton. play records
 * the DataSource, installs three internal listeners and starts playback. Every player, error and
 * receiver event first goes through onCallBackReceiverEvent, which maps some codes to reset or to
 * the OnHandleListener. The event is then fanned out to the matching public listener list.
 * setReceiverConfigState shapes the receiver group for splash, list, ad or default use. destroy
 * tears everything down, and the next call builds a fresh RelationAssist.
 */
package com.valrivel.commonmodel.player.base

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.valrivel.commonmodel.app.ModelApp
import com.valrivel.commonmodel.player.cover.AdControlCover
import com.valrivel.commonmodel.player.cover.ControllerCover
import com.kk.taurus.playerbase.assist.AssistPlay
import com.kk.taurus.playerbase.assist.OnAssistPlayEventHandler
import com.kk.taurus.playerbase.assist.RelationAssist
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.event.OnErrorEventListener
import com.kk.taurus.playerbase.event.OnPlayerEventListener
import com.kk.taurus.playerbase.receiver.IReceiver
import com.kk.taurus.playerbase.receiver.IReceiverGroup
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener
import com.kk.taurus.playerbase.render.AspectRatio

/**
 * 播放器封装
 */
class PlayManager {

    companion object {
        /**
         * Returns the same instance on every access; SingletonHolder creates it on first use.
         */
        val instance: PlayManager
            get() = SingletonHolder.holder
        //        默认配置  全功能
        var RECEIVER_GROUP_CONFIG_INFO_STATE = 1

        //        配置列表播放
        var RECEIVER_GROUP_CONFIG_LIST_STATE = 2

        //        配置广告播放
        var RECEIVER_GROUP_CONFIG_AD = 3

        //        配置开机页面播放
        var RECEIVER_GROUP_CONFIG_SPLASH = 4
    }

    /**
     * The source last given to play; only getPlayDataSourceUrl reads it.
     */
    private var dataSource: DataSource? = null;
    /**
     * These public lists receive each event after onCallBackReceiverEvent has handled it. Callers
     * add and remove entries directly, and destroy empties them.
     */
    var mOnPlayerEventListeners: MutableList<OnPlayerEventListener> =
        ArrayList<OnPlayerEventListener>()
    var mOnErrorEventListeners: MutableList<OnErrorEventListener> =
        ArrayList<OnErrorEventListener>()
    var mOnReceiverEventListeners: MutableList<OnReceiverEventListener> =
        ArrayList<OnReceiverEventListener>()
    private var onHandleListener: OnHandleListener? = null;
    private var mRelationAssist: RelationAssist? = null

    /**
     * Double-checked creation guarded by the PlayManager class lock. After destroy sets
     * mRelationAssist to null, the next call builds a new instance.
     */
    private fun getRelationAssist(): RelationAssist {
        if (mRelationAssist == null) {
            synchronized(PlayManager::class.java) {
                if (mRelationAssist == null) {
                    mRelationAssist = onCreateRelationAssist()
                }
            }
        }
        return mRelationAssist!!
    }

    private fun onCreateRelationAssist(): RelationAssist {
        val relationAssist = RelationAssist(ModelApp.application)
        // The override only delegates to the default requestRetry behaviour.
        relationAssist.setEventAssistHandler(object : OnAssistPlayEventHandler() {
            override fun requestRetry(assistPlay: AssistPlay, bundle: Bundle) {
                super.requestRetry(assistPlay, bundle)
            }
        })
        return relationAssist
    }

    /**
     * Attach the player to the given container
     */
    fun attachContainer(userContainer: ViewGroup?) {
        attachContainer(userContainer, true)
    }

    /**
     * updateRender is passed straight through; the one-argument overload uses true.
     */
    fun attachContainer(userContainer: ViewGroup?, updateRender: Boolean) {
        getRelationAssist().attachContainer(userContainer, updateRender)
    }

    /**
     * Set screen aspect ratio
     */
    fun setAspectRatio(aspectRatio: AspectRatio) {
        getRelationAssist().setAspectRatio(aspectRatio);
    }

    fun stop() {
        getRelationAssist().stop()
    }

    fun resume() {
        getRelationAssist().resume()
    }

    fun pause() {
        getRelationAssist().pause();
    }

    fun reset() {
        getRelationAssist().reset();
    }


    fun getPlayDataSourceUrl():String{
        // Returns an empty string when play was never called or the source's data is null.
        if(dataSource!=null){
            var url =dataSource!!.data;
            if(url!=null){
                return url;
            }
        }
        return ""
    }


    /**
     * set the data source and start playing
     */
    fun play(dataSource: DataSource) {
        play(dataSource, false);
    }

    /**
     * Listeners are reattached before every play, so a RelationAssist recreated after destroy
     * still reports its events to this manager.
     */
    private fun play(dataSource: DataSource?, updateRender: Boolean) {
        attachListener();
        this.dataSource = dataSource;
        getRelationAssist().setDataSource(dataSource);
        getRelationAssist().play(updateRender);
    }


    private fun attachListener() {
        getRelationAssist().setOnPlayerEventListener(mInternalPlayerEventListener);
        getRelationAssist().setOnErrorEventListener(mInternalErrorEventListener);
        getRelationAssist().setOnReceiverEventListener(mInternalReceiverEventListener);
    }

    /**
     * A null bundle is replaced by an empty Bundle, so both the internal handler and outside
     * listeners get a non-null value. The internal handler always runs first.
     */
    private val mInternalPlayerEventListener =

        OnPlayerEventListener { eventCode, bundle ->
            onCallBackReceiverEvent(eventCode, bundle ?: Bundle());
            callBackPlayerEventListeners(eventCode, bundle ?: Bundle());
        }


    private val mInternalErrorEventListener =
        OnErrorEventListener { eventCode, bundle ->
            onCallBackReceiverEvent(eventCode, bundle ?: Bundle());
            callBackErrorEventListeners(eventCode, bundle ?: Bundle());
        }


    /**
     * Receiver events take the same path, so the codes handled in onCallBackReceiverEvent can
     * arrive through any of the three listeners.
     */
    private val mInternalReceiverEventListener =
        OnReceiverEventListener { eventCode, bundle ->
            onCallBackReceiverEvent(eventCode, bundle ?: Bundle());
            callBackReceiverEventListeners(eventCode, bundle ?: Bundle());
        }


    /**
     * Loops over the live list, so a listener must not add or remove entries from inside its
     * callback; the for loop would throw ConcurrentModificationException.
     */
    private fun callBackPlayerEventListeners(eventCode: Int, bundle: Bundle) {
        for (playerEventListener: OnPlayerEventListener in mOnPlayerEventListeners) {
            playerEventListener.onPlayerEvent(eventCode, bundle);
        }
    }


    private fun callBackErrorEventListeners(eventCode: Int, bundle: Bundle) {
        for (errorEventListener in mOnErrorEventListeners) {
            errorEventListener.onErrorEvent(eventCode, bundle);
        }
    }

    private fun callBackReceiverEventListeners(eventCode: Int, bundle: Bundle) {
        for (receiverEventListener in mOnReceiverEventListeners) {
            receiverEventListener.onReceiverEvent(eventCode, bundle);
        }
    }


    /**
     * Can return null, which is why every caller below uses a safe call.
     */
    fun getReceiverGroup(): IReceiverGroup? {
        return getRelationAssist().getReceiverGroup()
    }

    fun getState(): Int {
        return getRelationAssist().getState();
    }


    /**
     * check whether the player is in a playback state
     */
    fun isInPlaybackState(): Boolean {
        // States -2, -1, 0, 1, 5 and 6 count as not playing. Any other value, for example 3,
        // returns true.
        val state = getState();
        return state != -2 && state != -1 && state != 0 && state != 1
                && state != 6 && state != 5;
    }


    fun setReceiverConfigState(context: Context, configState: Int) {
        // A lite receiver group is installed when none is present or when the splash or ad
        // configuration took its controller away; otherwise the group and its receivers are reused.
        var hasController = false
        getReceiverGroup()?.forEach { if (it is ControllerCover) hasController = true }
        if (!hasController) {
            setReceiverGroup(ReceiverGroupManager.get().getLiteReceiverGroup(context));
        }
//        开机页面配置
        if (configState === RECEIVER_GROUP_CONFIG_SPLASH) {
            removeReceiver("loading_cover")
            removeReceiver("controller_cover");
            removeReceiver("complete_cover");
            removeReceiver("error_cover");
        }
//    列表配置
        else if (configState === RECEIVER_GROUP_CONFIG_LIST_STATE) {
            // The list and default branches differ only in the screen_switch_enable value; both
            // remove gesture_cover.
            getReceiverGroup()?.getGroupValue()?.putBoolean("screen_switch_enable", false);
            removeReceiver("gesture_cover");
//        广告配置
        } else if (configState === RECEIVER_GROUP_CONFIG_AD) {
            removeReceiver("loading_cover")
            removeReceiver("controller_cover");
            removeReceiver("complete_cover");
            removeReceiver("error_cover");
            addReceiver("controller_cover", AdControlCover(ModelApp.application))
        }
//         默认配置
        else {
            getReceiverGroup()?.getGroupValue()?.putBoolean("screen_switch_enable", true)
            removeReceiver("gesture_cover")
        }
    }

    private fun setReceiverGroup(receiverGroup: IReceiverGroup?) {
        getRelationAssist().setReceiverGroup(receiverGroup);
    }

    /**
     * Both helpers do nothing when there is no receiver group.
     */
    fun removeReceiver(receiverKey: String?) {
        getReceiverGroup()?.removeReceiver(receiverKey);
    }

    fun addReceiver(key: String?, receiver: IReceiver?) {
        getReceiverGroup()?.addReceiver(key, receiver);
    }


    /**
     * -111 resets the player. -100, -104 and -105 go to onHandleListener only when one is set, and
     * all other codes are ignored.
     */
    fun onCallBackReceiverEvent(eventCode: Int, bundle: Bundle) {
        when (eventCode) {
            // 重播
            -111 -> reset()
            // 返回按钮点击
            -100 -> {
                if (onHandleListener != null) {
                    onHandleListener!!.onBack()
                }
            }
            // 请求切换全屏
            -104 -> {
                if (onHandleListener != null) {
                    onHandleListener!!.onToggleScreen();
                }
            }
            // 跳过广告点击
            -105 -> {
                if (onHandleListener != null) {
                    onHandleListener!!.onJumpAd()
                }
            }
            else -> {

            }
        }
    }


    /**
     * Writes into the group's shared value store; does nothing without a receiver group.
     */
    fun updateGroupValue(key: String?, value: Any?) {
        getReceiverGroup()?.getGroupValue()?.putObject(key, value);
    }


    /**
     * Only one handler is held; a new call replaces the old one, and null detaches it.
     */
    fun setOnHandleListener(onHandleListener: OnHandleListener?) {
        this.onHandleListener = onHandleListener;
    }


    /**
     * mRelationAssist is set to null last, so getReceiverGroup and getRelationAssist above still
     * reach the old instance rather than creating a new one just to clear and destroy it.
     */
    fun destroy() {
        run {
            mOnPlayerEventListeners.clear();
            mOnErrorEventListeners.clear();
            mOnReceiverEventListeners.clear();
            if (getReceiverGroup() != null)
                getReceiverGroup()?.clearReceivers();
            getRelationAssist().destroy();
            onHandleListener = null;
            mRelationAssist = null;
        }

    }


    private object SingletonHolder {
        val holder = PlayManager()
    }
}
