/*
 * A Runnable that calls finish on the call screen. It is posted to a handler so the close can
 * happen after a delay, and it runs on that handler's thread.
 */
package com.zalrara.softphone;

/** Closes the call screen. */
final class CloseCallRunnable implements Runnable {

	private final SoftCallActivity activity;

	CloseCallRunnable(SoftCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
