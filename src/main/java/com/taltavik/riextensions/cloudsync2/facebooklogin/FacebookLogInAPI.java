/*
 * Drives Facebook login in two ways. On regular devices it uses the SDK LoginManager, whose
 * activity results are routed through a CallbackManager registered in initCallbacks. On Fire TV it
 * uses the device-code flow, polled on a background thread while a DeviceLogInView shows the code
 * and a QR texture. Both paths end in FacebookGraphAPI, which reports the profile or an error to
 * CloudSyncManager.facebookLogInListener; logIn stores that listener, and the polling loop reads a
 * null listener as a cancel. buildUserObject reshapes a raw profile into facebookID, facebookName
 * and facebookEmail keys.
 */
package com.taltavik.riextensions.cloudsync2.facebooklogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileManager;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.cloudsync2.DeviceLogInView;
import com.taltavik.riextensions.cloudsync2.LogInAPIListener;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogInAPI {


	public void initCallbacks() {

		// One CallbackManager is shared by the lifecycle listener and the login callback, so
		// activity results forwarded by the first reach the second; initCallbacks has to run
		// before logIn for the SDK flow to report back.
		CallbackManager cm = CallbackManager.Factory.create();

		registerLifeCycleListener(cm);
		registerLoginCallback(cm);

		startProfileTracking();

		// The returned profile is not kept.
		ProfileManager.getInstance().getCurrentProfile();
	}

	public JSONObject buildUserObject(JSONObject object) {
		if (object == null)
			return null;
		try {
			// A missing "id" throws JSONException and the method returns null. A missing name or
			// email falls back to "NA", so {"id":"42","name":"Ann"} becomes facebookID 42,
			// facebookName Ann and facebookEmail NA.
			String fbID = (String) object.get("id");
			String name = "NA";
			if (object.has("name")) {
				name = (String) object.get("name");
			}
			String email = "NA";
			if (object.has("email")) {
				email = (String) object.get("email");
			}
			JSONObject user = new JSONObject();
			user.put("facebookID", fbID);
			user.put("facebookName", name);
			user.put("facebookEmail", email);
			return user;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public final void registerLifeCycleListener(final CallbackManager callbackManager) {
		ExtensionManager.lifeCycleListeners.add(new LifeCycleEventListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onResume(Object param) {

			}

			@Override
			public void onPause(Object param) {

			}

			@Override
			public void onStop() {

			}

			@Override
			public void onExit(Object param) {

			}

			@Override
			public void onBackKey(Object param) {

			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Object param) {
				// Results are forwarded only while a listener is set, that is, after logIn has
				// stored one.
				if (CloudSyncManager.facebookLogInListener == null)
					return;
				callbackManager.onActivityResult(requestCode, resultCode, (Intent) param);
			}

			@Override
			public void onFocusChanged(boolean hasFocus, String type) {

			}
		});
	}


	public final void registerLoginCallback(final CallbackManager callbackManager) {

		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						CloudSyncUtils.log("FB Log in onSuccess", FacebookLogInAPI.class);
						if (CloudSyncManager.isTimedOut("logInOnSuccess")) {
							CloudSyncManager.facebookLogInListener.onResult(null, "timeOut");
						}

						// Hands the SDK result to FacebookGraphAPI, which reports the profile to
						// the listener from its own asynchronous callback.
						FacebookGraphAPI.requestUserProfile(loginResult);
					}

					@Override
					public void onCancel() {
						CloudSyncUtils.log("FB Log in onCancel", FacebookLogInAPI.class);
						// Cancel and error report through the same listener, with reasons prefixed
						// by "fcs_".
						CloudSyncManager.facebookLogInListener.onResult(null, "fcs_userCancelled");
					}

					@Override
					public void onError(FacebookException exception) {
						CloudSyncUtils.log("FB Log in onError", FacebookLogInAPI.class);
						CloudSyncManager.facebookLogInListener.onResult(null, "fcs_" + exception.toString());
						exception.printStackTrace();
					}

				});
	}

	public static void startDeviceLogIn(FacebookLogInAPI thisObj) {

		thisObj.runDeviceLogIn();
	}

	public void logIn(LogInAPIListener listener) {
		// Stored globally so that the SDK callbacks, the Graph API callbacks and the device
		// polling loop all report to this listener.
		CloudSyncManager.facebookLogInListener = listener;
		// The Fire TV device-code flow blocks on network calls and sleeps, so it runs on its own
		// thread instead of the caller's.
		if(ExtensionManager.isFireTv) {
			CloudSyncManager.deviceLogInView = new DeviceLogInView();
			new Thread( new Runnable() {
				@Override
				public void run() {
					startDeviceLogIn(FacebookLogInAPI.this);
				}
			}).start();
			return;
		}

		CloudSyncManager.showProgressSpinner();
		// Clears any current SDK session before a new login starts.
		LoginManager.getInstance().logOut();
		if (CloudSyncManager.isTimedOut("beforeLogIn")) {
			CloudSyncManager.facebookLogInListener.onResult(null, "timeOut");
		}
		LoginManager.getInstance().logIn((Activity) ExtensionManager.activity, Arrays.asList(new String[]{"public_profile", "email"}));
	}

	public void logOut() {
		// The device flow in this class never goes through LoginManager, so Fire TV has no SDK
		// session to end.
		if(ExtensionManager.isFireTv) return;
		LoginManager.getInstance().logOut();
	}

	public final void startProfileTracking() {
		ProfileTracker profileTracker = new ProfileTracker() {
			@Override
			public void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
				CloudSyncUtils.log("old profile: " + oldProfile, CloudSyncUtils.class);
				CloudSyncUtils.log("currentProfile profile: " + currentProfile, CloudSyncUtils.class);
			}
		};
		profileTracker.startTracking();
	}


	public final void runDeviceLogIn() {
		try {
			// Two string resources joined by "|" are sent as the access_token of the device-code
			// request and of every status poll.
			String appDetails = ((Context) ExtensionManager.activity).getString(R.string.stringResource2) + "|" + ((Context) ExtensionManager.activity).getString(R.string.stringResource3);
			JsonValue deviceLoginCode = requestDeviceCode(appDetails);
			// requestDeviceCode has already told the listener when its request fails.
			if (deviceLoginCode == null) return;
			String deviceCode = deviceLoginCode.get("code").asString();
			final String userCode = deviceLoginCode.get("user_code").asString();
			String URL = deviceLoginCode.get("verification_uri").asString();
			int expires_in = deviceLoginCode.get("expires_in").asInt();
			int poll_interval = deviceLoginCode.get("interval").asInt();
			//poll_interval in seconds

			if(CloudSyncManager.pendingCode != -1) poll_interval = CloudSyncManager.pendingCode;

			URL = URL.replace("https://", "");
			URL = URL.replace("www.", "");
			//key: title, value: text to be displayed on screen
			final HashMap<String,String> infoMap = new HashMap<>();
			infoMap.put("title", "Log In With Facebook");
			infoMap.put("user_code", userCode);
			infoMap.put("URL", URL);
			infoMap.put("expires_in", expires_in+"");

			// Texture creation and the view update are posted to the libGDX render thread, since
			// this method runs on a background thread.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					String finalURL = "https://www.facebook.com/device?user_code="+ userCode;
					com.badlogic.gdx.graphics.Texture qrTexture = CloudSyncManager.createQrCodeTexture(finalURL);
					CloudSyncManager.deviceLogInView.showLogInInfo(infoMap,qrTexture);
					// Disposes the pixmap taken from the texture data once the texture has been
					// handed to the view.
					qrTexture.getTextureData().consumePixmap().dispose();
				}
			});
			int tokenResponseSuccess = 1;
			int tokenResponseFail = 3;
			// Fail and cancel share status 3 and are told apart by failReason in the reported
			// string.
			int loginCancelled = 3;


			String failReason = null;
			DictionaryKeyValue map = new DictionaryKeyValue<>();
			map.put("access_token", appDetails);
			map.put("code", deviceCode);
			// Deadline in milliseconds: expires_in 420 puts it 420000 ms after now.
			long expiresAt = System.currentTimeMillis() + (expires_in * 1000);
			long lastPollTime = 0;
			String accessTokenValue = null;
			int loginStatus = -1;


			while (true) {
				// A listener that has been cleared elsewhere is treated as the user cancelling.
				if(CloudSyncManager.facebookLogInListener == null) {
					failReason = "userCancelled";
					loginStatus = loginCancelled;
					break;
				}
				long startTime = System.currentTimeMillis();
				//code expired

				if (startTime > expiresAt) {

					// Once the code expires, a fresh one is requested, shown again and polled with
					// a new map; setting lastPollTime to 0 makes the next pass poll at once.
					deviceLoginCode = requestDeviceCode(appDetails);
					if (deviceLoginCode == null) {
						CloudSyncManager.deviceLogInView.close();
						return;
					}
					deviceCode = deviceLoginCode.get("code").asString();
					final String newUserCode = deviceLoginCode.get("user_code").asString();
					URL = deviceLoginCode.get("verification_uri").asString();
					URL = URL.replace("https://", "");
					URL = URL.replace("www.", "");

					expires_in = deviceLoginCode.get("expires_in").asInt();
					poll_interval = deviceLoginCode.get("interval").asInt();
					if(CloudSyncManager.pendingCode != -1) poll_interval = CloudSyncManager.pendingCode;

					final HashMap<String,String> newInfoMap = new HashMap<>();
					newInfoMap.put("title", "Log In With Facebook");
					newInfoMap.put("user_code", newUserCode);
					newInfoMap.put("URL", URL);
					newInfoMap.put("expires_in", expires_in+"");

					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							String finalURL = "https://www.facebook.com/device?user_code="+ newUserCode;
							com.badlogic.gdx.graphics.Texture qrTexture = CloudSyncManager.createQrCodeTexture(finalURL);
							CloudSyncManager.deviceLogInView.showLogInInfo(newInfoMap,qrTexture);
							qrTexture.getTextureData().consumePixmap().dispose();
						}
					});

					map = new DictionaryKeyValue<>();
					map.put("access_token", appDetails);
					map.put("code", deviceCode);

					expiresAt = System.currentTimeMillis() + (expires_in * 1000);
					lastPollTime = 0;
					continue;
				}

				//wait for polling interval
				if (startTime - lastPollTime > poll_interval * 1000) {
					// Polls only once more than poll_interval seconds have passed since
					// lastPollTime. With an interval of 5 and the 500 ms sleep, polls land roughly
					// every 5 to 5.5 seconds.
					String query = Utility.buildQueryString(map);


					String loginStatusResponse = Utility.postAndGetBody(CloudSyncManager.facebookDeviceLoginStatusUrl, query, "POST");
					CloudSyncUtils.log("fb loginStatusResponse :" + (loginStatusResponse == null ? "null" : "received"),FacebookLogInAPI.class);
					if (loginStatusResponse == null) {
						// A missing response counts as a poll, so the next try waits a full
						// interval.
						PlatformService.sleepThread(500);
						lastPollTime = startTime;
						continue;
					}

					JsonReader reader = new JsonReader();
					JsonValue loginStatus_SuccessObject = reader.parse(loginStatusResponse);

					if (loginStatus_SuccessObject.has("access_token")) {
						accessTokenValue = loginStatus_SuccessObject.get("access_token").asString();

						CloudSyncUtils.log("fb login status: SUCCESS",FacebookLogInAPI.class);
						loginStatus = tokenResponseSuccess;
						break;
					} else if (loginStatus_SuccessObject.has("error")) {
						JsonValue errorObj = loginStatus_SuccessObject.get("error");
						// Only one subcode ends the loop as a failure. The other two named
						// subcodes, and any other error subcode, keep polling after lastPollTime
						// is updated.
						int error_subcode = errorObj.get("error_subcode").asInt();

						if (1349174 == error_subcode) {
							CloudSyncUtils.log("fb login status: waiting",FacebookLogInAPI.class);

						} else if (1349172 == error_subcode) {
							CloudSyncUtils.log("fb login status: ping too quick",FacebookLogInAPI.class);

						} else if (1349152 == error_subcode) {
							CloudSyncUtils.log("fb login status: fail",FacebookLogInAPI.class);
							loginStatus = tokenResponseFail;
							failReason = errorObj.asString();
							break;
						}
					}
					lastPollTime = startTime;
				}
				PlatformService.sleepThread(500);
			}
			// The view closes for success, failure and cancel alike before any result is reported.
			CloudSyncManager.deviceLogInView.close();

			if (loginStatus == tokenResponseSuccess) {
				//token has been received, make graph api call

				CloudSyncManager.showProgressSpinner();
				// On success, a blocking profile request runs on this same thread, and
				// FacebookGraphAPI reports its result to the listener.
				FacebookGraphAPI.requestUserProfileByToken(accessTokenValue);
				return;
			}

			// Read again because a cancel leaves it null, in which case nothing is reported; a
			// failure reports "signInTV_status:3_" followed by failReason.
			LogInAPIListener listener = CloudSyncManager.facebookLogInListener;
			if (listener != null) {
				listener.onResult(null, "signInTV_status:" + loginStatus + "_" + failReason);
			}
		} catch (Exception e) {
			// Any exception, such as a missing JSON field, closes the view and reports a
			// "signInTV_:" error when a listener is set.
			CloudSyncManager.deviceLogInView.close();
			LogInAPIListener listener = CloudSyncManager.facebookLogInListener;
			if(listener != null) listener.onResult(null,"signInTV_:"+e.getMessage());
			e.printStackTrace();
		}


	}

	public final JsonValue requestDeviceCode(String appDetails) {
		DictionaryKeyValue map = new DictionaryKeyValue<>();
		map.put("access_token", appDetails);
		map.put("scope", "public_profile,email");

		String query = Utility.buildQueryString(map);

		String body = Utility.postAndGetBody(CloudSyncManager.facebookDeviceLoginUrl, query, "POST");
		CloudSyncUtils.log("fb res:"+ body,FacebookLogInAPI.class);
		if (body == null) {
			// A null body is reported to the listener here, so callers only need to return.
			CloudSyncManager.facebookLogInListener.onResult(null,"signInTV_loginResponse null");
			return null;
		}

		JsonReader reader = new JsonReader();
		// The parsed root is returned unchecked; callers read code, user_code, verification_uri,
		// expires_in and interval from it.
		JsonValue root = reader.parse(body);

		return root;
	}
}
