/*
 * Central singleton that holds per-game and per-device state, sets up Facebook, Twitter OAuth and
 * ChartBoost clients, and carries a finished game's score to the server and on to the end-of-game
 * screens. The challenge type (0 to 3) picks a local dialog, a sponsor screen or one of three
 * server submissions. Each server call runs on a new Thread, stores its parsed reply in a field
 * and posts a result Runnable to mHandler, which shows dialogs and switches activities. Score,
 * opponent, ad and challenge fields are shared state, so callers set them before a submission
 * starts.
 */
package com.priterio.pa;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.chartboost.sdk.ChartBoost;
import com.chartboost.sdk.ChartBoostDelegate;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.priterio.pa.data.PAChallengeData;
import com.priterio.pa.data.PADeviceInfoData;
import com.priterio.pa.data.PAGameInfoData;
import com.priterio.pa.data.PAListAdsData;
import com.priterio.pa.data.PAMainSponsorData;
import com.priterio.pa.data.PASignUpData;
import com.priterio.pa.data.PAUserInfoData;
import com.priterio.pa.data.PAXmlOpponentResponseData;
import com.priterio.pa.data.PAXmlResponseData;
import com.priterio.pa.ui.PAADMainSponsorDesActivity;
import com.priterio.pa.ui.PAAchievementsActivity;
import com.priterio.pa.ui.PAActivity;
import com.priterio.pa.ui.PAChallengeFriendActivity;
import com.priterio.pa.ui.PAChallengeNowActivity;
import com.priterio.pa.ui.PAChooseChallengerActivity;
import com.priterio.pa.ui.PAChooseSponsorActivity;
import com.priterio.pa.ui.PAEditProfileActivity;
import com.priterio.pa.ui.PAFriendRequestActivity;
import com.priterio.pa.ui.PAGameEndActivity;
import com.priterio.pa.ui.PAGameInfoActivity;
import com.priterio.pa.ui.PAHelpActivity;
import com.priterio.pa.ui.PAHelpCenterActivity;
import com.priterio.pa.ui.PAInstallGameActivity;
import com.priterio.pa.ui.PAInstallationSuccessfullyActivity;
import com.priterio.pa.ui.PAInviteFacebookTabActivity;
import com.priterio.pa.ui.PAInviteTwitterTabActivity;
import com.priterio.pa.ui.PALeaderboardCountryActivity;
import com.priterio.pa.ui.PALeaderboardFriendsActivity;
import com.priterio.pa.ui.PAMenu;
import com.priterio.pa.ui.PAMyFriendsProfileActivity;
import com.priterio.pa.ui.PAMyFrienedsListActivity;
import com.priterio.pa.ui.PAMyProfileActivity;
import com.priterio.pa.ui.PAPrivacySettingActivity;
import com.priterio.pa.ui.PATermsAndConditionsActivity;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import winterwell.jtwitter.OAuthSignpostClient;
import winterwell.jtwitter.Twitter;

public class PAManager {
	private static final String TAG = "TelleFen";

	/**
	 * Assigned at the start of the constructor, so getInstance() already works while the rest of
	 * the constructor runs; destroy() sets it back to null.
	 */
	private static PAManager mInstance;

	public PAMainSponsorData mSponsorData = null;
	/**
	 * A Handler built with no arguments binds to the Looper of the thread running the field
	 * initializers, so PAManager must be constructed on a Looper thread, normally the main one,
	 * for the posted result Runnables to run where views can be touched.
	 */
	private Handler mHandler = new Handler();
	private Context mContext = null;
	/**
	 * The activity that ends a round; set by playSolo, submitScore and submitGameScore, used as
	 * the dialog context in the result handlers and finished when the user leaves the end dialog.
	 */
	private Activity mCurrentGameActivity = null;
	/**
	 * Set by setPocketArenaActivity; endPocketArena and requestKillProcess dereference it, so it
	 * must be set before either is called.
	 */
	private Activity mPocketArenaActivity = null;
	public ProgressDialog mProgress = null;

	private int mPaScore;
	/**
	 * Starts at 300 and is sent as the ad score by the three server submissions unless
	 * submitGameScore or a server reply overwrites it.
	 */
	private int mAdScore = 300;
	private Boolean isSendScore = false;
	/**
	 * Set true by startChallengeGame (only when a listener exists) and by submitGameScore;
	 * submitChallengeScore sends nothing while it is false.
	 */
	private boolean mIsChallenge;
	/**
	 * Message from a successful reply; "PENDING" leaves the score and opponent fields untouched,
	 * and the value reaches PAGameEndActivity as "game_end_message".
	 */
	private String mGameEndMessage;
	private String mOpponentId;
	private String mOpponentName;
	private String mAdOpponentScore;
	private String mPaOpponentScore;
	public static Boolean mIsNoAccount = false;
	
	/**
	 * Filled from the context's package name in the constructor.
	 */
	private String mPackageName = "";
	/**
	 * Stays "" until setChallengeId is called; acceptScore sends whatever value it holds.
	 */
	private String mChallengeId = "";
	private String mAdId;

	private int avatarID;
	private int backgroundID;
	private PAChallengeData challengeData;
	private String acceptOpponentADScore;
	private String acceptOpponentPAScore;
	
	private PAMenu mPAMenu;
	private OnStartChallengeGameListener mStartChallengeGameListener;
	private OnStartGameListener mStartGame;
	/**
	 * When true, submitScore with challenge type 3 sends the player to PAChooseSponsorActivity
	 * instead of submitting at once with ad score 0.
	 */
	public Boolean bServiced = false;
	
	public PAListAdsData mListAdsData = null; 
	public ChartBoost cb ;

