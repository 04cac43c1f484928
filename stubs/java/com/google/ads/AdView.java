/*
 * Stand-in for the old AdMob SDK's banner view, which the build can't get: a view that a layout
 * can hold; loadAd fetches nothing and only logs the request.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		Log.d("AdView", "loadAd");
	}
}
