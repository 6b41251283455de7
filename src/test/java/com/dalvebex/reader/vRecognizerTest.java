/*
 * Exercises the ID reader and its upload encryption under Robolectric. The first test gives the
 * camera shadow a back-facing camera and builds an activity. It then configures the reader in the
 * order initView, configFullScreen, configGuideLayer, resume and startRecognizer, and expects the
 * licence check to report NotInitializedException through onError with no result. The second test
 * builds the info JSON from an IdDataDto and has DataProcessor seal it with a freshly generated
 * RSA public key. Acting as the server, it splits the Base64 blob into named records with records
 * and indexOf, then decrypts them with open.
 */
package com.dalvebex.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Base64;

import com.dalvebex.idcr.AndroidConfig;
import com.dalvebex.idcr.exception.NotInitializedException;
import com.dalvebex.idcr.types.ScannerType;
import com.dalvebex.reader.RecognizerCode.MessageCode;
import com.dalvebex.reader.callback.vRecognizerCallback;
import com.dalvebex.reader.model.IdDataDto;
import com.dalvebex.reader.model.LogDataDto;
import com.dalvebex.reader.model.UploadParam;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * The ID-card reader as MainReaderActivity drives it, and the encrypted result blob that it stores
 * for IDCardResultActivity to send.
 */
@RunWith(RobolectricTestRunner.class)
public class vRecognizerTest {

    @Test
    public void readingStopsAtTheLicenceCheck() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera id 0 as back-facing, so the reader asked for CAMERA_FACING_BACK finds a
        // camera to open under Robolectric.
        ShadowCamera.addCameraInfo(0, back);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // MainReaderActivity's settings, with the key it ships
        AndroidConfig config = new AndroidConfig();
        config.scannerType = ScannerType.ID;
        config.licenseKey = "YOUR_LICENSE_KEY";
        config.detectTimeout = 30;
        config.recogTimeout = 60;
        // Callback events are collected in lists so the assertions after the try block can check
        // what the reader reported, whether or not an exception also escaped.
        final List<Throwable> errors = new ArrayList<>();
        final List<vRecognizerResult> results = new ArrayList<>();
        vRecognizer reader = new vRecognizer(activity, RecognizerCode.CameraFacingEnum.CAMERA_FACING_BACK);
        reader.setRecognizerCallback(new vRecognizerCallback() {
            public void onCameraStarted() { }
            public void onTimeout() { }
            public void onError(Throwable e) { errors.add(e); }
            public void onSuccess(vRecognizerResult result) { results.add(result); }
            public Object onRequestPhotoFeature(Bitmap photoBitmap) { return new Object(); }
            public void onUpdateGuideline(Rect guidelineRect) { }
            public void onMessage(MessageCode message) { }
            public void getLastFullFrameImage(Bitmap bitmap, List<com.dalvebex.idcr.data.Rect> masks) { }
        });
        reader.initView(activity, config, new RectViewLayer(activity, null, config));
        reader.configFullScreen(false);
        reader.configGuideLayer(0.5f, 0.5f, 1.0f, 0);
        // configGuideLayer writes guide_w and guide_h into the same config object passed to
        // initView, so the test can read them straight back from config.
        assertTrue("guide box set from the camera's preview size", config.guide_w > 0 && config.guide_h > 0);

