/*
 * Round stages sent as ordinals; reordering constants changes decoded values.
 */
package com.prirevik.flyer.network.messages;

public enum Round
{
    NONE, 
    FIRST, 
    SECOND, 
    THIRD;
}
