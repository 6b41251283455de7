/*
 * Holds the shared vocabulary of the keypad library as compile-time constants: int codes for
 * option values, and String keys under which options and results are stored and looked up. Each
 * int group is a small contiguous range, and most start at 0. Different groups reuse the same
 * numbers, so a value only has meaning together with the key it is stored under. Interface fields
 * are implicitly public static final, so no caller can reassign them. Because they are constant
 * expressions, the compiler copies their values into every class that uses them, so those classes
 * must be rebuilt if a value here changes.
 */
package com.quarira.transkey.option;

/**
 *
 * interface class for define TransKey option values and param keys
 */
public interface ITransKeyOption {

    //return type
    public static final int mTK_TYPE_FINISH = 0;
    /**
     * Result codes are 0 and 1. The same two numbers recur as the unique-id, listener, crypt and
     * module codes below, so a bare 0 or 1 cannot be read without knowing which group it belongs
     * to.
     */
    public static final int mTK_TYPE_CONTINUE = 1;
    //resource type
    public static final int mTK_TYPE_RESOURSE_NORMAL = 0;
    /**
     * Resource codes run from 0 to 2 with no gaps, so any other number matches none of these
     * names.
     */
    public static final int mTK_TYPE_RESOURSE_NEW = 1;
    public static final int mTK_TYPE_RESOURSE_RANDOM = 2;
    //keypad abcd button order type
    public static final int mTK_OLD_TYPE_ABCD_LOWER = 0;
    /**
     * The old ABCD button order codes run from 0 to 3, which are the same numbers as the first
     * four input-type codes below.
     */
    public static final int mTK_OLD_TYPE_ABCD_UPPER = 1;
    public static final int mTK_OLD_TYPE_SYMBOL1 = 2;
    public static final int mTK_OLD_TYPE_SYMBOL2 = 3;
    //input type
    public static final int mTK_TYPE_TEXT_IMAGE = 0;
    /**
     * Input-type codes run from 0 to 4, covering plain image input and several password display
     * variants.
     */
    public static final int mTK_TYPE_TEXT_PASSWORD = 1;
    public static final int mTK_TYPE_TEXT_PASSWORD_EX = 2;
    public static final int mTK_TYPE_TEXT_PASSWORD_IMAGE = 3;
    public static final int mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE = 4;
    //keypad type
    public static final int mTK_TYPE_KEYPAD_NUMBER = 4;
    /**
     * Keypad codes start at 4, not 0, so the number keypad shares the value 4 with
     * mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE. Which meaning applies depends on the param key the value
     * sits under, mTK_PARAM_KEYPAD_TYPE or mTK_PARAM_INPUT_TYPE, as the comments on those keys
     * state.
     */
    public static final int mTK_TYPE_KEYPAD_QWERTY_LOWER = 5;
    public static final int mTK_TYPE_KEYPAD_QWERTY_UPPER = 6;
    public static final int mTK_TYPE_KEYPAD_ABCD_LOWER = 7;
    public static final int mTK_TYPE_KEYPAD_ABCD_UPPER = 8;
    public static final int mTK_TYPE_KEYPAD_SYMBOL = 9;
    /**
     * The pattern keypad is the top keypad code, so the keypad range is 4 to 10 inclusive, which
     * makes seven codes.
     */
    public static final int mTK_TYPE_KEYPAD_PATTERN = 10;
    
    //use unique id
    public static final int mTK_TYPE_UNIQUEID_NOTUSE = 0;
    /**
     * The unique-id choice is a 0/1 pair: 0 for not used and 1 for used.
     */
    public static final int mTK_TYPE_UNIQUEID_USE = 1;
    
    /**
     * Listener choice is another 0/1 pair, touch or click.
     */
    public static final int mTK_ONTOUCH_LISTENER = 0;
    public static final int mTK_ONCLICK_LISTENER = 1;
    
    /**
     * The crypt location pair uses 0 for local and 1 for server, matching the values of the
     * listener pair above.
     */
    public static final int mTK_TYPE_CRYPT_LOCAL = 0;
    public static final int mTK_TYPE_CRYPT_SERVER = 1;

    //module type
    public static final int mTK_DEFAULT_MODULE = 0;
    /**
     * The module choice is 0 for the default module and 1 for the CMVP module.
     */
    public static final int mTK_CMVP_MODULE = 1;
    
