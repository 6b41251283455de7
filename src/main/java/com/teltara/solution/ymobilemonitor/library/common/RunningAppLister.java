/*
 * Lists running processes whose first command-line argument, with any ":suffix" removed, looks
 * like a dotted package name.
 */
package com.teltara.solution.ymobilemonitor.library.common;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running apps from /proc: each process whose command line is a package name.
 */
public class RunningAppLister {

    public static class RunningAppInfo {
        public final String packageName;

        RunningAppInfo(String packageName) {
            this.packageName = packageName;
        }
    }

    public static List<RunningAppInfo> getRunningApps() {
        List<RunningAppInfo> apps = new ArrayList<RunningAppInfo>();
        File[] procs = new File("/proc").listFiles();
        if (procs == null) {
            return apps;
        }
        for (File proc : procs) {
            // Only numeric entries are process directories.
            if (!proc.getName().matches("\\d+")) {
                continue;
            }
            try {
                // trim also strips trailing NULs; indexOf then keeps only the first NUL-separated
                // argument.
                String cmdline = new String(Files.readAllBytes(new File(proc, "cmdline").toPath()), StandardCharsets.UTF_8).trim();
                int end = cmdline.indexOf('\0');
                String name = end >= 0 ? cmdline.substring(0, end) : cmdline;
                int colon = name.indexOf(':');
                // "com.example.app:remote" becomes "com.example.app", so an app with several
                // processes appears once per process.
                if (colon > 0) {
                    name = name.substring(0, colon);
                }
                // Needs at least two dot-separated parts, each starting with a letter, so
                // "system_server" and "/system/bin/sh" are skipped.
                if (name.matches("[a-zA-Z][\\w]*(\\.[a-zA-Z][\\w]*)+")) {
                    apps.add(new RunningAppInfo(name));
                }
            } catch (Exception e) {
                // the process ended or can't be read
            }
        }
        return apps;
    }
}
