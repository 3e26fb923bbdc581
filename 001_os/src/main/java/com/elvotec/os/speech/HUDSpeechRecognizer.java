/*
 * Constants for speech recognition: a confidence threshold and fallback result for command mode,
 * and a default update period in milliseconds. It also holds error codes numbered 10 to 15.
 * Constructing it always throws, so only its static fields are usable.
 */
package com.elvotec.os.speech;

public class HUDSpeechRecognizer {

    public static final double COMMAND_MODE_CONFIDENCE_SCORE_THRESHOLD = 0.7;
    public static final String COMMAND_MODE_DEFAULT_RESULT = "???";

    public static final int DEFAULT_RMS_UPDATE_CYCLE_MILLISECONDS = 100;

    public static final int ERROR_UNKNOWN_RECOGNITION_MODE = 10;
    public static final int ERROR_UNPARSEABLE_RECOGNITION_CONFIGURATION = 11;
    public static final int ERROR_RECOGNITION_RESOURCE_NOT_ACCESSIBLE = 12;
    public static final int ERROR_UNSUPPORTED_LANGUAGE_CONFIGURATION = 13;
    public static final int ERROR_ASR_ENGINE_INITIALIZATION_FAILED = 14;
    public static final int ERROR_ASR_ENGINE_START_FAILED = 15;

    public HUDSpeechRecognizer() {
        throw new RuntimeException("stub");
    }
}
