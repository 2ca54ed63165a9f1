/*
 * The start screen shows only the app name, in a TextView built in code with no layout file. The
 * OK buttons of the bind-phone and recharge dialogs open it.
 */
package com.zalrara.netphone;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.cz.jhtx.R;

/** The app's start screen. */
public class SplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText(R.string.app_name);
		setContentView(title);
	}
}
