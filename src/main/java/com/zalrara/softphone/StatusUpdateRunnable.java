/*
 * The text is set when the runnable is built and written to callTimeView when it runs. It touches
 * a view, so it must run on the main thread.
 */
package com.zalrara.softphone;

/** Shows a text in the status line. */
final class StatusUpdateRunnable implements Runnable {

	private final SoftCallActivity activity;
	private final String text;

	StatusUpdateRunnable(SoftCallActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void run() {
		activity.callTimeView.setText(text);
	}
}
