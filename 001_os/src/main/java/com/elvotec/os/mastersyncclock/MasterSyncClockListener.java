/*
 * Callback pair for a shared clock: one call per tick, and one whenever the tick interval changes.
 */
package com.elvotec.os.mastersyncclock;

public interface MasterSyncClockListener {
    void onClockTickIntervalChange(int new_interval);
    void onClockTick();
}
