/*
 * Repeats, under shorter camelCase names, the String keys also defined as constants in
 * ITransKeyOption, and adds a run of named int constants and six int tables. Every key string here
 * equals the value of some ITransKeyOption constant, so the two classes must change together for
 * both names to reach the same entry. The class declares no methods. It extends Activity, but
 * every member is static, so each member can be read without an instance.
 */
package com.quarira.transkey.params;

import android.app.Activity;

/**
 *
 * ParamKeys : class for define param keys and value objects to use in TransKey API
 */
public class ParamKeys extends Activity {
    /**
     * Each key is an exact copy of an ITransKeyOption string; this one, for example, equals
     * mTK_PARAM_PARAMS_ARRAY. Case and spelling both count, because Java string keys compare
     * case-sensitively.
     */
    public static final String paramsArray = "mTK_ParamsArray";
    public static final String resultsArray = "mTK_ResultsArray";

    /**
     * The input-limit and language keys match their ITransKeyOption counterparts, for example
     * maxLength and mTK_PARAM_INPUT_MAXLENGTH.
     */
    public static final String disableSpace = "mTK_disableSpace";
    public static final String disableSymbol = "mTK_disableSymbol";
    public static final String keypadType = "mTK_keypadType";
    public static final String maxLength = "mTK_maxLength";
    public static final String maxLengthMessage = "mTK_maxLengthMessage";
    public static final String minLength = "mTK_minLength";
    public static final String minLengthMessage = "mTK_minLengthMessage";
    public static final String useClearButton = "mTK_Use_ClearButton";
    public static final String language = "mTK_Language";

    public static final String secureData = "mTK_secureData";
    /**
     * secureDataRaw differs from secureData only in letter case, mTK_securedata versus
     * mTK_secureData, so as keys they name two separate entries. Its ITransKeyOption counterpart
     * is mTK_PARAM_RS_SECUREDATA.
     */
    public static final String secureDataRaw = "mTK_securedata";
    public static final String secureKey = "mTK_secureKey";
    /**
     * The string spells sequencialkey, and this spelling matches mTK_PARAM_SEQUENTIALKEY exactly.
     */
    public static final String sequentialKey = "mTK_sequencialkey";
    public static final String inputType = "mTK_inputType";
    public static final String cryptType = "mTK_cryptType";
    public static final String uniqueId = "mTK_uniqueId";

    public static final String rsaPublicKey = "mTK_rsa_public_key";
    public static final String rsaDataFormat = "mTK_rsa_data_format";
    /**
     * rsaDataFormat and rsaDataFormatKey hold one identical string, so they are two names for the
     * same entry.
     */
    public static final String rsaDataFormatKey = "mTK_rsa_data_format";
    public static final String dummyData = "mTK_dummyData";
    public static final String cipherData = "mTK_cipherData";
    public static final String cipherDataEx = "mTK_cipherDataEx";
    public static final String cipherDataExPadding = "mTK_cipherDataExPadding";
    public static final String cryptAlgorithm = "mTK_cryptAlgorithm";

    /**
     * The error message and error type keys match mTK_PARAM_ERROR_MESSAGE and mTK_PARAM_ERROR.
     */
    public static final String errorMessage = "mTK_errorMessage";
    public static final String error = "mTK_error";

    public static final String supportOrientation = "mTK_support_orientation";
    public static final String dataLength = "mTK_dataLength";
    /**
     * The custom alert, cursor and dummy-string keys mirror the mTK_PARAM_USE_CUSTOM_* group.
     */
    public static final String useCustomDummy = "mTK_use_custom_dummy";
    public static final String useCustomMaxAlert = "mTK_use_custom_max_alert";
    public static final String useCustomMinAlert = "mTK_use_custom_min_alert";
    public static final String useCustomCursor = "mTK_use_custom_cursor";
    public static final String useDummyString = "mTK_use_dummy_string";
    public static final String showComplete = "mTK_showComplete";
    public static final String showCursor = "mTK_showCursor";
    public static final String useAtmMode = "mTK_Use_ATM_Mode";
    public static final String useKeypadAnimation = "mTK_Use_Keypad_Animation";
    public static final String numberButtonMargin = "mTK_number_button_margin";
    public static final String qwertyButtonMargin = "mTK_qwerty_button_margin";
    public static final String numberHeight = "mTK_number_height";
    public static final String qwertyHeight = "mTK_qwerty_height";
    public static final String disableSymbolMessage = "mTK_disableSymbolMessage";
    public static final String hideTimerDelay = "mTK_Hide_Timer_Delay";
    public static final String playResButtonSound = "mTK_PlayResButtonSound";

