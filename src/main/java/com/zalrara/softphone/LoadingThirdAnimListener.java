/*
 * This binds LoadingAnimListener to loadingImage3. The field is read when the listener is built,
 * so it must already be set.
 */
package com.zalrara.softphone;

final class LoadingThirdAnimListener extends LoadingAnimListener {
	LoadingThirdAnimListener(SoftCallActivity activity) {
		super(activity.loadingImage3);
	}
}
