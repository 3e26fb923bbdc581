/*
 * In-process callbacks for two boolean events, with no Binder involved.
 */
package com.elvotec.os.hardware.glance;

public interface GlanceDetectionListener {
    public void onDetectEvent(boolean appeared);

    public void onRemovalEvent(boolean removed);
}
