/*
 * Reads and writes the analytics values in the default shared preferences, each with a fallback
 * when its key is missing. These are the startup and report addresses, the startup-disabled flag
 * (false), the last update time and the send interval.
 */
package com.yandex.metrica.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The analytics settings and state, kept in the app's preferences.
 */
public class PreferenceStorage {
    static final String STARTUP_URL = "metrica_startup_url";
    static final String REPORT_URL = "metrica_report_url";
    static final String STARTUP_DISABLED = "metrica_startup_disabled";
    static final String LAST_UPDATE_TIME = "metrica_last_update_time";
    public static final String SEND_INTERVAL = "metrica_send_interval";

    private final SharedPreferences prefs;

    public PreferenceStorage(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isStartupTaskDisabled() {
        return prefs.getBoolean(STARTUP_DISABLED, false);
    }

    public long getLastUpdateTime() {
        // 0 means no successful startup yet, which isExpired treats as expired.
        return prefs.getLong(LAST_UPDATE_TIME, 0);
    }

    void setLastUpdateTime(long time) {
        // commit writes synchronously, so the time is stored before the caller continues.
        prefs.edit().putLong(LAST_UPDATE_TIME, time).commit();
    }

    String getStartupUrl() {
        return prefs.getString(STARTUP_URL, "https://analytics.navigator.example/startup");
    }

    String getReportUrl() {
        return prefs.getString(REPORT_URL, "https://analytics.navigator.example/report");
    }

    public long getSendIntervalSeconds() {
        // Seconds; the fallback 3600 is one hour.
        return prefs.getLong(SEND_INTERVAL, 3600);
    }
}
