package com.elvotec.os.metrics;

import android.os.Bundle;

/**
 * Reads the bundles the metrics service sends. A bundle of type 1 holds one metric: its
 * HUDMetricsID under METRIC_ID and its BaseValue (value and change time) under VALUE.
 */
public class Bundler {
    public static final String METRIC_ID = "metric_id";
    public static final String VALUE = "value";

    /**
     * Calls the listener with the metric and value of a type-1 bundle.
     */
    public static void onBundleReceiverF(MetricsValueChangedListener listener, Bundle bundle) {
        // A bundle that came from the service's process must find BaseValue's class to unparcel.
        bundle.setClassLoader(BaseValue.class.getClassLoader());
        listener.onMetricsValueChanged(bundle.getInt(METRIC_ID), bundle.getParcelable(VALUE));
    }
}