	/**
	 * Every should* callback returns true, so ChartBoost always requests and displays
	 * interstitials and the more-apps view; the remaining callbacks only log under TAG.
	 */
	private ChartBoostDelegate chartBoostDelegate = new ChartBoostDelegate() {
		// Whether we should request an interstitial
		public boolean shouldRequestInterstitial() {
			PALog.i(TAG, "SHOULD REQUEST INSTERSTITIAL?");
			return true;
		}

		// Whether the interstitial should be displayed
		public boolean shouldDisplayInterstitial(View interstitialView) {
			PALog.i(TAG, "SHOULD DISPLAY INTERSTITIAL?");
			return true;
		}

		// Called when the interstitial view is dismissed
		public void didDismissInterstitial(View interstitialView) {
			PALog.i(TAG, "INTERSTITIAL DISMISSED");
		}

		// Called when the interstitial view is closed
		public void didCloseInterstitial(View interstitialView) {
			PALog.i(TAG, "INSTERSTITIAL CLOSED");
		}

		@Override
		public void didFailToLoadInterstitial() {
			PALog.i(TAG, "INTERSTITIAL REQUEST FAILED");

		}

		@Override
		public void didClickInterstitial(View interstitialView) {
			PALog.i(TAG, "DID CLICK INTERSTITIAL");

		}

		// should we show a load indicator UI?
		public boolean shouldDisplayLoadingViewForMoreApps() {
			return true;
		}

		// should we request more apps?
		public boolean shouldRequestMoreApps() {
			return true;
		}

		// Should more apps auto-show
		public boolean shouldDisplayMoreApps(View interstitialView) {
			PALog.i(TAG, "SHOULD DISPLAY MORE APPS?");
			return true;
		}

		// called when the more apps request fails
		public void didFailToLoadMoreApps() { 
			PALog.i(TAG, "MORE APPS REQUEST FAILED");
		}

		// Called when the more app view is dismissed
		public void didDismissMoreApps(View moreAppsView) {
			PALog.i(TAG, "MORE APPS DISMISSED");
		}

		// Called when the more apps is closed
		public void didCloseMoreApps(View interstitialView) {
			PALog.i(TAG, "MORE APPS CLOSED");
		}

		// Called when the user clicks on a more apps asset
		public void didClickMoreApps(View moreAppsView) {
			PALog.i(TAG, "MORE APPS CLICKED");
		}
	};

	/**
	 * Worker body for challenge type 1: sends the game score, ad score, the stored auth number and
	 * key and the ad id through PAParseXml.submitAnyoneScore, then hands over to
	 * anyoneScoreResult.
	 */
	private Runnable anyoneScore = new Runnable() {
		@Override
		public void run() {
			mXmlOpponentResponseData = PAParseXml.submitAnyoneScore(
					mPaScore,
					mAdScore,
					PAManager.getInstance().mSignUpData
							.getAuthNumber(),
					PAManager.getInstance().mSignUpData
							.getAuthKey(), mAdId);
			// Posting instead of calling directly moves the dialog work off this background
			// thread, which may not touch views.
			mHandler.post(anyoneScoreResult);
		}
	};
	/**
	 * Reply shared by the type 1 and type 3 flows; each worker writes it just before posting its
	 * result Runnable, which then reads it.
	 */
	private PAXmlOpponentResponseData mXmlOpponentResponseData;

