package com.android.internal.telephony;

import android.os.RemoteException;

/**
 * Compile-time stand-in for Android's hidden telephony interface as it was before Android 10. At
 * run time the host's own class loads.
 */
public interface ITelephony {
	/**
	 * The platform's interface extends IInterface and declares many more methods, but only endCall
	 * is declared here.
	 */
	boolean endCall() throws RemoteException;
}
