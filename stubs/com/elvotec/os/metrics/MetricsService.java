package com.elvotec.os.metrics;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's metrics service; the sensor fusion behind altitude, speed, heart rate
 * and the rest is not rebuilt here. Its caller publishes each metric's value, and the stand-in
 * sends it to the listeners registered for that metric.
 */
public class MetricsService extends IHUDMetricsService.Stub {
    /** One registration: a listener, the ID the manager gave it, and one metric. */
    private static class Registration {
        final IHUDMetricsListener mListener;
        final int mListenerID;
        final int mMetricID;

        Registration(IHUDMetricsListener listener, int listenerID, int metricID) {
            mListener = listener;
            mListenerID = listenerID;
            mMetricID = metricID;
        }
    }

    private final List<Registration> mRegistrations = new ArrayList<Registration>();

    /** Sends the metric's value as a type-1 bundle to each listener registered for it. */
    public synchronized void publish(int hudMetricsID, float value, long changeTime) throws RemoteException {
        Bundle bundle = new Bundle();
        bundle.putInt(Bundler.METRIC_ID, hudMetricsID);
        bundle.putParcelable(Bundler.VALUE, new BaseValue(value, changeTime));
        for (Registration registration : mRegistrations) {
            if (registration.mMetricID == hudMetricsID) {
                registration.mListener.onMetricsDataChanged(registration.mListenerID, 1, bundle);
            }
        }
    }

    public synchronized void registerMetricsListener(IHUDMetricsListener listener, int listenerID, int hudMetricsID) {
        mRegistrations.add(new Registration(listener, listenerID, hudMetricsID));
    }

    public synchronized void unregisterMetricsListener(IHUDMetricsListener listener, int listenerID, int hudMetricsID) {
        for (Registration registration : mRegistrations) {
            if (registration.mListener.asBinder() == listener.asBinder()
                    && registration.mListenerID == listenerID && registration.mMetricID == hudMetricsID) {
                mRegistrations.remove(registration);
                return;
            }
        }
    }
}