    /**
     * The layout keys for margins, messages, reduce rate and width all carry the same strings as
     * the mTK_PARAM_KEYPAD_* and related constants.
     */
    public static final String keypadTopMargin = "mTK_SetKeypadTopMargin";
    public static final String keypadHighestTopMargin = "mTK_SetKeypadHighestTopMargin";
    public static final String keypadMargin = "mTK_SetKeypadMargin";
    public static final String noticeMessage = "mTK_Notice_Message";
    public static final String infoMessage = "mTK_InfoMessage";
    public static final String editCharReduceRate = "mTK_SetEditCharReduceRate";
    public static final String leftRightMargin = "mTK_LeftRightMargin";
    public static final String dialogKeypadWidth = "mTK_Dialog_Keypad_Width";
    /**
     * nameLabel uses the short string mTK_label, the value of mTK_PARAM_NAME_LABEL.
     */
    public static final String nameLabel = "mTK_label";
    public static final String uniqueIdEx = "mTK_uniqueIdEx";
    public static final String titleLabel = "mTK_title_label";
    public static final String alertDialogTitle = "mTK_alertdialog_title";

    public static final String useNavibar = "mTK_Use_Navibar";
    public static final String useShiftOption = "mTK_UseShiftOption";
    //Navibar관련
    public static final String customNaviImagePrefix = "mTK_Custom_NaviImage_Prefix";
    /**
     * This key matches mTK_PARAM_USE_RANDOM_NUMPAD_COMPLETE_BUTTON. The companion
     * change-to-rearrange key has no entry in this class.
     */
    public static final String useRandomNumpadCompleteButton = "mTK_use_random_numpad_complete_button";
    
    //CallBack 관련
    public static final String buttonEventListenerType = "mTK_ButtonEventListenerType";

    //sameKey관련
    public static final String sameKeyEncrypt = "mTK_SameKeyEncrypt";
    /**
     * keypadUseCancelBtn holds the numpad cancel-button string, which is the value of
     * mTK_PARAM_NUMPAD_USE_CANCEL_BUTTON. The qwerty cancel key has no entry here.
     */
    public static final String keypadUseCancelBtn = "mTK_NumpadUseCancelBtn";

    //Keypad관련
    public static final String qwertySwapSymbolRearrange = "mTK_querty_swap_symbol_rearrage";
    /**
     * This key string keeps the spelling of mTK_PARAM_RANDOM_NUMPAD_SWAP_BACKSPACE_COMPLETE.
     */
    public static final String numberSwapBackspaceComplete = "mTK_number_swap_backspace_complete";

    //Disable 관련
    public static final String disableButtonEffect = "mTK_DisableButtonEffect";
    public static final String disableDragEffect = "mTK_disable_drag_effect";

    //Accessibility
    public static final String useTalkBack = "mTK_UseTalkBack";
    public static final String supportSpeakPassword = "mTK_SupportSpeakPassword";

    /**
     * The popover label and toast alert keys mirror mTK_PARAM_POPOVER_INPUTLABEL_HIDE and the two
     * toast alert constants.
     */
    public static final String popoverInputLabelHide = "mTK_popover_inputLabel_hide";
    public static final String toastMaxAlert = "mTK_toastMaxAlert";
    public static final String toastMinAlert = "mTK_toastMinAlert";
    
    public static final String setHint = "mTK_setHint";
    public static final String setHintTextSize = "mTK_setHintTextSize";

    public static final String useAutoFocusing = "mTK_use_auto_focusing";
    
    // PREVENT SCREEN CAPTURE
    public static final String preventCapture = "mTK_Prevent_Capture";

    // secure data crypt
    public static final String pbkdf2Salt = "mTK_Pbkdf_salt";
    public static final String pbkdf2RandKey = "mTK_Pbkdf_randkey";
    /**
     * pbkdf2InitialVector holds the same string as mTK_PARAM_PBKDF2_IT.
     */
    public static final String pbkdf2InitialVector = "mTK_Pbkdf_initalVector";