    // NAVI Language
    public static final int mTK_Language_Korean         = 0;
    /**
     * Language codes run contiguously from 0 for Korean to 14 for Myanmar, which gives fifteen
     * values. The next free code is therefore 15.
     */
    public static final int mTK_Language_English        = 1;
    public static final int mTK_Language_Chinese        = 2;
    public static final int mTK_Language_Japanese       = 3;
    public static final int mTK_Language_Vietnames      = 4;
    public static final int mTK_Language_Mongolian      = 5;
    public static final int mTK_Language_Thai           = 6;
    public static final int mTK_Language_Indonesian     = 7;
    public static final int mTK_Language_Uzbek          = 8;
    public static final int mTK_Language_Philippines    = 9;
    public static final int mTK_Language_Cambodian      = 10;
    public static final int mTK_Language_Russian        = 11;
    public static final int mTK_Language_Nepalese       = 12;
    public static final int mTK_Language_Srilankan      = 13;
    public static final int mTK_Language_Myanmar        = 14;
    
    //supportOrientation
    public static final int mTK_Orientation_PortraitAndLandscape = 0;
    /**
     * Orientation code 0 allows both portrait and landscape. Codes 1 and 2 restrict the
     * orientation to one of them.
     */
    public static final int mTK_Orientation_Portrait = 1;
    public static final int mTK_Orientation_Landscape = 2;
    
    // ----------------
    // ITransKey 용
    // ----------------
    //error
    public static final int mTK_ERROR_NONE = 1;
    /**
     * These error flags are the reverse of a zero-means-success habit: mTK_ERROR_NONE is 1 and
     * mTK_ERROR is 0. For example, a test such as value != 0 means that no error occurred.
     */
    public static final int mTK_ERROR = 0;

    // ----------------
    // ParamsArray 용
    // ----------------
    //License File Name
    public static final String mTK_PARAM_LICENSE_FILE_NAME = "mTK_license_file_name";

    //current language
    public static final String mTK_PARAM_LANGUAGE = "mTK_Language";

    //Input key types. Use mTK_TYPE_xxx final values
    public static final String mTK_PARAM_KEYPAD_TYPE = "mTK_keypadType";

    //disable spacebar?
    public static final String mTK_PARAM_DISABLE_SPACE = "mTK_disableSpace";

    //disable symbols on the virtual keypad?
    public static final String mTK_PARAM_DISABLE_SYMBOL = "mTK_disableSymbol";

    //disable resource divition? (일반,보안 키패드 전환)
    public static final String mTK_PARAM_TYPE_KEYBOARD_RESOURCE = "mTK_new_type_keyboard";

    //disallowed input message
    public static final String mTK_PARAM_DISABLE_SYMBOL_MESSAGE = "mTK_disableSymbolMessage";

    // custom_max_alert_string_resource_id
    public static final String mTK_PARAM_USE_CUSTOM_MAX_ALERT = "mTK_use_custom_max_alert";

    // custom_min_alert_string_resource_id
    public static final String mTK_PARAM_USE_CUSTOM_MIN_ALERT = "mTK_use_custom_min_alert";

    // use dummy string
    public static final String mTK_PARAM_CUSTOM_DUMMY_STRING = "mTK_use_dummy_string";

    //Input data length
    public static final String mTK_PARAM_DATA_LENGTH = "mTK_dataLength";

    //Maxium input data length
    public static final String mTK_PARAM_INPUT_MAXLENGTH = "mTK_maxLength";

    //Maxium input data length reaced message
    public static final String mTK_PARAM_MAX_LENGTH_MESSAGE = "mTK_maxLengthMessage";

    //Minimum input data length
    public static final String mTK_PARAM_INPUT_MINLENGTH = "mTK_minLength";

    //Minimun input data length reaced message
    public static final String mTK_PARAM_MIN_LENGTH_MESSAGE = "mTK_minLengthMessage";

    //input type. Use mTK_TYPE_xxx final values. This can be representating image type or text type input.
    public static final String mTK_PARAM_INPUT_TYPE = "mTK_inputType";

    //Encryption type. Use mTK_TYPE_xxx final values.
    public static final String mTK_PARAM_CRYPT_TYPE = "mTK_cryptType";

    //Unique id type. Use mTK_TYPE_xxx final values.
    public static final String mTK_PARAM_UNIQUEID = "mTK_uniqueId";

