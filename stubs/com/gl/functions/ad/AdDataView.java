package com.gl.functions.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Stand-in for the ad service's view: shows the ad that it is given. */
public class AdDataView extends TextView {

	public AdDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void show(AdData adData) {
		setText(adData.text);
	}
}
