package com.elvotec.os.wakeonvoice;

public class HUDWakeOnVoiceManager {
    /**
     * The private constructor blocks outside instantiation; getInstance is the only entry point.
     */
    private HUDWakeOnVoiceManager() { }

    public static final String MANAGE_WAKE_ON_VOICE_PERMISSION =
        "com.elvotec.os.HUDOS.MANAGE_WAKE_ON_VOICE_PERMISSION";

	/**
	 * WoVEvent, WoVError and WoVState declare no constants, so null is the only value these types
	 * can hold.
	 */
	public enum WoVEvent {
    }
    public enum WoVError {
    }

	public enum WoVState{
	}

    /**
     * Synchronized on the class object, so concurrent calls run one at a time.
     */
    public static synchronized HUDWakeOnVoiceManager getInstance() {
        throw new RuntimeException("stub");
    }

    public void setWoVEnabled(boolean enabled) {
        throw new RuntimeException("stub");
    }

    public void reArmWoV() {
        throw new RuntimeException("stub");
    }

    public WoVState getWoVState() {
        throw new RuntimeException("stub");
    }

    public boolean isWoVEnabled() {
        throw new RuntimeException("stub");
    }

    public void register(HUDWakeOnVoiceListener listener) {
        throw new RuntimeException("stub");
    }

    public void unregister(HUDWakeOnVoiceListener listener) {
        throw new RuntimeException("stub");
    }
}
