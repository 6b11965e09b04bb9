/*
 * Holds only string constants that other code looks values up by. Editing a string makes that code
 * read a different remote or stored entry and lose anything saved under the old one, e.g. a device
 * uid kept under deviceUidKey.
 */
package com.taltavik.riextensions;

/**
 * Keys of the extension library's remote config values and stored preferences.
 */
public class ExtensionConstants {
    // remote config keys read by RemoteConfigManager
    public static final String enabledConfigKey = "analytics_enabled_config";
    public static final String eventValuesConfigKey = "analytics_event_values";
    public static final String valueToSumConfigKey = "analytics_value_to_sum";
    public static final String eventNameMapConfigKey = "analytics_event_name_map";
    public static final String paramNameMapConfigKey = "analytics_param_name_map";
    public static final String signInTimeoutConfigKey = "cloud_sync_sign_in_timeout";
    public static final String OFFLINE_LEVEL_WALLET_KEY = "offline_level_wallet";
    public static final String IAP_CONFIG_KEY = "iap_config";

    // keys of the app initialize config
    public static final String ANALYTICS_EXCLUDE_LIST_KEY = "analytics_exclude_list";
    public static final String ANALYTICS_INCLUDE_LIST_KEY = "analytics_include_list";
    /**
     * The constant names say nothing about the flags; the key strings are the only link to the
     * config entries.
     */
    public static final String FLAG_A_KEY = "enable_flag_a";
    public static final String FLAG_B_KEY = "enable_flag_b";
    public static final String RETRY_CONFIG_KEY = "retry_config";

    // preference keys
    public static final String deviceUidKey = "RI_DEVICE_UID";
}
