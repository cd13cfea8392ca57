/*
 * Does nothing on open or close; getInstance returns one shared instance for callers that must
 * pass a listener but need no notification.
 */
package com.prirevik.grunt.translate;

/**
 * A connection listener that does nothing
 */
public class DummyGruntConnectionListener implements GruntConnectionListener {
    private static final DummyGruntConnectionListener INSTANCE = new DummyGruntConnectionListener();

    public static DummyGruntConnectionListener getInstance() {
        return INSTANCE;
    }

    public void onOpen(GruntConnection connection) {
    }

    public void onClose(GruntConnection connection) {
    }
}