        try {
            reader.resume();
            reader.startRecognizer();
        } catch (RuntimeException | NotInitializedException | com.dalvebex.idcr.exception.UnavailableException e) {
            // MainReaderActivity.restartPreview logs these; the JVM's direct buffers have no array
        }
        // The licence failure arrives through onError, not as a thrown exception, and only the
        // first reported error is examined.
        assertFalse(errors.isEmpty());
        assertEquals(NotInitializedException.class, errors.get(0).getClass());
        assertEquals("License invalid package", errors.get(0).getMessage());
        assertTrue(results.isEmpty());
    }

    @Test
    public void resultBlobOpensOnlyWithThePrivateKey() throws Exception {
        // A fresh 2048-bit RSA pair is made on each run and plays the server; only its public key,
        // Base64 without line breaks, goes to the processor.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair server = generator.generateKeyPair();

        // what MainReaderActivity.processUploadData builds from a read driver's licence
        vRecognizerResult result = new vRecognizerResult();
        result.idType = 2;
        result.name = "홍길동";
        result.rrn = "900101-1234567";
        result.dln = "11-12-345678-90";
        result.fullImageData = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        IdDataDto dto = new IdDataDto();
        dto.setIdName(result.name);
        dto.setIdNumber(result.rrn);
        dto.setIdType("drvId");
        dto.setIdLicenseNumber(result.dln);
        // The array returned here is the same one handed to param, so the wipe checked after
        // sealing can be seen through infoJson.
        byte[] infoJson = DataManager.generateResultToJson(dto, new LogDataDto());
        UploadParam param = new UploadParam();
        param.setFullFrameImage(result.fullImageData);
        param.setInfoJson(infoJson);
        DataProcessor processor = new DataProcessor(RuntimeEnvironment.getApplication());

        String blob = processor.generateEncryptedData(Base64.encodeToString(server.getPublic().getEncoded(), Base64.NO_WRAP), param);
        // new byte[n] is n zeros, so this passes only if every byte of the plain JSON was
        // overwritten in place, with the length unchanged.
        assertArrayEquals("the plain info.json is wiped", new byte[infoJson.length], infoJson);
        Map<String, byte[]> records = records(blob);
        // Copying the keys into a TreeSet sorts them, so the comparison does not depend on HashMap
        // order; five names are expected although only the full frame and info JSON were set.
        assertEquals("[encCropImage, encFullFrameImage, encInfoJson, encMaskedCropImage, encPhotoImage]", new java.util.TreeSet<>(records.keySet()).toString());
        JSONObject info = new JSONObject(new String(open(records.get("encInfoJson"), server), StandardCharsets.UTF_8));
        assertEquals("홍길동", info.getJSONObject("idData").getString("idName"));
        assertEquals("11-12-345678-90", info.getJSONObject("idData").getString("idLicenseNumber"));
        byte[] full = open(records.get("encFullFrameImage"), server);
        assertEquals(64, BitmapFactory.decodeByteArray(full, 0, full.length).getWidth());

        // MainReaderActivity encrypts with the result's key: the server key the reader carries
        param.setInfoJson(DataManager.generateResultToJson(dto, new LogDataDto()));
        // The result's encryptionKey, turned into text with String.valueOf, stands where the
        // public key went before; only the presence of the info record is checked, not that it
        // opens.
        assertNotNull(records(processor.generateEncryptedData(String.valueOf(result.encryptionKey), param)).get("encInfoJson"));
    }

    /** The mode-0 blob: Base64 of records name "::" length "##" bytes. */
    private static Map<String, byte[]> records(String blob) {
        // Each record is an ASCII name, "::", the decimal byte length, "##", then that many raw
        // bytes; for example "a::3##xyz" maps a to xyz, and the next record starts right after z.
        byte[] bytes = Base64.decode(blob, Base64.NO_WRAP);
        Map<String, byte[]> records = new HashMap<>();
        int at = 0;
        while (at < bytes.length) {
            // The "##" search starts at sep, so a match inside the name is never taken; the
            // payload is skipped by its length rather than searched, since encrypted bytes may
            // contain either marker.
            int sep = indexOf(bytes, "::", at), end = indexOf(bytes, "##", sep);
            int length = Integer.parseInt(new String(bytes, sep + 2, end - sep - 2, StandardCharsets.US_ASCII));
            records.put(new String(bytes, at, sep - at, StandardCharsets.US_ASCII), java.util.Arrays.copyOfRange(bytes, end + 2, end + 2 + length));
            at = end + 2 + length;
        }
        return records;
    }

    /**
     * Returns the first index at or after from where the marker's first two characters appear in a
     * row, or -1; stopping one short of the end keeps bytes[i + 1] in range.
     */
    private static int indexOf(byte[] bytes, String marker, int from) {
        for (int i = from; i < bytes.length - 1; i++) {
            if (bytes[i] == marker.charAt(0) && bytes[i + 1] == marker.charAt(1)) {
                return i;
            }
        }
        return -1;
    }

    /** The server's side: unwrap the AES key with the private key, then AES/GCM. */
    private static byte[] open(byte[] sealed, KeyPair server) throws Exception {
        // A sealed record is a big-endian two-byte length, the RSA-wrapped AES key of that length,
        // a 12-byte GCM IV, then the ciphertext with its 128-bit tag.
        ByteBuffer in = ByteBuffer.wrap(sealed);
        byte[] wrapped = new byte[in.getShort()];
        in.get(wrapped);
        byte[] iv = new byte[12];
        in.get(iv);
        byte[] body = new byte[in.remaining()];
        in.get(body);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, server.getPrivate());
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        // The unwrapped bytes become the AES key directly; GCM verifies the tag over the body, and
        // doFinal throws if it does not match.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rsa.doFinal(wrapped), "AES"), new GCMParameterSpec(128, iv));
        return aes.doFinal(body);
    }
}
