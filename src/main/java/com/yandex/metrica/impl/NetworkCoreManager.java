/*
 * Drives network sending for one service component. The constructor starts a NetworkThread and
 * creates one reusable NetworkTask. Startup enqueues that task and, when stored data has expired,
 * requests built from the component's data storage. Periodic sends are posted to the component's
 * handler and go through forceSend(). Every operation takes one lock and does nothing once close()
 * has set the closed flag.
 */
package com.yandex.metrica.impl;

import android.content.ContentValues;

import com.yandex.metrica.impl.ob.ServiceComponents;

import java.io.Closeable;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class NetworkCoreManager implements Closeable {

    private final Object lock = new Object();

    private ServiceComponents component;

    private final NetworkTask networkTask;

    private final NetworkThread networkThread;

    private final PreferenceStorage storage;

    private boolean closed = false;

    NetworkTask createNetworkTask(ServiceComponents component) {
        return new NetworkTask(component);
    }

    NetworkThread createNetworkThread(ServiceComponents component, Executor networkExecutor) {
        NetworkThread networkThread = new NetworkThread(networkExecutor);
        // The thread name carries the component id, which tells apart the threads of different
        // components.
        networkThread.setName("NetworkCore [" + component.getComponentId() + "]");
        return networkThread;
    }

    public NetworkCoreManager(ServiceComponents component, Executor networkExecutor) {
        this.component = component;
        storage = this.component.getPreferenceStorage();
        networkThread = createNetworkThread(this.component, networkExecutor);
        // The thread is running before any task is created or enqueued.
        networkThread.start();
        networkTask = createNetworkTask(this.component);
    }

    @Override
    public void close() {
        synchronized (lock) {
            // Because closed is checked and set under the lock, the shutdown work runs at most
            // once however often close() is called.
            if (!closed) {
                cancelScheduled();
                if (networkThread.isAlive()) {
                    networkThread.shutdown();
                }
                closed = true;
            }
        }
    }

    public void start() {
        synchronized (lock) {
            if (!closed) {
                scheduleStartup();
                // Cancelling after startup removes any pending periodicTask, so no timed send
                // happens until scheduleNextReport() is called.
                cancelScheduled();
            }
        }
    }

    void scheduleStartup() {
        synchronized (lock) {
            if (!closed) {
                // Only the startup task depends on this setting. The expiry check below runs
                // either way.
                if (!storage.isStartupTaskDisabled()) {
                    networkThread.enqueue(networkTask);
                }
                if (NetworkUtils.isExpired(storage.getLastUpdateTime())) {
                    // Two batches are enqueued: one from the report factory for the stored id -2L,
                    // and one from the default factory for a null id.
                    enqueueRequests(RequestTypes.getReportFactory(), -2L);
                    enqueueRequests(Request.getDefaultFactory(), null);
                }
            }
        }
    }

    // Builds one request per stored entry; a single default entry is used when none are stored.
    private void enqueueRequests(Request.RequestFactory requestFactory, Long uuid) {
        List<ContentValues> values = component.getDataStorage().getValues(uuid);
        // The list returned by storage must be mutable. For example, an empty result becomes one
        // request carrying EMPTY_VALUES.
        if (values.isEmpty()) {
            values.add(ValuesHolder.EMPTY_VALUES);
        }
        for (ContentValues entry : values) {
            Request request;
            try {
                request = requestFactory.create(component);
            } catch (Exception e) {
                // If the factory throws, the remaining entries are skipped. Requests already
                // enqueued for earlier entries stay queued.
                return;
            }
            networkThread.enqueue(request.withValues(entry));
        }
    }

    private void cancelScheduled() {
        component.getHandler().removeCallbacks(periodicTask);
    }

    private Runnable periodicTask = new Runnable() {
        @Override
        public void run() {
            forceSend();
        }
    };

    public void scheduleNextReport() {
        synchronized (lock) {
            if (!closed) {
                cancelScheduled();
                // For example, 30 seconds posts the task after 30000 ms. A value of 0 or less
                // posts nothing, and any earlier pending send has already been cancelled.
                long sec = component.getReportConfig().getSendIntervalSeconds();
                if (sec > 0) {
                    long timeout = TimeUnit.SECONDS.toMillis(sec);
                    component.getHandler().postDelayed(periodicTask, timeout);
                }
            }
        }
    }

    public void forceSend() {
        synchronized (lock) {
            if (!closed) {
                // The shared task is enqueued only if it is not already waiting, so the queue
                // never holds two copies of it.
                if (!networkThread.isQueued(networkTask)) {
                    // The task is marked forced and given zero delay before it is enqueued, so it
                    // sends at once rather than waiting.
                    networkTask.setForced(true);
                    networkTask.setDelay(0L);
                    networkThread.enqueue(networkTask);
                }
            }
        }
    }

}
