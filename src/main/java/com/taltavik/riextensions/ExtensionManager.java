/*
 * Coordinates the game's service layer from one static class: the activity lifecycle hooks, a
 * staged startup, the backend configuration fetch and refetch, stored notification analytics,
 * storage reporting and a few window and device helpers. Startup runs onCreate to build the
 * platform providers, executors and listener state, then initStatic to reset static state and
 * count the launch, then initializeSdkInThread, which moves initializeSdk off the main thread.
 * initializeSdk calls initOnConsent once the consent flow allows it, and initOnConsent runs the
 * remaining steps on a second background thread. State lives in public static fields that these
 * methods share, so the order of those calls decides which fields are set and which are still
 * null. Most steps sit in their own try block, so a failing module leaves the others running.
 */
package com.taltavik.riextensions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.github.anrwatchdog.ANRWatchDogListener;
import com.github.anrwatchdog.EventLogger;
import com.github.anrwatchdog.RIAnrWatchDog;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.InstallReferrer.InstallReferrerUtility;
import com.taltavik.riextensions.InstallReferrer.IntentDataLogger;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdCacheManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.PerformanceObserver;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsAgentRoomDBClient;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsMigrationUploadWorker;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.cloudsync2.RealUserLoadingGUI;
import com.taltavik.riextensions.initializers.ModuleInstanceProvider;
import com.taltavik.riextensions.interfaces.AudioFocusListener;
import com.taltavik.riextensions.interfaces.CrashSaviourListener;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.interfaces.platformproviders.Ads;
import com.taltavik.riextensions.interfaces.platformproviders.DynamicConfig;
import com.taltavik.riextensions.interfaces.platformproviders.Iap;
import com.taltavik.riextensions.interfaces.platformproviders.InstallReferrerProvider;
import com.taltavik.riextensions.interfaces.platformproviders.PlatformInfoProvider;
import com.taltavik.riextensions.interfaces.sdkproviders.FirebaseSDKInterface;
import com.taltavik.riextensions.privacy.ConsentDialogue;
import com.taltavik.riextensions.privacy.ConsentListener;
import com.taltavik.riextensions.privacy.GDPR;
import com.taltavik.riextensions.privacy.PermissionManager;
import com.taltavik.riextensions.privacy.PermissionResultListener;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.PurchaseNotificationManager;
import com.taltavik.riextensions.recorder.RIGamePlayRecorder;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.dialogbox.GetLocalizedText;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.VolumeObserver;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.io.File;
import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so state outlives a single activity within the process; onCreate and
 * initStatic reset the parts that must start fresh for each start.
 */
public class ExtensionManager {

	/**
	 * Volatile because lifecycle callbacks write it while background threads read it; markActive
	 * and setActive set it, and markInBackground clears it.
	 */
	public static volatile boolean isActive = false;
	public static boolean isPremiumUser;
	public static String defaultText = "";

	public static String dayNumber = null;
	public static String campaignReferrer;
	/**
	 * Lower-cased audience keywords added by addKeyword and matched by isTagged; initStatic
	 * replaces it with an empty set on each start.
	 */
	public static HashSet keywordSet;
	public static String country = "";
	/**
	 * Launch number including the current one, loaded, incremented and stored back by
	 * updateLaunchCount; the value 1 marks the first launch and gates the first-open logging and
	 * the premium check.
	 */
	public static int launchCount = 0;
	/**
	 * Handler on the main looper, created at the end of onCreate; setKeepScreenOnDelayed posts its
	 * clear runnable through it, so that helper needs onCreate to have run.
	 */
	public static Handler mainHandler;
	/**
	 * The single runnable that clears the touch-blocking flag; it is kept so
	 * clearKeepScreenOnDelayed can remove the same instance from mainHandler.
	 */
	public static Runnable keepScreenOnRunnable;
	public static boolean keepScreenOn = false;
	public static boolean userConsented = false;
	public static long initTimeMillis;
	/**
	 * Set to true at the end of fetchServerFeedback's server branch, whether or not a response
	 * arrived; refetchServerFeedback waits for it before sending anything.
	 */
	public static boolean serverFeedbackFetched = false;
	/**
	 * Held as Object and cast to Context or Activity where used, so it must hold an Android
	 * Activity by the time those methods run.
	 */
	public static Object activity;
	public static Context appContext;
	/**
	 * Build settings handed to initStatic; passing null there throws InvalidParameterException.
	 */
	public static DictionaryKeyValue idsDictionary;
	public static boolean isReady;
	public static String notificationId = "NA";// firebase notification id logging
	public static DictionaryKeyValue initDictionary;
	/**
	 * Wall time of the last initStatic or onResume call.
	 */
	public static long lastResumeMillis = 0;

	public static boolean isTestDevice = false;

	/**
	 * Worker created by initOnConsent when retries are enabled; initModules stops and drops any
	 * previous one, focus changes pause and resume it, and sendBackEndUpdate hands it payloads.
	 */
	public static BackEndManagerResponseUpdateThread backEndUpdateThread;

	public static boolean isExiting = false;

	public static String defaultLabel = "";

	/**
	 * LifeCycleEventListener objects notified in list order by each lifecycle hook; onCreate sets
	 * it to null and initStatic replaces it with an empty list, which is why the hooks check for
	 * null first.
	 */
	public static ArrayList lifeCycleListeners;
	public static ArrayList pendingListeners;
	public static Object extraContext;

	//CONSENT LISTENER
	public static ConsentListener consentListener;

	//ANR LISTENER
	public static ANRWatchDogListener anrErrorListener;
	/**
	 * Receives one ANR report from the watchdog interceptor and is then set to null, so each
	 * registration reports at most once.
	 */
	public static ANRWatchDogListener anrInterceptorListener;

	//PERMISSION LISTENER
	public static PermissionResultListener permissionListener;

	//CRASH SAVIOUR LISTENER
	public static CrashSaviourListener crashSaviourListener;

	//tweaks localization provider
	public static GetLocalizedText localizedTextProvider;

	/**
	 * Currency code to display symbol pairs, rebuilt on each onCreate.
	 */
	public static DictionaryKeyValueTyped currencySymbols;

	public static boolean usingCachedResponse = false;
	public static boolean isFireTv = false;

	/**
	 * While true, the remote config timeout loop in initializeSdk stops counting elapsed time;
	 * initializeSdk sets it just before the consent flow and initOnConsent clears it.
	 */
	public static boolean rcTimerPaused = false;

	public static boolean isSuspended = false;

	// HDMI plug receiver
	public static HdmiListener hdmiListener;
	public static String installerPackage;
	public static Boolean storedFlag = null;

	public static HashMap eventPrefixMap;
	/**
	 * Single-thread executor replaced in each onCreate; initOnConsent and onNewIntent queue
	 * notification and intent handling on it, so those jobs run one at a time in submission order.
	 */
	public static ExecutorService serialExecutor;
	/**
	 * Single-thread executor, also replaced in onCreate, that runs the remote config timeout wait
	 * started by initializeSdk.
	 */
	public static ExecutorService backgroundExecutor;
	/**
	 * Install time in milliseconds as text, written on the first launch and copied here by
	 * initStatic; null when never written. Several server feedback events attach it when present.
	 */
	public static String installTimestamp;
	public static boolean sdkInitDone;

///////////////////////////////////////////////////////////////////
// PLATFORM PROVIDERS
///////////////////////////////////////////////////////////////////

	public static Ads adsProvider;
	/**
	 * Created in onCreate through ModuleInstanceProvider; initStatic, initModules and
	 * initOnConsent call into these providers, so onCreate must come first.
	 */
	public static DynamicConfig dynamicConfigProvider;
	public static Iap iapProvider;
	public static InstallReferrerProvider installReferrerProvider;
	public static PlatformInfoProvider platformInfoProvider;
	public static FirebaseSDKInterface firebaseSdk;
	/** A build that makes no network calls of its own ("noNetworkBuild" in the ids dictionary). */
	public static boolean noNetworkBuild;
	///////////////////////////////////////////////////////////////////
	// LIFECYCLE IMPL
	///////////////////////////////////////////////////////////////////

	public static volatile boolean consentInitialized = false;


	/**
	 * Resets static state for a new start and records the launch. It calls platformInfoProvider,
	 * so onCreate must already have created the providers. idsDict is checked only after several
	 * fields are reset, so a null argument still leaves those resets in place before the
	 * exception. On the first launch it stores the first-launch date and install timestamp and
	 * logs first_open with that timestamp; it then resolves the install referrer, detects the
	 * device type and resets the asset bundle, ad, remote config and recorder modules.
	 */
	public static void initStatic(Object activity, DictionaryKeyValue idsDict, Object extra) {
		// Created before any storage walk, because computeDirSize writes its per-name sizes into
		// this dictionary.
		storageSizes = new DictionaryKeyValueTyped<>();
		platformInfoProvider.onLowMemory();

		ExtensionManager.setCampaignReferrer("init");
		CloudSyncUtils.log("initStatic");

		CloudSyncManager.splashViewTimeExpired = false;
		keywordSet = new HashSet();
		ExtensionManager.activity = activity;
		savedActivity = activity;
		initTimeMillis = System.currentTimeMillis();
		serverFeedbackFetched = false;
		serverFeedback = null;
		notificationId = "NA"; // This is firebase notification ID
		// An English default locale keeps number formatting stable, for example the dot in
		// formatMb output that getAssetBundlesExtractedMb later parses back with Float.parseFloat.
		Locale.setDefault(Locale.ENGLISH);
		initDictionary = new DictionaryKeyValue();
		if (idsDict == null) {
			throw new InvalidParameterException("ExtensionManager-> idsDict can not be null");
		}
		launchIntent = null;
		ExtensionManager.extraContext = extra;
		ExtensionManager.idsDictionary = idsDict;
		// Only the exact text "true" enables noNetworkBuild; any other value or a missing key
		// leaves it false.
		noNetworkBuild = "true".equals(idsDict.get("noNetworkBuild"));
		lifeCycleListeners = new ArrayList();
		pendingListeners = new ArrayList();
		ExtensionManager.isExiting = false;
		usingCachedResponse = false;
		isFireTv = false;

		lastResumeMillis = System.currentTimeMillis();
		// updateLaunchCount must run before the launchCount check below, since it loads,
		// increments and stores the count.
		updateLaunchCount();
		if (ExtensionManager.launchCount == 1) {
			try {
				Utility.putExtensionString("firstLaunchDate", Utility.getTodayDateString());
			} catch (Exception e) {
			}

			try {
				Utility.putPrefString("com.taltavik.non_cloud_prefs", "install_timestamp", "" + System.currentTimeMillis());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				DictionaryKeyValue dictionary = new DictionaryKeyValue();
				// Reads back the value just written; if that write failed, first_open is logged
				// without an install_timestamp.
				String timestamp = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "install_timestamp",null);
				if(timestamp!=null){
					dictionary.put("install_timestamp",timestamp);
				}

				AnalyticsManager.logRiEvent("first_open", dictionary, false);
			} catch (Exception e) {
			}
			Debug.log("<<DynamicIAP>> LaunchCount " + ExtensionManager.launchCount);
			Utility.putExtensionString("DynamicIAPCloudSync", "false");
		}

		ExtensionManager.installTimestamp = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs","install_timestamp",null);
		ExtensionManager.installSource = "NA";
		try {
			InstallReferrerUtility.initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// detectFireTv casts activity to Context, which is why activity is assigned earlier in
		// this method.
		detectFireTv();

		AssetsBundleManager.reset();
		ExtensionGDX.reset();
		AdManager.reset();
		AppInitializeConfig.OnInitFailed();
		RemoteConfigManager.initialize();

		RIGamePlayRecorder.resetState();
		PerformanceObserver.releaseCurrent();
		// With the observer dropped, markActive and markInBackground skip it until
		// updatePerformanceObserver builds a new one.
		performanceObserver=null;
	}

