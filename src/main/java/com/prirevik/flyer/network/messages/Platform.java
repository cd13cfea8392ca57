/*
 * Device platforms sent by ordinal; unknown ordinals decode as DEFAULT.
 */
package com.prirevik.flyer.network.messages;

public enum Platform {
    DEFAULT, ANDROID, IPHONE, IPAD, WEB;

}
