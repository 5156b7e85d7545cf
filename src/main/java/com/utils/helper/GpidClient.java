/*
 * Reads the advertising id by binding to the Google Play services id service and making one binder
 * call on it. getGoogleAdId binds with an AdIdConnection and waits on it until onServiceConnected
 * hands over the binder. It then writes the interface token, calls the first transaction, reads a
 * possible remote exception and then the id string. It unbinds on every path after a successful
 * bind. The connection carries the binder from the callback to the waiting caller through a latch
 * with a count of one.
 */
package com.utils.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services over its binder. Blocks until the service
 * answers, so it must run off the main thread.
 */
public class GpidClient {

    public static String getGoogleAdId(Context context) throws Exception {
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        AdIdConnection connection = new AdIdConnection();
        // bindService returns false when nothing matches the intent, so the caller gets an
        // IOException at once instead of waiting out the timeout.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services not available");
        }
        try {
            // Waits up to ten seconds for onServiceConnected; the platform delivers that callback
            // on the main thread, so calling this there would only end at the timeout.
            IBinder binder = connection.getBinder();
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The interface token goes first in the request parcel, where AIDL-style services
                // read and check it before anything else.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // FIRST_CALL_TRANSACTION selects the service's first method, and flags 0 make the
                // call synchronous, so reply is filled when transact returns.
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                // Rethrows an exception the service wrote into the reply; only after that header
                // does the id string follow, as in AppStartTest, where the test binder writes no
                // exception, then ad-id-42.
                reply.readException();
                return reply.readString();
            } finally {
                // Both parcels came from the pool and go back to it whether the call succeeded or
                // threw.
                reply.recycle();
                data.recycle();
            }
        } finally {
            // Unbinding in finally releases the connection even when the wait or the call throws.
            context.unbindService(connection);
        }
    }

    private static class AdIdConnection implements ServiceConnection {
        /**
         * Counted down once on connect; the latch also makes the binder written in the callback
         * visible to the thread waiting in getBinder.
         */
        private final CountDownLatch connected = new CountDownLatch(1);
        private IBinder binder;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = service;
            connected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        IBinder getBinder() throws Exception {
            // A ten-second timeout and a null binder both become an IOException, so the caller
            // never calls transact on a missing binder.
            if (!connected.await(10, TimeUnit.SECONDS) || binder == null) {
                throw new IOException("Google Play services did not answer");
            }
            return binder;
        }
    }
}
