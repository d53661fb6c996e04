/*
 * Bound service that drives periodic fixes. A client binds, registers an ILocationServiceCallback
 * and calls startRequest. requestTask then runs on the main looper at once and every
 * REQUEST_INTERVAL until stopRequest or onDestroy removes it. The callback field is written from
 * the binder and read by the task, and each start first clears pending posts so only one chain
 * runs.
 */
package com.elnorex.phonelocation.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.elnorex.phonelocation.ILocationService;
import com.elnorex.phonelocation.ILocationServiceCallback;

/**
 * Keeps the device's position fresh while Home is not shown: between startRequest and
 * stopRequest it asks the registered callback for a fix now and then at the upload interval.
 */
public class LocationService extends Service {
    /**
     * Two minutes: 2 * 60 * 1000 = 120000 ms.
     */
    public static final long REQUEST_INTERVAL = 2 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ILocationServiceCallback callback;

    private final Runnable requestTask = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                try {
                    callback.requestLocation();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Reposts itself whether or not a callback is set and whether or not the call failed,
            // so the chain runs until removeCallbacks. A RemoteException only skips that round.
            handler.postDelayed(this, REQUEST_INTERVAL);
        }
    };

    private final ILocationService.Stub binder = new ILocationService.Stub() {
        @Override
        public void registerCallback(ILocationServiceCallback locationCallback) {
            callback = locationCallback;
        }

        @Override
        public void startRequest() {
            // Removing first stops a second startRequest from starting a second chain, which would
            // double the rate.
            handler.removeCallbacks(requestTask);
            handler.post(requestTask);
        }

        @Override
        public void stopRequest() {
            handler.removeCallbacks(requestTask);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Ends the chain so the main-looper Handler stops firing once the service is gone.
        handler.removeCallbacks(requestTask);
        super.onDestroy();
    }
}
