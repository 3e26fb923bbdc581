package com.elvotec.os.metrics;

/**
 * What an app registers with HUDMetricsManager to receive the values of the metrics it asked for.
 */
public interface MetricsValueChangedListener {
    /**
     * @param metricID the metric's HUDMetricsID
     * @param value the metric's value and the time it changed
     */
    void onMetricsValueChanged(int metricID, BaseValue value);
}
