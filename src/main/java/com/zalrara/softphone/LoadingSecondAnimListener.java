/*
 * This binds LoadingAnimListener to loadingImage2. The field is read when the listener is built,
 * so it must already be set.
 */
package com.zalrara.softphone;

final class LoadingSecondAnimListener extends LoadingAnimListener {
	LoadingSecondAnimListener(SoftCallActivity activity) {
		super(activity.loadingImage2);
	}
}
