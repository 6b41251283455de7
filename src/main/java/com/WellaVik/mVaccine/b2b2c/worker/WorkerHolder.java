/*
 * Empty class in the worker package that declares no members.
 */
package com.WellaVik.mVaccine.b2b2c.worker;

final class WorkerHolder {
}
