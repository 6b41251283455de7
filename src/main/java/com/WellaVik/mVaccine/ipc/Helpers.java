/*
 * Declares no members, and its private constructor keeps it from being instantiated.
 */
package com.WellaVik.mVaccine.ipc;

public final class Helpers
{
    private Helpers()
    {
    }
}
