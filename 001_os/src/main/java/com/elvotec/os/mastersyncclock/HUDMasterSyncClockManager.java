package com.elvotec.os.mastersyncclock;

public class HUDMasterSyncClockManager {
    /**
     * Evaluates to 10,000,000, well inside int range.
     */
    public static final int OPTIMAL_SENSOR_BATCHING_LATENCY = 10*1000*1000;

    /**
     * Declares no constants, so only null can be passed as interval_type.
     */
    public enum MasterSyncClockType {
        
    }
    
    public int registerMasterSyncClock(MasterSyncClockListener listener_to_add,
                                       MasterSyncClockType interval_type) {
        throw new RuntimeException("stub");
    }

    public void unregisterMasterSyncClock(MasterSyncClockListener listener_to_remove) {
        throw new RuntimeException("stub");
    }
}
