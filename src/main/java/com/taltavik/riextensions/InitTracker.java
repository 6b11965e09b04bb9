/*
 * Static tracker that times each init module and sends the results as one analytics event. reset
 * creates the maps and starts the overall clock. onModuleStart and onModuleComplete record each
 * module's start time, duration, status, thread name and sequence number, keyed by the module name
 * with dots turned into underscores. addEncodeTime and addRequestTime sum request costs, and
 * reportInit sends the totals plus details of slow or unsuccessful modules.
 */
package com.taltavik.riextensions;

import android.util.Log;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class InitTracker {

	/**
	 * Raw map from module name to start time in ms. All five maps are null until reset runs, and
	 * the try blocks catch the exceptions that result.
	 */
	public static HashMap startTimes;
	public static HashMap durations;
	public static HashMap statuses;
	public static HashMap threadNames;
	public static HashMap seqNumbers;
	public static long initStartTime;
	/**
	 * Last sequence number handed out; reset sets it back to 0.
	 */
	public static int moduleCounter;
	public static long encodeTimeTotal;
	public static long requestTimeTotal;
	public static int requestCount;

	public enum status{
		success,
		failed,
		disabled,
		pending
		;
		public static status[] allValues(){
			return new status[]{success, failed, disabled, pending};
		}
	}

	public static void log(String msg) {
		Log.d("initTracker", msg);
	}

	public static void reportInit() {
		try {
			long time = System.currentTimeMillis();
			DictionaryKeyValue<String, Object> analyticsParams = new DictionaryKeyValue<>();
			// Milliseconds become seconds before Utility.roundTo; for example, 2345 ms gives
			// 2.345.
			float initTimeInSec = Utility.roundTo((time - initStartTime) / (float) 1000, 1);
			analyticsParams.put("isInternetConnected", Utility.isNetworkConnected());
			analyticsParams.put("initTimeInSec", initTimeInSec);
			analyticsParams.put("postParamReqTime", Utility.roundTo(requestTimeTotal/ (float) 1000, 1));
			analyticsParams.put("postParamEncTime", Utility.roundTo(encodeTimeTotal/ (float) 1000, 1));
			analyticsParams.put("postParamReqCount", requestCount);

			// Only completed modules appear in durations, so a module that started but never
			// finished is not reported.
			for (String name : (Set<String>) durations.keySet()) {
				float duration = (float) durations.get(name);
				// A module at 0.5 s gets an entry, and so does any failed, disabled or pending
				// module, whatever its time.
				if(duration > 0.1 || statuses.get(name) != status.success ){ //report load time if it's greater than 100ms or non-success status
					JSONObject paramObj = new JSONObject();
					paramObj.put("seq", seqNumbers.get(name));
					paramObj.put("tname", threadNames.get(name));
					paramObj.put("status",  "" + ((status)statuses.get(name)).toString());
					paramObj.put("tsec", durations.get(name));
					// Each qualifying module becomes its own event parameter, whose value is a
					// JSON string.
					analyticsParams.put(name, paramObj.toString());
				}
			}
			AnalyticsManager.logEvent("ri_ext_initialized", analyticsParams, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before any other call records data; calling it again starts a fresh session with
	 * empty maps.
	 */
	public static void reset() {
		requestCount = 0;
		encodeTimeTotal = 0;
		requestTimeTotal = 0;
		initStartTime = System.currentTimeMillis();
		startTimes = new HashMap();
		durations = new HashMap();
		statuses = new HashMap();
		threadNames = new HashMap();
		seqNumbers = new HashMap();
		moduleCounter = 0;
	}

	public static void onModuleComplete(String moduleName, status status ) {
		try {
			log("initTracker onModuleComplete: " + moduleName );
			moduleName = moduleName.replace(".","_");
			// A module completed without a recorded start gets null here, and unboxing it throws,
			// so nothing is recorded for that module.
			long startTime = (long) startTimes.get(moduleName);
			long endTime = System.currentTimeMillis();
			float time = Utility.roundTo((endTime - startTime) / (float) 1000, 1);
			log("onModuleInitSuccessful  " + moduleName + " time : " + time + " status: " + status+" tname "+Thread.currentThread().getName());

			// The sequence number is assigned on first sight, so the order reflects a module's
			// first start or completion. The counter is pre-incremented, so the first module gets
			// 1.
			if(!seqNumbers.containsKey(moduleName)){
				seqNumbers.put(moduleName, ++moduleCounter);
			}

			durations.put(moduleName, time);

			statuses.put(moduleName, status);
			// The name recorded is that of the thread that completes the module.
			threadNames.put(moduleName, Thread.currentThread().getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onModuleStart(String moduleName) {
		try {
			moduleName = moduleName.replace(".","_");
			long time = System.currentTimeMillis();
			log("onModuleInitStarted  " + moduleName + " time : " + time + " tid " + Thread.currentThread().getId());
			if(!seqNumbers.containsKey(moduleName)){
				seqNumbers.put(moduleName, ++moduleCounter);
			}
			startTimes.put(moduleName, time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void addEncodeTime(long timeMs){
		encodeTimeTotal += timeMs;
	}
	public static void addRequestTime(long timeMs){
		requestTimeTotal += timeMs;
		// Only request time counts toward requestCount; encode time adds no count.
		requestCount += 1;
	}


}
