package com.brinovio.core;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler that holds its owner weakly, so a pending message does not keep a closed
 * screen or service alive.
 */
public class BrinovioWeakHandler<T> extends Handler {
    private final WeakReference<T> owner;

    public BrinovioWeakHandler() {
        this(null);
    }

    public BrinovioWeakHandler(T owner) {
        // Always bound to the main looper, so messages run on the UI thread whichever thread
        // creates the handler.
        super(Looper.getMainLooper());
        this.owner = new WeakReference<T>(owner);
    }

    /**
     * Null once the owner is collected, or when built without one.
     */
    public T getOwner() {
        return owner.get();
    }
}