	/**
	 * Runs on mHandler's thread after anyoneScore; the progress dialog is dismissed first so it
	 * cannot stay up whichever branch follows.
	 */
	private Runnable anyoneScoreResult = new Runnable() {
		@Override
		public void run() {

			if (mProgress != null && mProgress.isShowing())
				mProgress.dismiss();
			// A null reply only logs; no dialog appears and the game activity stays open.
			if (mXmlOpponentResponseData != null) {

				if (mXmlOpponentResponseData.getStatus().equals("OK")) {

					mGameEndMessage = mXmlOpponentResponseData.getMessage();

					if (mCurrentGameActivity != null) {

						// With "PENDING" the score and opponent fields keep their local values and
						// the end dialog shows them as they are.
						if (mGameEndMessage.equals("PENDING")) {
							gameEndDialog(mCurrentGameActivity);

						} else {
							// The reply's scores replace the local ones; Integer.valueOf turns
							// "1200" into 1200, while a non-numeric or null value throws, is
							// caught below and no end dialog appears, with mPaScore already
							// replaced if only the ad score failed to parse.
							try {
								mPaScore = Integer
										.valueOf(mXmlOpponentResponseData
												.getPascore());
								mAdScore = Integer
										.valueOf(mXmlOpponentResponseData
												.getAdscore());
								mOpponentId = mXmlOpponentResponseData
										.getOpponentId();
								mOpponentName = mXmlOpponentResponseData
										.getOpponentName();
								mAdOpponentScore = mXmlOpponentResponseData
										.getOpponentAdScore();
								mPaOpponentScore = mXmlOpponentResponseData
										.getOpponentPaScore();
								gameEndDialog(mCurrentGameActivity);

							} catch (Exception ex) {
								ex.printStackTrace();
							}

						}
					}

				} else {
					// Any status other than "OK" opens a retry dialog carrying the server's
					// message.
					PALog.e("challengeSubmitScore", mXmlOpponentResponseData
							.getMessage());
					AlertDialog.Builder alert = new AlertDialog.Builder(
							mCurrentGameActivity);
					alert.setTitle("Would you like to retry?");
					alert.setMessage(mXmlOpponentResponseData.getMessage());

					alert.setPositiveButton("Retry",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Retry starts a fresh worker thread from the same fields; the
									// progress dialog is not shown again.
									anyoneScore();
								}
							});
					alert.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
										// Cancel returns to PAActivity, finishing any screens
										// above it in the task, and closes the game activity.
										Intent intent = new Intent(mContext,
												PAActivity.class);

										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
										mContext.startActivity(intent);
										
										mCurrentGameActivity.finish();
								}
							});
					alert.show();

				}
			} else {
				PALog.d("PA101", "mXmlResponseData is null");
			}

		}
	};
	private PAXmlResponseData mXmlResponseData;

	/**
	 * Worker for challenge type 2: sends both scores to the opponent stored by setOpponentId
	 * through PAParseXml.requestChallenge, logging the opponent id and name first.
	 */
	private Runnable requestScore = new Runnable() {
		@Override
		public void run() {
			PALog.i("TEST", "load opponent id: " + getInstance().getOpponentId());
			PALog.i("TEST", "load opponent name: " + getInstance().getOpponentName());
			mXmlResponseData = PAParseXml.requestChallenge(
					mPaScore,
					mAdScore,
					PAManager.getInstance().getOpponentId(),
					PAManager.getInstance().mSignUpData
							.getAuthNumber(),
					PAManager.getInstance().mSignUpData
							.getAuthKey(), mAdId);
			mHandler.post(requestScoreResult);

		}
	};

	/**
	 * Unlike the type 1 and type 3 handlers, success only copies the message; the opponent fields
	 * gameEndDialog shows are whatever was set before the submission.
	 */
	private Runnable requestScoreResult = new Runnable() {
		@Override
		public void run() {

			if (mProgress != null && mProgress.isShowing())
				mProgress.dismiss();
			if (mXmlResponseData != null) {
				if (mXmlResponseData.getStatus().equals("OK")) {

					// The message is only copied when a game activity exists, since the end dialog
					// needs it as context.
					if (mCurrentGameActivity != null) {
						mGameEndMessage = mXmlResponseData.getMessage();

						gameEndDialog(mCurrentGameActivity);

					}
				} else {
					PALog.e("challengeSubmitScore", mXmlResponseData
							.getMessage());
					AlertDialog.Builder alert = new AlertDialog.Builder(
							mCurrentGameActivity);
					alert.setTitle("Would you like to retry?");
					alert.setMessage(mXmlResponseData.getMessage());

					alert.setPositiveButton("Retry",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Retry reuses requestScore, which is public and can also
									// start this flow directly.
									requestScore();
								}
							});
					alert.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Cancel goes back to PAActivity with CLEAR_TOP and SINGLE_TOP
									// and finishes the game activity, as in the other two flows.
									Intent intent = new Intent(mContext,
											PAActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									mContext.startActivity(intent);

									mCurrentGameActivity.finish();

								}
							});
					alert.show();
				}
			} else {
				PALog.d("PA101", "mXmlResponseData is null");
			}

		}
	};

	/**
	 * Worker for challenge type 3: answers the challenge identified by getChallengeId() through
	 * PAParseXml.acceptChallenge, writing into the same reply field as the type 1 flow.
	 */
	private Runnable acceptScore = new Runnable() {
		@Override
		public void run() {
			mXmlOpponentResponseData = PAParseXml.acceptChallenge(
					mPaScore,
					mAdScore,
					getChallengeId(),
					PAManager.getInstance().mSignUpData
							.getAuthNumber(),
					PAManager.getInstance().mSignUpData
							.getAuthKey(), mAdId);
			mHandler.post(acceptScoreResult);

		}
	};

	/**
	 * Same handling as anyoneScoreResult: on a non-"PENDING" success the server's scores and
	 * opponent details replace the local fields before gameEndDialog shows them.
	 */
	private Runnable acceptScoreResult = new Runnable() {
		@Override
		public void run() {

			if (mProgress != null && mProgress.isShowing())
				mProgress.dismiss();
			if (mXmlOpponentResponseData != null) {
				if (mXmlOpponentResponseData.getStatus().equals("OK")) {

					mGameEndMessage = mXmlOpponentResponseData.getMessage();

					if (mCurrentGameActivity != null) {
						if (mGameEndMessage.equals("PENDING")) {

							gameEndDialog(mCurrentGameActivity);

						} else {
							try {

								mPaScore = Integer
										.valueOf(mXmlOpponentResponseData
												.getPascore());
								mAdScore = Integer
										.valueOf(mXmlOpponentResponseData
												.getAdscore());
								mOpponentId = mXmlOpponentResponseData
										.getOpponentId();
								mOpponentName = mXmlOpponentResponseData
										.getOpponentName();
								mAdOpponentScore = mXmlOpponentResponseData
										.getOpponentAdScore();
								mPaOpponentScore = mXmlOpponentResponseData
										.getOpponentPaScore();

								gameEndDialog(mCurrentGameActivity);

							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				} else {
					PALog.e("challengeSubmitScore", mXmlOpponentResponseData
							.getMessage());
					AlertDialog.Builder alert = new AlertDialog.Builder(
							mCurrentGameActivity);
					alert.setTitle("Would you like to retry?");
					alert.setMessage(mXmlOpponentResponseData.getMessage());

					alert.setPositiveButton("Retry",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Retry reuses the public acceptScore, which starts another
									// worker thread.
									acceptScore();
								}
							});
					alert.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									Intent intent = new Intent(mContext,
											PAActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									mContext.startActivity(intent);

									mCurrentGameActivity.finish();
								}
							});
					alert.show();

				}
			} else {
				PALog.d("PA101", "mXmlOpponentResponseData is null");
			}

		}
	};

	/**
	 * Registers a guest account from the game name, serial and device data, then fetches user info
	 * with the auth values from that reply, all on the worker thread.
	 */
	private Runnable createGuestAccount = new Runnable() {
		@Override
		public void run() {

			mSignUpData = PAParseXml.createAccount(
					mGameInfo.getGameName(),
					mGameInfo.getPaSerial(), "android",
					mDeviceInfoData.getOsVer(),
					String.valueOf(mDeviceInfoData.getMcc()),
					"0",
					Build.MANUFACTURER, Build.MODEL,
					String.valueOf(mDeviceInfoData.getScreenWidth()),
					String.valueOf(mDeviceInfoData.getScreenHeight()),
					mDeviceInfoData.getCountryIsoCode(),
					mDeviceInfoData.getLanguageCode(),
					mDeviceInfoData.getDeviceId());

			// getUserInfo reads mSignUpData through getInstance(), which is this object, so it
			// uses the credentials assigned just above.
			mUserInfo = PAParseXml.getUserInfo(PAManager
					.getInstance().mSignUpData.getAuthNumber(), PAManager
					.getInstance().mSignUpData.getAuthKey());

			// Saving the account, the hub checks, the profile screen and dismissing the progress
			// dialog all run back on mHandler's thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {

					mUtils.saveUserData(mSignUpData);
					// A hub that created the guest checks the version and the service area with it.
					if (guestHub != null) {
						guestHub.checkPAVersion();
						guestHub.checkPAServiceArea();
					}
					// When PAConfig.isInMyProfile is set, PAMyProfileActivity is reopened so it
					// shows the new account.
					if (PAConfig.isInMyProfile) {

						Intent intent = new Intent(mContext,
								PAMyProfileActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						mContext.startActivity(intent);
					}
					if (mProgress != null) {
						mProgress.dismiss();
					}
				}
			});
		}
	};
	/**
	 * Refreshes mUserInfo in the background and then finishes the activity passed to
	 * getMyInfoAndFinish.
	 */
	Runnable getMyInfoFinishRunnable = new Runnable() {

		public void run() {
			PALog.d("PA101", "myinfo");
			mUserInfo = PAParseXml.getUserInfo(PAManager
					.getInstance().mSignUpData.getAuthNumber(), PAManager
					.getInstance().mSignUpData.getAuthKey());
			
			mHandler.post(new Runnable() {
				@Override
				public void run() {
				
					// tempActivity is finished only while mProgress is still non-null here;
					// nulling it afterwards marks this dialog as handled.
					if (mProgress != null) {
						mProgress.dismiss();
						mProgress=null;
						tempActivity.finish();
					}
				}
			});
		}
	};
	/**
	 * Same refresh as getMyInfoFinishRunnable, but the calling screen stays open and mProgress
	 * keeps its reference.
	 */
	Runnable getMyInfoRunnable = new Runnable() {

		public void run() {
			PALog.d("PA101", "myinfo");
			mUserInfo = PAParseXml.getUserInfo(PAManager
					.getInstance().mSignUpData.getAuthNumber(), PAManager
					.getInstance().mSignUpData.getAuthKey());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
	
					if (mProgress != null) {
						mProgress.dismiss();
					}
				}
			});
		}
	};
	/**
	 * Player id read by getPlayerInfoRunnable; getPlayerInfo writes it before starting the thread,
	 * and Thread.start makes that write visible to the worker.
	 */
	private String strPlayerId="";
	/**
	 * Loads another player's profile into mPlayerInfo, kept apart from the signed-in user's
	 * mUserInfo.
	 */
	Runnable getPlayerInfoRunnable = new Runnable() {

		public void run() {
			PALog.d("PA101", "getPlayerInfoRunnable");
			
			mPlayerInfo = PAParseXml.getPlayerInfo(strPlayerId, PAManager
					.getInstance().mSignUpData.getAuthNumber(), PAManager
					.getInstance().mSignUpData.getAuthKey());
			
	
			mHandler.post(new Runnable() {
				@Override
				public void run() {
	
					if (mProgress != null) {
						mProgress.dismiss();
					}
				}
			});
		}
	};
	// -- Members --------------------------------------------------------------------------
	public Utils mUtils;
	public PAUserInfoData mUserInfo;
	public PAGameInfoData mGameInfo;
	/**
	 * Its auth number and key accompany every server call in this class; createGuestAccount
	 * replaces the whole object.
	 */
	public PASignUpData mSignUpData;
	public PADeviceInfoData mDeviceInfoData;
	private PADeviceInfo mDeviceInfo;
	public Facebook mFacebook;
	public AsyncFacebookRunner mAsyncRunner;
	public OAuthConsumer mConsumer;
	public OAuthProvider mProvider;
	public SharedPreferences prefs;
	public OAuthSignpostClient oauthClient;
	public Twitter mTwitter;
	public PAImageLoader mImageLoader;
	/**
	 * 0 after construction; submitScore, submitChallengeScore and playSolo branch on the values 0
	 * to 3.
	 */
	private int mChallengeType;
	public PAUserInfoData mPlayerInfo;
	/**
	 * Activity that getMyInfoFinishRunnable finishes once the user info has loaded.
	 */
	private Activity tempActivity;
	/**
	 * The PAActivity that started createGuestAccount, or null when another kind of context started
	 * it.
	 */
	private PAActivity guestHub;

	// --Constructor --------------------------------------------------------------------------
	public PAManager(Context context, String gameName, String paSerial) {
		// Assigning the singleton first lets the getInstance() calls below succeed during
		// construction; calling this constructor directly also replaces any instance init would
		// have returned.
		mInstance = this;
		mContext = context;
		setPackageName(mContext.getPackageName());
		PALog.i("PA101", "init - 1");
		mUtils = new Utils(context);
		mUserInfo = new PAUserInfoData();
		mGameInfo = new PAGameInfoData();
		mSignUpData = new PASignUpData();
		mDeviceInfoData = new PADeviceInfoData();
		mDeviceInfo = new PADeviceInfo(context);
		mListAdsData = null;

		PALog.i("PA101", "init - 2");
		// The PADeviceInfoData built above is replaced by the one PADeviceInfo reads from the
		// device.
		mDeviceInfoData = mDeviceInfo.getDeviceInfoData();
		mGameInfo.setGameName(gameName);
		mGameInfo.setPaSecret(paSerial);
		PALog.i("PA101", "init - 3");
		// login facebook
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		PALog.i("PA101", "init - 4");
		// login twitter
		mConsumer = new CommonsHttpOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY",
				"YOUR_TWITTER_CONSUMER_SECRET");
		// Twitter OAuth endpoints for the request token, access token and authorization steps.
		mProvider = new DefaultOAuthProvider("http://api.twitter.com/oauth/request_token",
				"http://api.twitter.com/oauth/access_token", "http://api.twitter.com/oauth/authorize");
		PALog.i("PA101", "init - 5");
		// Load the twitter token values
		getInstance().prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Twitter token and secret are read from the default SharedPreferences under "token" and
		// "tokenSecret".
		String token = getInstance().prefs.getString(
				"token", null);
		String tokenSecret = getInstance().prefs.getString(
				"tokenSecret", null);
		PALog.i("PA101", "init - 6");
		// Only when both values exist is a signed Twitter client built; otherwise oauthClient and
		// mTwitter stay null here.
		if (token != null && tokenSecret != null) {
			getInstance().mConsumer.setTokenWithSecret(token, tokenSecret);
			getInstance().oauthClient = new OAuthSignpostClient(
					"YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET", token,
					tokenSecret);
			getInstance().mTwitter = new Twitter(null, getInstance().oauthClient);
		}
		PALog.i("PA101", "init - 7");
		// load image
		mImageLoader = new PAImageLoader(context);
		mChallengeType = 0;

		PALog.i("PA101", "init - 8");
		// init chartboost
		cb = ChartBoost.getSharedChartBoost(context);
		cb.setDelegate(chartBoostDelegate);
		cb.setAppId("YOUR_CHARTBOOST_APP_ID");
		cb.setAppSignature("YOUR_CHARTBOOST_APP_SIGNATURE");
		PALog.i("PA101", "init - 9");
		cb.install();
		PALog.i("PA101", "init - 10");
	}

	/**
	 * Once an instance exists it is returned unchanged and the new arguments are ignored, e.g.
	 * init(ctx, "A", s1) then init(ctx, "B", s2) keeps the game name "A".
	 */
	public static PAManager init(Context context, String gameName, String paSerial) {
		if (mInstance != null) {
			return mInstance;
		} else {
			mInstance = new PAManager(context, gameName, paSerial);
			return mInstance;
		}
	}

	/**
	 * Throws IllegalStateException until init or the constructor has run, and again after
	 * destroy().
	 */
	public static PAManager getInstance() {
		if (mInstance == null) {
			throw new IllegalStateException(
					"Please call the PAManager.init() function first.");
		}
		return mInstance;
	}

	public void loadDeviceData() {
		// Replaces the device values captured at construction with a fresh read.
		mDeviceInfoData = mDeviceInfo.getDeviceInfoData();
	}

	public static void destroy() {
		// Only clears the static reference, so the next getInstance() throws until init runs
		// again.
		mInstance = null;
	}

	public interface OnStartChallengeGameListener {
		void onStartChallengeGamePlay();
	}

	public void setOnStartChallengeGameListener(
			OnStartChallengeGameListener listener) {
		mStartChallengeGameListener = listener;
	}

	public void startChallengeGame() {
		// mIsChallenge turns true only when a listener is registered; with none, the call does
		// nothing at all.
		if (mStartChallengeGameListener != null) {
			mIsChallenge = true;
			mStartChallengeGameListener.onStartChallengeGamePlay();
		}
	}

	public interface OnStartGameListener {
		void onStartGamePlay();
	}

	public void setOnStartGameListener(OnStartGameListener listener) {
		mStartGame = listener;
	}

	public void startGame() {
		// Without a registered listener this only logs.
		if (mStartGame != null) {
			PALog.i("TEST", "start game is not null");
			mStartGame.onStartGamePlay();
		} else {
			PALog.i("TEST", "start game is null");
		}
	}

	public int getChallengeType() {
		return mChallengeType;
	}

	public void setChallengeType(int challengeType) {
		mChallengeType = challengeType;
	}

	public String getChallengeId() {
		return mChallengeId;
	}

	public void setChallengeId(String challengeId) {
		mChallengeId = challengeId;
	}

	public String getOpponentId() {
		return mOpponentId;
	}

	public void setOpponentId(String opponentId) {
		mOpponentId = opponentId;
	}

	public String getOpponentName() {
		return mOpponentName;
	}

	public void setOpponentName(String opponentName) {
		mOpponentName = opponentName;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	/** The ad played for the next score submission; cleared once that submission is done. */
	public void setAdId(String adId) {
		mAdId = adId;
	}

	// -- Common Function --------------------------------------------------------------------------
	public void startPocketArena() {
		// CLEAR_TOP with SINGLE_TOP reuses a PAActivity already in the task, finishing the screens
		// above it, instead of stacking a new one.
		Intent intent = new Intent(mContext, PAActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mContext.startActivity(intent);
	}

	public void setPocketArenaActivity(Activity activity) {
		mPocketArenaActivity = activity;
	}

	public void endPocketArena() {
		// Requires setPocketArenaActivity to have been called first.
		mPocketArenaActivity.finish();

	}

	public void requestKillProcess() {
		// Build.VERSION.SDK holds the API level as a string; below 8, e.g. "7", both packages go
		// through restartPackage, and from 8 on through killBackgroundProcesses, which exists only
		// from API level 8.
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		PALog.i("TEST", "kill process: " + sdkVersion);
		if (sdkVersion < 8) {
			// Both the stored PAActivity and mContext are asked, each for its own package name.
			ActivityManager activityManager = (ActivityManager) mPocketArenaActivity
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.restartPackage(mPocketArenaActivity
					.getPackageName());
			ActivityManager contextActivityManager = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			contextActivityManager.restartPackage(mContext.getPackageName());

		} else {

			ActivityManager activityManager = (ActivityManager) mPocketArenaActivity
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.killBackgroundProcesses(mPocketArenaActivity
					.getPackageName());

			ActivityManager contextActivityManager = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			contextActivityManager.killBackgroundProcesses(mContext
					.getPackageName());
		}

	}

	/**
	 * @param activity
	 *            : current activity
	 * @param gameScore
	 *            : game score
	 */
	public void submitScore(Activity activity, int gameScore) {
		mCurrentGameActivity = activity;
		mPaScore = gameScore;
		// The score is saved first, so loadScore can recover it until gameEndDialog deletes it
		// after a successful submission.
		saveScore(mContext, gameScore);

		// Type 3 with bServiced opens sponsor selection and finishes the game; type 3 without it
		// submits at once with ad score 0; any other type opens PAGameEndActivity with the score
		// and leaves the game activity open.
		if (getChallengeType() == 3) {
			if (getInstance().bServiced) {
				Intent i = new Intent(mCurrentGameActivity,
						PAChooseSponsorActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mCurrentGameActivity.startActivity(i);
				mCurrentGameActivity.finish();

			} else {
				submitGameScore(mCurrentGameActivity, getInstance()
						.getmPaScore(), 0);
			}
		} else {
			Intent i = new Intent(mCurrentGameActivity, PAGameEndActivity.class);
			i.putExtra("myPascore", gameScore);
			mCurrentGameActivity.startActivity(i);
		}
	}

	/**
	 * @param activity
	 *            : game activity
	 * @param gameScore
	 *            : pa game score
	 * @param adScore
	 *            : ad score
	 */
	public void submitGameScore(Activity activity, int gameScore, int adScore) {
		PALog.d("PA101", "submitGameScore");
		// Overwrites both scores and forces challenge mode, so submitChallengeScore sends
		// according to whatever type is current.
		mCurrentGameActivity = activity;
		mPaScore = gameScore;
		mAdScore = adScore;
		mIsChallenge = true;
		submitChallengeScore();

	}

	/**
	 * Submits the score according to the current challenge type.
	 */
	private void submitChallengeScore() {
		// Types 1, 2 and 3 map to anyoneScore, requestScore and acceptScore, each after showing
		// the progress dialog its result handler later dismisses; type 0 or any other value sends
		// nothing and shows no dialog.
		if (mIsChallenge && getChallengeType() == 1) {
			progressDialogShow(mCurrentGameActivity, "submit score...");
			anyoneScore();
		} else if (mIsChallenge && getChallengeType() == 2) {
			progressDialogShow(mCurrentGameActivity, "submit score...");
			requestScore();

		} else if (mIsChallenge && getChallengeType() == 3) {
			progressDialogShow(mCurrentGameActivity, "submit score...");
			acceptScore();
		}
	}

	public void playSolo(Activity activity, int gameScore) {
		PALog.d("PA101", "playSolo");
		mCurrentGameActivity = activity;
		mPaScore = gameScore;
		// Only type 0 gets the game-over dialog; other types just store the activity and score.
		if (getChallengeType() == 0) {
			soloGameEndDialog(mCurrentGameActivity);
		}
	}

	public void soloGameEndDialog(Context context) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setMessage("Game Over");
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The game activity handles back first, then PAGameEndActivity starts from
				// mContext with the stored score.
				mCurrentGameActivity.onBackPressed();
				Intent intent = new Intent(mContext, PAGameEndActivity.class);
				intent.putExtra("myPascore", mPaScore);
				mContext.startActivity(intent);
			}
		});
		ad.show();
	}

	private void anyoneScore() {
		// Each call starts a new named thread running the shared anyoneScore Runnable.
		Thread thread = new Thread(null, anyoneScore, "anyoneScoreThread");
		thread.start();
	}

	public void requestScore() {
		Thread thread = new Thread(null, requestScore, "requestScoreThread");
		thread.start();
	}

	public void acceptScore() {
		Thread thread = new Thread(null, acceptScore, "acceptScoreThread");
		thread.start();
	}

	public void progressDialogShow(Context context, String msg) {
		// Shows an indeterminate dialog with empty title and message and swaps its content for
		// R.layout.progress_dialog; mProgress always points at the most recent one and earlier
		// dialogs are not dismissed here.
		mProgress = ProgressDialog.show(context, "", "", true);
		mProgress.setContentView(R.layout.progress_dialog);
	}

	public void dismissProgress() {
		// Does nothing when no dialog exists or it is already hidden.
		if (mProgress != null && mProgress.isShowing())
			mProgress.dismiss();
	}

	public void gameEndDialog(Context context) {
		// Every call site in this class follows an "OK" reply, so the saved score is removed,
		// making loadScore return -1, and the ad id is cleared.
		deleteScore(context);
		mAdId = null;

		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setMessage("submit score completed");
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(mContext, PAGameEndActivity.class);
				intent.putExtra("myPascore", mPaScore);
				intent.putExtra("myAdscore", mAdScore);
				intent.putExtra("game_end_message", mGameEndMessage);
				intent.putExtra("OpponentId", mOpponentId);
				intent.putExtra("OpponentName", mOpponentName);
				intent.putExtra("AdOpponentScore", mAdOpponentScore);
				intent.putExtra("PaOpponentScore", mPaOpponentScore);

				// The last opponent travels to PAGameEndActivity in the extras and is also kept on
				// the singleton before the game activity finishes.
				PAManager.getInstance().setOpponentId(mOpponentId);
				mContext.startActivity(intent);
				mCurrentGameActivity.finish();
			}
		});
		ad.show();
	}

	// ------------------------------------------------------ combine for
	// back---------------------------------------------------------------

	public static void onBackPressed(Context context, Intent intent) {

		// Maps the "PreviousActivity" extra, a simple class name, to that screen and reopens it
		// with CLEAR_TOP and SINGLE_TOP; an unknown name, a missing extra or an intent without
		// extras starts nothing, and since the names differ at most one branch matches.
		if (intent.getExtras() != null) {
			String previousActivity = intent.getExtras().getString(
					"PreviousActivity");
			PALog.i("TEST", "back: " + previousActivity);

			if (previousActivity != null) {
				if (previousActivity.equals("PAAchievementsActivity")) {
					Intent newIntent = new Intent(context,
							PAAchievementsActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(newIntent);
				}
				if (previousActivity.equals("PAADMainSponsorDesActivity")) {
					Intent newIntent = new Intent(context,
							PAADMainSponsorDesActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(newIntent);
				}
				if (previousActivity.equals("PAChallengeFriendActivity")) {
					Intent newIntent = new Intent(context,
							PAChallengeFriendActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(newIntent);
				}
				if (previousActivity.equals("PAChallengeNowActivity")) {
					Intent newIntent = new Intent(context,
							PAChallengeNowActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(newIntent);
				}
				if (previousActivity.equals("PAChooseChallengerActivity")) {
					Intent newIntent = new Intent(context,
							PAChooseChallengerActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(newIntent);
				}
				if (previousActivity.equals("PAChooseSponsorActivity")) {
					Intent newIntent = new Intent(context,
							PAChooseSponsorActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(newIntent);
				}
				if (previousActivity.equals("PAEditProfileActivity")) {
					Intent newIntent = new Intent(context,
							PAEditProfileActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(newIntent);
				}
				if (previousActivity.equals("PAFriendRequestActivity")) {
					Intent newIntent = new Intent(context,
							PAFriendRequestActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(newIntent);
				}
				if (previousActivity.equals("PAGameEndActivity")) {
					Intent newIntent = new Intent(context,
							PAGameEndActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(newIntent);
				}
				if (previousActivity.equals("PAGameInfoActivity")) {
					Intent newIntent = new Intent(context,
							PAGameInfoActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(newIntent);
				}
				if (previousActivity.equals("PAHelpActivity")) {
					Intent newIntent = new Intent(context, PAHelpActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(newIntent);
				}
				if (previousActivity.equals("PAHelpCenterActivity")) {
					Intent newIntent = new Intent(context,
							PAHelpCenterActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(newIntent);
				}
				if (previousActivity.equals("PAInstallationSuccessfullyActivity")) {
					Intent newIntent = new Intent(context,
							PAInstallationSuccessfullyActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(newIntent);
				}
				if (previousActivity.equals("PAInstallGameActivity")) {
					Intent newIntent = new Intent(context,
							PAInstallGameActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(newIntent);
				}
				if (previousActivity.equals("PAInviteFacebookTabActivity")) {
					Intent newIntent = new Intent(context,
							PAInviteFacebookTabActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(newIntent);
				}
				if (previousActivity.equals("PAInviteTwitterTabActivity")) {
					Intent newIntent = new Intent(context,
							PAInviteTwitterTabActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(newIntent);
				}
				if (previousActivity.equals("PALeaderboardCountryActivity")) {
					Intent newIntent = new Intent(context,
							PALeaderboardCountryActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(newIntent);
				}
				if (previousActivity.equals("PALeaderboardFriendsActivity")) {
					Intent newIntent = new Intent(context,
							PALeaderboardFriendsActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(newIntent);
				}
				if (previousActivity.equals("PAMyFriendsProfileActivity")) {
					Intent newIntent = new Intent(context,
							PAMyFriendsProfileActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(newIntent);
				}
				// The compared string matches the class name PAMyFrienedsListActivity exactly, so
				// a sender must use that spelling.
				if (previousActivity.equals("PAMyFrienedsListActivity")) {
					Intent newIntent = new Intent(context,
							PAMyFrienedsListActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(newIntent);
				}
				if (previousActivity.equals("PAMyProfileActivity")) {
					Intent newIntent = new Intent(context,
							PAMyProfileActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(newIntent);
				}
				if (previousActivity.equals("PAPrivacySettingActivity")) {
					Intent newIntent = new Intent(context,
							PAPrivacySettingActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(newIntent);
				}
				if (previousActivity.equals("PATermsAndConditionsActivity")) {
					Intent newIntent = new Intent(context,
							PATermsAndConditionsActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(newIntent);
				}

			}
		}

	}

	public static void saveEmailAddress(Context context, String email) {

		// The email lives in its own "PREVIOUS_EMAIL" preferences file; commit() writes it before
		// returning.
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"PREVIOUS_EMAIL", Context.MODE_PRIVATE).edit();

		editor.putString("EMAIL", email);

		editor.commit();
	}

	public static String loadEmailAddress(Context context) {
		SharedPreferences previousEmail = context.getSharedPreferences(
				"PREVIOUS_EMAIL", Context.MODE_PRIVATE);

		// Falls back to an empty string when no email was saved.
		String email = previousEmail.getString("EMAIL", "");
		return email;
	}
	
	public static void saveProfileProgress(Context context, int profileProgress) {

		SharedPreferences.Editor editor = context.getSharedPreferences(
				"ProfileProgress", Context.MODE_PRIVATE).edit();

		editor.putInt("ProfileProgress", profileProgress);

		editor.commit();
		
		// Also updates the static PAActivity.profileProgress so code reading that field sees the
		// new value without rereading preferences.
		PAActivity.profileProgress=profileProgress;

		
	}
	public static int loadProfileProgress(Context context) {
		SharedPreferences previousProfileProgress = context.getSharedPreferences(
				"ProfileProgress", Context.MODE_PRIVATE);

		// Defaults to 10 when nothing has been saved.
		int profileProgress = previousProfileProgress.getInt("ProfileProgress", 10);
		
		return profileProgress;
	}

	public static void saveScore(Context context, int score) {

		SharedPreferences.Editor editor = context.getSharedPreferences(
				"GameData", Context.MODE_PRIVATE).edit();

		// One score is kept at a time; each save overwrites the previous one.
		editor.putInt("Score", score);

		editor.commit();
	}
	
	public static void deleteScore(Context context) {

		SharedPreferences.Editor editor = context.getSharedPreferences(
				"GameData", Context.MODE_PRIVATE).edit();
		
		// gameEndDialog calls this once a submission has been accepted.
		editor.remove("Score");

		editor.commit();
	}

	public static int loadScore(Context context) {
		SharedPreferences gameData = context.getSharedPreferences(
				"GameData", Context.MODE_PRIVATE);

		// -1 means no score is stored, e.g. before any submitScore or after gameEndDialog removed
		// it.
		int score = gameData.getInt("Score", -1);
		return score;
	}

	/**
	 * These opponent scores are kept as strings, apart from mAdOpponentScore and mPaOpponentScore,
	 * which server replies fill.
	 */
	public void setOpponentADScore(String acceptOpponentADScore) {
		this.acceptOpponentADScore = acceptOpponentADScore;
	}

	public String getOpponentADScore() {
		return acceptOpponentADScore;
	}

	public void setOpponentPAScore(String acceptOpponentPAScore) {
		this.acceptOpponentPAScore = acceptOpponentPAScore;
	}

	public String getOpponentPAScore() {
		return acceptOpponentPAScore;
	}

	public void setGameBackground(int backgroundID) {
		this.backgroundID = backgroundID;
	}

	public int getGameBackground() {
		return backgroundID;
	}

	public void setGameAvatar(int avatarID) {
		this.avatarID = avatarID;
	}

	public int getGameAvatar() {
		return avatarID;
	}

	public int getmPaScore() {
		return mPaScore;
	}

	public void showPocketArenaMenu(Context context, View anchor) {
		// A new PAMenu is built on each call and configured by setting() before the static
		// popUpAction is shown at the anchor view.
		mPAMenu = new PAMenu(context);
		mPAMenu.setting();
		PAMenu.popUpAction.show(anchor);
	}

	public void setmPaScore(int score) {
		mPaScore = score;
	}

	
	public void showNoConnectionDialog(Context context) {
		// Full-screen translucent dialog using the pa_no_connection layout; the four network entry
		// points below show it when Utils reports no connection.
		final Dialog dialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.pa_no_connection);

		Button btnNoConnectionOk = (Button) dialog
				.findViewById(R.id.btnNoConnectionOk);


		btnNoConnectionOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			
			}
		});
		dialog.show();
	}

	public void createGuestAccount(Context context) {
		// Without a connection nothing is sent and only the no-connection dialog appears.
		if (mUtils.isInternetConnected()) {
			progressDialogShow(context, "submit score...");
			// Only a PAActivity caller gets the version and service-area checks after the account
			// is created.
			guestHub = context instanceof PAActivity ? (PAActivity) context : null;
			Thread thread = new Thread(null, createGuestAccount,
					"createGuestAccount");
			thread.start();
		} else {
			showNoConnectionDialog(context);
		}

	}
	
	public void getMyInfoAndFinish(Context context,Activity activity) {
		if (mUtils.isInternetConnected()) {
			progressDialogShow(context, "submit score...");
			// Kept for the worker's final step, which finishes this activity once the info has
			// loaded.
			tempActivity=activity;
			Thread thread = new Thread(null, getMyInfoFinishRunnable,
					"getMyInfoFinishRunnable");
			thread.start();
		} else {
			showNoConnectionDialog(context);
		}

	}
	public void getMyInfo(Context context) {
		if (mUtils.isInternetConnected()) {
			progressDialogShow(context, "submit score...");
			Thread thread = new Thread(null, getMyInfoRunnable,
					"getMyInfoRunnable");
			thread.start();
		} else {
			showNoConnectionDialog(context);
		}

	}
	
	public void getPlayerInfo(Context context,String playerId) {
		if (mUtils.isInternetConnected()) {
			progressDialogShow(context, "submit score...");
			// Written before start() so the worker reads this id.
			this.strPlayerId=playerId;
			Thread thread = new Thread(null, getPlayerInfoRunnable,
					"getPlayerInfoRunnable");
			thread.start();
		} else {
			showNoConnectionDialog(context);
		}

	}

}
