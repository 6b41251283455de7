/*
 * Unpacks a zip archive into a target directory, one entry at a time. unzip reads entries in order
 * from a ZipInputStream and joins each name onto the target path. checkPath compares canonical
 * paths, and unzip skips any entry whose resolved file would land outside the target. decompress
 * only forwards to unzip, and the two closeQuietly overloads close a stream if it is non-null,
 * printing any IOException instead of throwing it.
 */
package com.solrelia.smartmedic;

import com.dalleria.mvaccine.crypto.BerCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class CompressionUtil {
    public static void unzip(final String zipFile, final String location) {
        final File newDir = new File(location);

        try {
            checkPath(newDir, location);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        if (!newDir.exists()) {
            newDir.mkdirs();
        }

        // One 1 KB buffer is reused for every entry, so an entry larger than 1 KB is copied over
        // several read calls.
        byte[] buffer = new byte[1024];

        FileInputStream fileInputStream = null;
        ZipInputStream zipInputStream = null;

        FileOutputStream fileOutputStream = null;

        try {
            fileInputStream = new FileInputStream(zipFile);
            zipInputStream = new ZipInputStream(fileInputStream);

            ZipEntry zipEntry = zipInputStream.getNextEntry();
            while (zipEntry != null) {
                final String fileName = zipEntry.getName();
                File newFile = null;

                // The raw entry name is appended to location, so for location /a/out a name such
                // as ../x resolves to /a/x and fails the check below.
                newFile = new File(location + File.separator + fileName);
                try {
                    checkPath(newFile, location);
                } catch (final Exception e) {
                    e.printStackTrace();
                    // Skip entries that would be written outside the target directory
                    zipInputStream.closeEntry();
                    zipEntry = zipInputStream.getNextEntry();
                    continue;
                }
                final File parentDir = new File(newFile.getParent());
                try {
                    checkPath(parentDir, location);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                parentDir.mkdirs();

                fileOutputStream = new FileOutputStream(newFile);

                int len = 0;
                // read returns data for the current entry only and stops with 0 or -1 at its end,
                // so each output file gets exactly one entry.
                while ((len = zipInputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, len);
                }

                fileOutputStream.close();
                // closeEntry must come before getNextEntry so the stream moves past whatever
                // remains of this entry.
                zipInputStream.closeEntry();
                zipEntry = zipInputStream.getNextEntry();
            }

            zipInputStream.closeEntry();

            zipInputStream.close();
            fileInputStream.close();

        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    private static void checkPath(final File file, final String baseFilePath) throws Exception {
        final String destinationPath = new File(baseFilePath).getCanonicalPath();

        // A separator is appended to both sides so that a sibling such as /a/out2 does not pass as
        // a prefix of /a/out, while the base itself (/a/out/ against /a/out/) still passes.
        if (!(file.getCanonicalPath() + File.separator).startsWith(destinationPath + File.separator)) {
            throw new Exception(String.format(BerCodec.decode(""), destinationPath));
        }
    }

    /**
     * A null stream is ignored, and a failing close is only printed, so callers can use this in
     * cleanup code without a try block.
     */
    public static void closeQuietly(FileInputStream fis) {
        if (fis != null) {
            try {
                fis.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeQuietly(FileOutputStream fos) {
        if (fos != null) {
            try {
                fos.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Another name of unzip, used by the callers.
    public static void decompress(final String zipFile, final String location) {
        unzip(zipFile, location);
    }
}