    //Unique id type ex. Use mTK_TYPE_xxx final values.
    public static final String mTK_PARAM_UNIQUEID_EX= "mTK_uniqueIdEx";

    //support lanscape
    public static final String mTK_PARAM_SUPPORT_ORIENTATION = "mTK_support_orientation";

    // cipher data crypt algorithm
    public static final String mTK_PARAM_CRYPT_ALGORITHM = "mTK_cryptAlgorithm";

    //RSA
    public static final String mTK_PARAM_RSA_PUBLICK_KEY = "mTK_rsa_public_key";
    /**
     * This RSA data-format string is also held by both ParamKeys.rsaDataFormat and
     * ParamKeys.rsaDataFormatKey, so all three names refer to one entry.
     */
    public static final String mTK_PARAM_RSA_DATA = "mTK_rsa_data_format";

    //show complete button custom resource id
    public static final String mTK_PARAM_USE_CUSTOM_DUMMY_COMPLETE = "mTK_use_custom_dummy_complete";

    //show complete button
    public static final String mTK_PARAM_SHOW_COMPLETE = "mTK_showComplete";

    //show ime cursor
    public static final String mTK_PARAM_SHOW_CURSOR = "mTK_showCursor";

    //use custom cursor
    public static final String mTK_PARAM_USE_CUSTOM_CURSOR = "mTK_use_custom_cursor";

    //use atm mode view
    public static final String mTK_PARAM_USE_ATM_MODE = "mTK_Use_ATM_Mode";
    
    /**
     * These toast variants of the max and min length alerts use camelCase strings, unlike the
     * neighbouring mTK_use_custom_* keys. Java string keys compare case-sensitively, so the exact
     * casing is part of each key.
     */
    public static final String mTK_PARAM_USE_TOAST_MAX_ALERT = "mTK_toastMaxAlert";
    public static final String mTK_PARAM_USE_TOAST_MIN_ALERT = "mTK_toastMinAlert";

    //use keyapd Animation
    public static final String mTK_PARAM_USE_KEYPAD_ANIMATION = "mTK_Use_Keypad_Animation";

    //number button margin
    public static final String mTK_PARAM_NUMBER_BUTTON_MARGIN = "mTK_number_button_margin";

    //qwerty button margin
    public static final String mTK_PARAM_QWERTY_BUTTON_MARGIN = "mTK_qwerty_button_margin";

    //number keypad height
    public static final String mTK_PARAM_NUMBER_HEIGHT = "mTK_number_height";

    //qwerty keypad height
    public static final String mTK_PARAM_QWERTY_HEIGHT = "mTK_qwerty_height";

    //use keyapd Hide Timer Delay
    public static final String mTK_PARAM_HIDE_TIMER_DELAY = "mTK_Hide_Timer_Delay";

    //play button sound
    public static final String mTK_PARAM_PLAY_RES_BUTTON_SOUND = "mTK_PlayResButtonSound";

    /**
     * The params and results array keys are repeated verbatim as ParamKeys.paramsArray and
     * ParamKeys.resultsArray. Editing the text on one side only would leave the two names pointing
     * at different entries.
     */
    public static final String mTK_PARAM_PARAMS_ARRAY = "mTK_ParamsArray";
    public static final String mTK_PARAM_RESULTS_ARRAY = "mTK_ResultsArray";
    //keypad top margin
    public static final String mTK_PARAM_KEYPAD_TOP_MARGIN = "mTK_SetKeypadTopMargin";
    //keypad highest top margin
    public static final String mTK_PARAM_KEYPAD_HIGHEST_TOP_MARGIN = "mTK_SetKeypadHighestTopMargin";
    //keypad margin
    public static final String mTK_PARAM_KEYPAD_MARGIN = "mTK_SetKeypadMargin";
    //keypad notice message
    public static final String mTK_PARAM_NOTICE_MESSAGE = "mTK_Notice_Message";
    //keypad info message
    public static final String mTK_PARAM_INFO_MESSAGE = "mTK_InfoMessage";
    //edit char reduce rate
    public static final String mTK_PARAM_EDIT_CHAR_REDUCE_RATE = "mTK_SetEditCharReduceRate";
    //keypad Left right margin
    public static final String mTK_PARAM_KEYPAD_LEFT_RIGHT_MARGIN = "mTK_LeftRightMargin";
    //dialog keypad width
    public static final String mTK_PARAM_DIALOG_KEYPAD_WIDTH = "mTK_Dialog_Keypad_Width";
    //name label
    public static final String mTK_PARAM_NAME_LABEL = "mTK_label";
    //title label
    public static final String mTK_PARAM_TITLE_LABEL = "mTK_title_label";
    
