/*
 * Builds the main menu screen and syncs the player with the server in the background. onCreate
 * reads the cached position and restores the saved account. It then starts worker threads for user
 * info, the version check and the service-area check. Each worker stores its parsed reply in a
 * field and posts a result runnable to mHandler, which acts on it on the UI thread. All these
 * flows share one progressDialog. A served area leads on to the sponsor fetch, and a failed GPS
 * send falls back to country selection. Button clicks route to other screens or to PAManager.
 */
package com.priterio.pa.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.SessionStore;
import com.priterio.pa.PALog;
import com.priterio.pa.PAManager;
import com.priterio.pa.PAParseXml;
import com.priterio.pa.R;
import com.priterio.pa.data.PASignUpData;
import com.priterio.pa.data.PAXmlResponseData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParserException;

public class PAActivity extends Activity implements View.OnClickListener {

  private Button mBtnPlaySolo;

  private Button mBtnPocketArena;

  private int score;

  private Button mBtnExit;

  private int screen_width;

  private int screen_height;

  /**
   * These public static values are shared by every instance and can be read from other classes;
   * userName is written from a worker thread by getMyInfoRunnable.
   */
  public static String notificationsCount = "0";

  public static String currentGamesCount = "0";

  public static String userName = "";

  public static String userWin = "0";

  public static String userLose = "0";

  public static String userDraw = "0";

  private PAMenuDialog menuDialog;

  private TextView tvTerms;

  private Button mIbNotification;

  private Button mIbMenu;

  private PASignUpData signupData;

  private int mcc;

  private String isoCountryCode;

  private String countryLanguage;

  private String deviceID;

  private String gameName;

  /**
   * Overwritten in onCreate with the value PAManager.loadProfileProgress returns, so 10 only holds
   * until then.
   */
  public static int profileProgress = 10;

  // Handler
  private Handler handler = new Handler();

  /**
   * Created while the activity is constructed on the main thread, so every runnable posted to it
   * runs on the UI thread. The workers use it to hand results back before touching the dialog or
   * showing alerts.
   */
  private Handler mHandler = new Handler();

  private double latitude;

  private double longitude;

  private String provider;

  private Location location;

  /**
   * One dialog is shared by myInfo, checkPAVersion, checkPAServiceArea and getSponsorData. Each
   * creates it only when it is null and shows it only when it is hidden, so overlapping requests
   * show it once and the first result to arrive dismisses it.
   */
  private ProgressDialog progressDialog;

  LocationManager locationManager;

  // Get Sponsor Data Runnable
  private Runnable getSponsorData = new Runnable()
  {

    // Runs on the thread started by getSponsorData(). Exceptions are only printed and leave
    // mSponsorData as it was, and the dialog is dismissed through mHandler either way.
    public void run() {
      try {
        PAManager.getInstance().mSponsorData = PAParseXml.mainSponsorInfo(PAManager.getInstance().mSignUpData.getAuthNumber(), PAManager.getInstance().mSignUpData.getAuthKey());
      } catch (XmlPullParserException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }

      mHandler.post(new Runnable() {

        public void run() {
          progressDialog.dismiss();
        }
      });
    }
  };

  PAXmlResponseData gpsResponse;

  private int mnc;

  /**
   * Sends the coordinates from getPosition as strings, with an empty last argument; with no fix,
   * both are sent as "0.0". An encoding failure leaves gpsResponse at its previous value, and
   * getResponse is posted regardless.
   */
  private Runnable sendGPSData = new Runnable()
  {

    public void run() {

      try {
        gpsResponse = PAParseXml.sendGPSData(PAManager.getInstance().mSignUpData.getAuthNumber(),
            PAManager.getInstance().mSignUpData.getAuthKey(),
            String.valueOf(latitude),
            String.valueOf(longitude),
            "");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      mHandler.post(getResponse);
    }
  };

  private int nCount;

  private Runnable getResponse = new Runnable() {

    public void run()
    {
      // A null reply does nothing and leaves the dialog as it is. Status "ER" shows the server
      // message and starts the country-selection request. Any other status closes the dialog if it
      // is still showing.
      if (gpsResponse != null) {
        if (gpsResponse.getStatus().equals("ER")) {
          PAManager.getInstance().mUtils.showAlert(PAActivity.this, "Error", gpsResponse.getMessage());
          selectCountry();
        } else {
          if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            PALog.v("PAActivity", "position and sponsor data progressdialog dismiss(else case)");
          }
        }
      }
    }

  };

