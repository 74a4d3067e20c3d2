/*
 * Runs once per call on whatever thread executes it. It sleeps for the set delay, then sends a GET
 * with the component id and the forced flag as query parameters. An IOException or interruption is
 * only printed and leaves the stored time unchanged.
 */
package com.yandex.metrica.impl;

import com.yandex.metrica.impl.ob.ServiceComponents;

import java.io.IOException;

/**
 * The startup task: a request to the startup address; its success is recorded as the last update
 * time.
 */
class NetworkTask implements Runnable {
    private final ServiceComponents component;
    private boolean forced = false;
    /**
     * Milliseconds, since run passes it to Thread.sleep; 0 sends at once.
     */
    private long delay = 0;

    NetworkTask(ServiceComponents component) {
        this.component = component;
    }

    void setForced(boolean forced) {
        this.forced = forced;
    }

    void setDelay(long delay) {
        this.delay = delay;
    }

    @Override
    public void run() {
        PreferenceStorage storage = component.getPreferenceStorage();
        try {
            Thread.sleep(delay);
            int code = NetworkUtils.send(storage.getStartupUrl() + "?id=" + component.getComponentId() + "&forced=" + forced, null);
            // Integer division accepts any status from 200 to 299, e.g. 204 / 100 = 2, while 304
            // gives 3.
            if (code / 100 == 2) {
                storage.setLastUpdateTime(System.currentTimeMillis());
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
