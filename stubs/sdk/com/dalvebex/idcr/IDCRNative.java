/*
 * Stand-in for the native ID-card recognition engine (the vendor's .so behind Engine), which no
 * registry serves. Plain Java on the image it is given: it checks the licence (signature by the
 * vendor's key, package, expiry, coverage), finds the card as the region that stands out from the
 * frame's border, measures glare, crops, and hands back the images. It reads no text: the fields
 * stay empty.
 */
package com.dalvebex.idcr;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalvebex.idcr.result.IDCRScanResult;
import com.dalvebex.idcr.result.ResultCode;
import com.dalvebex.idcr.types.ModelType;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class IDCRNative {
    /** The vendor's licence-signing key (public half only). */
    private static final String VENDOR_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtlm8Vp4ZedNITokwwFvHhQt0LClMMYVWCSW1/Y9kzKOybpPmU+tJsQgtp7CZqpGp4KmURYMvceVeyIaSwcmr4Ik3msk2oXdzauJJjHG4Nk5phztLcMfracZlcuSby8vAt0n/4DBmXm+jE6RP4Dh8eXhLcxeVw+MPBxr+2gEpwShiHWMuiu5G4zDGCvQ1qKv5HsIV7rofd5+3K5G2MiLxXogGslDJ4FNNAlNhS4NT05uNwKrekFsXLaLvg6jRMQr62AjpTKqfEXUotbYiytmWQMJx7tro4hvrHFLg1fFlLkCFyUbUNsB1TeU4Ygd/Tm7dv7JcmaONbPo72FO7vjI5owIDAQAB";
    private static final int JPG = 0, PNG = 1, NV21 = 2, NV12 = 3, BGRA = 4;
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, State> ENGINES = new ConcurrentHashMap<>();

    private static final class State {
        String license;
        int orientation;
        int[] full, crop;
        int fullW, fullH, cropW, cropH;
    }

    /**
     * Licence: base64(payload) "." base64(SHA256withRSA signature), payload "package|yyyy-MM-dd|types"
     * with types the scanner type numbers covered, comma separated. Returns a ResultCode value.
     */
    static int load(Map<ModelType, byte[]> models, String licenseKey, int scannerType, long[] handle) {
        String payload;
        try {
            String[] parts = licenseKey.split("\\.");
            byte[] data = Base64.getDecoder().decode(parts[0]);
            Signature verifier = Signature.getInstance("SHA256withRSA");
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(VENDOR_KEY)));
            verifier.initVerify(key);
            verifier.update(data);
            if (parts.length != 2 || !verifier.verify(Base64.getDecoder().decode(parts[1]))) {
                return ResultCode.ERR_LICENSED.value();
            }
            payload = new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return ResultCode.ERR_LICENSED.value();
        }
        String[] fields = payload.split("\\|");
        if (fields.length != 3 || !fields[0].equals(Application.getProcessName())) {
            return ResultCode.ERR_LICENSED.value();
        }
        if (fields[1].compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) {
            return ResultCode.ERR_EXPIRED.value();
        }
        if (!("," + fields[2] + ",").contains("," + scannerType + ",")) {
            return ResultCode.ERR_LICENSE_CORVERAGE.value();
        }
        if (models == null || models.isEmpty()) {
            return ResultCode.ERR_NO_MODEL_FILES.value();
        }
        State state = new State();
        state.license = payload;
        handle[0] = NEXT.getAndIncrement();
        ENGINES.put(handle[0], state);
        return ResultCode.OK.value();
    }

    static boolean isLoaded(long handle) {
        return ENGINES.containsKey(handle);
    }

    static void reset(long handle) {
        State s = ENGINES.get(handle);
        if (s != null) {
            s.full = s.crop = null;
        }
    }

    static void release(long handle) {
        ENGINES.remove(handle);
    }

    static void setFrame(long handle, int orientation, int minimalScanMode) {
        State s = ENGINES.get(handle);
        if (s != null) {
            s.orientation = orientation;
        }
    }

    static String version() {
        return "IDCR Java stand-in 1.0";
    }

    static String license(long handle) {
        State s = ENGINES.get(handle);
        return s == null ? null : s.license;
    }

    /**
     * Finds the card: the bounding box of the pixels whose brightness differs by more than 40 from
     * the mean of the frame's border. Detected when the box covers at least a fifth of each side and
     * holds at least 5% of the pixels. Glare is the share of near-white pixels in the box.
     */
    static IDCRScanResult scan(long handle, byte[] buffer, int width, int height, int type, boolean full) {
        State s = ENGINES.get(handle);
        if (s == null) {
            return null;
        }
        IDCRScanResult result = new IDCRScanResult();
        int[] argb = decode(buffer, width, height, type, s);
        if (argb == null) {
            result.setCode(ResultCode.ERR_NO_IMAGE);
            return result;
        }
        int w = s.fullW, h = s.fullH;
        long border = 0;
        for (int x = 0; x < w; x++) border += gray(argb[x]) + gray(argb[(h - 1) * w + x]);
        for (int y = 0; y < h; y++) border += gray(argb[y * w]) + gray(argb[y * w + w - 1]);
        int bg = (int) (border / (2L * (w + h)));
        int left = w, top = h, right = -1, bottom = -1, count = 0, glare = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int g = gray(argb[y * w + x]);
                if (Math.abs(g - bg) > 40) {
                    count++;
                    if (g >= 250) glare++;
                    left = Math.min(left, x); right = Math.max(right, x);
                    top = Math.min(top, y); bottom = Math.max(bottom, y);
                }
            }
        }
        boolean detected = count >= w * h / 20 && right - left >= w / 5 && bottom - top >= h / 5;
        result.setCardDetected(detected);
        s.full = argb;
        if (detected) {
            result.setSpecularRatio((float) glare / count);
            s.cropW = right - left + 1;
            s.cropH = bottom - top + 1;
            s.crop = new int[s.cropW * s.cropH];
            for (int y = 0; y < s.cropH; y++) {
                System.arraycopy(argb, (top + y) * w + left, s.crop, y * s.cropW, s.cropW);
            }
            result.setCompleted(full);
        }
        return result;
    }

    /** The stored image as a buffer of the given type; size gets width and height. */
    static byte[] resultImage(long handle, int imageType, String extraName, int bufferType, int quality, int[] size) {
        State s = ENGINES.get(handle);
        if (s == null) {
            return null;
        }
        boolean fullFrame = imageType == 2 || imageType == 7 || (imageType == 255 && "full_frame_mask_image".equals(extraName));
        boolean crop = imageType == 0 || imageType == 1 || imageType == 16 || (imageType == 255 && "crop_margin_image".equals(extraName));
        int[] pixels = fullFrame ? s.full : crop ? s.crop : null;
        if (pixels == null) {
            return null;
        }
        size[0] = fullFrame ? s.fullW : s.cropW;
        size[1] = fullFrame ? s.fullH : s.cropH;
        if (bufferType == BGRA) {
            byte[] out = new byte[pixels.length * 4];
            for (int i = 0; i < pixels.length; i++) {
                out[i * 4] = (byte) pixels[i];
                out[i * 4 + 1] = (byte) (pixels[i] >> 8);
                out[i * 4 + 2] = (byte) (pixels[i] >> 16);
                out[i * 4 + 3] = (byte) (pixels[i] >> 24);
            }
            return out;
        }
        return compress(pixels, size[0], size[1], bufferType, quality);
    }

    static byte[] encode(byte[] buffer, int width, int height, int type, int quality) {
        State tmp = new State();
        int[] argb = decode(buffer, width, height, type, tmp);
        return argb == null ? null : compress(argb, tmp.fullW, tmp.fullH, JPG, quality);
    }

    static byte[] swapChannels(byte[] buffer, int pixels) {
        byte[] out = buffer.clone();
        for (int i = 0; i < pixels; i++) {
            out[i * 4] = buffer[i * 4 + 2];
            out[i * 4 + 2] = buffer[i * 4];
        }
        return out;
    }

    private static int gray(int argb) {
        return (((argb >> 16) & 0xff) * 30 + ((argb >> 8) & 0xff) * 59 + (argb & 0xff) * 11) / 100;
    }

    private static int[] decode(byte[] buffer, int width, int height, int type, State s) {
        if (buffer == null || buffer.length == 0) {
            return null;
        }
        if (type == JPG || type == PNG) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            if (bitmap == null) {
                return null;
            }
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            int[] argb = new int[width * height];
            bitmap.getPixels(argb, 0, width, 0, 0, width, height);
            s.fullW = width;
            s.fullH = height;
            return argb;
        }
        if (width <= 0 || height <= 0 || buffer.length < width * height) {
            return null;
        }
        int[] argb = new int[width * height];
        for (int i = 0; i < argb.length; i++) {
            if (type == BGRA) {
                argb[i] = (buffer[i * 4 + 3] & 0xff) << 24 | (buffer[i * 4 + 2] & 0xff) << 16 | (buffer[i * 4 + 1] & 0xff) << 8 | (buffer[i * 4] & 0xff);
            } else {
                int y = buffer[i] & 0xff; // NV21/NV12: the luminance plane comes first
                argb[i] = 0xff000000 | y << 16 | y << 8 | y;
            }
        }
        s.fullW = width;
        s.fullH = height;
        return argb;
    }

    private static byte[] compress(int[] argb, int width, int height, int type, int quality) {
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(type == PNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
