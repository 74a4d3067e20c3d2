/*
 * Defines a binder interface with no calls of its own, used only to hand out a binder. Stub
 * registers itself under DESCRIPTOR, so asInterface gives a same-process caller the stub itself
 * and wraps a binder from another process in a Proxy whose asBinder returns that binder.
 */
package com.yandex.metrica;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of the analytics service, in the form AIDL generates.
 */
public interface IMetricaService extends IInterface {

    abstract class Stub extends Binder implements IMetricaService {
        /**
         * Must match where the stub attaches and where asInterface looks it up, or every caller
         * gets a Proxy.
         */
        private static final String DESCRIPTOR = "com.yandex.metrica.IMetricaService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMetricaService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMetricaService) {
                return (IMetricaService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IMetricaService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