    // Constants
    public static final int twoValueFirst = 2;
    /**
     * Several names share each value. For example, zeroValueFirst through zeroValueTenth are all
     * 0, and oneValueFirst through oneValueTenth are all 1. Each is a compile-time constant, so
     * its value is copied into using classes when they are compiled.
     */
    public static final int zeroValueFirst = 0;
    public static final int eightValue = 8;
    public static final int oneValueFirst = 1;
    public static final int oneValueSecond = 1;
    public static final int twoValueSecond = 2;
    public static final int oneValueThird = 1;
    public static final int twoValueThird = 2;
    public static final int oneValueFourth = 1;
    public static final int sixValueFirst = 6;
    public static final int nineValue = 9;
    public static final int zeroValueSecond = 0;
    public static final int zeroValueThird = 0;
    public static final int oneValueFifth = 1;
    public static final int sevenValueFirst = 7;
    public static final int sixValueSecond = 6;
    public static final int zeroValueFourth = 0;
    public static final int oneValueSixth = 1;
    public static final int zeroValueFifth = 0;
    public static final int twoValueFourth = 2;
    public static final int threeValueFirst = 3;
    public static final int zeroValueSixth = 0;
    public static final int oneValueSeventh = 1;
    public static final int zeroValueSeventh = 0;
    public static final int fourValueFirst = 4;
    public static final int threeValueSecond = 3;
    public static final int oneValueEighth = 1;
    public static final int fourValueSecond = 4;
    public static final int threeValueThird = 3;
    public static final int fiveValueFirst = 5;
    public static final int zeroValueEighth = 0;
    public static final int fiveValueSecond = 5;
    public static final int zeroValueNinth = 0;
    public static final int zeroValueTenth = 0;
    public static final int fourValueThird = 4;
    public static final int oneValueNinth = 1;
    public static final int sevenValueSecond = 7;
    public static final int oneValueTenth = 1;

    /**
     * Unlike the constants above, the six tables are static but not final. Both the array
     * references and their elements can therefore be replaced at runtime, and every reader shares
     * one instance of each.
     */
    public static int[] keyOrderTableA = {
            0x89, 0x19, 0x99, 0x29, 0xa9, 0x39, 0xb9, 0x49, 0xc9, 0x09
    };
    /**
     * Tables B, C, D and E each hold 37 entries, begin with the same ten values as table A, and
     * end with 0x01.
     */
    public static int[] keyOrderTableB = {
            0x89, 0x19, 0x99, 0x29, 0xa9, 0x39, 0xb9, 0x49, 0xc9, 0x09,
            0x8b, 0xbb, 0xa3, 0x1b, 0x2b, 0xcb, 0xab, 0xc3, 0xf3,
            0x0b, 0x83, 0x9b, 0x23, 0x33, 0xb3, 0x43, 0x53, 0xd3, 0x63,
            0x5b, 0x4b, 0x93, 0x3b, 0x13, 0x73, 0xe3, 0x01
    };
    public static int[] keyOrderTableC = {
            0x89, 0x19, 0x99, 0x29, 0xa9, 0x39, 0xb9, 0x49, 0xc9, 0x09,
            0x8a, 0xba, 0xa2, 0x1a, 0x2a, 0xca, 0xaa, 0xc2, 0xf2,
            0x0a, 0x82, 0x9a, 0x22, 0x32, 0xb2, 0x42, 0x52, 0xd2, 0x62,
            0x5a, 0x4a, 0x92, 0x3a, 0x12, 0x72, 0xe2, 0x01
    };
    /**
     * Table D keeps the same ten-value prefix and the same length as B, but lists its remaining
     * entries in a different order.
     */
    public static int[] keyOrderTableD = {
            0x89, 0x19, 0x99, 0x29, 0xa9, 0x39, 0xb9, 0x49, 0xc9, 0x09,
            0x83, 0x13, 0x93, 0x23, 0xa3, 0x33, 0xb3, 0x43, 0xc3,
            0x53, 0xd3, 0x63, 0xe3, 0x73, 0xf3, 0x0b, 0x8b, 0x1b, 0x9b,
            0x2b, 0xab, 0x3b, 0xbb, 0x4b, 0xcb, 0x5b, 0x01
    };
    public static int[] keyOrderTableE = {
            0x89, 0x19, 0x99, 0x29, 0xa9, 0x39, 0xb9, 0x49, 0xc9, 0x09,
            0x82, 0x12, 0x92, 0x22, 0xa2, 0x32, 0xb2, 0x42, 0xc2,
            0x52, 0xd2, 0x62, 0xe2, 0x72, 0xf2, 0x0a, 0x8a, 0x1a, 0x9a,
            0x2a, 0xaa, 0x3a, 0xba, 0x4a, 0xca, 0x5a, 0x01
    };
    /**
     * Table F has 32 entries and, unlike tables B through E, does not begin with table A's ten
     * values.
     */
    public static int[] keyOrderTableF = {
            0x81, 0x02, 0x91, 0x21, 0xa1, 0x7a, 0x31, 0x51, 0x41, 0xc1,
            0x03, 0xe1, 0xe9, 0x6a, 0xda, 0xea, 0xd9, 0xb1, 0x61, 0x71,
            0xf1, 0x7b, 0xfa, 0xd1, 0x6b, 0xdb, 0xeb, 0x59, 0x11, 0x69,
            0x79, 0xf9
    };

}
