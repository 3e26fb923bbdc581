package com.elvotec.os.mastersyncclock;

import android.os.IBinder;

/**
 * As an IBinder.DeathRecipient, binderDied runs when the linked remote process dies.
 */
final class HUDMasterSyncClockManager$DeathListener implements IBinder.DeathRecipient
{

    public HUDMasterSyncClockManager$DeathListener(HUDMasterSyncClockManager outer,
            HUDMasterSyncClockManager manager)
    {
        throw new RuntimeException("stub");
    }

    public void binderDied()
    {
        throw new RuntimeException("stub");
    }
}
