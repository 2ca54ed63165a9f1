/*
 * The call screen runs under Robolectric with extras taken from system properties. The test lets
 * the main looper settle, then prints each of five text views that is shown and not empty, as
 * "entry name: text". The three string properties are added only when set. callType (default 0)
 * and inCall (default false) are always added.
 */
package com.zalrara.softphone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cz.jhtx.R;
import com.yzx.service.ConnectionControllerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: Robolectric, the host here, starts the call screen as Android would, with the extras
 * given as -D properties, and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreenStart {

	@Test
	public void start() {
		// The host's part: the media that it plays, and the VoIP service that the app starts.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100_000, 0));
		// The service is created before the screen starts.
		Robolectric.buildService(ConnectionControllerService.class).create();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoftCallActivity.class);
		for (String key : new String[] { "called_num", "called_name", "local_name" }) {
			if (System.getProperty(key) != null) {
				intent.putExtra(key, System.getProperty(key));
			}
		}
		intent.putExtra("callType", Integer.getInteger("callType", 0));
		intent.putExtra("inCall", Boolean.getBoolean("inCall"));
		// setup runs create, start, postCreate, resume and visible on the screen.
		SoftCallActivity screen = Robolectric.buildActivity(SoftCallActivity.class, intent).setup().get();
		// This runs the messages the screen has queued, so the printed text reflects them.
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : new int[] { R.id.vs_callphone_callName, R.id.called_phone,
				R.id.vs_callphone_local, R.id.vs_callphone_calltime_ad, R.id.vs_callphone_callstate }) {
			TextView view = screen.findViewById(id);
			// isShown is false if any parent is hidden, so views inside hidden layouts are
			// skipped.
			if (view.isShown() && view.getText().length() > 0) {
				System.out.println(screen.getResources().getResourceEntryName(id) + ": " + view.getText());
			}
		}
	}
}
