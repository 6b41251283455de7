/*
 * Holds the fingerprint prompt's look in process-wide static fields: a layout resource id, the
 * title, hint and failure colors and texts, and whether a back button is used. Each setter
 * overwrites its value for every later getter call, with no validation or locking. The texts start
 * empty and the layout id starts at 0.
 */
package com.dalleria.oms;

/**
 * Settings of the fingerprint authenticator's prompt.
 */
public class OMSFingerPrintManager {

    private static int fingerPrintLayout = 0;
    /**
     * Colors are packed 0xAARRGGBB ints, and each default has alpha 0xFF.
     */
    private static int titleColor = 0xFF222222;
    private static int hintColor = 0xFF666666;
    private static int failColor = 0xFFFF4646;
    private static String titleText = "";
    private static String hintText = "";
    private static String failText = "";
    private static boolean backButton = true;

    public static void SetFingerPrintLayout(int resId) { fingerPrintLayout = resId; }
    public static void SetTitleColor(int color) { titleColor = color; }
    public static void SetHintColor(int color) { hintColor = color; }
    public static void SetFailColor(int color) { failColor = color; }
    public static void SetTitleText(String text) { titleText = text; }
    public static void SetHintText(String text) { hintText = text; }
    public static void SetFailText(String text) { failText = text; }
    public static void SetIsBackButton(boolean use) { backButton = use; }

    public static int GetFingerPrintLayout() { return fingerPrintLayout; }
    public static int GetTitleColor() { return titleColor; }
    public static int GetHintColor() { return hintColor; }
    public static int GetFailColor() { return failColor; }
    public static String GetTitleText() { return titleText; }
    public static String GetHintText() { return hintText; }
    public static String GetFailText() { return failText; }
    public static boolean IsBackButton() { return backButton; }
}
