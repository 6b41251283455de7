package com.dalvebex.idcr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * File helpers of the engine facade.
 */
public class EngineUtil {
    /** Paths of the files in dir (not recursive) whose extension is one of the given ones, sorted. */
    public static String[] findFiles(String dir, String[] extensions) {
        List<String> found = new ArrayList<>();
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName().toLowerCase(Locale.ROOT);
                for (String ext : extensions) {
                    if (f.isFile() && name.endsWith("." + ext)) {
                        found.add(f.getAbsolutePath());
                        break;
                    }
                }
            }
        }
        java.util.Collections.sort(found);
        return found.toArray(new String[0]);
    }

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] readFileBinary(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static boolean writeFileBinary(String path, byte[] data) throws IOException {
        if (data == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
        return true;
    }
}