    /**
     * The alert dialog title key has no separate comment. Its string is also
     * ParamKeys.alertDialogTitle.
     */
    public static final String mTK_PARAM_ALERTDIALOG_TITLE = "mTK_alertdialog_title";
    //Use Navibar
    public static final String mTK_PARAM_USE_NAVIBAR = "mTK_Use_Navibar";
    
    //customNaviImagePrefix
    public static final String mTK_PARAM_CUSTOM_NAVIIMAGE_PREFIX = "mTK_Custom_NaviImage_Prefix";

    //ShiftOption
    public static final String mTK_PARAM_USE_SHIFT_OPTION = "mTK_UseShiftOption";
    
    // Setting generator Type
    public static final String mTK_PARAM_USE_RANDOM_NUMPAD_COMPLETE_BUTTON = "mTK_use_random_numpad_complete_button";
    /**
     * The string says random_number while the constant name says RANDOM_NUMPAD. The string, not
     * the name, is what gets matched, so the text must stay exactly as written.
     */
    public static final String mTK_PARAM_RANDOM_NUMPAD_CHANGE_COMPLETE_TO_REARRANGE = "mTK_random_number_change_complete_to_rearrange";
    
    /**
     * The listener-type key is also held in ParamKeys as buttonEventListenerType.
     */
    public static final String mTK_PARAM_BUTTON_EVENT_LISTENER_TYPE = "mTK_ButtonEventListenerType";
    
    /**
     * There are separate cancel-button keys for the qwerty and number pads. Only the numpad one
     * also appears in ParamKeys, under the name keypadUseCancelBtn.
     */
    public static final String mTK_PARAM_QWERTY_USE_CANCEL_BUTTON = "mTK_QwertyUseCancelBtn";
    public static final String mTK_PARAM_NUMPAD_USE_CANCEL_BUTTON = "mTK_NumpadUseCancelBtn";
    /**
     * The same-key encrypt key is shared with ParamKeys.sameKeyEncrypt.
     */
    public static final String mTK_PARAM_SAMEKEY_ENCRYPT_ENABLE = "mTK_SameKeyEncrypt";
    
    //Keypad 관련
    public static final String mTK_PARAM_QWERTY_SWAP_SYMBOL_REARRANGE = "mTK_querty_swap_symbol_rearrage";
    /**
     * Both keypad-layout strings, including the spellings querty and rearrage, are repeated
     * verbatim in ParamKeys.qwertySwapSymbolRearrange and numberSwapBackspaceComplete. Correcting
     * the spelling in only one class would split them into separate keys.
     */
    public static final String mTK_PARAM_RANDOM_NUMPAD_SWAP_BACKSPACE_COMPLETE = "mTK_number_swap_backspace_complete";
    
    //disable 관련
    public static final String mTK_PARAM_DISABLE_BUTTON_EFFECT = "mTK_DisableButtonEffect";
    /**
     * The string for DISABLE_DRAG_EVENT reads disable_drag_effect, matching
     * ParamKeys.disableDragEffect. The complete-close key below has no ParamKeys counterpart.
     */
    public static final String mTK_PARAM_DISABLE_DRAG_EVENT = "mTK_disable_drag_effect";
    public static final String mTK_PARAM_DISABLE_COMPLETE_CLOSE = "mTK_disable_complete_close";
    
    //Accessibility & TalkBack
    public static final String mTK_PARAM_USE_TALKBACK = "mTK_UseTalkBack";
    /**
     * The TalkBack and speak-password keys match ParamKeys.useTalkBack and
     * ParamKeys.supportSpeakPassword.
     */
    public static final String mTK_PARAM_SUPPORT_ACCESSIBILITY_SPEAK_PASSWORD = "mTK_SupportSpeakPassword";
    
    //PopoverView Inputlabel Hide(use in TalkBack)
    public static final String mTK_PARAM_POPOVER_INPUTLABEL_HIDE = "mTK_popover_inputLabel_hide";
    
