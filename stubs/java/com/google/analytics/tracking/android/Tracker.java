/*
 * Stand-in for the Google Analytics v2 tracker, which the build can't get: it logs what it would
 * send.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	private static final String TAG = "Tracker";

	public void sendView(String screen) {
		Log.d(TAG, "view " + screen);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.d(TAG, "event " + category + " / " + action + " / " + label + " / " + value);
	}

	public void sendTiming(String category, long intervalMillis, String name, String label) {
		Log.d(TAG, "timing " + category + " / " + intervalMillis + " / " + name + " / " + label);
	}

	/**
	 * Keeps nothing; the real tracker attaches this value to the next hit it sends.
	 */
	public void setCustomMetric(int index, Long value) {
		Log.d(TAG, "metric " + index + " = " + value);
	}

	public void setCustomDimension(int index, String value) {
		Log.d(TAG, "dimension " + index + " = " + value);
	}
}
