package com.norlarex.pianox.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.norlarex.pianox.ActionResolver;
import com.norlarex.pianox.Settings;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Bridges game calls to Android UI, preferences, the SQLite file and Supersonic ad callbacks.
 */
public class AndroidActionResolver implements ActionResolver, OfferwallListener,
		RewardedVideoListener {

	static final String SKU_UNLOCK_ALL_SONGS = "unlock.all.songs";

	Handler uiThread = new Handler();
	Context appContext;
	/**
	 * Static, so every instance overwrites it with the class name of the most recent context.
	 */
	private static String TAG;
	private ProgressDialog pDialog;

	private Supersonic mMediationAgent;

	public boolean rewardedVideoAvailability = false;

	@SuppressWarnings("rawtypes")
	public AndroidActionResolver(Context applicationContext) {
		appContext = applicationContext;

		Class c = applicationContext.getClass();
		TAG = c.getName();

		// Runs in the constructor so the database file exists before getConnection opens it; an
		// IOException is only logged and construction still succeeds.
		DataBaseHelper dbh = new DataBaseHelper(applicationContext);

		try {

			dbh.createDataBase();
		} catch (IOException ioe) {

			Log.e("sql:create db: ", ioe.getMessage());

		}
	}

	@Override
	public Connection getConnection() {
		Connection conn = null;

		String dbstring = null;

		// From API 17 the data directory is read from ApplicationInfo; older versions build the
		// path from the package name.
		if (Build.VERSION.SDK_INT>=17) {
			dbstring = appContext.getApplicationInfo().dataDir +
					"/databases/" + DataBaseHelper.DB_NAME;
		}else {
			dbstring = "/data/data/" +
					appContext.getPackageName() +
					"/databases/" + DataBaseHelper.DB_NAME;
		}

		String url = "jdbc:sqldroid:" + dbstring;

		try {
			// Loading the class lets the SQLDroid driver register with DriverManager before the
			// jdbc:sqldroid URL is resolved.
			Class.forName("org.sqldroid.SQLDroidDriver").newInstance();
			conn = DriverManager.getConnection(url);

		} catch (InstantiationException e) {
			Log.e("sql", e.getMessage());
		} catch (IllegalAccessException e) {
			Log.e("sql", e.getMessage());
		} catch (ClassNotFoundException e) {
			Log.e("sql", e.getMessage());
		} catch (SQLException e) {
			Log.e("sql", e.getMessage());
		}
		return conn;
	}

	@Override
	public void progress_diag(final String cap, final String mes) {

		// Dialogs must be created on the thread that owns uiThread, because this may be called
		// from another thread.
		uiThread.post(new Runnable() {

			public void run() {
				// Only the most recent dialog is kept, so a second call before dismissal replaces
				// the reference to the first.
				pDialog = ProgressDialog.show(appContext, cap, mes,
						true);
			}
		});

	}

	@Override
	public void terminate_progress_diag() {

		uiThread.post(new Runnable() {

			public void run() {
				// Runs after the show task in the same queue, so it dismisses the dialog from the
				// latest progress_diag.
				pDialog.dismiss();
			}
		});
	}

	@Override
	public void showAlertBox(final String alertBoxTitle, final String alertBoxMessage) {

		uiThread.post(new Runnable() {

			public void run() {
				// The context must be able to host windows, such as an Activity, for the dialog to
				// show.
				new AlertDialog.Builder(appContext).setTitle(alertBoxTitle).setMessage(alertBoxMessage)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

					}

				}).create().show();
			}
		});

	}

	@Override
	public void goCreate() {
	}

	@Override
	public void goPause() {
	}

	@Override
	public void goResume() {

	}

	@Override
	public void goDestroy() {

	}

	@Override
	public void showOffers() {
	}

	@Override
	public void querySKU() {

	}

	@Override
	public void checkIfUserUnlockedSongs() {

	}

	/**
	 * Needs initSuperSonic to have set mMediationAgent first. When no video is ready it falls back
	 * to the offerwall.
	 */
	@Override
	public void acShowVideoAd() {
		if (rewardedVideoAvailability) {
			mMediationAgent.showRewardedVideo();
		} else {
			mMediationAgent.showOfferwall();
		}
	}



	@Override
	public String getDeviceId() {
		// Requires the phone-state permission, and returns null on devices without telephony.
		TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	@Override
	public void save_settings() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

		SharedPreferences.Editor editor = prefs.edit();

		// The keys must match load_settings; song_credit is stored under "scd".
		editor.putInt("play_level", Settings.play_level);
		editor.putBoolean("disable_effects", Settings.disable_effects);
		editor.putInt("scd", Settings.song_credit);

		// commit writes synchronously, so the credit is on disk before the reward callback
		// returns.
		editor.commit();
	}

	@Override
	public void load_settings() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

		// With no saved preferences, the defaults are level 0, effects on and 0 credits.
		Settings.play_level = prefs.getInt("play_level", 0);
		Settings.disable_effects = prefs.getBoolean("disable_effects", false);
		Settings.song_credit = prefs.getInt("scd", 0);

	}

	public void fetchAd() {
	}

	@Override
	public void onBackPressed() {

	}

	/*------------ Initialize Supersonic Ads methods ------------*/
	public void initSuperSonic(Supersonic mediationAgent, String userId) {
		mMediationAgent = mediationAgent;

		// init offer wall
		mMediationAgent.setOfferwallListener(this);

		// init video ad
		mMediationAgent.setRewardedVideoListener(this);

		// init param map
		Map<String, String> owParams = new HashMap<>();
		owParams.put("userType", "gamer");
		SupersonicConfig.getConfigObj().setOfferwallCustomParams(owParams);

		// init callbacks when actions occur on OW
		SupersonicConfig.getConfigObj().setClientSideCallbacks(true);


		mMediationAgent.initOfferwall((Activity) appContext, "YOUR_SUPERSONIC_APP_KEY", userId);

		//init reward video
		mMediationAgent.initRewardedVideo((Activity) appContext, "YOUR_SUPERSONIC_APP_KEY", userId);

	}

	/**
	 * Invoked when initialization of the Offerwall has failed.
	 *
	 * @param error describes the error.
	 */
	@Override
	public void onOfferwallInitFail(SupersonicError error) {

	}

	/**
	 * Invoked when the Offerwall successfully loads for the user, after the offerwall has been shown
	 * for the user.
	 */
	@Override
	public void onOfferwallOpened() {

	}

	/**
	 * Invoked when the method 'showOfferwall' is called and the OfferWall page fails to load.
	 *
	 * @param supersonicError describes the error.
	 */
	@Override
	public void onOfferwallShowFail(SupersonicError supersonicError) {

	}

	/**
	 * Invoked each time the user completes an Offerwall offer.
	 *
	 * @param credits      is the number of credits the user has earned.
	 * @param totalCredits is the total number of credits ever earned by the user.
	 * @param totalCreditsFlag is a flag to indicate if the totalCredits parameter is the credit
	 *                         balance left (after a user "spend" credits) or an aggregate of all
	 *                         credits ever granted.
	 */
	@Override
	public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {

		// Adds the credits just earned to the stored balance, then saves straight away.
		Settings.song_credit += credits;
		save_settings();
		// Returning true tells the SDK the credit was accepted.
		return true;
	}

	/**
	 * Invoked when the Offerwall fails to load and the method 'getOfferwallCredits' is called.
	 *
	 * @param description describes the error.
	 */
	public void onGetOfferwallCreditsFailed(SupersonicError description) {

	}

	/**
	 * Invoked each time the user closed the Offerwall.
	 */
	public void onOfferwallAdClosed() {

	}

	@Override
	public void onOfferwallInitSuccess() {

	}

	@Override
	public void onOfferwallClosed() {

	}

	@Override
	public void onGetOfferwallCreditsFail(SupersonicError supersonicError) {

	}

	@Override
	public void onRewardedVideoInitSuccess() {
	}

	@Override
	public void onRewardedVideoInitFail(SupersonicError se) {
		int errorCode = se.getErrorCode();
		String errorMessage = se.getErrorMessage();
	}

	@Override
	public void onRewardedVideoShowFail(SupersonicError se) {
	}

	@Override
	public void onRewardedVideoAdOpened() {
	}

	@Override
	public void onRewardedVideoAdClosed() {
	}

	@Override
	public void onVideoAvailabilityChanged(boolean available) {
		// Read by acShowVideoAd to choose between a video and the offerwall.
		rewardedVideoAvailability = available;
	}

	@Override
	public void onVideoStart() {
	}

	@Override
	public void onVideoEnd() {
	}

	@Override
	public void onRewardedVideoAdRewarded(Placement placement) {
		String rewardName = placement.getRewardName();
		int rewardAmount = placement.getRewardAmount();
		// Each reward adds its amount to song_credit and saves straight away, so the credit
		// survives a restart.
		Settings.song_credit += rewardAmount;
		save_settings();
	}

}
