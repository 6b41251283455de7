/*
 * Static int holders, each 0 until assigned; the class cannot be instantiated.
 */
package com.WellaVik.mVaccine.ipc;

public final class ExtraKeys {
    private ExtraKeys() { /* no instance */ }

    public static int keyC;
    public static int keyL;
    public static int keyName;
    public static int keyD;
    public static int keyF;
}
