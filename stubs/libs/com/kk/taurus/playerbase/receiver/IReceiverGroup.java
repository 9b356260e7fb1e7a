// Stand-in for the PlayerBase library (com.kk.taurus.playerbase, outside code that can't be had here): only the members this app calls.
package com.kk.taurus.playerbase.receiver;

/** Receivers held under keys, sharing one GroupValue. */
public interface IReceiverGroup {

    void addReceiver(String key, IReceiver receiver);

    void removeReceiver(String key);

    <T extends IReceiver> T getReceiver(String key);

    GroupValue getGroupValue();

    void setOnReceiverGroupChangeListener(OnReceiverGroupChangeListener listener);

    interface OnGroupValueUpdateListener {
        /** The keys this listener wants to hear about. */
        String[] filterKeys();

        void onValueUpdate(String key, Object value);
    }

    interface OnReceiverGroupChangeListener {
        void onReceiverAdd(String key, IReceiver receiver);

        void onReceiverRemove(String key, IReceiver receiver);
    }
}
