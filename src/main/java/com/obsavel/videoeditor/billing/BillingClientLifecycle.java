/*
 * Observes a lifecycle to manage a billing client. The ON_CREATE handler logs and then always
 * throws IllegalArgumentException. The ON_DESTROY handler, when billingClient.a() returns true,
 * tears the client down by working directly on its implementation's fields inside one try block.
 */
package com.obsavel.videoeditor.billing;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import f.c.a.a.BillingClient;
import f.c.a.a.BillingClientImpl;
import f.c.a.a.d;

import java.util.concurrent.ExecutorService;

public class BillingClientLifecycle implements LifecycleObserver {
    private static final String TAG = "BillingLifecycle";

    /**
     * Must be set before ON_DESTROY arrives, because destroy dereferences it without a null check.
     */
    public BillingClient billingClient;

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Log.d(TAG, "ON_CREATE");
        throw new IllegalArgumentException("Please provide a valid Context.");
    }

    /**
     * In onDestroy(), end the billing client connection if it's open.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        if (billingClient.a()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            BillingClientImpl clientImpl = (BillingClientImpl) billingClient;
            // Any exception from the teardown steps is logged and not propagated, and the finally
            // block runs either way.
            try {
                clientImpl.b.a();
                d connection = clientImpl.e;
                if (connection != null) {
                    connection.a();
                }
                if (clientImpl.e != null && clientImpl.d != null) {
                    f.f.b.a.e.e.a.a("BillingClient", "Unbinding from service.");
                    // Unbinding happens only when both e and d are set. e is then nulled, so a
                    // repeat pass skips it.
                    clientImpl.c.unbindService(clientImpl.e);
                    clientImpl.e = null;
                }
                clientImpl.d = null;
                ExecutorService executor = clientImpl.f;
                if (executor != null) {
                    // shutdownNow interrupts running tasks and returns without waiting for them.
                    executor.shutdownNow();
                    clientImpl.f = null;
                }
            } catch (Exception e) {
                String message = String.valueOf(e);
                // 48 is the exact length of the fixed message prefix, so the builder does not need
                // to grow.
                int capacity = message.length() + 48;
                f.f.b.a.e.e.a.b("BillingClient",
                        new StringBuilder(capacity).append("There was an exception while ending connection: ").append(message)
                        .toString());
            } finally {
                // Marks the client as closed.
                clientImpl.a = 3;
            }
        }
    }
}
