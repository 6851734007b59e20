// Stand-in for PlayerBase's IReceiverGroup: receivers by key, sharing one GroupValue.
package com.kk.taurus.playerbase.receiver;

public interface IReceiverGroup {
    void addReceiver(String key, IReceiver receiver);

    void removeReceiver(String key);

    void clearReceivers();

    void forEach(OnLoopListener onLoopListener);

    GroupValue getGroupValue();

    void setOnReceiverGroupChangeListener(OnReceiverGroupChangeListener listener);

    interface OnLoopListener {
        void onEach(IReceiver receiver);
    }

    interface OnReceiverGroupChangeListener {
        void onReceiverAdd(String key, IReceiver receiver);

        void onReceiverRemove(String key, IReceiver receiver);
    }

    interface OnGroupValueUpdateListener {
        String[] filterKeys();

        void onValueUpdate(String key, Object value);
    }
}
