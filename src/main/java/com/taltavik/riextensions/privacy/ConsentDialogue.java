package com.taltavik.riextensions.privacy;

import android.app.Activity;
import android.content.Context;

import androidx.preference.PreferenceManager;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.interfaces.platformproviders.PlatformInfoProvider;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Drives the UMP consent flow: consent info update, consent form and privacy options form.
 */
public class ConsentDialogue {

	public static boolean consentReady = false;
	public static ConsentInformation consentInformation;

	public static String testDeviceId = "12345";
	public static boolean forceDebugGeography = false;

	/**
	 * Ensures only one consent info update thread is ever started until resetConsentState clears
	 * it.
	 */
	public static final AtomicBoolean updateStarted = new AtomicBoolean(false);
	public static final AtomicInteger generation = new AtomicInteger(0);
	public static final AtomicInteger framesPainted = new AtomicInteger(0);

	// Counter used to invalidate pending fallback timers after a reset.
	public static AtomicInteger getGeneration() {
		return generation;
	}

	/**
	 * Blocks the calling thread until the consent info update has finished.
	 *
	 * DO NOT call on the main/UI thread.
	 */
	public static void awaitConsent() {
		blockUntilConsentReady();
	}

	/**
	 * Shows the UMP privacy-options form. Must run on the UI thread.
	 */
	public static void showPrivacyOptions() {
		showPrivacyOptionsForm();
	}

	/**
	 * Shows the dialog asking the user to restart the game.
	 */
	public static void promptRestart() {
		showRestartDialog();
	}

	// ── Shared fallback for consent info update ────────────────────────────────────

