/*
 * Background loop that asks ExtensionManager to refetch server data once a configurable number of
 * minutes has passed since the last response. Elapsed time is measured from startTime plus
 * headStartMs, which the constructor sets from the response timestamp and which triggerUpdate and
 * resumeUpdates raise to force an early refetch. Failed refetches are retried with exponential
 * back-off up to maxRetries, after which the window restarts. pause and resumeUpdates suspend and
 * wake the loop from other threads.
 */
package com.taltavik.riextensions;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.admanager.ViewHouseAd;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;

public class BackEndManagerResponseUpdateThread extends Thread {

	public int retryCount;
	public long backOffDelay;
	public long headStartMs;
	public float thresholdMinutes;
	public long nextRetryTime;
	public static boolean pendingResume;
	public boolean hasError;
	public boolean stopped;
	public long startTime;
	public final long elapsedMs(){
		return System.currentTimeMillis() - startTime;
	}
	public int maxRetries;
	public long checkIntervalMs;
	public long backOffBaseMs;
	public long backOffMaxMs;
	public volatile boolean paused;
	public static void log(String msg) {
		System.out.println("BackEndManagerResponseUpdateThread>>"+msg);
	}

	public BackEndManagerResponseUpdateThread(JSONObject responseObj) {
		loadConfig();
		resetState("init");
		try{
			if(responseObj == null) {
				// Integer.MAX_VALUE ms is about 35791 minutes, so the first check already exceeds
				// any realistic threshold.
				this.headStartMs = Integer.MAX_VALUE; //force reload from remote in this case
			}else{
				long responseTime = responseObj.getLong("response_timestamp") ;
				headStartMs = System.currentTimeMillis() - responseTime;
			}
		}catch(Exception ex){
			// A missing or unreadable timestamp counts as a fresh response.
			headStartMs = 0;
		}
		log("Started...head start ms is " + headStartMs);

	}

	public final void loadConfig(){
		this.maxRetries = AppInitializeConfig.getInstance().getMaxRetries();
		this.checkIntervalMs = AppInitializeConfig.getInstance().getTickMs();
		this.backOffBaseMs = AppInitializeConfig.getInstance().getMinRetryThresholdMs();
		this.backOffMaxMs = AppInitializeConfig.getInstance().getMaxRetryThresholdMs();
		this.thresholdMinutes = AppInitializeConfig.getInstance().getRefetchThresholdInMins();
	}

	@Override
	public void run() {
		try {
			// Any exception inside the loop ends the thread without logging.
			while(!hasError && !stopped){
				if(paused) {
					log("Paused " + elapsedMs());;
					// Sleeps for the largest int; resumeUpdates clears paused and interrupts this
					// thread.
					PlatformService.sleepThread(Integer.MAX_VALUE);
				}
				long effectiveElapsedTimeMs = elapsedMs() + headStartMs;
				// For example, 90000 ms gives 1.5 minutes.
				float elapsedMins = effectiveElapsedTimeMs / (float)(60*1000);
				boolean exceeds = elapsedMins >= thresholdMinutes;
				if(exceeds){
					//a scheduled retry waits until its time has passed
					boolean inPausePeriod =  nextRetryTime != 0;
					if(inPausePeriod){
						long currentMs = System.currentTimeMillis();
						if(currentMs > nextRetryTime) {
						    //time to try again
							nextRetryTime = 0;
						}
					}else{
						log("Threshold Exceeded " + effectiveElapsedTimeMs);
						boolean networkAvailable = Utility.isNetworkConnected();
						if(networkAvailable) {
							// On success this branch does not reset the window itself.
							boolean success = ExtensionManager.refetchServerFeedback("responseUpdateThreadTimeout");
							if(success){
								log("Success " + effectiveElapsedTimeMs);
							}else{
								retryCount += 1;
								if(retryCount > maxRetries){
									// After too many failures the counters and start time are
									// reset, so the next attempt waits a full threshold.
									resetState("update");
									log("Failed, Retry Count Exceeded , Will Retry After "+thresholdMinutes+" mins");

								}else{
									// The back-off doubles with each failure and is capped. With a
									// base of 1000 and a max of 10000, retries 1 to 4 wait 2000,
									// 4000, 8000 and 10000 ms.
									backOffDelay = Math.min((backOffBaseMs*(1L<<retryCount)), backOffMaxMs);
									log("Failed, Retry Count "+retryCount+" , backOffDelay " + backOffDelay);
									nextRetryTime = System.currentTimeMillis()+backOffDelay;
								}
							}
						}
					}
				}
				PlatformService.sleepThread((int) (checkIntervalMs));
				// backOffDelay only feeds the log line above, so it is cleared after each tick.
				backOffDelay = 0;
			}
		}catch(Exception ex){
		}
	}

	public void shutdown(){
		this.stopped = true;
	}

	public void triggerUpdate(String source) {
		// A head start equal to the threshold makes the next tick's threshold check pass at once.
		this.headStartMs = (long) (thresholdMinutes * 60 * 1000);
		ExtensionManager.hasPendingRefetch = true;
		ExtensionManager.pendingRefetchSource = source;
	}

	public void pause(){
		try{
			log("Paused");
			paused = true;
		}catch(Exception ex){
			hasError = true;
		}
	}

	public static void requestResume(){
		pendingResume = true;
	}

	public void resumeUpdates(){

		Thread rqr =   new Thread(new Runnable() {
			@Override
			public void run() {
				//wait for view to close [ADS]
				while(ExtensionGDX.currentView  instanceof ViewHouseAd){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						return;
					}
				}
				
				if(pendingResume){
					ExtensionManager.platformInfoProvider.onExit();
					pendingResume = false;
					// Forces a refetch on the next tick, the same way triggerUpdate does.
					headStartMs = (long) (thresholdMinutes * 60 * 1000);
					ExtensionManager.dynamicConfigDisabled = true;
				}
				ExtensionManager.flushPendingRequest();
			}
		});
		rqr.start();
		try {
			log("Resumed");
			// The helper thread runs in parallel; paused is cleared and the sleeping loop is
			// interrupted without waiting for it.
			paused = false;
			this.interrupt();
		}catch(Exception ex){
			hasError = true;
		}
	}

	public void onServerResponse() {
		log("Reset on Server response");
		resetState("refetch");

	}
	/**
	 * Starts a new threshold window from now, with no head start, retries or back-off. Any
	 * scheduled nextRetryTime is left as it is.
	 */
	public final void resetState(String origin){
		this.headStartMs = 0;
		this.retryCount = 0;
		this.backOffDelay = 0;
		this.startTime = System.currentTimeMillis();
		log("Reset "+origin);
	}
}
