package com.priterio.pa;

import java.util.Locale;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.priterio.pa.data.PADeviceInfoData;

/**
 * Collects the device and locale details that the Pocket Arena server is told about.
 */
public class PADeviceInfo {
	private Context mContext;

	public PADeviceInfo(Context context) {
		mContext = context;
	}

	/**
	 * Returns a new, filled PADeviceInfoData.
	 */
	public PADeviceInfoData getDeviceInfoData() {
		PADeviceInfoData data = new PADeviceInfoData();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getNetworkOperator();
		String country = tm.getSimCountryIso();

		data.setDeviceId(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
		data.setOsVer(Build.VERSION.RELEASE);
		data.setHandsetManufacturer(Build.MANUFACTURER);
		data.setHandsetModel(Build.MODEL);
		data.setScreenWidth(dm.widthPixels);
		data.setScreenHeight(dm.heightPixels);
		data.setHandsetResolution(dm.widthPixels + "x" + dm.heightPixels);
		// the mcc is the first three digits of the network operator; without a network, the configuration's
		data.setMcc(operator != null && operator.length() >= 3 ? Integer.parseInt(operator.substring(0, 3))
				: mContext.getResources().getConfiguration().mcc);
		data.setCountryIsoCode((country == null || country.length() == 0 ? Locale.getDefault().getCountry() : country)
				.toUpperCase(Locale.US));
		data.setLanguageCode(Locale.getDefault().getLanguage());
		return data;
	}
}
