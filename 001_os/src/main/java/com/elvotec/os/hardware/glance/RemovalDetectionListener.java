/*
 * Callback interface that receives a boolean flag each time a removal event occurs.
 */
package com.elvotec.os.hardware.glance;

public interface RemovalDetectionListener {    
    void onRemovalEvent( boolean is_removed );
}
