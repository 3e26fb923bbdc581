package com.elvotec.os.mastersyncclock;

/**
 * Extends IMasterSyncClockListener.Stub, so its callbacks are incoming binder calls that run on
 * binder threads, not the caller's thread.
 */
class HUDMasterSyncClockManager$ListenerTransport extends IMasterSyncClockListener.Stub
{

    public HUDMasterSyncClockManager$ListenerTransport(HUDMasterSyncClockManager manager,
            MasterSyncClockListener listener, HUDMasterSyncClockManager.MasterSyncClockType type)
    {
        throw new RuntimeException("stub");
    }

    public HUDMasterSyncClockManager.MasterSyncClockType getType()
    {
        throw new RuntimeException("stub");
    }

    public void clearListener()
    {
        throw new RuntimeException("stub");
    }

    public void onClockTick()
    {
        throw new RuntimeException("stub");
    }

    public void onClockTickIntervalChange(int interval)
    {
        throw new RuntimeException("stub");
    }
}
