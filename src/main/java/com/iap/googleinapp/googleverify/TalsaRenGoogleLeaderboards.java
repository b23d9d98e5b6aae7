/*
 * Connects one shared GoogleApiClient with the Plus and Games APIs and offers static helpers that
 * show the leaderboard or achievements screen, submit scores, and unlock or increment
 * achievements. mLeaderboards must run first, because it builds the client that the other helpers
 * use. Each helper acts only while the client is connected; otherwise it calls connect() and
 * returns, and the caller must repeat the action later. A connection failure can start sign-in
 * resolution with request code RC_SIGN_IN, and onActivityResult on this activity handles that
 * code. The sign-in flags are static and shared by the callbacks and onActivityResult.
 */
package com.iap.googleinapp.googleverify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.Plus;

public class TalsaRenGoogleLeaderboards extends Activity {
	
	private static Activity context;
	private static GoogleApiClient mGoogleApiClient;
	/**
	 * Lets the first connection failure start sign-in without a click. It is cleared once a
	 * resolution is attempted, so later failures resolve only if mSignInClicked is set.
	 */
	private static boolean mAutoStartSignInFlow = true;
	/**
	 * True while a resolution is under way, so that repeated failures during it do not start a
	 * second one.
	 */
	private static boolean mResolvingConnectionFailure = false;
	private static boolean mSignInClicked = false;
	 private static final int RC_SIGN_IN = 9001;

	public static void mLeaderboards(final Activity context) {
		TalsaRenGoogleLeaderboards.context = context;
		mGoogleApiClient = new GoogleApiClient.Builder(context)
		.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

			@Override
			public void onConnected(Bundle connectionHint) {
				Log.i("11", "onConnectionFailed  getErrorCodeaaa:"
						+ "1111");
			}

			@Override
			public void onConnectionSuspended(int cause) {
				mGoogleApiClient.connect();

				Log.i("11", "onConnectionFailed  getErrorCodddd:"
						+ cause);

			}
		}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

			@Override
			public void onConnectionFailed(ConnectionResult connectionResult) {

				Log.i("11", "onConnectionFailed  getErrorCode:"
						+ connectionResult.getErrorCode());

				// Resolution starts only when none is running and either auto sign-in is still
				// allowed or a click asked for it. Both triggers are consumed before resolving.
				if (!mResolvingConnectionFailure) {
					if (mSignInClicked || mAutoStartSignInFlow) {
						mAutoStartSignInFlow = false;
						mSignInClicked = false;
						mResolvingConnectionFailure = true;

						if (!BaseGameUtils.resolveConnectionFailure(context,
								mGoogleApiClient, connectionResult,
								RC_SIGN_IN, "")) {
							// A false return means no resolution is under way, so the flag is
							// cleared to let a later failure try again.
							mResolvingConnectionFailure = false;
						}
					}
				}

			}
		}).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
		.addApi(Games.API).addScope(Games.SCOPE_GAMES)
		.build();

		mGoogleApiClient.connect();
     }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.i("ssssss", requestCode+"..."+resultCode);
		// Only the sign-in request code is handled. Both flags are reset whatever the outcome, so
		// the next failure can start a resolution again.
		if (requestCode == RC_SIGN_IN) {

			mSignInClicked = false;
			mResolvingConnectionFailure = false;

			if (resultCode == RESULT_OK) {
				mGoogleApiClient.connect();
			}
			else if(resultCode == 10001){
				mGoogleApiClient.disconnect();
			}else {

				BaseGameUtils.showActivityResultError(context,requestCode,resultCode, 1);

			}
		} 

	}

	public static void showLeaderboards(Activity activity, String leaderboardid) {

		if (mGoogleApiClient.isConnected()) {
			Log.i("TalsaRen", "show.................");
			// The leaderboard screen is started with its own request code (as the achievements
			// screen is), so its result stays out of the sign-in branch of onActivityResult.
			activity.startActivityForResult(
					Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
							leaderboardid), 100);
		} else {
			Log.i("TalsaRen", "ggggg");

			mGoogleApiClient.connect();
		}

	}
	
	public static void showConnectLeaderboards(Activity activity, String leaderboardid, long score) {

		if (mGoogleApiClient.isConnected()) {
			Log.i("TalsaRen", ".................");
		    // The outcome of submitScore is not awaited or checked here, and the same holds for
		    // the achievement unlock and increment calls below.
		    Games.Leaderboards.submitScore(mGoogleApiClient,
	                leaderboardid,
	                score);
				} else {
			Log.i("TalsaRen", "ggggg");

			mGoogleApiClient.connect();
		}

	}
	
	public static void AchievementshowRequested(Activity activity) {
		try {
			// This is the only helper that checks the client for null, and the surrounding catch
			// discards any exception it raises.
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
				activity.startActivityForResult(
						Games.Achievements.getAchievementsIntent(mGoogleApiClient), 100);
			} else {
				mGoogleApiClient.connect();
				Log.i("TalsaRen", "shibai");
			}

		} catch (Exception e) {
		}
	}
	
	public static void AchieSubmit(Activity activity, String achievementid, int numSteps) {
		if (mGoogleApiClient.isConnected()) {
			Games.Achievements.increment(mGoogleApiClient, achievementid, numSteps);
		} else {
			mGoogleApiClient.connect();
		}
	}

	public static void DirectlyAchie(Activity activity, String achievementid) {
		if (mGoogleApiClient.isConnected()) {
			Games.Achievements.unlock(mGoogleApiClient, achievementid);
		} else {
			mGoogleApiClient.connect();
		}
	}

	/**
	 * Must be called while the client is connected, since it reads the account name and requests
	 * the player's score at once. The request passes 2 and 0 as the span and collection arguments.
	 * The result arrives asynchronously, and its score is only logged.
	 */
	public static void OnConnected( String leaderboard) {
	    String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
	    Log.i("11", "onConnected "+accountName);

	   PendingResult<Leaderboards.LoadPlayerScoreResult> playerResult = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGoogleApiClient, leaderboard,
	    		2, 0);
	    playerResult.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
			@Override
			public void onResult(Leaderboards.LoadPlayerScoreResult result) {
			LeaderboardScore score = result.getScore();
				// getScore returns null when the player has no score on that leaderboard, and
				// nothing is logged in that case.
				if(score != null){
					Log.i("11", "onResult "+score.getDisplayScore() +" rawScore:"+score.getRawScore());
					score.getRawScore();
				}
			}
		});
	  
  }
}