    /**
     * The hint text and hint text size keys also appear in ParamKeys as setHint and
     * setHintTextSize.
     */
    public static final String mTK_PARAM_SET_HINT = "mTK_setHint";
    public static final String mTK_PARAM_SET_HINT_TEXT_SIZE = "mTK_setHintTextSize";
    /**
     * The width scale, landscape scale, legacy effect, water animation and forced landscape image
     * keys exist only in this interface.
     */
    public static final String mTK_PARAM_WIDTH_SCALE_PORTRAIT = "mTK_width_scale_portrait";
    public static final String mTK_PARAM_USE_LANDSCAPE_SCALE = "mTK_use_landscape_scale";

    public static final String mTK_PARAM_USE_LEGACY_EFFECT_LAYOUT = "mTK_use_legacy_effect_layout";
    public static final String mTK_PARAM_USE_ANIMATION_WATER_EFFECT = "mTK_use_animation_water_effect";
    public static final String mTK_PARAM_USE_FORCE_LANDSCAPE_IMAGE = "mTK_use_force_landscape_image";
    /**
     * The auto-focusing key is mirrored by ParamKeys.useAutoFocusing.
     */
    public static final String mTK_PARAM_USE_AUTO_FOCUSING = "mTK_use_auto_focusing";

    // set dark&light theme in fullscreen activity
    public static final String mTK_PARAM_USE_FULLSCREEN_THEME = "mTK_use_fullscreen_theme";

    //PREVENT SCREEN CAPTURE
    public static final String mTK_PARAM_PREVENT_CAPTURE = "mTK_Prevent_Capture";

    //secure data crypt
    public static final String mTK_PARAM_PBKDF2_SALT = "mTK_Pbkdf_salt";
    /**
     * The PBKDF2 keys are mirrored in ParamKeys. mTK_PARAM_PBKDF2_IT holds the string
     * mTK_Pbkdf_initalVector, which is the same string as ParamKeys.pbkdf2InitialVector.
     */
    public static final String mTK_PARAM_PBKDF2_RANDKEY = "mTK_Pbkdf_randkey";
    public static final String mTK_PARAM_PBKDF2_IT = "mTK_Pbkdf_initalVector";
    
    /**
     * The custom dummy key matches ParamKeys.useCustomDummy.
     */
    public static final String mTK_PARAM_USE_CUSTOM_DUMMY = "mTK_use_custom_dummy";
    public static final String mTK_PARAM_SET_BUSAN_BANK = "mTK_set_busan_bank";
    
    // Use Pattern
    public static final String mTK_PARAM_PATTERN_CALLBACK_LISTENER = "mTK_pattern_callback_listener";
    /**
     * The pattern options form a group of their own, each key prefixed mTK_pattern_, and none of
     * them has a counterpart in ParamKeys.
     */
    public static final String mTK_PARAM_PATTERN_CLEAR_DELAY_MILLIS = "mTK_pattern_clear_delay_millis";
    public static final String mTK_PARAM_PATTERN_DEFAULT_COLOR = "mTK_pattern_default_color";
    public static final String mTK_PARAM_PATTERN_LINE_COLOR = "mTK_pattern_line_color";
    public static final String mTK_PARAM_PATTERN_WRONG_COLOR = "mTK_pattern_wrong_color";
    public static final String mTK_PARAM_PATTERN_LINE_SIZE_RATIO = "mTK_pattern_line_size_ratio";
    public static final String mTK_PARAM_PATTERN_DOT_SIZE_RATIO = "mTK_pattern_dot_size_ratio";
    public static final String mTK_PARAM_PATTERN_MIN_LENGTH = "mTK_pattern_min_length";
    public static final String mTK_PARAM_PATTERN_TITLE_DEFAULT_TEXT = "mTK_pattern_default_label";
    public static final String mTK_PARAM_PATTERN_TITLE_DEFAULT_COLOR = "mTK_pattern_title_default_color";
    public static final String mTK_PARAM_PATTERN_TITLE_WRONG_TEXT = "mTK_pattern_wrong_label";
    public static final String mTK_PARAM_PATTERN_TITLE_WRONG_COLOR = "mTK_pattern_title_wrong_color";
    public static final String mTK_PARAM_PATTERN_USE_STEALTH_MODE = "mTK_pattern_use_stealth_mode";
    public static final String mTK_PARAM_PATTERN_USE_DARKMODE = "mTK_pattern_use_darkmode";
    public static final String mTK_PARAM_PATTERN_USE_LOGO_ANIMATION = "mTK_pattern_use_logo_animation";

