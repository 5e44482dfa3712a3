/*
 * Edits the signed-in user's profile. onCreate builds the form and the spinners, then fillProfile
 * loads the values from PAManager's mUserInfo. Tapping the photo starts a picker; onActivityResult
 * then chains into a crop request, and the crop result is resized, saved, previewed and uploaded
 * on a worker thread. Save first validates on the UI thread, then runs saveMyProfileRunnable on a
 * worker thread. That runnable posts its outcome through mHandler, and on success it sets the
 * activity result and hands finishing to PAManager. The upload and save flows share the
 * progressDialog field.
 */
package com.priterio.pa.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.R;
import com.priterio.pa.data.PAUserInfoData;
import com.priterio.pa.data.PAXmlResponseData;

import java.util.ArrayList;

public class PAEditProfileActivity extends Activity implements
		View.OnClickListener {
	private EditText etNickName, etUserName, etLocation, etPassword,
			etPassword2x;
	private TextView etMail;
	private Button btnMenu, btnInterest;
	private Button btnSave;
	private Spinner spGender, spYear, spMonth, spDay;
	private PAMenuDialog menuDialog;
	private InputMethodManager imm;
	private Button mIbNotification;
	String[] interests;
	private ImageView ivMyImage;
	/**
	 * The request codes tell the picker result apart from the crop result in onActivityResult.
	 */
	private static final int SELECT_PICTURE = 1004;
	private String selectedImagePath;
	private ProgressDialog progressDialog;
	private PAXmlResponseData uploadResponse;
	private static final int SELECT_CROP = 1005;
	ArrayAdapter<String> spinnerYearAdapter;

	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pa_edit_profile);
		extra = new Bundle();
		intent = new Intent();
		interests = new String[] { "Sports", "Travel", "Cars", "Animals",
				"Arts", "Movies", "Clothes" };
		// One flag per entry of interests, at the same index.
		bInterests = new boolean[interests.length];
		btnInterest = (Button) findViewById(R.id.btnInterests);
		etNickName = (EditText) findViewById(R.id.etNickName);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etLocation = (EditText) findViewById(R.id.etLocation);
		// The location field cannot be focused by touch, so it is not edited by typing.
		etLocation.setFocusableInTouchMode(false);
		etMail = (EditText) findViewById(R.id.etMail);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword2x = (EditText) findViewById(R.id.etPassword2x);
		settingEmailEdit();

		ivMyImage = (ImageView) findViewById(R.id.ivMyImage);
		ivMyImage.setOnClickListener(this);

		mIbNotification = (Button) findViewById(R.id.notifi_button);
		btnMenu = (Button) findViewById(R.id.menu_button);

		btnMenu.setOnClickListener(this);
		mIbNotification.setOnClickListener(this);
		btnInterest.setOnClickListener(this);

		ArrayAdapter<CharSequence> spinnerGenderAdapter = ArrayAdapter
				.createFromResource(this, R.array.gender,
						android.R.layout.simple_spinner_item);
		spinnerGenderAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spGender = (Spinner) findViewById(R.id.spGender);
		spGender.setAdapter(spinnerGenderAdapter);

		ArrayList<String> arrayYearList = new ArrayList<String>();
		int i;
		// Years are stored as strings so that fillProfile can find the year part of the birthday
		// with getPosition.
		for (i = 1900; i < 2012; i++) {
			arrayYearList.add("" + i);
		}

		spinnerYearAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrayYearList);
		spinnerYearAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spYear = (Spinner) findViewById(R.id.spYear);
		spYear.setAdapter(spinnerYearAdapter);
		// The default year is found by string lookup, because the adapter's positions are not the
		// year values.
		spYear.setSelection(spinnerYearAdapter.getPosition("1990"));

		ArrayAdapter<CharSequence> spinnerMonthAdapter = ArrayAdapter
				.createFromResource(this, R.array.month,
						android.R.layout.simple_spinner_item);
		spinnerMonthAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spMonth = (Spinner) findViewById(R.id.spMonth);
		spMonth.setAdapter(spinnerMonthAdapter);

		ArrayList<String> arrayDayList = new ArrayList<String>();
		// Days run from 1 to 31, so the position of a day is the day minus 1; fillProfile and the
		// save code both rely on this.
		for (i = 1; i < 32; i++) {
			arrayDayList.add("" + i);
		}

		ArrayAdapter<String> spinnerDayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrayDayList);
		spinnerDayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDay = (Spinner) findViewById(R.id.spDay);
		spDay.setAdapter(spinnerDayAdapter);

		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);

		ImageView ivGameAvatar = (ImageView) findViewById(R.id.ivGameAvatar);
		ivGameAvatar.setImageResource(PAManager.getInstance().getGameAvatar());

		// Called after all adapters are set, because setSelection needs the spinners to be
		// populated.
		fillProfile();
	}

	/**
	 * Auth number "2" hides both password fields; any other value shows them. saveMyProfile
	 * compares the passwords only when the auth number is "1".
	 */
	private void settingEmailEdit() {
		if (PAManager.getInstance().mSignUpData.getAuthNumber().equals("2")) {
			etPassword.setVisibility(View.GONE);
			etPassword2x.setVisibility(View.GONE);
		} else {
			etPassword.setVisibility(View.VISIBLE);
			etPassword2x.setVisibility(View.VISIBLE);
		}
	}

	private void fillProfile() {
		PAUserInfoData userInfo = PAManager.getInstance().mUserInfo;

		etNickName.setText(userInfo.getNickName());
		etUserName.setText(userInfo.getUserName());
		etLocation.setText(userInfo.getUserLocation());
		etMail.setText(userInfo.getUserEmail());

		// Display image
		if (!userInfo.getUserPhoto().equals("")) {
			ivMyImage.setTag(userInfo.getUserPhoto());
			PAManager.getInstance().mImageLoader.DisplayImage(
					userInfo.getUserPhoto(),
					ivMyImage, false);
		}

		// Display gender
		String strGender = userInfo.getUserGender();
		if (!strGender.equals("")) {
			// "male", in any case, selects position 0; any other non-empty value selects 1; an
			// empty value defaults to 0.
			if (strGender.toLowerCase().equals("male"))
				spGender.setSelection(0);
			else
				spGender.setSelection(1);
		} else
			spGender.setSelection(0);

		// Display birth
		String strBirth = userInfo.getUserBirthday();
		if (!strBirth.equals("")) {
			// The birthday is read as four year digits, two month digits and the rest as the day.
			// For example, month part "04" gives spinner position 3, and day part "09" gives
			// position 8. A non-empty value needs at least six characters for these substrings.
			String strYear = strBirth.substring(0, 4);
			String strMonth = strBirth.substring(4, 6);
			String strDay = strBirth.substring(6);

			if (!strYear.equals(""))
				spYear.setSelection(spinnerYearAdapter.getPosition(strYear));

			if (!strMonth.equals(""))
				spMonth.setSelection(Integer.valueOf(strMonth) - 1);

			if (!strDay.equals(""))
				spDay.setSelection(Integer.valueOf(strDay) - 1);
		}
	}

	private static final int INTERESTS_DIALOG = 0;

	private boolean[] bInterests;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case INTERESTS_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Interests");
			// Passing null for the checked array means every item starts unchecked. The listener
			// records the tapped index in bInterests.
			builder.setMultiChoiceItems(interests, null,
					new DialogInterface.OnMultiChoiceClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {
							Toast.makeText(getBaseContext(),
									"Items Selected" + which, Toast.LENGTH_SHORT)
									.show();
							bInterests[which] = true;
						}
					});
			// The Save button has an empty handler; pressing it just closes the dialog.
			builder.setPositiveButton("Save",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private void selectImage() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// setAction replaces the crop action given to the constructor, so the chooser offers
		// content pickers; their result comes back under SELECT_PICTURE.
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(Intent
				.createChooser(intent, "Select Picture"),
				SELECT_PICTURE);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				Uri selectedImageUri = data.getData();
				// Path resolved through the media store. It is replaced later by the path of the
				// saved crop.
				selectedImagePath = getPath(selectedImageUri);

				PALog.i("PA101", "Selected image: " + data.getDataString());

				// Crop the picked image before uploading it
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(selectedImageUri, "image/*");
				intent.putExtra("outputX", 300);
				intent.putExtra("outputY", 300);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("scale", true);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, SELECT_CROP);
			}
			if (requestCode == SELECT_CROP) {
				Bundle extras = data.getExtras();

				if (extras != null) {
					Bitmap cutPhoto = extras.getParcelable("data");
					// The cropped bitmap is shrunk to 70x70 and saved, and its file path becomes
					// the upload path. The preview is drawn with rounded corners of radius 5.
					Bitmap resizedPhoto = PAManager.getInstance().mUtils
							.reSizeImage(cutPhoto, 70, 70);

					selectedImagePath =
							PAManager.getInstance().mUtils.saveBitmap(resizedPhoto, "profile_resizedimage");

					ivMyImage.setImageBitmap(PAManager.getInstance().mUtils
							.getRoundedCornerBitmap(resizedPhoto, 5));
				}
				// The upload runs even when extras is null, using the path from the picker step.
				Thread thread = new Thread(new Runnable() {
					public void run() {
						uploadResponse = PAParseXml
								.uploadUserPhoto(
										PAManager.getInstance().mSignUpData
												.getAuthNumber(),
										PAManager.getInstance().mSignUpData
												.getAuthKey(), selectedImagePath);
						mHandler.post(new Runnable() {
							public void run() {
								progressDialog.dismiss();

								// Only a response whose status is not "OK" raises an alert; a null
								// response just closes the dialog.
								if (uploadResponse != null
										&& !uploadResponse.getStatus().equals(
												"OK")) {
									PAManager
											.getInstance()
											.mUtils
											.showAlert(
													PAEditProfileActivity.this,
													"Error",
													uploadResponse.getMessage());
								}
							}
						});
					}
				});

				// The dialog is shown before the thread starts, so the posted dismiss always has a
				// dialog to close.
				progressDialog = new ProgressDialog(this);
				progressDialog.show();
				progressDialog.setContentView(R.layout.progress_dialog);
				thread.start();
			}
		}
		// The superclass gets every result, including ones this method handled.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the first row's DATA column for the URI. Returns null when the query gives no cursor.
	 * managedQuery lets the activity manage the cursor.
	 */
	private String getPath(Uri selectedImageUri) {
		String path = null;
		String[] projections = { MediaStore.MediaColumns.DATA };
		Cursor cursor = managedQuery(selectedImageUri, projections, null, null,
				null);
		if (cursor != null) {
			int columnIndex = cursor
					.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			cursor.moveToFirst();
			path = cursor.getString(columnIndex);
		}
		return path;
	}

	PAXmlResponseData responseData = null;
	/**
	 * Runs on a worker thread and reads the widget values there. responseData is reset first so
	 * that a result from an earlier save is not shown again. The password and nickname checks are
	 * repeated here; if either fails, no request is sent and only the dialog is dismissed.
	 */
	Runnable saveMyProfileRunnable = new Runnable() {
		public void run() {
			responseData = null;
			if (etPassword.getText().toString()
					.equals(etPassword2x.getText().toString())
					&& !etNickName.getText().toString().equals("")) {
				String gender = spGender.getSelectedItem().toString();
				String year = spYear.getSelectedItem().toString();
				String month = String.format("%02d",
						spMonth.getSelectedItemPosition() + 1);
				String day = String.format("%02d",
						spDay.getSelectedItemPosition() + 1);
				// Built in the same layout fillProfile parses: month position 3 becomes "04" and
				// day position 8 becomes "09", appended after the year.
				String birth = year + month + day;
				responseData = PAParseXml.updateUserInfo(
						PAManager.getInstance().mSignUpData.getAuthNumber(),
						PAManager.getInstance().mSignUpData.getAuthKey(),
						etNickName.getText().toString(), etUserName.getText().toString(), gender, birth,
						etLocation.getText().toString(), "", "",
						etMail.getText().toString(),
						etPassword.getText().toString());
			}

			mHandler.post(new Runnable() {
				public void run() {
					if (responseData != null && responseData.getStatus().equals("OK")) {
						Toast.makeText(getBaseContext(), responseData.getMessage(),
								Toast.LENGTH_SHORT).show();

						// Result extra "data" = 1 marks a successful profile update for the
						// caller.
						extra.putInt("data", 1);
						// UPDATE PROFILE SUCCESS
						intent.putExtras(extra);
						setResult(RESULT_OK, intent);

						// This activity is passed to PAManager, which is left to finish it.
						PAManager.getInstance().getMyInfoAndFinish(PAEditProfileActivity.this, PAEditProfileActivity.this);
					} else if (responseData != null) {
						Toast.makeText(getBaseContext(), responseData.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
					// Dismissed on every outcome, including a null response.
					progressDialog.dismiss();
				}
			});
		}
	};

	/**
	 * Both are created in onCreate; on success they carry the activity result.
	 */
	Bundle extra;
	Intent intent;

	@Override
	public void onClick(View v) {
		// Unlike the sponsor screen, opening notifications here does not finish this activity.
		if (v == mIbNotification) {
			Intent intent = new Intent(PAEditProfileActivity.this,
					PANotificationsActivity.class);
			startActivity(intent);
		}
		if (v == btnMenu) {
			PAManager.getInstance().showPocketArenaMenu(this, btnMenu);
		}
		if (v == btnInterest) {
			showDialog(INTERESTS_DIALOG);
		}
		if (v == ivMyImage) {
			selectImage();
		}
		if (v == btnSave) {
			saveMyProfile();
		}
	}

	private void saveMyProfile() {

		// With no connection, nothing is validated or sent and a no-connection dialog is shown
		// instead.
		if (PAManager.getInstance().mUtils.isInternetConnected()) {

			String pw;
			String pw2x;

			if (etNickName.getText().toString().equals("")) {
				PAManager.getInstance().mUtils.showAlert(this, "Notice",
						"Please input your nickname.");
				return;
			}

			// Passwords are compared only for auth number "1"; a mismatch clears both fields
			// before the alert.
			if (PAManager.getInstance().mSignUpData.getAuthNumber().equals("1")) {
				pw = etPassword.getText().toString();
				pw2x = etPassword2x.getText().toString();
				if (!pw.equals(pw2x)) {
					etPassword.setText("");
					etPassword2x.setText("");
					PAManager.getInstance().mUtils.showAlert(this, "Notice",
							"Password is not matched.");
					return;
				}
			}

			// The dialog is shown before the worker starts; the runnable's posted callback
			// dismisses it.
			progressDialog = new ProgressDialog(this);
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
			Thread thread = new Thread(saveMyProfileRunnable);
			thread.start();
		} else {
			PAManager.getInstance().showNoConnectionDialog(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			PAManager.getInstance().showPocketArenaMenu(this, btnMenu);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
