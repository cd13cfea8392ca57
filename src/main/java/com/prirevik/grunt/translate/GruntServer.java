package com.prirevik.grunt.translate;

/**
 * Entry point for accepting Grunt connections. Listeners set here apply to every connection unless
 * overridden per connection.
 */
public interface GruntServer {

    /**
     * Sets the listener that will be used to process a given message
     */
    public void setListener(Class clazz, GruntListener listener);

    /**
     * Called to start listening for connections
     */
    public void start();

    /**
     * Called to stop the server
     */
    public void stop();

}
