/*
 * Keeps one NetworkCoreManager for the service's lifetime. onCreate builds its components from
 * this service, gives it a single-thread executor, starts it and asks for the next report, and
 * onDestroy closes it. onBind hands each client a new empty stub.
 */
package com.yandex.metrica;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.yandex.metrica.impl.NetworkCoreManager;
import com.yandex.metrica.impl.ob.ServiceComponents;

import java.util.concurrent.Executors;

/**
 * The analytics service that MetricaServiceConnector binds: it runs the network core while it
 * exists.
 */
public class MetricaService extends Service {
    private NetworkCoreManager networkCoreManager;

    @Override
    public void onCreate() {
        super.onCreate();
        networkCoreManager = new NetworkCoreManager(new ServiceComponents(this), Executors.newSingleThreadExecutor());
        networkCoreManager.start();
        networkCoreManager.scheduleNextReport();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IMetricaService.Stub() {
        };
    }

    @Override
    public void onDestroy() {
        networkCoreManager.close();
        super.onDestroy();
    }
}
