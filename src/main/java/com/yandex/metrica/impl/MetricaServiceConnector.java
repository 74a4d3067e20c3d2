/*
 * Binds to the metrics service and holds its proxy, which the connection object fills in on
 * connect and clears on disconnect. The unbind is deferred: scheduleUnbind() posts unbindTask to
 * the handler, and each later call restarts the countdown. cancelUnbind() drops the pending
 * unbind. When the task fires, disconnect() unbinds if a proxy is held, clears it, and fires
 * onReset on the listener.
 */
package com.yandex.metrica.impl;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

import com.yandex.metrica.IMetricaService;

import java.util.concurrent.TimeUnit;

public class MetricaServiceConnector {

    /**
     * The delay is 10 seconds, or 10000 ms, before an idle binding is dropped.
     */
    public static final long RECONNECT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(10);

    // Runs after the idle delay posted by scheduleUnbind().
    private final Runnable unbindTask = new Runnable() {

        @Override
        public void run() {
            disconnect();
        }
    };

    IMetricaService service = null;

    private final Context appContext;

    private final Handler handler;

    interface ServiceListener
    {
        void onConnected();
        void onDisconnected();

        void onReset();
    }

    ServiceListener listener = null;

    boolean bound = false;

    private boolean autoBind;

    public MetricaServiceConnector(Context context, Handler handler) {
        autoBind = true;
        this.appContext = context.getApplicationContext();
        this.handler = handler;
    }

    synchronized public void bind() {
        // bound only becomes true in the onServiceConnected callback, so a second call made before
        // the connection arrives passes this check again.
        if (!bound) {
            Intent intent = MetricaIntents.createBindIntent(appContext);
            try {
                // Any exception from bindService is swallowed, and the listener is not told that
                // the bind failed.
                appContext.bindService(intent, connection , Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }
    }

    public void unbind() {
        // This method is not synchronized on its own, so it is guarded by the connector's lock
        // only when disconnect() calls it.
        if (bound) {
            appContext.unbindService(connection);
            bound = false;
        }
    }

    public void scheduleUnbind() {
        // Removing the task before posting it leaves at most one pending unbind, and each call
        // pushes it back by a full RECONNECT_TIMEOUT_MS.
        handler.removeCallbacks(unbindTask);
        handler.postDelayed(unbindTask, RECONNECT_TIMEOUT_MS);
    }

    void cancelUnbind() {
        handler.removeCallbacks(unbindTask);
    }

    public boolean isConnected() {
        return service != null;
    }

    public IMetricaService getService() {
        return service;
    }

    private final ServiceConnection connection = new MetricaServiceConnection(this);

    synchronized void disconnect() {
        // An unbind is tried only while a proxy is held. The service is cleared and onReset is
        // fired even when no unbind is tried.
        if (appContext != null && connection != null && isConnected()) {
            try {
                unbind();
            } catch (Exception e) {
            }
        }
        service = null;

        if (listener != null) {
            listener.onReset();
        }
    }

    public void setListener(ServiceListener listener) {
        this.listener = listener;
    }

    public void setAutoBind(boolean on) {
        autoBind = on;
    }

    public boolean getAutoBind() {
        return autoBind;
    }

    /**
     * This is true only when auto-binding has been switched off and the service proxy is still
     * held.
     */
    public boolean isServiceInUse() {
        return !getAutoBind() && isConnected();
    }

}
