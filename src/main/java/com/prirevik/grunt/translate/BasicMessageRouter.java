/*
 * Dispatches each incoming message to a listener chosen by the message's exact runtime class,
 * falling back to the listener stored under GruntMessage.class. Lookups match class keys exactly,
 * so a listener for an intermediate superclass never receives subclass messages. Map access locks
 * the map itself, but listeners run outside the lock.
 */
package com.prirevik.grunt.translate;

import java.util.HashMap;
import java.util.Map;

/**
 * A basic message router that falls back to the listener registered for GruntMessage itself
 */
class BasicMessageRouter implements MessageRouter {
    private final Map listeners = new HashMap();

    /**
     * Replaces any listener already stored for this exact class.
     */
    public void setListener(Class messageType, GruntListener listener) {
        synchronized (this.listeners) {
            this.listeners.put(messageType, listener);
        }
    }

    public void unsetListener(Class messageType) {
        synchronized (this.listeners) {
            this.listeners.remove(messageType);
        }
    }

    /**
     * Returns true once a listener has run, and false when neither the exact-class nor the
     * fallback listener exists.
     */
    public boolean route(GruntConnection conn, GruntMessage msg) {
        GruntListener listener;
        synchronized (this.listeners) {
            listener = (GruntListener)this.listeners.get(msg.getClass());
        }

        if (listener != null) {
            listener.onReceive(conn, msg);
            return true;
        } else {
            synchronized (this.listeners) {
                listener = (GruntListener)this.listeners.get(GruntMessage.class);
            }

            if (listener != null) {
                listener.onReceive(conn, msg);
                return true;
            } else {
                return false;
            }
        }
    }
}
