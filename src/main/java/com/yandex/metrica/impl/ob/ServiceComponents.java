/*
 * Builds once per instance what the network core shares: the package name as component id, the
 * preferences wrapper, the report database and a main-thread handler. Every getter returns the
 * same object each time, and getReportConfig returns the same PreferenceStorage as
 * getPreferenceStorage.
 */
package com.yandex.metrica.impl.ob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.metrica.impl.PreferenceStorage;

/**
 * What the analytics service's network core works with, built for the app of the context.
 */
public class ServiceComponents {
    private final String componentId;
    private final PreferenceStorage preferenceStorage;
    private final ReportDataStorage dataStorage;
    private final Handler handler;

    public ServiceComponents(Context context) {
        componentId = context.getPackageName();
        preferenceStorage = new PreferenceStorage(context);
        dataStorage = new ReportDataStorage(context);
        // Bound to the main looper, so posted work runs on the UI thread whichever thread
        // constructs this.
        handler = new Handler(Looper.getMainLooper());
    }

    public String getComponentId() {
        return componentId;
    }

    public PreferenceStorage getPreferenceStorage() {
        return preferenceStorage;
    }

    public ReportDataStorage getDataStorage() {
        return dataStorage;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * The send interval is one of the stored settings.
     */
    public PreferenceStorage getReportConfig() {
        return preferenceStorage;
    }
}
