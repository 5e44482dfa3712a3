package com.priterio.pa;

import java.util.Locale;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.priterio.pa.data.PADeviceInfoData;

/**
 * Collects device and locale details. Never throws: a missing service or permission leaves the
 * affected value at its fallback ("" or 0).
 */
public class PADeviceInfo {
	private static final String TAG = "PADeviceInfo";

	private Context mContext;

	public PADeviceInfo(Context context) {
		mContext = context;
	}

	/**
	 * Returns a new, filled PADeviceInfoData; never null.
	 */
	public PADeviceInfoData getDeviceInfoData() {
		PADeviceInfoData data = new PADeviceInfoData();

		data.setDeviceId(getDeviceId());
		data.setOsVer(nonNull(Build.VERSION.RELEASE));
		data.setHandsetManufacturer(nonNull(Build.MANUFACTURER));
		data.setHandsetModel(nonNull(Build.MODEL));

		try {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			data.setScreenWidth(dm.widthPixels);
			data.setScreenHeight(dm.heightPixels);
			data.setHandsetResolution(dm.widthPixels + "x" + dm.heightPixels);
		} catch (Exception e) {
			PALog.e(TAG, "display metrics: " + e);
		}

		TelephonyManager tm = getTelephonyManager();
		data.setMcc(getMcc(tm));
		data.setCountryIsoCode(getCountryIso(tm));

		try {
			data.setLanguageCode(nonNull(Locale.getDefault().getLanguage()));
		} catch (Exception e) {
			PALog.e(TAG, "language: " + e);
		}
		return data;
	}

	private String getDeviceId() {
		try {
			return nonNull(Settings.Secure.getString(mContext.getContentResolver(),
					Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
			PALog.e(TAG, "device id: " + e);
			return "";
		}
	}

	private TelephonyManager getTelephonyManager() {
		try {
			return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		} catch (Exception e) {
			PALog.e(TAG, "telephony: " + e);
			return null;
		}
	}

	/**
	 * First 3 digits of the network operator, else of the SIM operator, else Configuration.mcc,
	 * else 0.
	 */
	private int getMcc(TelephonyManager tm) {
		if (tm != null) {
			try {
				int mcc = parseMcc(tm.getNetworkOperator());
				if (mcc > 0) {
					return mcc;
				}
			} catch (Exception e) {
				PALog.e(TAG, "network operator: " + e);
			}
			try {
				int mcc = parseMcc(tm.getSimOperator());
				if (mcc > 0) {
					return mcc;
				}
			} catch (Exception e) {
				PALog.e(TAG, "sim operator: " + e);
			}
		}
		try {
			Configuration config = mContext.getResources().getConfiguration();
			if (config.mcc > 0) {
				return config.mcc;
			}
		} catch (Exception e) {
			PALog.e(TAG, "configuration mcc: " + e);
		}
		return 0;
	}

	private static int parseMcc(String operator) {
		if (operator == null || operator.length() < 3) {
			return 0;
		}
		try {
			return Integer.parseInt(operator.substring(0, 3));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * SIM country ISO, else the default locale's country; upper case, "" when unknown.
	 */
	private String getCountryIso(TelephonyManager tm) {
		String iso = "";
		if (tm != null) {
			try {
				iso = nonNull(tm.getSimCountryIso());
			} catch (Exception e) {
				PALog.e(TAG, "sim country: " + e);
			}
		}
		if (iso.length() == 0) {
			try {
				iso = nonNull(Locale.getDefault().getCountry());
			} catch (Exception e) {
				PALog.e(TAG, "locale country: " + e);
			}
		}
		return iso.toUpperCase(Locale.US);
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
