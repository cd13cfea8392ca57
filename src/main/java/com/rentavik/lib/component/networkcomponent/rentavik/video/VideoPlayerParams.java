package com.rentavik.lib.component.networkcomponent.rentavik.video;

/**
 * Settings of a video player, kept in {@link RentavikVideoPlayerConfiguration}. No player reads
 * any yet.
 */
final class VideoPlayerParams {
}
