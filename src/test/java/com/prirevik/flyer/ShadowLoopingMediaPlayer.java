package com.prirevik.flyer;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A device's player loops a track in place. Robolectric's, at the end of a looping track, restarts
 * it (scheduling the next end) and then schedules that end once more, so the pending ends double
 * with every loop: here a player keeps at most one of each pending event.
 */
@Implements(MediaPlayer.class)
public class ShadowLoopingMediaPlayer extends ShadowMediaPlayer {

	/**
	 * Must match the message code ShadowMediaPlayer posts its media events under, or nothing is
	 * removed.
	 */
	private static final int MEDIA_EVENT = 1;

	@Override
	public void postEvent(MediaEvent e) {
		// Drops the pending copy of this same event before posting it, so at most one of each
		// event is ever waiting.
		getHandler().removeMessages(MEDIA_EVENT, e);
		super.postEvent(e);
	}

	@Override
	public void postEventDelayed(MediaEvent e, long delay) {
		getHandler().removeMessages(MEDIA_EVENT, e);
		super.postEventDelayed(e, delay);
	}
}
