/*
 * Screens extend this class to get one main-thread handler and a few shared helpers. baseHandler
 * passes every message to handleBaseMessage, which subclasses override. initBaseView writes the
 * display width into GlobalVariables.screenWidth, where later layout code reads it.
 * showYesNoDialog builds its dialog through Utils.showTwoButtonDialog.
 */
package com.zalrara.base.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalrara.base.config.GlobalVariables;
import com.zalrara.base.util.Utils;

/**
 * Base of the app's screens: a handler whose messages reach handleBaseMessage, the screen width
 * and the yes/no dialog.
 */
public class VsBaseActivity extends Activity {

	/** The screen itself, used as its Context. */
	protected Activity activity = this;

	/**
	 * The handler is bound to the main looper, so messages sent from any thread, such as a
	 * broadcast receiver's, are handled on the UI thread, where views may be changed.
	 */
	public final Handler baseHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleBaseMessage(msg);
		}
	};

	/**
	 * Here every message is ignored; only an override acts on msg.what.
	 */
	protected void handleBaseMessage(Message msg) {
	}

	/** Called after setContentView: records the screen width that the layouts are sized from. */
	protected void initBaseView() {
		// widthPixels follows the current orientation, so a call after a rotation stores the new
		// width.
		GlobalVariables.screenWidth = getResources().getDisplayMetrics().widthPixels;
	}

	protected void showYesNoDialog(String title, String message,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		// The first label goes on the positive button, which runs okListener. A null listener
		// leaves a button that only closes the dialog.
		Utils.showTwoButtonDialog(this, title, message, "是", "否", okListener,
				cancelListener);
	}
}