	/**
	 * Starts or restarts the modules that need a fresh run on each start, each in its own try so
	 * one failure does not stop the rest. initializeSdk calls it after the app config has been
	 * initialized.
	 */
	public static void initModules(DictionaryKeyValue idsDict) {
		try {
			// A worker from an earlier start is first told a response arrived, then interrupted
			// and shut down, and the field is cleared so initOnConsent can create a new one.
			BackEndManagerResponseUpdateThread thread = ExtensionManager.backEndUpdateThread;
			if (thread != null) {
				thread.onServerResponse();
				ExtensionManager.backEndUpdateThread.interrupt();
				ExtensionManager.backEndUpdateThread.shutdown();
			}
			ExtensionManager.backEndUpdateThread = null;
		} catch (Exception e) {
		}

		try {
			Utility.resetState();
		} catch (Exception e) {
		}

		try {
			AdManager.createExecutors();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			PromoAnimationManager.resetState();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// NoClassDefFoundError is caught separately so a class unavailable at runtime only skips
		// this step instead of ending startup; other exceptions are dropped here.
		try {
			Storage.initialize();
			Storage.putString("buildType", Utility.getBuildType());
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		} catch (Exception e) {
		}


		try {

			PushMessageManager.restartDialogPolling();


		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		} catch (Exception e) {
			ExtensionManager.recordException(e);
		}


		try {
			PromoAnimationManager.startRefreshThread();
		} catch (Exception e) {
			ExtensionManager.recordException(e);
		}

		try {
			iapProvider.initialize();
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			ExtensionManager.recordException(e);
		}


		// InitTracker records the start and outcome of this step by name; initOnConsent later
		// sends the collected results through InitTracker.reportInit.
		try {
			InitTracker.onModuleStart("NotifManager.init");
			NotificationManager.resetExecutor();
			InitTracker.onModuleComplete("NotifManager.init", InitTracker.status.success);
		} catch (Exception e) {
			InitTracker.onModuleComplete("NotifManager.init", InitTracker.status.failed);
			e.printStackTrace();
		}

		try {
			PurchaseNotificationManager.onAppLaunch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts an ANR watchdog from two AppInitializeConfig times, where -1 turns a time off and
	 * both off skips the watchdog. With watchInMessageQueue set, RIAnrWatchDog is created instead
	 * and the listeners below are not wired. Otherwise a missing kill or report time falls back to
	 * 5000 ms, and the check interval is the smaller of the two, capped at 5000. Example: kill -1
	 * and report 3000 give timeout 5000 and a 3000 ms interval.
	 */
	public static void startAnrWatchDog() {
		try {
			if (AppInitializeConfig.getInstance().anrKillTime == -1 && AppInitializeConfig.getInstance().anrReportTime == -1) {
				return;
			}

			final int timeout =
					AppInitializeConfig.getInstance().anrKillTime == -1 ? 5000 : AppInitializeConfig.getInstance().anrKillTime;
			final int sleep =
					AppInitializeConfig.getInstance().anrReportTime == -1 ? 5000 : AppInitializeConfig.getInstance().anrReportTime;

			if (AppInitializeConfig.getInstance().watchInMessageQueue) {
				// Start watchdog on message queue
				new RIAnrWatchDog();
			} else {
				ANRWatchDog anrWatchDog = new ANRWatchDog(Math.min(Math.min(timeout, sleep), 5000));
				anrWatchDog.setANRListener(new ANRWatchDog.ANRListener() {
					@Override
					public void onAppNotResponding(ANRError error) {
						// The ANR is forwarded only when a kill time is configured; with
						// anrKillTime at -1 the watchdog serves only the interceptor reports.
						if (AppInitializeConfig.getInstance().anrKillTime > -1) {
							if (anrErrorListener != null) {
								anrErrorListener.onAppNotResponding(error);
							}
						}
					}
				});

				if (AppInitializeConfig.getInstance().anrReportTime > -1) {
					anrWatchDog.setANRInterceptor(new ANRWatchDog.ANRInterceptor() {
						@Override
						public long intercept(long duration) {
							// ANRWatchDog treats a positive return value as milliseconds to
							// postpone the ANR. Example: timeout 5000 and report time 3000; a 3000
							// ms block reports once and returns 2000, so the ANR itself is raised
							// only if the block reaches about 5000 ms.
							long ret = timeout - duration;
							if (duration >= AppInitializeConfig.getInstance().anrReportTime) {
								if (anrInterceptorListener != null) {
									anrInterceptorListener.onAnrReport(duration);
									anrInterceptorListener = null;
								}
							}
							return ret;
						}
					});
				}

				// With ignoreDebugger set, blocks are reported even while a debugger is attached.
				anrWatchDog.setIgnoreDebugger(true);
				anrWatchDog.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	///////////////////////////////////////////////////////////////////
	// LIFECYCLE HOOKS
	///////////////////////////////////////////////////////////////////

	public static void onCreate(Object activity) {
		// Resets per-activity state: drops the performance observer and touch-blocking runnable,
		// builds the platform providers, clears every listener set by an earlier activity,
		// replaces both executors, and prepares purchases, dynamic config, analytics and the
		// default ad waterfall. initStatic calls platformInfoProvider, so this method must run
		// before it.
		PerformanceObserver.releaseCurrent();
		performanceObserver=null;
		ExtensionManager.keepScreenOnRunnable = null;
		ExtensionManager.keepScreenOn = false;

		ExtensionManager.activity = activity;
		savedActivity = activity;


		ExtensionManager.eventPrefixMap = new HashMap();
		ExtensionManager.eventPrefixMap.put("Level_Clear", "level_clear_");
		ExtensionManager.eventPrefixMap.put("ri_ad_impression", "ad_impression_");


		// instantiate the active platform implementation for each provider
		adsProvider = ModuleInstanceProvider.createAds();
		dynamicConfigProvider = ModuleInstanceProvider.createDynamicConfig();
		iapProvider = ModuleInstanceProvider.createIap();
		installReferrerProvider = ModuleInstanceProvider.createInstallReferrer();
		platformInfoProvider = ModuleInstanceProvider.createPlatformInfo();
		firebaseSdk = ModuleInstanceProvider.createFirebaseSdk();

		// The cast requires onCreate to receive an Android Activity.
		Context context = (Context)activity;
		// Cancels any queued background fetch of the server response; fetchServerFeedback queues a
		// new one when a fetch fails and the offline worker is enabled.
		ServerResponseFetchWorkerTask.cancelWork(context);
		RIAnalyticsMigrationUploadWorker.schedule(context);
		Utility.clearUuidCache(); // clear the UUID cache when the activity is created

		ConsentDialogue.resetConsentState(); // Reset consent state when activity is created
		GDPR.reloadCountryNames();
		ExtensionManager.markActive();

		InitTracker.reset();
		RIAnalyticsAgent.restart();
		// restart EventLogger, fire startup marker
		EventLogger.restart();
		EventLogger.log("RI_onCreate");

		PushMessageManager.setExitListener(null);
		PushMessageManager.setPushMessageListener(null);


		crashSaviourListener = null;
		localizedTextProvider = null;
		consentListener = null;

		anrErrorListener = null;
		anrInterceptorListener = null;

		// The lists are set to null rather than cleared; initStatic creates new ones, and until
		// then the lifecycle hooks skip dispatch because they test for null.
		lifeCycleListeners = null;
		pendingListeners = null;
		permissionListener = null;

		// Symbols are stored as escaped characters so the source file needs no special encoding.
		currencySymbols = new DictionaryKeyValueTyped();
		ExtensionManager.currencySymbols.put("USD","$");
		ExtensionManager.currencySymbols.put("INR","\u20B9");
		ExtensionManager.currencySymbols.put("GBP","\u00A3");
		ExtensionManager.currencySymbols.put("EUR","\u20AC");
		ExtensionManager.currencySymbols.put("IDR","Rp");
		ExtensionManager.currencySymbols.put("BRL","R$");

		try {
			// shutdownNow on the old executor abandons tasks queued for the previous activity
			// before a fresh single-thread executor replaces it.
			if(ExtensionManager.serialExecutor!=null){
				ExtensionManager.serialExecutor.shutdownNow();
			}
			ExtensionManager.serialExecutor = Executors.newSingleThreadExecutor();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if(backgroundExecutor != null) {
				backgroundExecutor.shutdownNow();
			}
			backgroundExecutor = Executors.newSingleThreadExecutor();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// make sure AsyncTask is loaded
		try {
			// Class.forName loads and initializes the class on the thread calling onCreate; any
			// failure is ignored.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignored) { }

		try {
			iapProvider.restorePurchases();
		} catch (Exception e) {
		}

		try {
			dynamicConfigProvider.prepare();
		} catch (Exception e) {
		}

		try {
			AnalyticsManager.restart();
		} catch (Exception e) {
		}


		try {
			AdManager.loadDefaultWaterfall();
		} catch (Exception e) {
		}

		try {
			// A new receiver is registered on each onCreate; Throwable is caught so a failed
			// registration does not stop the rest of onCreate.
			registerHdmiReceiver();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		mainHandler = new Handler(Looper.getMainLooper());
		//init GoogleConsent sdk
		if(!platformInfoProvider.isAdsDisabled()) {
			try {
				// Consent information is prepared only when the platform reports that ads are
				// enabled.
				ConsentDialogue.initConsentInformation();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Intent the activity was started with, stored by initializeSdk and cleared by initStatic.
	 */
	public static Intent launchIntent;
	/**
	 * Copy of the activity kept by initStatic and onCreate so onResume can restore activity from
	 * it.
	 */
	public static Object savedActivity;
	/**
	 * Time the app went to the background, or 0 while active; onStart passes it to
	 * checkSessionTimeout before markActive clears it.
	 */
	public static long backgroundStartMillis=0;

	public static void onPause(Object extra) {
		Debug.log("ExtensionManager#onPause()");
		// The default locale is forced back to English on pause in case anything changed it while
		// the app was in front.
		Locale.setDefault(Locale.ENGLISH);
		EventLogger.log("RI_onPause");
		RIAnalyticsAgent.onPause();
		CloudSyncManager.onPause();
		// Total time spent is computed on a new thread so onPause does not wait for it.
		if (AppInitializeConfig.getInstance().logGameTimeSpent) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Utility.getTotalTimeSpent();
				}
			}).start();
		}

		// The size is read once before the loop and one try wraps the whole loop, so a listener
		// that throws ends the dispatch for every listener after it.
		if (lifeCycleListeners != null && lifeCycleListeners.size() != 0) {
			int count = lifeCycleListeners.size();
			try {
				for (int i = 0; i < count; i++) {
					((LifeCycleEventListener) lifeCycleListeners.get(i)).onPause(extra);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears the background start time, marks the app active and resumes the performance observer.
	 * The field is copied to a local first because updatePerformanceObserver can replace it from
	 * the main thread between the check and the call.
	 */
	public static void markActive() {
		backgroundStartMillis = 0;
		isActive = true;
		PerformanceObserver observer = performanceObserver;
		if (observer != null) {
			observer.resume();
		}
	}


	/**
	 * Records when the app went to the background, marks it inactive and pauses the performance
	 * observer, reading the field once into a local for the same reason as markActive.
	 */
	public static void markInBackground() {
		backgroundStartMillis = System.currentTimeMillis();
		isActive = false;
		PerformanceObserver observer = performanceObserver;
		if (observer != null) {
			observer.pause();
		}
	}

	/**
	 * Records the resume time, rolls over the purchase notification session, retires any owned
	 * campaign notification, marks the app active, restores the activity and notifies the
	 * listeners.
	 */
	public static void onResume(Object extra) {

		lastResumeMillis = System.currentTimeMillis();

		Debug.log("ExtensionManager#onResume()");
		EventLogger.log("RI_onResume");
		Locale.setDefault(Locale.ENGLISH);
		PurchaseNotificationManager.markSessionRollover();

		NotificationManager.retireOwnedCampaign();

		ExtensionManager.markActive();

		// Restores activity from savedActivity, the copy set by initStatic or onCreate.
		activity = savedActivity;

		if (lifeCycleListeners != null && lifeCycleListeners.size() != 0) {
			int count = lifeCycleListeners.size();
			try {
				for (int i = 0; i < count; i++) {
					((LifeCycleEventListener) lifeCycleListeners.get(i)).onResume(extra);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns installSource, which initStatic sets to "NA" on each start.
	 */
	public static String getInstallSource() {
		return installSource;
	}

	///////////////////////////////////////////////////////////////////
// STORAGE ANALYSER
///////////////////////////////////////////////////////////////////
	public static long filesSize;
	public static long sharedPrefsSize;
	public static long dynamicIapSize;
	public static long otherStorageSize;
	/**
	 * Per-name sizes gathered by computeDirSize; analyseStorage does not clear it, so entries from
	 * an earlier walk stay until overwritten.
	 */
	public static DictionaryKeyValueTyped storageSizes;
    /**
     * Walks the app's data directory, the parent of the files directory, then logs
     * ri_app_storage_info with the total and per-item sizes in megabytes. The size fields are
     * zeroed first because computeDirSize sets them only when it meets the matching directory, so
     * a missing directory reports 0 rather than an old value. The walk blocks on disk I/O, and
     * initOnConsent calls it from its background thread.
     */
    public static void analyseStorage(Context context) {
        long t0 = System.currentTimeMillis();
		dynamicIapSize = 0l;
		filesSize = 0l;
		sharedPrefsSize = 0l;
		otherStorageSize = 0l;
		long totalSize = computeDirSize(context.getFilesDir().getParentFile());
		Log.d("storageAnalyserResult", "App uses " + totalSize + " total bytes Calculated in " + (System.currentTimeMillis() - t0) + " MS");
		DictionaryKeyValue dictionary = new DictionaryKeyValue();
        dictionary.put("totalSizeMB", formatMb(totalSize));
		addSharedPrefsSizes(dictionary, storageSizes);
		addFileSizes(dictionary, storageSizes);
		dictionary.put("dynamiciap", formatMb(dynamicIapSize));

		Log.d("storageAnalyserResult", dictionary.toString());
		AnalyticsManager.logRiEvent("ri_app_storage_info", dictionary, false);
	}

	/**
	 * Converts bytes to megabytes with three decimals, dividing by 1024 * 1024. Example: 1572864
	 * bytes gives "1.500"; 500 bytes gives 0.000477, which formats as "0.000" and is returned as
	 * "0". The division goes through float, so very large sizes lose precision.
	 */
	public static String formatMb(long size) {
		DecimalFormat df2 = new DecimalFormat("#0.000");
		String f = df2.format(((float) size) / (1024 * 1024));
		if (f.equals("0.000")) f = "0";
		return f;
	}

	/**
	 * Returns the total bytes of files under dir, recursing into subdirectories, and records the
	 * sizes of certain items on the way. Directories are matched by path suffix and stored in the
	 * static size fields or storageSizes; files are stored in storageSizes by name when the name
	 * contains one of four markers. Example: a shared_prefs directory holding files of 2048 and
	 * 1024 bytes adds 3072 to its parent's total and sets sharedPrefsSize to 3072.
	 */
	public static long computeDirSize(File dir) {
		long dirSize = 0;
		File[] files = dir.listFiles();
		long size, item_size;
		String path;
		for (File file : files) {
			path = file.getPath();
			if (file.isDirectory()) {
				size = computeDirSize(file);
				dirSize += size;
				// When several directories end with the same suffix, the last one visited sets the
				// field.
				if (path.endsWith("/shared_prefs")) sharedPrefsSize = size;
				if (path.endsWith("/app_dynamiciap")) dynamicIapSize = size;
				if (path.endsWith("/files")) filesSize = size;
				if (path.endsWith("/assets_bundles") || path.endsWith("/assets_bundles_extracted"))
					storageSizes.put(file.getName(), size);
			} else {
				item_size = file.length();
				dirSize += item_size;
				String fName = file.getName();
				// A name that matches more than one marker is stored once under its name, since
				// each put uses the same key and size.
				if (fName.contains("com.taltavik")) {
					storageSizes.put(fName, file.length());
				}

				if (fName.contains("_remote_config_")) {
					storageSizes.put(fName, file.length());
				}

				if (fName.contains("_ri_remote_config_")) {
					storageSizes.put(fName, file.length());
				}
				if (fName.contains("analyticsReport_cached")) {
					storageSizes.put(fName, file.length());
				}
			}
		}
		// The per-directory log line is printed only in verbose mode.
		if (dir.isDirectory()) {
			if (Debug.verbose) {
				Log.d("storageAnalyser", dir.getAbsolutePath() + " uses " + dirSize + " bytes");
			}
		}
		return dirSize;
	}

	/**
	 * Adds megabyte strings for the shared preferences total and for matching entries in
	 * storageSizes. The two config entries are looked up by exact file name and report "0" when
	 * absent.
	 */
	public static void addSharedPrefsSizes(DictionaryKeyValue d, DictionaryKeyValueTyped s) {
		try {
			d.put("shared_prefs_totalSizeMB", formatMb(sharedPrefsSize));
			d.put("store_data_keys", formatMb((long) s.getOrDefault("_remote_config_.xml", 0l)));
			d.put("remote_config_keys", formatMb((long) s.getOrDefault("_ri_remote_config_.xml", 0l)));
			Object[] keys = s.keys();
			for (int i = 0; i < keys.length; i++) {
				String value = keys[i].toString();
				// Only shared-pref keys containing "com.taltavik." are reported, excluding
				// ".bak" files, with that prefix stripped.
				if (!value.contains("com.taltavik.") || value.contains(".bak")) continue;
				// Example: the key "com.taltavik.non_cloud_prefs.xml" is reported as
				// "non_cloud_prefs.xml".
				value = value.replace("com.taltavik.", "");

				d.put(value, formatMb((long) s.getOrDefault(keys[i].toString(), 0l)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the files directory total and three storageSizes entries in megabytes. Each lookup
	 * needs the exact name, so a file whose name merely contains analyticsReport_cached does not
	 * count toward that entry, and a missing entry reports "0".
	 */
	public static void addFileSizes(DictionaryKeyValue d, DictionaryKeyValueTyped s) {
		try {
			d.put("files_totalSizeMB", formatMb(filesSize));
			d.put("assets_bundles", formatMb((long) s.getOrDefault("assets_bundles", 0l)));
			d.put("assets_bundles_extracted", formatMb((long) s.getOrDefault("assets_bundles_extracted", 0l)));
			d.put("analyticsReport_cached", formatMb((long) s.getOrDefault("analyticsReport_cached", 0l)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	///////////////////////////////////////////////////////////////////
	// LIFECYCLE
	///////////////////////////////////////////////////////////////////
	public static void initOnConsent(final Object activity, DictionaryKeyValue idsDict) {
		// Continues startup once consent is settled. Premium status is synced on the calling
		// thread, which can wait up to 10 seconds on a first launch off the main thread; the
		// remote config timer is restarted; the remaining steps run in order on a new thread named
		// init_2, and consentListener is notified at once without waiting for that thread.
		consentInitialized = true;

		try {
			syncPremiumStatus();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Resumes the remote config timeout count that initializeSdk paused before starting the
		// consent flow.
		setRcTimerPaused(false);

		InitTracker.onModuleComplete("GDPR", InitTracker.status.success);
		Debug.log("CONSENT STRING:----> initOnConsent");


		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Uses retentionDay, which initializeSdk computed before calling this method.
					ExtensionManager.recordRetentionDay();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					GDPR.applyConsentToSdks(userConsented);
				} catch (Exception ignored) {
				}


				try {
					CloudSyncManager.init();
				} catch (Exception e) {
					e.printStackTrace();
				}


				try {
					if (!platformInfoProvider.isAdsDisabled() && platformInfoProvider != null)
						platformInfoProvider.onForeground();
				} catch (Exception e) {
					e.printStackTrace();
				}


				try {
					InitTracker.onModuleStart("getInstallSourceInfo");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						// Android R and later use getInstallSourceInfo, older versions
						// getInstallerPackageName; a null result or any failure becomes
						// "UnknownSource".
						setInstallerPackage(((Context) ExtensionManager.activity).getPackageManager().getInstallSourceInfo(Utility.getPackageName()).getInstallingPackageName());
					} else {
						setInstallerPackage(((Context) ExtensionManager.activity).getPackageManager().getInstallerPackageName(((Context) ExtensionManager.activity).getPackageName()));
					}
					if(getInstallerPackage() == null){
						setInstallerPackage("UnknownSource");
					}
					InitTracker.onModuleComplete("getInstallSourceInfo", InitTracker.status.success);
				} catch (Throwable e) {
					InitTracker.onModuleComplete("getInstallSourceInfo", InitTracker.status.failed);
					setInstallerPackage("UnknownSource");
					e.printStackTrace();
				}

				try {
					if (userConsented) {
						AppInitializeConfig.getInstance().checkLoopBack();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


				try {
					if (platformInfoProvider != null)
						platformInfoProvider.onStart();
				} catch (Exception e) {
					e.printStackTrace();
				}


				try {
					String currentVersion = Utility.getAppVersionName();
					String lastVersion = Storage.getString("last_detected_app_version_name", null);
					// True when the stored version differs from the current one, except on a first
					// launch with nothing stored. Example: stored null and launchCount 1 gives
					// false; stored null and launchCount 3 gives true; stored "1.2" with current
					// "1.3" gives true.
					newAppVersion = (lastVersion == null || !lastVersion.equals(currentVersion)) && (lastVersion != null || launchCount > 1);
					// fetchServerFeedback blocks this thread on the network; the retry worker
					// starts only afterwards and receives whatever response it produced, which can
					// be null.
					fetchServerFeedback();
					if (AppInitializeConfig.getInstance().isRetryEnabled()) {
						setBackEndUpdateThread(new BackEndManagerResponseUpdateThread(serverFeedback));
						getBackEndUpdateThread().start();
					}
				} catch (Exception ignored) {
				}

				try {
					AnalyticsManager.init();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					AdManager.init();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					dynamicConfigProvider.initialize();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					platformInfoProvider.onBackground();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// Applies the same serverFeedback, which can be null, after dynamic config has
					// been initialized.
					dynamicConfigProvider.applyServerFeedback(serverFeedback);
				} catch (Exception e) {
					e.printStackTrace();
				}


				try {
					installReferrerProvider.startReferrerTracking();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try{
					// Queued on serialExecutor so it cannot overlap the same work queued by
					// onNewIntent.
					ExtensionManager.getSerialExecutor().execute(new Runnable() {
						@Override
						public void run() {
							ExtensionManager.processStoredNotifications();
							ExtensionManager.handleIntent(((Activity) activity).getIntent());
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

				if(firebaseSdk !=null){
					// Crash reporting follows the user's consent flag.
					firebaseSdk.setCrashlyticsEnabled(userConsented);
				}

				try {
					WorkManagerHelper.initialize();
				} catch (Exception ignored) {
				}

				try {
					InitTracker.onModuleStart("AnalyseStorage");
					analyseStorage((Context) ExtensionManager.activity);
					InitTracker.onModuleComplete("AnalyseStorage", InitTracker.status.success);
				} catch (Exception e) {
					InitTracker.onModuleComplete("AnalyseStorage", InitTracker.status.failed);
				}

				try{
					// The stored id is read with uid itself as the default, so a missing stored
					// value compares equal and the first run stores the id without logging
					// deviceUID_updated; only a change from a stored id logs it.
					String uid = Utility.getDeviceUid();
					// Compare with stored UID
					if (!uid.equals(Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs",ExtensionConstants.deviceUidKey,uid))) {
						DictionaryKeyValue d = new DictionaryKeyValue();
						d.put("userConsent",userConsented);
						AnalyticsManager.logRiEvent("deviceUID_updated", d,false);
					}
					Utility.putPrefString("com.taltavik.non_cloud_prefs", ExtensionConstants.deviceUidKey, uid); // update or store on first launch
				}catch (Exception e){
					e.printStackTrace();
				}

				// Reported last so every step above has recorded its outcome first.
				InitTracker.reportInit();
			}
		}, "init_2").start();

		// Runs on the calling thread right away, before init_2 finishes; a consenting user
		// triggers onConsentDismissed, otherwise onConsentUpdated is called.
		if (consentListener != null) {
			if (userConsented) {
				consentListener.onConsentDismissed();
			} else {
				consentListener.onConsentUpdated();
			}
		}
	}

	/**
	 * Posts to the main thread, where an existing observer takes the new config and otherwise a
	 * new one is built. The config is captured at the call, while activity is read when the
	 * runnable runs.
	 */
	public static void updatePerformanceObserver(final JSONObject config) {
		try {
			Utility.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					PerformanceObserver observer = performanceObserver;
					if (observer != null) {
						observer.updateConfig(config);
						return;
					}
					performanceObserver = new PerformanceObserver((Context) activity, config);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Passes the back key to each lifecycle listener in order.
	 */
	public static void onBackKey(Object extra) {
		Debug.log("ExtensionManager#onBackKey()");
		if (lifeCycleListeners != null && lifeCycleListeners.size() != 0) {
			int count = lifeCycleListeners.size();
			try {
				for (int i = 0; i < count; i++) {
					((LifeCycleEventListener) lifeCycleListeners.get(i)).onBackKey(extra);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Releases the observer, flushes both analytics clients and clears ad caches before telling
	 * listeners, and sets isExiting before dispatch so listeners can see it. The list is cleared
	 * afterwards, so later hooks reach no listener until initStatic creates a new list.
	 */
	public static void onExit(Object extra) {
		PerformanceObserver.releaseCurrent();
		performanceObserver=null;
		RIAnalyticsAgent.onExit();
		RIAnalyticsAgentRoomDBClient.onExit();
		EventLogger.log("RI_onExit");
		AdManager.clearAllCaches();
		Debug.log("ExtensionManager#onExit()");
		isExiting = true;
		if (lifeCycleListeners != null && lifeCycleListeners.size() != 0) {
			int count = lifeCycleListeners.size();
			try {
				for (int i = 0; i < count; i++) {
					((LifeCycleEventListener) lifeCycleListeners.get(i)).onExit(extra);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			lifeCycleListeners.clear();
		}
	}

	/**
	 * While true, onWindowFocusChanged returns at once and nothing is logged or forwarded.
	 */
	public static boolean focusChangesPaused = false;
	/**
	 * Payload waiting for flushPendingRequest; volatile so a value set on one thread is seen on
	 * another.
	 */
	public static volatile String pendingRequest = null;
	/**
	 * On focus loss it tells the platform provider, flushes the analytics agent and pauses the
	 * backend worker; on gain it resumes the worker. In both cases it logs the change through
	 * three analytics paths with session and day numbers plus any activityInfo entries, tells the
	 * listeners and updates the performance observer's top activity.
	 */
	public static void onWindowFocusChanged(boolean hasFocus, String activityName, String activityStatus, HashMap activityInfo) {
		if (focusChangesPaused) return;

		if (ExtensionManager.platformInfoProvider!=null && !hasFocus)
			ExtensionManager.platformInfoProvider.onConsentShown();

		Debug.log("ExtensionManager#FocusChanged(" + hasFocus + ") Activity : " + activityName);
		try {

			Debug.log("ExtensionManager#onFocusChanged(" + hasFocus + ")");

			DictionaryKeyValue dictionary = new DictionaryKeyValue();
			dictionary.put("hasFocus", hasFocus);
			AnalyticsManager.logEvent("onWindowFocusChanged", dictionary, false);
			// General AA analytics
			HashMap focusParams = new HashMap();
			focusParams.put("hasFocus", "" + hasFocus);
			focusParams.put("currentActivity", "" + activityName);
			focusParams.put("session_num", "" + ExtensionManager.launchCount);
			focusParams.put("day_num", ExtensionManager.dayNumber);
			// activityInfo entries are added after the standard keys, so an entry with the same
			// key replaces the standard value.
			if (activityInfo != null && !activityInfo.isEmpty()) {
				focusParams.putAll(activityInfo);
			}
			RIAnalyticsAgent.logEventSynchronous("onWindowFocusChangedSynchronous", focusParams, null);
			RIAnalyticsAgentRoomDBClient.logEventSynchronous("onWindowFocusChangedSynchronous", focusParams, null, false);

			if (!hasFocus) {
				// Pending analytics are flushed on focus loss so events are sent before the app
				// may stop.
				RIAnalyticsAgent.flush();
			}

			RIAnalyticsAgentRoomDBClient.onFocusChanged(hasFocus);

			for(int i =0;i<lifeCycleListeners.size();i++){
				((LifeCycleEventListener) lifeCycleListeners.get(i)).onFocusChanged(hasFocus,activityStatus);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}


		if (hasFocus) {
			if (backEndUpdateThread != null) backEndUpdateThread.resumeUpdates();
		} else {
			if (backEndUpdateThread != null) backEndUpdateThread.pause();
		}

		PerformanceObserver observer=performanceObserver;
		if(observer!=null){
			observer.setTopActivity(hasFocus,activityName);
		}
	}
	/**
	 * Same as onWindowFocusChanged without extra activity details.
	 */
	public static void notifyFocusChanged(boolean hasFocus, String activityName, String activityStatus) {
		onWindowFocusChanged(hasFocus, activityName, activityStatus, null);
	}

	/**
	 * Restarts rendering on the platform provider, resets the locale, checks the session timeout
	 * and marks the app active before notifying listeners.
	 */
	public static void onStart() {
		if (platformInfoProvider != null) {
			platformInfoProvider.onRenderStart();
		}
		EventLogger.log("RI_onStart");
		Debug.log("ExtensionManager#onStart()");
		Locale.setDefault(Locale.ENGLISH);
		setActive(true);
		// markActive on the next line resets backgroundStartMillis to 0, so the session timeout
		// check has to read it first.
		AppInitializeConfig.getInstance().checkSessionTimeout(backgroundStartMillis);
		ExtensionManager.markActive();
		if (lifeCycleListeners != null && lifeCycleListeners.size() != 0) {
			int count = lifeCycleListeners.size();
			try {
				for (int i = 0; i < count; i++) {
					((LifeCycleEventListener) lifeCycleListeners.get(i)).onStart();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	public static void onStop() {
		EventLogger.log("RI_onStop");
		// Records the background start time that the next onStart passes to checkSessionTimeout.
		ExtensionManager.markInBackground();
		Debug.log("ExtensionManager#onStop()");

		if (lifeCycleListeners != null && lifeCycleListeners.size() != 0) {
			int count = lifeCycleListeners.size();
			try {
				for (int i = 0; i < count; i++) {
					((LifeCycleEventListener) lifeCycleListeners.get(i)).onStop();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Passes the activity result to each listener; which listener handles which request code is up
	 * to the listeners.
	 */
	public static void onActivityResult(final int requestCode, final int resultCode, final Object data) {
		Locale.setDefault(Locale.ENGLISH);

		if (lifeCycleListeners != null && lifeCycleListeners.size() != 0) {
			int count = lifeCycleListeners.size();
			try {
				for (int i = 0; i < count; i++) {
					((LifeCycleEventListener) lifeCycleListeners.get(i)).onActivityResult(requestCode, resultCode, data);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Without a Firebase SDK instance the exception is only written to the debug log.
	 */
	static public void recordException(Exception e) {
		if(firebaseSdk ==null) {
			Debug.log("recordException: no firebaseSDK on this platform, exception not reported: " + e);
			return;
		}
		firebaseSdk.recordException(e);
	}


	///////////////////////////////////////////////////////////////////
// misc / setters / setGetters
///////////////////////////////////////////////////////////////////

	public static void updateLaunchCount() {
		// Reads the stored launch count, adds one and stores it back. Example: a stored "4"
		// becomes 5; a missing or unparseable value counts as 0, so this launch becomes 1 and is
		// treated as the first.
		try {
			ExtensionManager.launchCount = Integer.parseInt(Utility.getExtensionString("launchCount", "0"));
		} catch (Exception e) {
			ExtensionManager.launchCount = 0;
			Debug.log("EXCEPTION IN LAUNCH COUNT" + e.getMessage());
			e.printStackTrace();
		}

		try {
			ExtensionManager.launchCount += 1;
			Utility.putExtensionString("launchCount", "" + ExtensionManager.launchCount);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// firstInstallVersion is written only on the first launch and only when nothing is
			// stored under that key yet.
			if (ExtensionManager.launchCount == 1 && Utility.getExtensionString("firstInstallVersion", "---").equals("---")) {
				Utility.putExtensionString("firstInstallVersion", "" + Integer.parseInt(Utility.getAppVersion()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			ExtensionManager.dayNumber = Utility.getDaysSinceFirstLaunch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whole days since the stored install timestamp, rounded down by integer division by 86400000
	 * ms. Example: an install 3 days and 5 hours ago gives 3; with no stored timestamp the default
	 * is now, giving 0.
	 */
	public static void computeRetentionDay() {
		long installTime = Long.parseLong(Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "install_timestamp", "" + System.currentTimeMillis()));
		retentionDay = (int) ((System.currentTimeMillis() - installTime) / 86400000L);
	}

	/**
	 * Logs ri_day_start_D followed by the day number once per new retention day up to the
	 * configured threshold; a negative threshold turns this off. Example: threshold 7, recorded
	 * day 2 and retentionDay 3 store 3 and log ri_day_start_D3; a second run that day logs nothing
	 * since 3 is not above 3; day 8 is beyond the threshold and is not recorded.
	 */
	public static void recordRetentionDay() {

		int recordedDay = Integer.parseInt(Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "recordedRetentionDay", "-1"));
		if (AppInitializeConfig.getInstance().dayStartEventThreshold < 0) {
			return;
		} else if (retentionDay <= AppInitializeConfig.getInstance().dayStartEventThreshold) {

			if (retentionDay > recordedDay) {
				System.out.println("new_DAY! " + retentionDay);
				Utility.putPrefString("com.taltavik.non_cloud_prefs", "recordedRetentionDay", "" + retentionDay);
				DictionaryKeyValue d = new DictionaryKeyValue();
				AnalyticsManager.logRiEvent("ri_day_start_D" + retentionDay, d, false);
			} else {
				System.out.println("new_DAY_Ignored! " + retentionDay);
			}
		}

	}

	/**
	 * Keeps initializeSdk off the main thread: from the main thread it starts a thread named
	 * init_1, otherwise it renames the current thread and runs inline.
	 */
	public static void initializeSdkInThread() {
		sdkInitDone = false;
		if (Utility.isMainThread()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					initializeSdk();
				}
			}, "init_1").start();
			return;
		}
		Thread.currentThread().setName("init_1");
		initializeSdk();
	}

	/**
	 * Main startup sequence: deep link logging, launch intent and retention day, resource checks,
	 * loading a cached server response, the remote config timeout wait, app config initialization,
	 * watchdogs, modules and finally the consent flow. The resource checks throw Error, which the
	 * surrounding catch (Exception) does not handle, so a missing value ends initializeSdk there.
	 */
	public static void initializeSdk() {
		try {
			logDeepLinkData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			ExtensionManager.setLaunchIntent(((Activity) activity).getIntent());

			ExtensionManager.computeRetentionDay();


			if (!PlatformService.isWebGL()) {
				// WebGL builds skip these checks; elsewhere an empty string resource stops startup
				// with an Error naming the missing entry.
				if (((Activity) activity).getString(R.string.facebook_app_id).trim().equals("")) {
					throw new Error("NOTE>> MISSING FACEBOOK APP ID!!!!!!!!! " + "Please add facebook_app_id to string.xml");
				}
				if (((Activity) activity).getString(R.string.fb_login_protocol_scheme).trim().equals("")) {
					throw new Error("NOTE>> MISSING FACEBOOK LOGIN PROTOCOL SCHEME!!!!!!!!! " + "Please add fb_login_protocol_scheme to string.xml");
				}
				if (((Activity) activity).getString(R.string.facebook_client_token).trim().equals("")) {
					throw new Error("NOTE>> MISSING FACEBOOK CLIENT TOKEN!!!!!!!!! " + "Please add facebook_client_token to string.xml");
				}
			}


			// cachedServerResponse is filled only when the cache was written under the same app
			// version name, so a response saved by another version is ignored.
			cachedServerResponse = null;
			try {
				// Migration runs before the cache read below because it moves the version name and
				// ServerResponse keys from Storage into the non-cloud preferences, where that read
				// looks.
				migrateUuid();
				migrateCloudPref("last_cached_version_name_backendmanager", "");
				migrateCloudPref("ServerResponse", null);
				migrateCloudPref("appInitializeJson", null);

				// Cached values
				if (Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", "").equals(Utility.getAppVersionName())) {
					String cached = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "ServerResponse", null);
					if (cached != null) {
						cachedServerResponse = new JSONObject(cached);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			int timeoutMs = 15000;
			try {
				// A stored remote_config_timeout_ms overrides the 15000 ms default; a value that
				// does not parse keeps 15000.
				timeoutMs = Integer.parseInt(Storage.getString("remote_config_timeout_ms", "" + 15000));
			} catch (Exception e) {
				System.out.println("Timeout is not valid");
			}

			// A one-element array lets the runnable below change the limit while it waits.
			final long[] timeOutTime = {timeoutMs};

			// load remote config from cache once the timeout has elapsed
			ExtensionManager.backgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// Only unpaused 500 ms steps count, and a newer limit is taken from the app
					// config whenever it returns something other than -999. Example: a 15000 ms
					// limit with the timer running needs 30 steps, while steps taken with
					// rcTimerPaused true add nothing, so time spent on the consent dialog is not
					// counted. An interrupt ends the wait early, and loadFromCache runs either way
					// with the real start time.
					long realStartTime = System.currentTimeMillis();
					long mockElapsed = 0L;
					try {
						while (mockElapsed < timeOutTime[0]) {
							long val = AppInitializeConfig.getInstance().getRemoteConfigTimeoutMs();
							if (val != -999) {
								timeOutTime[0] = val;
							}

							Thread.sleep(500);
							mockElapsed += isRcTimerPaused() ? 0 : 500;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					RemoteConfigManager.loadFromCache(realStartTime);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// markFetchStart records the start of the remote config fetch before
			// AppInitializeConfig.initialize, whose duration the log line measures.
			RemoteConfigManager.markFetchStart();
			long startFetchConfigTime = System.currentTimeMillis();

			AppInitializeConfig.initialize(false);

			Log.d("ExtensionManager", "App Initialize config " + (System.currentTimeMillis() - startFetchConfigTime));
		} catch (Exception e) {
			InitTracker.onModuleComplete("AppInitConfig.init", InitTracker.status.failed);
		}


		try {
			if (ExtensionManager.platformInfoProvider != null) {
				ExtensionManager.platformInfoProvider.onRenderEnd();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		try {
			if (AppInitializeConfig.getInstance().enableInstallReferrerViaDeepLink) {
				try {
					IntentDataLogger.logIntentDeeplink();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			recordException(e);
		}


		try {
			if (AppInitializeConfig.getInstance().loadEmptyWebView) {
				AdManager.preloadWebView();
			}
		} catch (Exception e) {
			e.printStackTrace();
			recordException(e);
		}

		try {
			startAnrWatchDog();
		} catch (Exception e) {
			e.printStackTrace();
			recordException(e);
		}


		try {
			VolumeObserver.register();
		} catch (Exception e) {
			recordException(e);
			e.printStackTrace();
		}


		// Modules start only after the app config above has been initialized, since several of
		// them read it.
		initModules(idsDictionary);

		//fetch permissions link asynchronously in background
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on its own thread so the blocking request does not delay the consent flow.
				fetchPermissions();
			}
		}).start();

		ExtensionManager.country = Utility.getExtensionString("country", "NA");
		// Stops the remote config timeout count while the consent flow is shown; initOnConsent
		// resumes it.
		setRcTimerPaused(true);

		// When startConsentFlow returns true, initOnConsent runs here on this thread; when it
		// returns false, initOnConsent is not called from here.
		if (GDPR.startConsentFlow()) {
			initOnConsent(activity, idsDictionary);
		}
		isStarted = true;

	}


	/**
	 * Posts the common request parameters and stores the response body in
	 * PermissionManager.permissionHtml; the call blocks, which is why initializeSdk runs it on its
	 * own thread.
	 */
	public static void fetchPermissions() {
		PermissionManager.permissionHtml = Utility.postAndGetBody("https://backend.example/PrivacyPolicyGDPR/permission.php", Utility.buildQueryString(Utility.getParams(true)), "POST");

	}


	public static boolean isRcTimerPaused() {
		return rcTimerPaused;
	}

	/**
	 * Read by the timeout loop on backgroundExecutor, so a change takes effect at that loop's next
	 * 500 ms step.
	 */
	public static void setRcTimerPaused(boolean rcTimerPaused) {
		System.out.println("RC timer paused: " + rcTimerPaused);
		ExtensionManager.rcTimerPaused = rcTimerPaused;
	}


	/**
	 * Results for request code 5 go to permissionListener once, after which it is cleared, so a
	 * listener serves one request. Each permission in the result is then logged as granted or
	 * denied; an empty grantResults array logs all of them as denied.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (permissionListener != null && requestCode == 5) {
			System.out.println("<<Permission>> onRequestPermissionResult.." + requestCode + "-" + permissions + "-" + grantResults);
			permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);

			permissionListener = null;
		}

		try {
			for (int j = 0; j < permissions.length; j++) {
				if (grantResults.length != 0 && grantResults[j] == PackageManager.PERMISSION_GRANTED) {
					if (grantResults[j] == PackageManager.PERMISSION_GRANTED) {
						AnalyticsManager.logPermissionGranted(permissions[j]);
					}
				} else {
					AnalyticsManager.logPermissionDenied(permissions[j]);
				}
			}
		} catch (Exception e) {
		}
	}

	public static boolean setKeepScreenOn(boolean flag) {
		keepScreenOn = flag;
		return flag;
	}

	public static Runnable getKeepScreenOnRunnable() {
		return keepScreenOnRunnable;
	}

	public static Runnable setKeepScreenOnRunnable(Runnable runnable) {
		keepScreenOnRunnable = runnable;
		return runnable;
	}

	public static Handler getMainHandler() {
		return mainHandler;
	}

	/**
	 * Builds a new runnable on each call that resets keepScreenOn and clears FLAG_NOT_TOUCHABLE on
	 * the activity window, giving touch input back.
	 */
	public static Runnable getClearFlagRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				setKeepScreenOn(false);
				((Activity) activity).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
		};
	}

	/**
	 * When touch blocking is enabled, sets FLAG_NOT_TOUCHABLE on the activity window from the UI
	 * thread so the window receives no touch events, and with a positive timeout schedules the
	 * cached clear runnable on mainHandler. Example: a timeout of 3000 lifts the block after 3000
	 * ms unless clearKeepScreenOnDelayed cancels it first; a timeout of 0 or less keeps the block
	 * until that method runs.
	 */
	public static void setKeepScreenOnDelayed() {
		if (!AppInitializeConfig.getInstance().isTouchBlockingEnabled()) return;

		Utility.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					setKeepScreenOn(true);

					((Activity) activity).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
					long touchBlockingTimeout = AppInitializeConfig.getInstance().getTouchBlockingTimeoutMs();
					if (touchBlockingTimeout > 0) {
						// clear the flag again after the configured timeout
						if (getKeepScreenOnRunnable() == null) {
							ExtensionManager.setKeepScreenOnRunnable(ExtensionManager.getClearFlagRunnable());
						}
						getMainHandler().postDelayed(ExtensionManager.getKeepScreenOnRunnable(), touchBlockingTimeout);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Clears the touch block on the UI thread and cancels the scheduled clear runnable, if one was
	 * ever created.
	 */
	public static void clearKeepScreenOnDelayed() {
		Utility.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					setKeepScreenOn(false);
					((Activity) activity).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

					// Remove the runnable
					if (getKeepScreenOnRunnable() != null) {
						ExtensionManager.getMainHandler().removeCallbacks(ExtensionManager.getKeepScreenOnRunnable());
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Intents without extras are ignored. When extras carry a delay, a click event is logged,
	 * choosing the purchase event when the payload's notificationSource is purchase. The posted
	 * notification is then cancelled by its ID extra, which is -1 when absent.
	 */
	public static void handleNotificationIntent(Intent finalIntent) {
		try {
			if (finalIntent == null || finalIntent.getExtras() == null) {
				return;
			}

			DictionaryKeyValue dictionary = new DictionaryKeyValue();

			if (finalIntent.getExtras().containsKey("delay")) {
				dictionary.put("delay", getStringExtra(finalIntent, "delay", "NA"));
				dictionary.put("title", getStringExtra(finalIntent, "title", "NA"));
				dictionary.put("content", getStringExtra(finalIntent, "content","NA"));
				String payload = getStringExtra(finalIntent, "payload_data", "{}");
				dictionary.put("payload_data", payload);
				dictionary.put("signature", getSignature(payload));

				String eventName = isPurchaseNotification(payload)
						? "ri_purchaseNotificationClicked"
						: "ri_notificationClicked";
				AnalyticsManager.logRiEvent(eventName, dictionary, false);
			}

			int notificationId = finalIntent.getIntExtra("ID", -1);
			NotificationManager.cancelPostedNotification(notificationId);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delegates to processStoredNotificationsAll.
	 */
	public static void processStoredNotifications() {
		processStoredNotificationsAll();
	}


	/**
	 * Purchase notification handling runs on the caller's thread; stored notification processing
	 * and intent handling are queued on serialExecutor behind any earlier work.
	 */
	public static void onNewIntent(final Intent intent) {
		try {
			PurchaseNotificationManager.onNewIntent(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try{
			serialExecutor.execute(new Runnable() {
				@Override
				public void run() {
					ExtensionManager.processStoredNotifications();
					ExtensionManager.handleIntent(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Moves key from Storage to the non-cloud preferences when its value differs from the sentinel
	 * remove, which also serves as the read default. Example: migrateCloudPref("ServerResponse",
	 * null) moves any stored response; with sentinel "" an empty value stays where it is.
	 */
	public static void migrateCloudPref(String key,String remove){
			String value = Storage.getString(key, remove);
			if(value !=null && !value.equals(remove)){ // Migrate only if a different value is present
				Utility.putPrefString("com.taltavik.non_cloud_prefs" ,key, value); // Move it to non-cloud prefs
				Storage.remove(key); // Remove from cloud prefs
			}
	}

	/**
	 * The reverse move: a non-cloud value that differs from the sentinel goes into Storage and is
	 * removed from the non-cloud preferences.
	 */
	public static void migrateNonCloudPref(String key,String remove){
			String value =  Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs",key, remove);
			if(value !=null && !value.equals(remove)){ // Migrate only if a different value is present
					Storage.putString(key ,value); // Move it to cloud prefs
					Utility.removePref("com.taltavik.non_cloud_prefs",key); // Remove from non-cloud prefs
				}
	}




	/**
	 * When RI_UUID exists in the non-cloud preferences, a non-empty value moves to Storage, and
	 * the value is also kept under RI_NON_SYNCED_RI_UUID in the non-cloud preferences; "---" marks
	 * an absent value.
	 */
	public static void migrateUuid(){
		String uuid ="RI_UUID" ;
		String uuidValue = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs",uuid, "---");
		if(!uuidValue.equals("---")){
			migrateNonCloudPref(uuid,"");
			Utility.putPrefString("com.taltavik.non_cloud_prefs","RI_NON_SYNCED_RI_UUID",uuidValue);
		}
	}

	/*
	 * Retrieve stored notifications from Extension preferences and log an Analytics event.
	 */


	public static void processStoredNotificationsAll() {
		// Turns notifications recorded as received into analytics events and deletes their
		// records. Values under alarm_notification_received_ keys split on "|" into delay, title,
		// content and an optional payload; values under notification_received_ keys split on "_"
		// and carry no payload, with signature NA. Example: "60|Sale|Open now" logs delay 60,
		// title Sale, content Open now, payload {} and signature NA.
		try {
			//Retrieve notification bundle from preferences
			HashSet<String> keysToRemove = new HashSet<>();
			SharedPreferences sp = Utility.getExtensionPrefs();
			Map<String, Object> map = new HashMap<>();
			// Works on a copy of the preference map, and keys are collected and removed only after
			// the loop, so the removals cannot disturb the iteration.
			map.putAll(sp.getAll());
			for(Map.Entry<String,?> entry:map.entrySet()){
				if(entry!=null && entry.getKey()!=null) {
					String key = entry.getKey();
					if(key.startsWith("alarm_notification_received_")) {
						keysToRemove.add(key);
						String notificationData = (String) map.get(key);
						String[] notificationInfo = notificationData.split("\\|");
						// A value with fewer than three parts throws inside this try, so no event
						// is logged, but its key is already marked and is still removed.
						try {
							DictionaryKeyValue eventParams = new DictionaryKeyValue();
							eventParams.put("delay", notificationInfo[0]);
							eventParams.put("title", notificationInfo[1]);
							eventParams.put("content", notificationInfo[2]);
							String finalData="{}";
							if(notificationInfo.length >3){
								finalData=getPayloadData(notificationInfo);
							}
							eventParams.put("payload", finalData);
							eventParams.put("signature", getSignature(finalData));
							String eventName = isPurchaseNotification(finalData)
									? "ri_purchaseNotificationReceived"
									: "ri_notificationReceived";
							AnalyticsManager.logRiEvent(eventName, eventParams,false);

						} catch (Exception e) {
						}
					}

					if(key.startsWith("notification_received_")){
						keysToRemove.add(key);
						String notificationData = (String)map.get(key);
						String[] notificationInfo = notificationData.split("_");
						try{
							DictionaryKeyValue eventParams = new DictionaryKeyValue();
							eventParams.put("delay", notificationInfo[0]);
							eventParams.put("title", notificationInfo[1]);
							eventParams.put("content", notificationInfo[2]);
							eventParams.put("signature", "NA");
							AnalyticsManager.logRiEvent("ri_notificationReceived", eventParams,false);
						}catch (Exception e){}
					}

				}
			}
			// Each removal has its own try so one failure does not keep the remaining keys.
			for (String k : keysToRemove) {
				try {
					Storage.remove(k);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}
	}

/**
 * Returns the payload's signature field, or "NA" for a null, empty or unparseable payload or a
 * missing or empty signature. Example: a payload whose JSON has signature "abc" returns "abc";
 * "{}" returns "NA".
 */
public static String getSignature(String payload){
		try {
			if (payload == null || payload.isEmpty()) return "NA";
			org.json.JSONObject json = new org.json.JSONObject(payload);
			String signature = json.optString("signature", null);
			return signature == null || signature.isEmpty() ? "NA" : signature;
		} catch (Exception e) {
			return "NA";
		}
	}

	/**
	 * True only when the payload parses as JSON and its notificationSource is exactly "purchase";
	 * any parse failure gives false.
	 */
	public static boolean isPurchaseNotification(String payload) {
		try {
			if (payload == null || payload.isEmpty()) return false;
			org.json.JSONObject json = new org.json.JSONObject(payload);
			String source = json.optString("notificationSource", null);
			return "purchase".equals(source);
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Returns the fourth part of a stored alarm notification, mapping the literal text "null" to
	 * "{}"; the caller checks that a fourth part exists.
	 */
	public static String getPayloadData(String[] notificationInfo){
		String validPayload = notificationInfo[3];
		if(validPayload== null) {
			validPayload="{}";
		}else{
			if (validPayload.equals("null")) {
				validPayload="{}";
			}else{
				validPayload = notificationInfo[3];
			}
		}
		return validPayload;
	}

	/**
	 * Expects the intent to carry extras; handleNotificationIntent checks that before calling it.
	 */
	public static String getStringExtra(Intent intent, String key, String defaultValue) {
		return intent.getExtras().getString(key, defaultValue);
	}

	/**
	 * Keywords are lower-cased with the English locale, so matching ignores case. Example:
	 * addKeyword("VIP") makes isTagged("vip") true.
	 */
	public static void addKeyword(String keyword) {
		if (keywordSet == null) {
			keywordSet = new HashSet();
		}
		keywordSet.add(keyword.toLowerCase(Locale.ENGLISH));
	}

	/**
	 * Any value in UUID format counts as tagged without consulting the keyword set.
	 */
	public static boolean isTagged(String audienceKeyword) {
		if (Utility.isUuidFormat(audienceKeyword)) return true;
		if (keywordSet != null) {
			return keywordSet.contains((audienceKeyword.toLowerCase(Locale.ENGLISH)));
		}
		return false;
	}

	/**
	 * Returns Integer 0 before dayNumber is set, otherwise the String dayNumber, so callers
	 * receive either type.
	 */
	public static Object getDayNumber() {
		return dayNumber == null ? 0 : dayNumber;
	}

	public static String installSource = "NA";
	public static String getInstallerPackage() {
		return installerPackage;
	}


	public static void handleIntent(Intent intent) {
		handleNotificationIntent(intent);
	}


	/**
	 * Each call logs firebase_notification_id_initialized with the new id.
	 */
	public static void setNotificationId(String notificationId) {
		ExtensionManager.notificationId = notificationId;
		DictionaryKeyValue dictionary = new DictionaryKeyValue();
		dictionary.put("notification_id", ExtensionManager.notificationId);
		AnalyticsManager.logRiEvent("firebase_notification_id_initialized", dictionary, false);
	}

	public static String getNotificationId(){
		return ExtensionManager.notificationId == null ? "NA" : ExtensionManager.notificationId;
	}

	/**
	 * Null or empty values are ignored, keeping the earlier country; a valid value is also written
	 * to Storage.
	 */
	public static void setCountry(String country) {
		if (country != null && !country.equalsIgnoreCase("")) {
			ExtensionManager.country = country;
			Storage.putString("country", country);
		}
	}

	public static void setInstallerPackage(String installerPackage) {
		ExtensionManager.installerPackage = installerPackage;
	}

	public static void setCampaignReferrer(String campaignReferrer) {
		ExtensionManager.campaignReferrer = campaignReferrer;
	}

	public static void setLaunchIntent(Intent launchIntent) {
		ExtensionManager.launchIntent = launchIntent;
	}

	public static Intent getLaunchIntent() {
		return launchIntent;
	}

	public static void setAppContext(Context appContext) {
		ExtensionManager.appContext = appContext;
	}

	public static Context getAppContext() {
		return appContext;
	}


	/**
	 * Casts activity, so it fails if activity is not a Context.
	 */
	public static Context getContext() {
		return ((Context) activity);
	}

	public static void setActive(boolean active) {
		ExtensionManager.isActive = active;
	}

	public static void setSuspended(boolean suspended) {
		ExtensionManager.isSuspended = suspended;
	}

	///////////////////////////////////////////////////////////////////
// SERVER FEEDBACK
///////////////////////////////////////////////////////////////////
	public static JSONObject serverFeedback;
	/**
	 * Whether this launch runs a different app version than the one last recorded; computed in
	 * initOnConsent.
	 */
	public static boolean newAppVersion;
	/**
	 * When true, fetchServerFeedback reads testJson.json instead of calling the server.
	 */
	public static boolean useTestJson = false;
	/**
	 * When true, refetchServerFeedback skips DynamicConfigManager processing.
	 */
	public static boolean dynamicConfigDisabled;
	/**
	 * Whole days since install, set by computeRetentionDay.
	 */
	public static int retentionDay;
	public static boolean isStarted = false;
	/**
	 * Server response saved by the same app version, loaded by initializeSdk; null when none
	 * matched.
	 */
	public static JSONObject cachedServerResponse = null;
	/**
	 * While set, the next successful refetch works on the spots of pendingRefetchSource and skips
	 * dynamic config; the refetch then clears both fields.
	 */
	public static boolean hasPendingRefetch = false;
	public static String pendingRefetchSource = null;
	/**
	 * Observer created and replaced on the main thread by updatePerformanceObserver; readers copy
	 * it to a local before use.
	 */
	public static PerformanceObserver performanceObserver;

	public static Boolean getStoredFlag() {
		return storedFlag;
	}

	/**
	 * Loads the backend response into serverFeedback, falling back first to the cached response of
	 * the same app version and then to the bundled defaultServerFeedback.json; serverFeedback
	 * stays null when all fail. It first waits for the asset bundle manager and adds preloaded
	 * bundle names when that manager has not set its initialized flag, then logs a received or
	 * failed event. A test-device flag in the response is stored and turns on test-device
	 * behaviour.
	 */
	public static void fetchServerFeedback() {
		InitTracker.onModuleStart("getServerFeedback");
		JSONObject examineServerFeedback = null;
		serverFeedback = null;
		if (useTestJson) {
			String testJson = Utility.readFileAsString(true, "testJson.json");
			try {
				serverFeedback = new JSONObject(testJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.d("ExtensionManager", "Getting String Response From Server ");
			ExtensionManager.setCampaignReferrer(Storage.getString("campaignReferrer", "NA"));
			DictionaryKeyValue params = Utility.getParams(true);
			String httpParams = Utility.buildQueryString(params);

			long time = System.currentTimeMillis();

			InitTracker.onModuleStart("AssetBundleManager_wait");
			if (!PlatformService.isMockMode()) {
				// Polls every 16 ms with no time limit until the asset bundle manager is
				// initialized; mock mode skips the wait.
				while (!AssetsBundleManager.isInitialized()) {
					Utility.sleepMillis(16);
				}
			}

			if (!AssetsBundleManager.isInitializedFlag()) {
				Debug.log("Wait Time>>" + (System.currentTimeMillis() - time));

				AssetsBundleManager.BundlesMetaData metaData = AssetsBundleManager.getPreloadedBundlesMetaData();
				if (metaData.bundleList != null && !metaData.bundleList.isEmpty()) {
					httpParams = httpParams + "&bundleName=" + metaData.bundleList;
					httpParams = httpParams + "&initialize=" + true;
				}

				InitTracker.onModuleComplete("AssetBundleManager_wait", InitTracker.status.success);
			} else {
				InitTracker.onModuleComplete("AssetBundleManager_wait", InitTracker.status.disabled);
			}


			time = System.currentTimeMillis();

			// The number 99 keys this request in the failure dictionary from
			// Utility.getDictionary; the failure branch looks the reason up under the same number.
			String swml = Utility.postAndCacheResponse("https://backend.example/BackendManager/BackendManager.php", httpParams, "POST", 99);
			time = System.currentTimeMillis() - time;
			if (swml == null) {
				Debug.log("Failed to get ad orders from server");
				try {
					DictionaryKeyValue reason = new DictionaryKeyValue();
					DictionaryKeyValue failReason = Utility.getDictionary();
					if (failReason != null && failReason.containsKey(99)) {
						reason.put("reason", failReason.get(99));
					}
					reason.put("isInternetConnected", Utility.isNetworkConnected());
					if (installTimestamp != null) {
						reason.put("install_timestamp", installTimestamp);
					}
					AnalyticsManager.logRiEvent("ri_serverFeedbackFailed", reason,false);
					// With the offline worker enabled, a background fetch is queued with the same
					// parameters built without the flag passed above.
					if(AppInitializeConfig.getInstance().enableBackendManagerWorkerForOfflineUser){
						ServerResponseFetchWorkerTask.enqueueFetch((Context)activity,Utility.buildQueryString(Utility.getParams(false)));
					}
				} catch (Exception e) {
				}

			} else {
				DictionaryKeyValue baseParams = new DictionaryKeyValue();
				baseParams.put("isInternetConnected", Utility.isNetworkConnected());
				baseParams.put("timeInSec", ((float) time) / 1000);
				if (Utility.isNetworkConnected()) {
					baseParams.put("isWiFi", Utility.isWifiConnected());
				}
				if (installTimestamp != null) {
					baseParams.put("install_timestamp", installTimestamp);
				}
				AnalyticsManager.logRiEvent("ri_serverFeedbackReceived", baseParams,false);

			}

			// Step 1: Determine the source (live vs cached)
			String source = swml != null ? "live" : "none";
			String sourceDetail = swml != null ? "server" : "none";
			String fetchHttpState = swml != null ? "ok" : "live_fetch_failed";
			// Example: a failed fetch with a same-version cache ends as source cached, detail
			// prefs:ServerResponse and state live_fetch_failed; with a cache from another version
			// the stored response is deleted and the state becomes
			// live_fetch_failed_cache_version_mismatch.
			if(AppInitializeConfig.getInstance().isCachedServerResponseEnabled()) {
				System.out.println("ResponseCache>> Server response cache is enabled");
				if (swml != null) {
					try {
						// A live response that is not valid JSON is treated as a failed fetch, so
						// the cache can still be used.
						examineServerFeedback = new JSONObject(swml);
						examineServerFeedback.put("response_timestamp", System.currentTimeMillis());
					} catch (Exception e) {
						Debug.logException("getServerFeedback: unparseable server response, treating as offline", e);
						swml = null;
						examineServerFeedback = null;
					}
				}
				if (swml == null) {
					if (Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", "").equals(Utility.getAppVersionName())) {
						// usingCachedResponse is set as soon as the version matches, even when no
						// cached text is found.
						usingCachedResponse = true;
						System.out.println("ResponseCache>> Server response will read from cache");
						String cached = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "ServerResponse", null);
						if (cached != null) {
							swml = cached;
							source = "cached";
							sourceDetail = "prefs:ServerResponse";
						} else {
							fetchHttpState = "live_fetch_failed_no_cache";
						}
					} else {
						usingCachedResponse = false;
						System.out.println("ResponseCache>> Version does not match for cached Server Response");
						Utility.removePref("com.taltavik.non_cloud_prefs", "ServerResponse");
						fetchHttpState = "live_fetch_failed_cache_version_mismatch";
					}
				} else {
					usingCachedResponse = false;
					System.out.println("ResponseCache>> Server response will save in cache");
					// A valid live response is stored with its response_timestamp, so a later
					// start without network can use it.
					cacheServerResponse(examineServerFeedback.toString());
				}
			}

			try {
				// Step 2: Fall back to asset file if everything failed
				if (swml == null) {
					// Gdx.files.internal reads from the app's bundled assets.
					FileHandle file = Gdx.files.internal("defaultServerFeedback.json");
					if (file.exists()) {
						swml = file.readString();
						if (swml != null) {
							source = "default_asset";
							sourceDetail = "asset:defaultServerFeedback.json";
						}
					}
				}

				// Step 3: Log the final snapshot (always logs, even if null)
				ServerSideAdCacheManager.logConfigResponseForTester(
						"SERVER_FEEDBACK",
						source,
						sourceDetail,
						fetchHttpState,
						swml
				);

				if (swml == null) {
					InitTracker.onModuleComplete("getServerFeedback", InitTracker.status.failed);
				} else {

					// Only the cache-enabled path builds examineServerFeedback, so without the
					// cache serverFeedback is parsed from swml and has no response_timestamp.
					if(examineServerFeedback != null)
						serverFeedback = examineServerFeedback;
					else
						serverFeedback = new JSONObject(swml);

					Log.d("ExtensionManager", "Successful String response from server ");
					InitTracker.onModuleComplete("getServerFeedback", InitTracker.status.success);
					// A cached response carrying isFetchedByWorker was saved by the background
					// fetch task; its response_timestamp is logged with the network state.
					boolean isTestDeviceJson = (usingCachedResponse && serverFeedback.has("isFetchedByWorker"));
					if (isTestDeviceJson) {
						// Logging successful fetching of ServerFeedback through ServerResponseFetchWorkerTask
						DictionaryKeyValue nwStatus = new DictionaryKeyValue();
						nwStatus.put("isInternetConnected", Utility.isNetworkConnected());
						nwStatus.put("isWiFi", Utility.isWifiConnected());
						nwStatus.put("response_timestamp", serverFeedback.getString("response_timestamp"));
						AnalyticsManager.logRiEvent("ri_serverFeedbackReceivedFromWorker", nwStatus,false);
					}

					boolean isTestDeviceJson1 = false;
					// The stored flag is rewritten as "true" or "false" on each successful load,
					// while the static isTestDevice is only ever set to true here.
					if (serverFeedback.has("isTestDevice") && serverFeedback.getBoolean("isTestDevice")) {
						isTestDeviceJson1 = true;
					}
					Utility.putPrefString("com.taltavik.non_cloud_prefs", "isTestDevice", "" + isTestDeviceJson1);
					if (isTestDeviceJson1) {
						ExtensionManager.isTestDevice = true;
						ExtensionGDX.clientInterface.setFullscreen(isTestDevice);
						RealUserLoadingGUI.getInstance();
					}

				}

				Utility.getInstalledApps();//Setting the installedApps
			} catch (Exception e) {
				Debug.log("getServerFeedback Server Response exception");
				e.printStackTrace();
			}
			// Set even when every source failed, so refetchServerFeedback stops waiting once this
			// first attempt is over.
			serverFeedbackFetched = true;
		}
	}


	/**
	 * Logs the launch intent's data, action, extras and categories as ri_deeplinking_data from a
	 * new thread. The event is sent whenever the intent exists, even with no fields filled, and
	 * categories are joined with no separator.
	 */
	public static void logDeepLinkData() {

		new Thread(new Runnable() {
			@Override
			public void run() {

		try {

			Intent launchIntent = ((Activity)activity).getIntent();

		DictionaryKeyValue deepLinkData = new DictionaryKeyValue();

			if (launchIntent != null) {
				// Check for data like scheme
				Uri data = launchIntent.getData();
				if (data != null) {
					// extract query parameters
					Set<String> queryParameterNames = data.getQueryParameterNames();
					if (queryParameterNames != null) {
						try {
							JSONObject json = new JSONObject();
							Iterator<String> queryParameter = queryParameterNames.iterator();
							if (queryParameter.hasNext()) {
								String key = queryParameter.next();
								String value = data.getQueryParameter(key);
								json.put(key, value == null ? "null" : value);
							}
							deepLinkData.put("data", json.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// Check for action

				String action = launchIntent.getAction();
				if (action != null) {
					deepLinkData.put("action", action);
				}

				// Check for extras

				BaseBundle extras = launchIntent.getExtras();
				if (extras != null) {
					JSONObject extrasJson = new JSONObject();
					// A value that JSONObject.put rejects is skipped on its own without dropping
					// the other extras.
					for (String key : extras.keySet()) {
						Object value = extras.get(key);
						try {
							extrasJson.put(key, value);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (extrasJson.length() >= 1) {
						deepLinkData.put("extras", extrasJson);
					}


				}

				// Check for categories
				Set<String> categories = launchIntent.getCategories();
				if (categories != null) {
					String categoriesString = "";
					for (String category : categories) {
						categoriesString += category;
					}
					deepLinkData.put("categories", categoriesString);
				}
				AnalyticsManager.logRiEvent("ri_deeplinking_data", deepLinkData,false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			}
		}).start();

	}
	/**
	 * Stores the response together with the current app version name; initializeSdk and
	 * fetchServerFeedback use the cache only while that name still matches.
	 */
	public static void cacheServerResponse(String response){
			if(AppInitializeConfig.getInstance().isCachedServerResponseEnabled()) {
				Utility.putPrefString("com.taltavik.non_cloud_prefs", "ServerResponse", response);
				Utility.putPrefString("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", Utility.getAppVersionName());
			}
	}
	/**
	 * Builds a one-line summary of the rule numbers in serverFeedback, which must be set.
	 * remote_config with an sd_rule_number is required, and a missing one throws JSONException;
	 * remote_asset, iap_pack and response_time are optional. Example: version 12, rule numbers 3
	 * and 5, no iap_pack, response_time 250 and launch 4 give "v12, sd_rc_3, sd_ra_5, sd_iap_NA,
	 * 250, lc_4".
	 */
	public static String buildConfigSummary() throws JSONException {
		// remoteConfig
		String remoteConfig = serverFeedback.getJSONObject("remote_config").getString("sd_rule_number");

		// remoteAsset
		String remoteAsset = serverFeedback.has("remote_asset") ? serverFeedback.getJSONObject("remote_asset").getString("sd_rule_number") : "";

		// version
		String version = Utility.getAppVersion();

		// iapPack
		String iapPack = "NA";
		if (serverFeedback.has("iap_pack")) {
			JSONObject iapPackJSON = serverFeedback.getJSONObject("iap_pack");
			iapPack = iapPackJSON.getString("sd_rule_number");
		}

		// serverResponseTime
		String serverResponseTime = serverFeedback.has("response_time") ? serverFeedback.getString("response_time") : "NA";

		// launchCount
		String launchCount = "" + ExtensionManager.launchCount;


		return "v" + version + ", sd_rc_" + remoteConfig + ", sd_ra_" + remoteAsset + ", sd_iap_" + iapPack + ", " +
				serverResponseTime + ", lc_" + launchCount;
	}

	public static boolean isKeepScreenOn() {
		return keepScreenOn;
	}

	/**
	 * On the first launch, off the main thread and outside WebGL, it waits up to 10 seconds in 50
	 * ms steps for the client interface, and stores premiumUser "true" if that interface reports
	 * ready. On later launches a missing value is stored as "false". isPremiumUser is then true
	 * only for a stored "true"; a first launch that never finds the interface ready reads the
	 * default "false".
	 */
	public static void syncPremiumStatus() {
		if (launchCount == 1) {
			if (ExtensionGDX.clientInterface == null && !PlatformService.isWebGL()) {
				if (!Utility.isMainThread()) {
					long syncDeadline = System.currentTimeMillis() + 10000;
					while (ExtensionGDX.clientInterface == null && System.currentTimeMillis() < syncDeadline) {
						Utility.sleepMillis(50);
					}
				}
			}

			if (ExtensionGDX.clientInterface != null && ExtensionGDX.clientInterface.isReady()) {
				Storage.putString("premiumUser", "true");
			}
		} else {
			String premiumUserRaw = Storage.getString("premiumUser", null);
			if (premiumUserRaw == null) {
				Storage.putString("premiumUser", "false");
			}
		}

		ExtensionManager.isPremiumUser = Storage.getString("premiumUser", "false").equals("true");
	}

	public static void setConsentListener(ConsentListener newListener) {
		ExtensionManager.consentListener = newListener;
	}

	/**
	 * The same listener receives both kill reports and interceptor reports.
	 */
	public static void setAnrListeners(ANRWatchDogListener listener) {
		ExtensionManager.anrErrorListener = listener;
		ExtensionManager.anrInterceptorListener = listener;
	}

	/**
	 * Re-walks the data directory to refresh storageSizes and returns the extracted bundle size in
	 * megabytes, parsed back from formatMb's text. Example: 3145728 bytes gives "3.000" and
	 * returns 3.0; a missing entry gives "0" and 0.0. The walk also overwrites the static size
	 * fields that analyseStorage reports.
	 */
	public static float getAssetBundlesExtractedMb(Context context) {
		long t0 = System.currentTimeMillis();
		File dir = context.getFilesDir().getParentFile();
		try {
			ExtensionManager.computeDirSize(dir);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DictionaryKeyValue data = new DictionaryKeyValue();
		ExtensionManager.addFileSizes(data, ExtensionManager.storageSizes);
		long t1 = System.currentTimeMillis() - t0;
		if (Debug.verbose)
			System.out.println("[ABM-E] download buffer size calculation took " + t1);
		return Float.parseFloat((String) data.get("assets_bundles_extracted"));
	}

	/**
	 * Requests music focus only when pause3rdPartyMusic is configured and the activity implements
	 * OnAudioFocusChangeListener, then passes the result code to listener; otherwise listener is
	 * not called.
	 */
	public static void requestAudioFocus(AudioFocusListener listener) {
		try {
			if (AppInitializeConfig.getInstance().pause3rdPartyMusic) {
				Object current = ExtensionManager.activity;
				if (current instanceof AudioManager.OnAudioFocusChangeListener) {
					int result = ((AudioManager) ((Activity) current).getSystemService(Context.AUDIO_SERVICE))
							.requestAudioFocus((AudioManager.OnAudioFocusChangeListener) ExtensionManager.activity, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
					System.out.println("<<AUDIO>> EXT " + result);
					if (listener != null) {
						listener.onAudioFocusChanged(result);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Off the main thread and outside WebGL the request runs inline; on the main thread or in
	 * WebGL it runs on a new thread.
	 */
	public static void requestAudioFocusAsync(final AudioFocusListener listener) {
		if (!Utility.isMainThread() && !PlatformService.isWebGL()) {
			requestAudioFocus(listener);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				requestAudioFocus(listener);
			}
		}).start();
	}

	public static ExecutorService getSerialExecutor() {
		return serialExecutor;
	}

	/**
	 * Synchronized, so refetches run one at a time. It polls in 100 ms steps, without a limit,
	 * until the ads module and the first server fetch are done, then requests a fresh response. On
	 * success it updates the ad waterfall, drops the cached ads it selected, caches the response,
	 * passes it to remote config, applies dynamic config when no refetch is pending and no IAP
	 * pack is set, and returns true; a failed fetch or any exception while applying returns false.
	 */
	public static synchronized boolean refetchServerFeedback(String requestSource) {

		long waitTime = 0;
		long time;
		String swml;

		try {
			// waitTime counts the polling time reported in the event. Example: 12 polls report
			// 1200 ms.
			while (!AdManager.initialized || !serverFeedbackFetched) {
				waitTime += 100;
				PlatformService.sleepThread(100);
			}

			//Repost server Feedback
			time = System.currentTimeMillis();
			swml = fetchRefetchResponse(requestSource);
			time = System.currentTimeMillis() - time;

			// Step1: Log the final snapshot (always logs, even if null)
			ServerSideAdCacheManager.logConfigResponseForTester(
					"SERVER_FEEDBACK",
					swml != null ? "live" : "none",
					(swml != null) ? "server" : "none",
					"refetch_" + requestSource,
					swml
			);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		try {
			if (swml != null) {
				//Update log serverFeedback
				JSONObject examineServerFeedback = new JSONObject(swml);
			        examineServerFeedback.put("response_timestamp", System.currentTimeMillis());
				AdManager.parseWaterfall(examineServerFeedback);

				// STEP 1: Prepare spot lists
				com.taltavik.riextensions.utilities.collections.ArrayList adsDropList = null;

				try {
					if (hasPendingRefetch)
						PromoAnimationManager.countSpotsForGroup(pendingRefetchSource);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A pending refetch targets the cached spots of its store source; otherwise the
				// general cached spot list is used.
				if (hasPendingRefetch)
					adsDropList = AdManager.getCachedSpotsByStore(true, pendingRefetchSource);
				else
					adsDropList = AdManager.getCachedSpots(false);

				ServerResponseFetchWorkerTask.cancelWork((Context)activity);
				try {
					DictionaryKeyValue data = new DictionaryKeyValue();
					data.put("isInternetConnected", Utility.isNetworkConnected());
					data.put("timeInSec", ((float) time) / 1000);
					data.put("adsToDrop", joinList(adsDropList));
					data.put("waitTime", waitTime);
					data.put("requestSource", requestSource);
					if (Utility.isNetworkConnected()) {
						data.put("isWiFi", Utility.isWifiConnected());
					}
					if (installTimestamp != null) {
						data.put("install_timestamp", installTimestamp);
					}
					AnalyticsManager.logRiEvent("ri_serverFeedbackRefetch", data,false);
					if (backEndUpdateThread != null)
						backEndUpdateThread.onServerResponse();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Ads are removed after the event is logged, so adsToDrop reports the spots as
				// they were selected.
				for (int i = 0; i < adsDropList.size(); i++) {
					AdManager.removeCachedAd((String) adsDropList.get(i));
				}
				//============================
				if(AppInitializeConfig.getInstance().isCachedServerResponseEnabled()) {
					System.out.println("ResponseCache>> Server response cache is enabled");
					cacheServerResponse(examineServerFeedback.toString());
				}
				try {
					RemoteConfigManager.onConfigUpdate(examineServerFeedback, RemoteConfigManager.RemoteConfigState.refetched);
				} catch (Exception e) {
					Debug.log("Error in remote config re-fetching");
					e.printStackTrace();
				}

				try {
					if (!hasPendingRefetch && DynamicConfigManager.iapPackParams==null) {
						try {
							if (!dynamicConfigDisabled)
								DynamicConfigManager.processConfigResponse(examineServerFeedback);
						} catch (Exception e) {e.printStackTrace();}
					}

					// Cleared only after the spot selection and dynamic config check above, which
					// both read them.
					hasPendingRefetch = false;
					pendingRefetchSource = null;
				} catch (Exception e) {
					e.printStackTrace();
				}

				boolean isTestDeviceJson = false;
				if (examineServerFeedback.has("isTestDevice") && examineServerFeedback.getBoolean("isTestDevice")) {
					isTestDeviceJson = true;
				}
				Utility.putPrefString("com.taltavik.non_cloud_prefs", "isTestDevice", "" + isTestDeviceJson);
				if (isTestDeviceJson) {
					ExtensionManager.isTestDevice = true;
					ExtensionGDX.clientInterface.setFullscreen(isTestDevice);
					RealUserLoadingGUI.getInstance();
				}

				platformInfoProvider.onBackground();
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Adds isRequestForRefetch and requestSource to the common parameters and posts them; the
	 * number 101 keys this request's failure reason, which is logged with the source before null
	 * is returned.
	 */
	public static String fetchRefetchResponse(String refetchSource){
		String swml;
		try {
			DictionaryKeyValue params = Utility.getParams(true);
			params.put("isRequestForRefetch", "true");
			params.put("requestSource", refetchSource);
			String httpParams = Utility.buildQueryString(params);

			swml = Utility.postAndCacheResponse("https://backend.example/BackendManager/BackendManager.php", httpParams, "POST", 101);
		} catch (Exception e) {
			return null;
		}

		if (swml == null) {
			// logged on fetch failed.
			try {
				DictionaryKeyValue reason = new DictionaryKeyValue();
				DictionaryKeyValue failReason = Utility.getDictionary();
				if (failReason != null && failReason.containsKey(101)) {
					reason.put("reason", failReason.get(101));
				}
				reason.put("isInternetConnected", Utility.isNetworkConnected());
				reason.put("requestSource", refetchSource);
				if (installTimestamp != null) {
					reason.put("install_timestamp", installTimestamp);
				}
				AnalyticsManager.logRiEvent("ri_serverFeedbackRefetchFailed", reason,false);
			} catch (Exception e) {
			}
			return null;
		} else {
			return swml;
		}
	}


	/**
	 * Joins the strings with commas and no trailing comma. Example: a, b and c give "a,b,c"; an
	 * empty list gives "".
	 */
	public static String joinList(com.taltavik.riextensions.utilities.collections.ArrayList list) {
		StringBuilder joined = new StringBuilder("");
		int listSize = list.size();
		for (int i = 0; i < listSize; i++) {
			String val = (String) list.get(i);
			joined.append(val);
			if (i < listSize - 1)
				joined.append(",");
		}

		return joined.toString();
	}

	/**
	 * Takes the pending payload and clears the field before sending, so a repeated call finds
	 * nothing. With no backend worker the payload is dropped after the provider has been told.
	 */
	public static void flushPendingRequest() {
		String pending = pendingRequest;
		if (pending == null) return;

		pendingRequest = null;

		if (ExtensionManager.platformInfoProvider != null) {
			ExtensionManager.platformInfoProvider.onPendingRequestFlushed();
		}
		if (backEndUpdateThread != null) {
			sendBackEndUpdate(pending);
		}
	}

	public static BackEndManagerResponseUpdateThread getBackEndUpdateThread() {
		return backEndUpdateThread;
	}

	public static BackEndManagerResponseUpdateThread setBackEndUpdateThread(BackEndManagerResponseUpdateThread threadBackend) {
		ExtensionManager.backEndUpdateThread = threadBackend;
		return threadBackend;
	}


	/**
	 * Needs a backend worker; flushPendingRequest checks for one before calling.
	 */
	public static void sendBackEndUpdate(String payload) {
		backEndUpdateThread.triggerUpdate(payload);
	}



	/**
	 * Registers the HDMI broadcast receiver against the current activity.
	 */
	public static void registerHdmiReceiver() {
		// Each call creates a new receiver and registers it on the current activity.
		hdmiListener = new HdmiListener();
		IntentFilter filter = new IntentFilter("android.intent.action.HDMI_PLUGGED");
		((Activity)activity).registerReceiver(hdmiListener, filter);
	}


	/**
	 * WebGL builds count as isFireTv. Otherwise it is true when Build.MODEL matches the pattern,
	 * which String.matches applies to the whole model string, or when the package manager reports
	 * the system feature.
	 */
	public static void detectFireTv() {
		if(PlatformService.isWebGL()){
			isFireTv=true;
			return;
		}

		// Fire TV model name or the Fire TV system feature
		isFireTv = Build.MODEL.matches("AFTN")
			|| ((Context)activity).getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");

	}
}
