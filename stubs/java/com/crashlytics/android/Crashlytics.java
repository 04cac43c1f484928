/*
 * Stand-in for the Crashlytics crash reporter, which the build can't get: it only logs that
 * reporting would start.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
	public static void start(Context context) {
		Log.d("Crashlytics", "start " + context.getPackageName());
	}
}