  // Check PA Version Runnable
  PAXmlResponseData paVersionResponse;

  private Runnable checkPAVersion = new Runnable() {

    public void run()
    {
      try {
        // Sends the stored credentials together with the two fixed strings given here.
        paVersionResponse = PAParseXml.checkPAVersion(PAManager.getInstance().mSignUpData.getAuthNumber(), PAManager.getInstance().mSignUpData.getAuthKey()
            , "abcdefghij0123456789", "1.0.1");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      mHandler.post(getVersionResponse);
    }
  };
  private Runnable getVersionResponse = new Runnable() {

    public void run()
    {
      // The dialog is dismissed before the reply is checked, so it closes even when the request
      // failed and the reply is null.
      progressDialog.dismiss();
      if (paVersionResponse != null) {

        if (paVersionResponse.getStatus().equals("OK")) {
          if (paVersionResponse.getMessage().equals("CHANGED")) {

          }
        }
      }
    }

  };
  private Runnable checkPAServiceArea = new Runnable() {

    public void run()
    {
      try {

        // Sends the stored credentials, the device's mcc as a decimal string and its ISO country
        // code from mDeviceInfoData.
        paServiceAreaResponse = PAParseXml.checkPAServiceArea(PAManager.getInstance().mSignUpData.getAuthNumber(), PAManager.getInstance().mSignUpData.getAuthKey()
            , String.valueOf(PAManager.getInstance().mDeviceInfoData.getMcc()), PAManager.getInstance().mDeviceInfoData.getCountryIsoCode());
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      mHandler.post(getServiceResponse);
    }
  };
  PAXmlResponseData paServiceAreaResponse;

  private Runnable getServiceResponse = new Runnable() {

    public void run()
    {
      progressDialog.dismiss();
      if (paServiceAreaResponse != null) {

        // Only an "OK" status changes bServiced. Message "SERVICED" sets it true and starts the
        // sponsor fetch, which shows the dialog again right after it was dismissed above; any
        // other message sets it false. A null reply or another status leaves the flag unchanged.
        if (paServiceAreaResponse.getStatus().equals("OK")) {
          if (paServiceAreaResponse.getMessage().equals("SERVICED")) {
            PAManager.getInstance().bServiced = true;
            getSponsorData();
            PALog.i("TEST", "Serviced: " + PAManager.getInstance().bServiced);
          } else {
            PAManager.getInstance().bServiced = false;
            PALog.i("TEST", "Serviced: " + PAManager.getInstance().bServiced);
          }
        }
      }
    }

  };

  private Runnable selectCountry = new Runnable() {

    public void run()
    {

      try {
        // Reached from getResponse after the GPS send reports "ER"; it sends the device's ISO
        // country code with the stored credentials.
        selectCountryResponse = PAParseXml.selectCountry(PAManager.getInstance().mSignUpData.getAuthNumber(), PAManager.getInstance().mSignUpData.getAuthKey(),
            PAManager.getInstance().mDeviceInfoData.getCountryIsoCode());
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }

      mHandler.post(getSelectionResponse);
    }

  };

  PAXmlResponseData selectCountryResponse;

  private Runnable getSelectionResponse = new Runnable() {

    public void run()
    {
      // The dialog closes first; only an "ER" status is shown, as an alert with the server's
      // message.
      progressDialog.dismiss();
      PALog.v("PAActivity", "position and sponsor data progressdialog show(select country case");
      if (selectCountryResponse != null) {

        if (selectCountryResponse.getStatus().equals("ER")) {
          PAManager.getInstance().mUtils.showAlert(PAActivity.this, "Error", selectCountryResponse.getMessage());
        }
      }
    }

  };

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.pa_main);

    String result = getIntent().getStringExtra("RESULT");
    PALog.i("RESULT", "onCreate: " + result);

    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    Criteria criteria = new Criteria();
    criteria.setAccuracy(Criteria.ACCURACY_FINE);
    criteria.setAltitudeRequired(false);
    criteria.setBearingRequired(false);
    criteria.setCostAllowed(true);
    criteria.setPowerRequirement(Criteria.POWER_LOW);
    // Asks for the best enabled provider that matches fine accuracy and low power, with cost
    // allowed. The result may be null, which getPosition checks before use.
    provider = locationManager.getBestProvider(criteria, true);

    LinearLayout ll_pa_adactivity = (LinearLayout) findViewById(R.id.ll_pa_adactivity);
    ll_pa_adactivity.setBackgroundResource(PAManager.getInstance().getGameBackground());

    PALog.d("PA101", PAManager.getInstance().getPackageName());

    // The field is static, so the loaded value is visible to other screens through
    // PAActivity.profileProgress.
    profileProgress = PAManager.loadProfileProgress(this);

    SessionStore.restore(PAManager.getInstance().mFacebook, this);

    // Every request below reads the auth number and key from mSignUpData, so the credentials must
    // be restored into PAManager before myInfo's worker starts. Without saved sign-up info, a
    // guest account is created instead.
    if (PAManager.getInstance().mUtils.isSavedSignUpInfo()) {
      PAManager.getInstance().mSignUpData = PAManager.getInstance().mUtils.loadSignUpInfo();
      myInfo(this);
    } else {
      PAManager.getInstance().createGuestAccount(this);
    }

    mBtnPlaySolo = (Button) findViewById(R.id.main_play_btn);
    mBtnPlaySolo.setOnClickListener(this);

    mBtnPocketArena = (Button) findViewById(R.id.main_pa_btn);
    mBtnPocketArena.setOnClickListener(this);

    mBtnExit = (Button) findViewById(R.id.main_exit_btn);
    mBtnExit.setOnClickListener(this);

    mIbNotification = (Button) findViewById(R.id.notifi_button);
    mIbNotification.setOnClickListener(this);

    mIbMenu = (Button) findViewById(R.id.menu_button);
    mIbMenu.setOnClickListener(this);

    String termsConditions = getString(R.string.terms_conditions);
    Spannable termsText = new SpannableString(termsConditions);
    // Colours characters 33 through 54 of the terms string blue (the end index 55 is exclusive).
    // The string must be at least 55 characters long, or setSpan throws.
    termsText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.Blue)), 33, 55, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    tvTerms = (TextView) findViewById(R.id.tvTerms);
    tvTerms.setText(termsText);
    tvTerms.setOnClickListener(this);

    PAManager.getInstance().cb.showInterstitial();

    // The position is read first, so latitude and longitude are set before anything sends them.
    // On a returning start the version and service-area checks then start their own threads and
    // return at once; on a first start createGuestAccount starts them once the guest is saved.
    getPosition();
    if (PAManager.getInstance().mUtils.isSavedSignUpInfo()) {
      checkPAVersion();
      checkPAServiceArea();
    }
  }

  void getPosition()
  {

    // This uses only the last cached fix and does not wait for a new one. With no fix, or no
    // enabled provider, both coordinates stay 0.
    location = provider == null ? null : locationManager.getLastKnownLocation(provider);
    latitude = 0;
    longitude = 0;
    if (location != null) {
      latitude = location.getLatitude();
      longitude = location.getLongitude();
    }

    PALog.d("TEST", "deviceid: " + PAManager.getInstance().mDeviceInfoData.getDeviceId());
    PALog.d("TEST", "handset model: " + PAManager.getInstance().mDeviceInfoData.getHandsetModel());
    PALog.d("TEST", "handset resol: " + PAManager.getInstance().mDeviceInfoData.getHandsetResolution());
    PALog.d("TEST", "mcc: " + PAManager.getInstance().mDeviceInfoData.getMcc());
    PALog.d("TEST", "country code: " + PAManager.getInstance().mDeviceInfoData.getCountryIsoCode());
    PALog.d("TEST", "language code: " + PAManager.getInstance().mDeviceInfoData.getLanguageCode());
  }

  /**
   * Shows the shared dialog and fetches sponsor data on a new thread; it is called from
   * getServiceResponse when the area is served.
   */
  void getSponsorData()
  {

    PALog.v("PAActivity", "position and sponsor data progressdialog show");

    // Show progress
    if (progressDialog != null) {
      if (!progressDialog.isShowing()) {
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_dialog);
      }
    } else {
      progressDialog = new ProgressDialog(this);
      progressDialog.show();
      progressDialog.setContentView(R.layout.progress_dialog);
    }

    // Start thread while showing progress bar
    Thread thread = new Thread(null, getSponsorData, "getSponsorData");
    thread.start();
  }

  /**
   * Starts the GPS send on its own thread without showing the dialog; getResponse handles the
   * result on the UI thread.
   */
  public void sendGPSData() {
    Thread thread = new Thread(null, sendGPSData, "sendGPSDataThread");
    thread.start();
  }

  public void checkPAVersion() {

    // Show progress
    if (progressDialog != null) {
      if (!progressDialog.isShowing()) {
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_dialog);
      }
    } else {
      progressDialog = new ProgressDialog(this);
      progressDialog.show();
      progressDialog.setContentView(R.layout.progress_dialog);
    }
    // Start thread while showing progress bar
    Thread thread = new Thread(null, checkPAVersion, "checkPAVersionThread");
    thread.start();
  }

  public void checkPAServiceArea() {

    // Show progress
    if (progressDialog != null) {
      if (!progressDialog.isShowing()) {
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_dialog);
      }
    } else {
      progressDialog = new ProgressDialog(this);
      progressDialog.show();
      progressDialog.setContentView(R.layout.progress_dialog);
    }
    // Start thread while showing progress bar
    Thread thread = new Thread(null, checkPAServiceArea, "checkPAServiceAreaThread");
    thread.start();
  }

  /**
   * No dialog is shown here, but getSelectionResponse still dismisses the shared one when the
   * reply arrives.
   */
  public void selectCountry() {

    Thread thread = new Thread(null, selectCountry, "selectCountryThread");
    thread.start();
  }

  private void showNoConnectionDialog()
  {
    // A full-screen translucent dialog whose only button dismisses it; the user stays on this
    // screen and nothing else starts.
    final Dialog dialog = new Dialog(PAActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    dialog.setContentView(R.layout.pa_no_connection);
    Button btnNoConnectionOk = (Button) dialog.findViewById(R.id.btnNoConnectionOk);
    btnNoConnectionOk.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v)
      {
        dialog.dismiss();

      }
    });
    dialog.show();

  }

  @Override
  protected void onResume()
  {
    super.onResume();

    LinearLayout ll_pa_adactivity = (LinearLayout) findViewById(R.id.ll_pa_adactivity);
    ll_pa_adactivity.setBackgroundResource(PAManager.getInstance().getGameBackground());

    PALog.e("TEST boolean", Boolean.toString(PAManager.mIsNoAccount.booleanValue()));

    // Refreshes the Facebook token only when the session restored in onCreate is still valid; a
    // null client is skipped.
    if (PAManager.getInstance().mFacebook != null) {
      if (PAManager.getInstance().mFacebook.isSessionValid()) {
        PAManager.getInstance().mFacebook.extendAccessTokenIfNeeded(this, null);
      }
    }
  }

  /** Check click events */
  public void onClick(View v) {
    // Notifications and terms finish this activity after starting the next screen, while the menu
    // and Pocket Arena keep it underneath. Every branch except play solo and exit first checks the
    // connection.
    if (v == mIbNotification) {
      if (PAManager.getInstance().mUtils.isInternetConnected()) {
        Intent intent = new Intent(this, PANotificationsActivity.class);
        startActivity(intent);
        this.finish();
      } else {
        showNoConnectionDialog();
      }
    } else if (v == mIbMenu) {
      if (PAManager.getInstance().mUtils.isInternetConnected()) {
        PAManager.getInstance().showPocketArenaMenu(this, mIbMenu);
      } else {
        showNoConnectionDialog();
      }
    } else {
      if (v == mBtnPlaySolo) {
        PALog.i("TEST", "play solo - 1");
        PAManager.getInstance().startGame();
      }
      if (v == mBtnPocketArena) {
        if (PAManager.getInstance().mUtils.isInternetConnected()) {
          PAManager.getInstance().setChallengeType(0);
          // The last score is read from the "GameData" preferences, with -1 meaning none is saved.
          // With a saved 1200, PAManager gets 1200 and PAChallengeNowActivity opens with extra
          // "savedscore" = 1200. With none, PAManager gets -1 and a fresh challenge game starts.
          SharedPreferences settings = getSharedPreferences("GameData", Context.MODE_PRIVATE);
          score = settings.getInt("Score", -1);
          PAManager.getInstance().setmPaScore(score);
          if (score != -1) {
            Intent intent = new Intent(this, PAChallengeNowActivity.class);
            intent.putExtra("savedscore", score);
            startActivity(intent);
            return;
          } else {
            PAManager.getInstance().startChallengeGame();
          }
        } else {
          showNoConnectionDialog();
        }
      }
      if (v == mBtnExit) {
        // Routed through onBackPressed so that exiting also runs endPocketArena.
        onBackPressed();
      }

      if (v == tvTerms) {
        if (PAManager.getInstance().mUtils.isInternetConnected()) {
          Intent intent = new Intent(this, PATermsAndConditionsActivity.class);
          startActivity(intent);
          this.finish();
        } else {
          showNoConnectionDialog();
        }
      }
    }
  }

  /**
   * The base class handles the back press first, then PAManager ends the arena session, so the
   * exit button and the back key close the screen the same way.
   */
  public void onBackPressed() {

    super.onBackPressed();
    PAManager.getInstance().endPocketArena();
  }

  // Menu Button Listener
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The hardware menu key opens the arena menu directly, without the internet check that the
    // menu button performs.
    boolean handled;
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      PAManager.getInstance().showPocketArenaMenu(this, mIbMenu);
      handled = true;
    } else {
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }

  /**
   * Shows the shared dialog and loads the user's info on a new thread; onCreate calls it only when
   * sign-up info was saved.
   */
  public void myInfo(Context context)
  {
    if (progressDialog != null) {
      if (!progressDialog.isShowing()) {
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_dialog);
      }
    } else {
      progressDialog = new ProgressDialog(this);
      progressDialog.show();
      progressDialog.setContentView(R.layout.progress_dialog);
    }
    Thread getMyInfoThread = new Thread(getMyInfoRunnable);
    getMyInfoThread.start();
  }

  Runnable getMyInfoRunnable = new Runnable()
  {

    // Any failure, including a null user info, leaves the static userName unchanged; an exception
    // is shown. The dialog is dismissed in every case.
    public void run()
    {
      PALog.d("PA101", "myinfo");
      try {

        // Uses the credentials restored in onCreate; the returned info replaces mUserInfo in
        // PAManager even when it is null.
        PAManager.getInstance().mUserInfo = PAParseXml.getUserInfo(PAManager.getInstance().mSignUpData.getAuthNumber(), PAManager.getInstance().mSignUpData.getAuthKey());
        if (PAManager.getInstance().mUserInfo != null) {
          userName = PAManager.getInstance().mUserInfo.getNickName();
        }
      } catch (Exception e)
      {
        PAManager.getInstance().mUtils.showToast(e.toString());
      }
      mHandler.post(new Runnable() {

        public void run() {
          progressDialog.dismiss();
        }
      });
    }
  };

  @Override
  protected void onDestroy()
  {
    super.onDestroy();

    // Resets the static PAManager flag when this screen is destroyed, so later readers see false
    // until something sets it again.
    PAManager.mIsNoAccount = false;
  }
}
