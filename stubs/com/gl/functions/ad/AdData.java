package com.gl.functions.ad;

/** Stand-in for one ad of the ad service: what its view shows. */
public class AdData {
	public final String text;

	public AdData(String text) {
		this.text = text;
	}
}
