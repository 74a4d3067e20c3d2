/*
 * Receives Android's connect and disconnect callbacks for the metrics service binding and mirrors
 * them into the owning connector's package-private fields, bound and service, then tells the
 * connector's listener, if one is set.
 */
package com.yandex.metrica.impl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.yandex.metrica.IMetricaService;

class MetricaServiceConnection implements ServiceConnection {

    final MetricaServiceConnector connector;

    MetricaServiceConnection(MetricaServiceConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        connector.bound = true;
        // The raw IBinder is wrapped as an IMetricaService proxy so callers reach the remote
        // service through the connector's getService().
        connector.service = IMetricaService.Stub.asInterface(service);
        if (connector.listener != null) {
            connector.listener.onConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The bound flag is cleared here as well as in unbind(), so the next bind() will try to
        // bind again.
        connector.bound = false;
        connector.service = null;
        if (connector.listener != null) {
            connector.listener.onDisconnected();
        }
    }
}
