package com.valvirex.android.chat.session;

import java.util.Observable;

/**
 * Passes chat screen events (such as "item_touch" from a message row) to the observing activity.
 */
public class ChatObservable extends Observable {

    private static final ChatObservable INSTANCE = new ChatObservable();

    public static ChatObservable getInstance() {
        return INSTANCE;
    }

    public void notifyEvent(String event) {
        setChanged();
        notifyObservers(event);
    }
}
