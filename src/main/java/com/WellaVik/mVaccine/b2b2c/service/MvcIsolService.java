/*
 * Answers one binder call, isMagiskPresent, by checking this process's mount table and then a
 * fixed list of paths.
 */
package com.WellaVik.mVaccine.b2b2c.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

// Isolated-process service that looks for Magisk: its mounts in /proc/self/mounts and its files.
public final class MvcIsolService extends Service {
    static final String[] MAGISK_PATHS = {"/sbin/.magisk", "/data/adb/magisk", "/cache/.disable_magisk", "/dev/.magisk.unblock"};

    private final IMvcIsolService.Stub binder = new IMvcIsolService.Stub() {
        @Override
        public boolean isMagiskPresent() {
            return magiskPresent("/proc/self/mounts");
        }
    };

    /**
     * Returns true at the first hit: any mount line containing "magisk" in any letter case,
     * otherwise any listed path that exists. An unreadable mount table falls through to the path
     * checks, and no hit at all gives false.
     */
    static boolean magiskPresent(String mounts) {
        try (BufferedReader in = new BufferedReader(new FileReader(mounts))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.toLowerCase().contains("magisk")) {
                    return true;
                }
            }
        } catch (Exception e) {
            // no mount table to read
        }
        for (String p : MAGISK_PATHS) {
            if (new File(p).exists()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
