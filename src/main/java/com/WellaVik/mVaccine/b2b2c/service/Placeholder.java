/*
 * Empty package-private class with no members; nothing in it runs.
 */
package com.WellaVik.mVaccine.b2b2c.service;

final class Placeholder {
}
