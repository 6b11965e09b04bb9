/*
 * Creates the performance observer when androidx.startup runs this initializer. It first destroys
 * any observer that already exists, then builds a new one from a fixed JSON configuration written
 * into the code. It does not wait on any other initializer.
 */
package com.taltavik.riextensions.analytics;

import android.content.Context;

import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceObserverInitializer implements Initializer<PerformanceObserver> {
    @Override
    public PerformanceObserver create(Context context) {
        // Tears down any earlier instance before the new observer is built, so a repeated create
        // call does not leave two observers running.
        PerformanceObserver.destroy();
        JSONObject config;
        try {
            // The configuration is a literal rather than loaded from anywhere, so changing any
            // threshold or flag means editing this string.
            config = new JSONObject("{\n" +
                    "              \"enabled\": true,\n" +
                    "              \"profile_sample_duration_in_seconds\": 2.5,\n" +
                    "              \"stop_on_focus_loss_delay_in_seconds\": 600,\n" +
                    "              \"uiThreadMonitorConfig\": {\n" +
                    "                \"enabled\": true,    \n" +
                    "                \"useLegacyANRWatchdog\":true,\n" +
                    "                \"kill\": true,\n" +
                    "                \"tick_ms\":80,\n" +
                    "                \"anr_detect_threshold_time_ms\": 3500,\n" +
                    "                \"anr_kill_time_ms\": 4300,\n" +
                    "                \"event_logging_budget_ms\":200,\n" +
                    "                \"bypassForegroundCheck\":false,\n" +
                    "                \"bypassTouchCheck\":false,\n" +
                    "                \"bypassInteractionChecks\":false,\n" +
                    "                \"no_input_tolerance_ms\":0\n" +
                    "              }\n" +
                    "            }");

        } catch (JSONException e) {
            // A malformed literal fails startup with an unchecked exception instead of creating an
            // observer without a configuration.
            throw new RuntimeException(e);
        }

        return new PerformanceObserver(context, config);
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // An empty list lets androidx.startup run this initializer without first running any
        // other.
        return Collections.emptyList();
    }
}
