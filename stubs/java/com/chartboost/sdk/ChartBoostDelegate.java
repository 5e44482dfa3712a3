/*
 * Stand-in for ChartBoostDelegate of the ChartBoost SDK (an ad service that cannot be had here): what the
 * stand-in ChartBoost asks and tells. Only the members the app calls or overrides.
 */
package com.chartboost.sdk;

import android.view.View;

public interface ChartBoostDelegate {
	boolean shouldRequestInterstitial();

	void didFailToLoadInterstitial();

	void didClickInterstitial(View interstitialView);
}
