package com.dalleria.wellavik.onepass.sdk.common;

import android.content.Context;

/**
 * The SDK's result codes as the app sees them. The SDK hands its codes on unchanged (1200 OK,
 * 6xxx SDK errors, 1xxx server errors); the texts of its error messages are not in the tree,
 * so a message names the code.
 */
public class RaonResultCode {

    public static int getTypedCode(int code) {
        return code;
    }

    public static String getErrorMessage(int code, Context context) {
        return "OnePass error " + code;
    }
}
