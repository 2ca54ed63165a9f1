package com.yzx.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stand-in for the VoIP SDK's service; getInstance() is the running one, null when none runs. */
public class ConnectionControllerService extends Service {

	private static ConnectionControllerService instance;

	public static ConnectionControllerService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
