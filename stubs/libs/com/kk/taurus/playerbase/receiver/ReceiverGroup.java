// Stand-in for the PlayerBase library (com.kk.taurus.playerbase, outside code that can't be had here): only the members this app calls.
package com.kk.taurus.playerbase.receiver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Receivers in the order they were added, each bound to this group when added and unbound when removed. */
public class ReceiverGroup implements IReceiverGroup {
    private final Map<String, IReceiver> receivers = new LinkedHashMap<>();
    private final GroupValue groupValue;
    private OnReceiverGroupChangeListener onReceiverGroupChangeListener;

    public ReceiverGroup() {
        this(new GroupValue());
    }

    public ReceiverGroup(GroupValue groupValue) {
        this.groupValue = groupValue;
    }

    @Override
    public void setOnReceiverGroupChangeListener(OnReceiverGroupChangeListener listener) {
        this.onReceiverGroupChangeListener = listener;
    }

    @Override
    public void addReceiver(String key, IReceiver receiver) {
        if (receiver instanceof BaseReceiver) {
            ((BaseReceiver) receiver).setKey(key);
        }
        IReceiver old = receivers.put(key, receiver);
        if (old != null && old != receiver) {
            old.onReceiverUnBind();
            if (onReceiverGroupChangeListener != null) onReceiverGroupChangeListener.onReceiverRemove(key, old);
        }
        receiver.bindGroup(this);
        receiver.onReceiverBind();
        if (onReceiverGroupChangeListener != null) onReceiverGroupChangeListener.onReceiverAdd(key, receiver);
    }

    @Override
    public void removeReceiver(String key) {
        IReceiver receiver = receivers.remove(key);
        if (receiver == null) return;
        receiver.onReceiverUnBind();
        if (onReceiverGroupChangeListener != null) onReceiverGroupChangeListener.onReceiverRemove(key, receiver);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends IReceiver> T getReceiver(String key) {
        return (T) receivers.get(key);
    }

    /** The receivers in the order they were added. */
    public List<IReceiver> getReceivers() {
        return new ArrayList<>(receivers.values());
    }

    @Override
    public GroupValue getGroupValue() {
        return groupValue;
    }
}