    /**
     * The pattern vibration keys are separate from the keypad vibration keys further down. Setting
     * one group does not set the other, because their strings differ.
     */
    public static final String mTK_PARAM_PATTERN_USE_VIBRATION = "mTK_pattern_use_vibration";
    public static final String mTK_PARAM_PATTERN_VIBRATION_MILLISECONDS = "mTK_pattern_vibration_milliseconds";
    public static final String mTK_PARAM_PATTERN_VIBRATION_AMPLITUDE = "mTK_pattern_vibration_amplitude";
    
    /**
     * The clear-button key matches ParamKeys.useClearButton.
     */
    public static final String mTK_PARAM_USE_CLEAR_BUTTON = "mTK_Use_ClearButton";
    
    /**
     * The keys from here through mTK_PARAM_ERROR cover entered, dummy, secure and encrypted data
     * and error reporting. Each one appears in ParamKeys with the same string.
     */
    public static final String mTK_PARAM_DUMMY_DATA = "mTK_dummyData";
    //Secure data
    public static final String mTK_PARAM_SECURE_DATA = "mTK_secureData";
    // Secure Data with TimeStamp
    public static final String mTK_PARAM_SECURE_DATA_WITH_TIMESTAMP = "mTK_secureDataWithTimestamp";
    //sequential key
    public static final String mTK_PARAM_SEQUENTIALKEY = "mTK_sequencialkey";
    //secret key
    public static final String mTK_PARAM_SECURE_KEY = "mTK_secureKey";
    //Encrypted data
    public static final String mTK_PARAM_CIPHER_DATA = "mTK_cipherData";
    //Encrypted data
    public static final String mTK_PARAM_CIPHER_DATA_EX = "mTK_cipherDataEx";
    //Encrypted data
    public static final String mTK_PARAM_CIPHER_DATA_EX_PADDING = "mTK_cipherDataExPadding";
    //Error message
    public static final String mTK_PARAM_ERROR_MESSAGE = "mTK_errorMessage";
    //Error type
    public static final String mTK_PARAM_ERROR = "mTK_error";
    
    //Secure data page save data
    public static final String mTK_PARAM_RS_SECUREDATA = "mTK_securedata";
    
    // For Keypad ColorType
    public static final String mTK_PARAM_KEYPAD_BG_COLOR = "mTK_keypad_bg_color";
    /**
     * The maximum keypad width in pixels is split into portrait and landscape keys, and keypad
     * height has horizontal variants. None of these keys appear in ParamKeys.
     */
    public static final String mTK_PARAM_KEYPAD_MAX_WIDTH_PIXEL_PORTRAIT = "mTK_keypad_max_width_pixel_portrait";
    public static final String mTK_PARAM_KEYPAD_MAX_WIDTH_PIXEL_LANDSCAPE = "mTK_keypad_max_width_pixel_landscape";
    public static final String mTK_PARAM_NUMBER_HORIZONTAL_HEIGHT = "mTK_number_horizontal_height";
    public static final String mTK_PARAM_QWERTY_HORIZONTAL_HEIGHT = "mTK_qwerty_horizontal_height";
    
    //KeyVibration
    public static final String mTK_PARAM_KEYPAD_USE_VIBRATION = "mTK_keypad_use_vibration";
    /**
     * The keypad vibration duration and amplitude keys are separate from the on/off key above
     * them.
     */
    public static final String mTK_PARAM_KEYPAD_VIBRATION_MILLISECONDS = "mTK_keypad_vibration_milliseconds";
    public static final String mTK_PARAM_KEYPAD_VIBRATION_AMPLITUDE = "mTK_keypad_vibration_amplitude";
    
    //random numpad
    public static final String mTK_PARAM_RANDOM_NUMPAD = "mTK_random_numpad";
    
    //ECC
    public static final String mTK_PARAM_ECC_PUBLICK_KEY = "mTK_ecc_public_key";
    /**
     * The ECC key and data-format entries mirror the RSA pair in naming. Neither of them appears
     * in ParamKeys.
     */
    public static final String mTK_PARAM_ECC_DATA = "mTK_ecc_data_format";

}
