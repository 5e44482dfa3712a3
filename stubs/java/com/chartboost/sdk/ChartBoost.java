/*
 * Stand-in for ChartBoost of the ChartBoost SDK (an ad service that cannot be had here). It keeps the
 * delegate, app id and signature; no ad service answers, so an interstitial the delegate asks for is
 * reported as not loaded. Only the members the app calls.
 */
package com.chartboost.sdk;

import android.content.Context;
import android.util.Log;

public class ChartBoost {

	private static ChartBoost sharedChartBoost;

	private ChartBoostDelegate mDelegate;
	private String mAppId;
	private String mAppSignature;

	public static synchronized ChartBoost getSharedChartBoost(Context context) {
		if (sharedChartBoost == null) {
			sharedChartBoost = new ChartBoost();
		}
		return sharedChartBoost;
	}

	public void setDelegate(ChartBoostDelegate delegate) {
		mDelegate = delegate;
	}

	public void setAppId(String appId) {
		mAppId = appId;
	}

	public void setAppSignature(String appSignature) {
		mAppSignature = appSignature;
	}

	public void install() {
		Log.i("ChartBoost", "app " + mAppId + " (" + mAppSignature + "): no ad service here");
	}

	public void showInterstitial() {
		if (mDelegate != null && mDelegate.shouldRequestInterstitial()) {
			mDelegate.didFailToLoadInterstitial();
		}
	}
}
