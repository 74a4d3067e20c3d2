package com.yandex.metrica.impl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.yandex.metrica.IMetricaService;

class MetricaServiceConnection implements ServiceConnection {

    final MetricaServiceConnector outer;

    MetricaServiceConnection(MetricaServiceConnector outer) {
        this.outer = outer;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The only place bound becomes true.
        outer.bound = true;
        outer.service = IMetricaService.Stub.asInterface(service);
        if (outer.listener != null) {
            outer.listener.onConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The listener gets onDisconnected here, while disconnect() reports onReset.
        outer.bound = false;
        outer.service = null;
        if (outer.listener != null) {
            outer.listener.onDisconnected();
        }
    }
}
