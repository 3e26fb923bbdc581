/*
 * Callback receiving a wake-on-voice event together with its accompanying error value.
 */
package com.elvotec.os.wakeonvoice;

public interface HUDWakeOnVoiceListener {
    void onWoVEvent( HUDWakeOnVoiceManager.WoVEvent event, HUDWakeOnVoiceManager.WoVError error );
}
