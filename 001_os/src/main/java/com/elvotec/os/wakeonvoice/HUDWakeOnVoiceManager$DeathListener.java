package com.elvotec.os.wakeonvoice;

import android.os.IBinder;

/**
 * binderDied runs on a binder thread when the remote process dies.
 */
final class HUDWakeOnVoiceManager$DeathListener implements IBinder.DeathRecipient
{

    public HUDWakeOnVoiceManager$DeathListener(HUDWakeOnVoiceManager outer, HUDWakeOnVoiceManager manager)
    {
        throw new RuntimeException("stub");
    }

    public void binderDied()
    {
        throw new RuntimeException("stub");
    }
}
