package com.gl.functions.ad;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad service. There is no ad network, so a slot has ads only when a test hands
 * them in with setAdData.
 */
public class AdManager {

	private static final AdManager instance = new AdManager();

	private final Map<Integer, AdData[]> slots = new HashMap<Integer, AdData[]>();

	public static AdManager getInstance() {
		return instance;
	}

	public void setAdData(int slot, AdData... ads) {
		slots.put(slot, ads);
	}

	public boolean isAdAvailable(Context context, int slot) {
		return slots.containsKey(slot) && slots.get(slot).length > 0;
	}

	/** The slot's ad at that index, or null. */
	public AdData getAdData(Context context, int slot, int index) {
		AdData[] ads = slots.get(slot);
		return ads != null && index < ads.length ? ads[index] : null;
	}
}
