/*
 * This binds LoadingAnimListener to loadingImage4. The field is read when the listener is built,
 * so it must already be set.
 */
package com.zalrara.softphone;

final class LoadingFourthAnimListener extends LoadingAnimListener {
	LoadingFourthAnimListener(SoftCallActivity activity) {
		super(activity.loadingImage4);
	}
}
