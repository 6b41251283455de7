/*
 * Stand-in for org.beyka.tiffbitmapfactory.TiffSaver (Android-TiffBitmapFactory, a native library
 * that no registry serves). Plain Java: appends the bitmap as one more page (24-bit RGB, one strip,
 * LZW or uncompressed) to a little-endian baseline TIFF, creating the file if it does not exist.
 */
package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class TiffSaver {

    public static class SaveOptions {
        /** null writes the pixels uncompressed. */
        public CompressionScheme compressionScheme;
    }

    /** false when there is no bitmap or the file cannot be written. */
    public static boolean appendBitmap(String destination, Bitmap bitmap, SaveOptions options) {
        if (bitmap == null) {
            return false;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgb = new byte[w * h * 3];
        for (int i = 0; i < pixels.length; i++) {
            rgb[i * 3] = (byte) (pixels[i] >> 16);
            rgb[i * 3 + 1] = (byte) (pixels[i] >> 8);
            rgb[i * 3 + 2] = (byte) pixels[i];
        }
        boolean lzw = options != null && options.compressionScheme == CompressionScheme.LZW;
        byte[] strip = lzw ? lzw(rgb) : rgb;
        File file = new File(destination);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            long link; // where the offset of the new page goes
            if (raf.length() < 8) {
                raf.setLength(0);
                raf.write(new byte[]{'I', 'I', 42, 0, 0, 0, 0, 0});
                link = 4;
            } else {
                link = 4;
                long ifd = readInt(raf, 4);
                while (ifd != 0) {
                    raf.seek(ifd);
                    int entries = readShort(raf);
                    link = ifd + 2 + 12L * entries;
                    ifd = readInt(raf, link);
                }
            }
            long stripOffset = align(raf.length());
            long bitsOffset = stripOffset + strip.length + (strip.length & 1);
            long ifdOffset = bitsOffset + 6;
            ByteBuffer page = ByteBuffer.allocate((int) (ifdOffset - stripOffset) + 2 + 10 * 12 + 4).order(ByteOrder.LITTLE_ENDIAN);
            page.put(strip);
            page.position((int) (bitsOffset - stripOffset));
            page.putShort((short) 8).putShort((short) 8).putShort((short) 8);
            page.putShort((short) 10);
            entry(page, 256, 4, 1, w);
            entry(page, 257, 4, 1, h);
            entry(page, 258, 3, 3, (int) bitsOffset);
            entry(page, 259, 3, 1, lzw ? 5 : 1);
            entry(page, 262, 3, 1, 2);
            entry(page, 273, 4, 1, (int) stripOffset);
            entry(page, 277, 3, 1, 3);
            entry(page, 278, 4, 1, h);
            entry(page, 279, 4, 1, strip.length);
            entry(page, 284, 3, 1, 1);
            page.putInt(0);
            raf.seek(stripOffset);
            raf.write(page.array());
            raf.seek(link);
            raf.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) ifdOffset).array());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static long align(long offset) {
        return (offset + 1) & ~1L;
    }

    private static void entry(ByteBuffer b, int tag, int type, int count, int value) {
        b.putShort((short) tag).putShort((short) type).putInt(count);
        if (type == 3 && count == 1) {
            b.putShort((short) value).putShort((short) 0);
        } else {
            b.putInt(value);
        }
    }

    private static int readShort(RandomAccessFile raf) throws IOException {
        return raf.read() | raf.read() << 8;
    }

    private static long readInt(RandomAccessFile raf, long at) throws IOException {
        raf.seek(at);
        return (raf.read() | raf.read() << 8 | raf.read() << 16 | (long) raf.read() << 24);
    }

    /** TIFF LZW: codes of 9 to 12 bits, most significant bit first; Clear when the table is full. */
    private static byte[] lzw(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] acc = {0, 0}; // bit buffer, bits in it
        Map<Long, Integer> table = new HashMap<>();
        int next = 258, width = 9;
        write(out, acc, 256, width);
        int prefix = -1;
        for (byte value : data) {
            int c = value & 0xff;
            if (prefix < 0) {
                prefix = c;
                continue;
            }
            Integer code = table.get(((long) prefix << 8) | c);
            if (code != null) {
                prefix = code;
                continue;
            }
            write(out, acc, prefix, width);
            table.put(((long) prefix << 8) | c, next++);
            if (next > (1 << width) - 1) {
                width++;
            }
            if (next == 4094) {
                write(out, acc, 256, width);
                table.clear();
                next = 258;
                width = 9;
            }
            prefix = c;
        }
        if (prefix >= 0) {
            write(out, acc, prefix, width);
            // the decoder adds an entry for the code just read, and widens or clears as here
            if (++next == 4094) {
                write(out, acc, 256, width);
                width = 9;
            } else if (next > (1 << width) - 1) {
                width++;
            }
        }
        write(out, acc, 257, width);
        if (acc[1] > 0) {
            out.write(acc[0] << (8 - acc[1]));
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, int[] acc, int code, int width) {
        acc[0] = (acc[0] << width) | code;
        acc[1] += width;
        while (acc[1] >= 8) {
            out.write(acc[0] >> (acc[1] - 8));
            acc[1] -= 8;
            acc[0] &= (1 << acc[1]) - 1;
        }
    }
}
