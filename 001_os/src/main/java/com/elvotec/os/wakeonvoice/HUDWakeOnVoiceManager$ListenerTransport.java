package com.elvotec.os.wakeonvoice;

class HUDWakeOnVoiceManager$ListenerTransport extends IHUDWakeOnVoiceListener.Stub
{

    public HUDWakeOnVoiceManager$ListenerTransport(HUDWakeOnVoiceManager manager, HUDWakeOnVoiceListener listener)
    {
        throw new RuntimeException("stub");
    }

    /**
     * Event and error cross the binder as ints, not as enums.
     */
    public void onWoVEvent(int intEvent, int intError)
    {
        throw new RuntimeException("stub");
    }
}
