package com.prirevik.grunt.translate;

/**
 * A router that tries the first router, and the second only when the first had no listener
 */
class StackedMessageRouter implements MessageRouter {
    private final MessageRouter first;
    private final MessageRouter second;

    public StackedMessageRouter(MessageRouter first, MessageRouter second) {
        this.first = first;
        this.second = second;
    }

    public boolean route(GruntConnection conn, GruntMessage msg) {
        // The || short-circuits, so the second router is never called once the first returns true.
        return this.first.route(conn, msg) || this.second.route(conn, msg);
    }
}
