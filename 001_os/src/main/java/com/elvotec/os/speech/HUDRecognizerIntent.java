/*
 * Holds string constants for a speech recognition request: an action name, extra keys naming
 * request options such as language model, result count, partial results, silence length, language,
 * resource locations and update period, and two language model values.
 */
package com.elvotec.os.speech;

public class HUDRecognizerIntent {
    /**
     * Constructing it always throws RuntimeException, so the class is used only through its static
     * fields.
     */
    public HUDRecognizerIntent() {
        throw new RuntimeException("stub");
    }

    public static final String ACTION_RECOGNIZE_SPEECH = "com.elvotec.os.speech.action.RECOGNIZE_SPEECH";
    public static final String EXTRA_LANGUAGE_MODEL =
        "com.elvotec.os.speech.extra.LANGUAGE_MODEL";

    public static final String LANGUAGE_MODEL_FREE_FORM = "free_form";
    public static final String LANGUAGE_MODEL_COMMAND_FORM = "command_form";

    public static final String EXTRA_MAX_RESULTS =
        "com.elvotec.os.speech.extra.MAX_RESULTS";

    public static final String EXTRA_PARTIAL_RESULTS =
        "com.elvotec.os.speech.extra.PARTIAL_RESULTS";

    public static final String EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS =
        "com.elvotec.os.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS";

    public static final String EXTRA_LANGUAGE =
        "com.elvotec.os.speech.extra.LANGUAGE";

    public static final String EXTRA_LANGUAGE_RESOURCE_DIR =
        "com.elvotec.os.speech.extra.user_provided_resource";

    public static final String EXTRA_LANUGAGE_CONFIGURATION_FILE =
        "com.elvotec.os.speech.extra.user_provided_configuration";

    public static final String EXTRA_RMS_UPDATE_CYCLE_MILLIS =
        "com.elvotec.os.speech.extra.rms_update_cycle";
}
