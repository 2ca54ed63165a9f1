/*
 * The application object starts ConnectionControllerService when the process starts, before any
 * screen opens. It keeps itself in a static field, so code without a Context of its own can reach
 * one through getContext.
 */
package com.zalrara.base.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.yzx.service.ConnectionControllerService;

import java.util.ArrayList;
import java.util.List;

public class VsApplication extends Application {

	/**
	 * This is null until onCreate runs, so getInstance and getContext return null before then.
	 */
	private static VsApplication instance;

	/** The screens opened so far. */
	private final List<Activity> activities = new ArrayList<Activity>();

	public static VsApplication getInstance() {
		return instance;
	}

	/**
	 * It returns the same object as getInstance, typed as a Context for helpers such as Utils and
	 * SoundPlayer.
	 */
	public static Context getContext() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// Duplicates are kept, because the list does no check.
		activities.add(activity);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		startService(new Intent(this, ConnectionControllerService.class));
	}
}
