package com.priterio.pa;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.priterio.pa.data.PASignUpData;

/**
 * Helpers shared by the SDK screens: network check, alerts and toasts, the stored sign-up
 * credentials and a few bitmap operations.
 */
public class Utils {
	private static final String TAG = "PAUtils";

	/** Preference file of the stored credentials; apart from the files PAManager uses. */
	private static final String PREF_SIGNUP = "PA_SIGNUP";
	private static final String KEY_AUTH_NUMBER = "authNumber";
	private static final String KEY_AUTH_KEY = "authKey";
	private static final String KEY_USER_NAME = "userName";

	private Context mContext;
	private Handler mMainHandler;

	public Utils(Context context) {
		mContext = context;
		mMainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * True when there is an active, connected network.
	 */
	public boolean isInternetConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getState() == NetworkInfo.State.CONNECTED;
	}

	/**
	 * Shows an AlertDialog with an OK button. Call on the UI thread with an Activity context.
	 */
	public void showAlert(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}

	/**
	 * Shows a short toast; may be called from any thread.
	 */
	public void showToast(final String message) {
		mMainHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shows a message in the Pocket Arena styled dialog (layout pa_dialog). The right button
	 * closes it; the left button is hidden. Call on the UI thread with an Activity context.
	 */
	public void showPADialog(Context context, String title, String message) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.pa_dialog);

		((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
		((TextView) dialog.findViewById(R.id.dialog_msg)).setText(message);
		dialog.findViewById(R.id.dialog_button_left).setVisibility(View.GONE);
		dialog.findViewById(R.id.dialog_button_right).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// --Sign-up credentials -------------------------------------------------------------------

	/**
	 * Stores authNumber, authKey and userName. Returns true when they were written.
	 */
	public boolean saveUserData(PASignUpData data) {
		if (data == null) {
			return false;
		}
		SharedPreferences.Editor editor = getSignUpPrefs().edit();
		editor.putString(KEY_AUTH_NUMBER, data.getAuthNumber());
		editor.putString(KEY_AUTH_KEY, data.getAuthKey());
		editor.putString(KEY_USER_NAME, data.getUserName());
		return editor.commit();
	}

	/**
	 * True when a non-empty authNumber and authKey are stored.
	 */
	public boolean isSavedSignUpInfo() {
		SharedPreferences prefs = getSignUpPrefs();
		String authNumber = prefs.getString(KEY_AUTH_NUMBER, "");
		String authKey = prefs.getString(KEY_AUTH_KEY, "");
		return authNumber != null && authNumber.length() > 0
				&& authKey != null && authKey.length() > 0;
	}

	/**
	 * Rebuilds the stored credentials; never null. Missing values are "" and xmlResponse is null.
	 */
	public PASignUpData loadSignUpInfo() {
		SharedPreferences prefs = getSignUpPrefs();
		PASignUpData data = new PASignUpData();
		data.setAuthNumber(prefs.getString(KEY_AUTH_NUMBER, ""));
		data.setAuthKey(prefs.getString(KEY_AUTH_KEY, ""));
		data.setUserName(prefs.getString(KEY_USER_NAME, ""));
		return data;
	}

	public void deleteSavedSignupInfo() {
		getSignUpPrefs().edit().clear().commit();
	}

	private SharedPreferences getSignUpPrefs() {
		return mContext.getSharedPreferences(PREF_SIGNUP, Context.MODE_PRIVATE);
	}

	// --Bitmaps -------------------------------------------------------------------------------

	/**
	 * Returns the bitmap scaled to width x height, or null for a null bitmap.
	 */
	public Bitmap reSizeImage(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Writes the bitmap as name + ".png" into the context's files directory and returns the
	 * file's absolute path, or null on failure.
	 */
	public String saveBitmap(Bitmap bitmap, String name) {
		if (bitmap == null || name == null) {
			return null;
		}
		File file = new File(mContext.getFilesDir(), name + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				return null;
			}
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			PALog.e(TAG, "saveBitmap: " + e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	/**
	 * Returns a copy of the bitmap with corners rounded by radiusPx, or null for a null bitmap.
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radiusPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff000000);
		canvas.drawRoundRect(rectF, radiusPx, radiusPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