	/**
	 * Triggers requestConsentInfoUpdate in the background. Safe to call multiple
	 * times — the flow starts only once and consentReady is set when it finishes.
	 * reason is logged for debugging.
	 */
	public static void requestConsentUpdate(String reason) {
	    boolean adsDisabled;
	    try {
	        PlatformInfoProvider provider = ExtensionManager.platformInfoProvider;
	        if (provider == null) return;
	        adsDisabled = provider.isAdsDisabled();
	    } catch (final Throwable t) {
	        return;
	    }
	    // The update only starts when isAdsDisabled returns false; compareAndSet makes
	    // concurrent callers race safely so just one wins.
	    if (!adsDisabled && updateStarted.compareAndSet(false, true)) {
	        System.out.println("RI_ consentInfoUpdate started by " + reason);
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	                try {
	                    requestConsentInfoUpdate();
	                } catch (Throwable t) {
	                    // Set on failure too, so threads spinning in blockUntilConsentReady are
	                    // released.
	                    consentReady = true;
	                    t.printStackTrace();
	                }
	            }
	        }).start();
	    }
	}

	/**
	 * Resets all consent-flow state so the UMP process can be re-run.
	 */
	public static void resetConsentState() {
		consentReady     = false;
		consentInformation = null;
		updateStarted.set(false);
		framesPainted.set(0);
		// The fallback timer compares its captured generation with this value and skips its
		// request after a reset.
		generation.incrementAndGet(); // invalidate stale fallback thread
	}

	/**
	 * Reads the stored consent string on a background thread and updates userConsented.
	 *
	 * @param initialRun    false — called after the consent form: re-initialises the SDKs.
	 *                      true  — called after the privacy-options form: shows the
	 *                              restart dialogue if the consent string changed.
	 * @param info          the ConsentInformation to inspect for the
	 *                      "consent not required" shortcut, or null.
	 * @param sendAnalytics whether the consent result is logged.
	 */
	public static void onConsentFlowFinished( boolean initialRun, ConsentInformation info, boolean sendAnalytics) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					android.content.SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences((Context) ExtensionManager.activity);
					// The first character of the purpose-consents string decides consent; "0" is
					// the default when nothing is stored, which reads as not consented.
					String consentGiven = sharedPreferences.getString("IABTCF_PurposeConsents", "0");

					// Keeps the previous string so the privacy-options path can detect a change.
					String consent = ExtensionManager.defaultText;
					ExtensionManager.defaultText = consentGiven;

					if (info != null && info.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED) {
						// Consent not required — treat as fully consented.
						ExtensionManager.userConsented = true;
						
					} else {
						// An empty stored string reads as not consented.
						ExtensionManager.userConsented = !consentGiven.isEmpty() && consentGiven.charAt(0) =='1';
						if (sendAnalytics) GDPR.logConsentResult(consentGiven);
					}

					if (!initialRun) {
						ExtensionManager.initOnConsent(ExtensionManager.activity, ExtensionManager.idsDictionary);
					} else {
						// A changed consent string needs a restart to take effect.
						if (!consentGiven.equals(consent)) {
							ConsentDialogue.promptRestart();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static void initConsentInformation() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (consentInformation == null) {

						consentInformation = UserMessagingPlatform.getConsentInformation((Context) ExtensionManager.activity);
					}
				} catch (Throwable t) {

					t.printStackTrace();
				}
			}
		}).start();

		// Captured before the timer sleeps so a reset during the 10 second wait cancels this
		// fallback.
		final int startGeneration = generation.get();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (startGeneration != getGeneration().get()) return;
				requestConsentUpdate("fallback_timer");
			}
		}).start();
	}

	/**
	 * Triggers the consent fetch once more than five frames have been painted.
	 */
	public static void onFramePainted() {
		if (updateStarted.get()) return;
		// Counts only until an update starts; the sixth painted frame is the first to trigger it.
		if (framesPainted.incrementAndGet() > 5) {
			requestConsentUpdate("frames_painted");
		}
	}

	public static void requestConsentInfoUpdate() {
		try {

			ConsentRequestParameters params;

			if (forceDebugGeography ) {

				ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder((Context) ExtensionManager.activity)
						.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
						.addTestDeviceHashedId(testDeviceId)
						.build();

				params = new ConsentRequestParameters.Builder()
						.setConsentDebugSettings(debugSettings)
						.build();
			} else {
				params = new ConsentRequestParameters.Builder().build();
			}


			// Request an update to the consent information.
			consentInformation = UserMessagingPlatform.getConsentInformation((Context) ExtensionManager.activity);
			// Both success and failure set consentReady, so waiters end either way.
			consentInformation.requestConsentInfoUpdate((Activity) ExtensionManager.activity, params,
					new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
						@Override
						public void onConsentInfoUpdateSuccess() {
							DictionaryKeyValue dictionary = new DictionaryKeyValue();
							dictionary.put("status", "successful");
							AnalyticsManager.logRiEvent("consentInfoUpdated", dictionary, true);
							consentReady = true;
						}
					},
					new ConsentInformation.OnConsentInfoUpdateFailureListener() {
						@Override
						public void onConsentInfoUpdateFailure(FormError formError) {
							DictionaryKeyValue dictionary = new DictionaryKeyValue();
							dictionary.put("status", "failed");
							dictionary.put("errorCode", formError.getMessage());
							AnalyticsManager.logRiEvent("consentInfoUpdated", dictionary, true);
							consentReady = true;
						}
					});
		} catch (Exception e) {
			consentReady = true;

			e.printStackTrace();
		}
	}


	public static void blockUntilConsentReady() {
		// Busy-waits in 16 ms steps with no timeout; it returns only once some path sets
		// consentReady.
		while (!consentReady) {
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public static void showConsentForm() {
		// Brief grace period so requestConsentInfoUpdate can start before we block.
		long deadline = System.currentTimeMillis() + 2000;
		// Waits up to 2000 ms for another trigger to start the update before starting one itself.
		while (!updateStarted.get() && System.currentTimeMillis() < deadline) {
			try { Thread.sleep(16); } catch (InterruptedException e) { e.printStackTrace(); }
		}

		requestConsentUpdate("consent_form"); // idempotent; last-resort fallback
		// Blocks the calling thread, so showConsentForm must not run on the UI thread.
		blockUntilConsentReady();


		Utility.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Computed before the form is shown, since showing it can change the consent
				// status.
				final boolean shouldLogResult = consentInformation != null
						&& consentInformation.isConsentFormAvailable()
						&& consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.OBTAINED;
				if(ExtensionGDX.clientInterface!=null)
				ExtensionGDX.clientInterface.close();

				UserMessagingPlatform.loadAndShowConsentFormIfRequired((Activity) ExtensionManager.activity, new ConsentForm.OnConsentFormDismissedListener(){
					@Override
					public void onConsentFormDismissed(FormError formError) {
						try {

							if(ExtensionGDX.clientInterface!=null)

								ExtensionGDX.clientInterface.saveGame();
							// The consent form path passes false so SDKs are initialised after the
							// result is read.
							onConsentFlowFinished( false, consentInformation, shouldLogResult);



							if (formError != null) {
								// clientInterface is not null-checked here, unlike the calls
								// above.
								ExtensionGDX.clientInterface.showDialogBox("Error", "Couldn't load privacy form. Please check your internet connection.",true, new DialogBoxButtonInfo("OK"));

								System.out.println("RI_ error" + formError.getMessage());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});

	}
	public static void showPrivacyOptionsForm() {
		
		UserMessagingPlatform.showPrivacyOptionsForm(
				(Activity) ExtensionManager.activity,
				new ConsentForm.OnConsentFormDismissedListener() {
					@Override
					public void onConsentFormDismissed(FormError formError) {
						// ── Error path ───────────────────────────────────────────
						if (formError != null) {
							System.out.println("RI_ form error: " + formError.getMessage());
							ExtensionGDX.clientInterface.showDialogBox("Error", "Couldn't load privacy form. Please check your internet connection.", true, new DialogBoxButtonInfo("OK"));
							// On error the consent state is left untouched.
							return;
						}
						try {
							// ── Success path ─────────────────────────────────────────
							onConsentFlowFinished( true, null, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}


	public static void showRestartDialog() {
		Utility.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Recreating the activity is what makes the new consent take effect.
					DialogBoxButtonInfo no = new DialogBoxButtonInfo("Restart", new Runnable() {
						@Override
						public void run() {
							((Activity) ExtensionManager.activity).recreate();

						}
					}, true);
					ExtensionGDX.clientInterface.showDialogBox("Game Restart", "Game needs to restart to apply settings.", true, no);

				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shows the privacy options form, first waiting for a running consent info
	 * update to finish.
	 */
	public static void onPrivacyOptionsRequested() {
			requestConsentUpdate("privacy_options");
			// If an update is still running, waiting happens on a new thread because awaitConsent
			// blocks.
			if (!consentReady && updateStarted.get()) {
				// Wait off the UI thread, then show the form back on it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						ConsentDialogue.awaitConsent();
						Utility.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ConsentDialogue.showPrivacyOptions();
							}
						});
					}
				}).start();
			} else {
				showPrivacyOptionsForm();
			}

	}

}
