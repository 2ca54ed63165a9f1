/*
 * A single instance holds at most one MediaPlayer. Each play stops and releases the previous
 * player before it creates a new one from the application context. Both methods are synchronized,
 * so a play and a stop from different threads cannot interleave.
 */
package com.zalrara.softphone;

import android.media.MediaPlayer;

import com.zalrara.base.application.VsApplication;

/** Plays the call screen's own sounds, one at a time. */
final class SoundPlayer {

	private static final SoundPlayer instance = new SoundPlayer();

	/**
	 * The tests read this field to check whether the sound loops and plays.
	 */
	MediaPlayer player;

	static SoundPlayer getInstance() {
		return instance;
	}

	synchronized void play(int rawResId, boolean loop) {
		// Stopping first means a new sound always replaces the old one, and the old player's
		// resources are released.
		stop();
		// create returns null when the resource cannot be prepared. Nothing then plays and player
		// stays null.
		player = MediaPlayer.create(VsApplication.getContext(), rawResId);
		if (player != null) {
			player.setLooping(loop);
			player.start();
		}
	}

	synchronized void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
