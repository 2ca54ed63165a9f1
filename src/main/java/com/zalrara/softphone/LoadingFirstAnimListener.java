/*
 * This binds LoadingAnimListener to loadingImage1. The field is read when the listener is built,
 * so it must already be set.
 */
package com.zalrara.softphone;

final class LoadingFirstAnimListener extends LoadingAnimListener {
	LoadingFirstAnimListener(SoftCallActivity activity) {
		super(activity.loadingImage1);
	}
}
