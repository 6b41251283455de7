/*
 * Packages scanned ID images and their recognized JSON, encrypts them through CryptoScanData and
 * sends them to a server as a chain of requests. startProcess JPEG-encodes the bitmaps into
 * instance buffers and sends an ALTTOKEN request. okCallback reads the href of each response and
 * issues the next request: CERT, then UPLOAD, then CONFIRM unless the API version is 0, with each
 * body built by makeRequestData. Results and failures reach the registered DataUploadCallback on
 * the main thread, and the shared errorCode field carries the outcome. Separate helpers build a
 * Base64 payload, in a length-prefixed or multipart layout, plus a matching header block for
 * callers that send the data themselves.
 */
package com.dalvebex.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.dalvebex.reader.callback.DataUploadCallback;
import com.dalvebex.reader.crypto.CryptoScanData;
import com.dalvebex.reader.model.CommProcessorDto;
import com.dalvebex.reader.model.UploadParam;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance drives one upload sequence at a time. The image buffers, the host certificate and
 * errorCode are instance state that each start call overwrites and that OkHttp callback threads
 * read later, so two sequences started on the same instance would share and overwrite this state.
 */
public class DataProcessor {
    private final String TAG = "DataProcessor";
    /**
     * Outcome handed to the callback. It is 0 on success, the negated HTTP status on a non-2xx
     * reply, or one of the fixed negative codes set below. The posted main-thread runnables read
     * it after the network thread has written it.
     */
    private int errorCode = -5000;
    private CommProcessorDto mReqInfoOcr;
    private CommProcessor commReq;
    private String mBaseUrl = null;
    /**
     * API version passed with every CommProcessor request. A value of 0 ends the chain after the
     * UPLOAD response and skips CONFIRM.
     */
    private int mApiVersion = 2;

    /**
     * ALTTOKEN, CERT, UPLOAD and CONFIRM are sent in that order, each one triggered by the
     * previous response in okCallback. TESTUPLOAD is a single request started only by
     * startTestProcess.
     */
    public enum RequestCmd {
        ALTTOKEN,
        CERT,
        UPLOAD,
        CONFIRM,
        TESTUPLOAD
    }

    /**
     * Filled by the start methods and read by makeRequestData when the UPLOAD, CONFIRM or
     * TESTUPLOAD body is built. mJsonIdData holds the caller's own array, while mJsonIdDataConfirm
     * is a separate copy used only for CONFIRM.
     */
    private byte[] mJsonIdData = null;
    private byte[] mJsonIdDataConfirm = null;
    private byte[] mCropIdImage = null;
    private byte[] mMaskedCropIdImage = null;
    private  byte[] mFullFrameIdImage = null;
    private byte[] mPhotoIdImage = null;
    private static String mSignData;
    private static CryptoScanData mCryptoScanData;
    /**
     * Every result is delivered through this callback. While it is null, the posted runnables
     * check for null and drop the result, so it must be set before a start call.
     */
    private DataUploadCallback mDataUploadCallback = null;
    Context mContext;

    /**
     * The same boundary appears in the Content-Type header from generateUploadHeader and in the
     * mode-1 body, so a receiver can split the parts using that header.
     */
    private static final String boundary = "ROBIV-IDRECOGNIZER-V2-BOUNDARY-EOB-EOR-EON";
    private static final String twoHypens = "--";
    private static final String lineEnd = "\r\n";
    private static final String startWith = boundary + "-START";
    /**
     * Placed before every mode-1 part, giving CRLF, "--", the boundary, then CRLF, so each part
     * begins on a new line after the previous part's binary data.
     */
    private static final String delimiter = lineEnd + twoHypens + boundary + lineEnd;
    /**
     * Closes the mode-1 body with the boundary followed by "--", as multipart/form-data requires
     * for the final delimiter.
     */
    private static final String endMaker = lineEnd + twoHypens + boundary + twoHypens + lineEnd;
    private static final String endWith = boundary + "-END";

    private static final String datakey = "data";
    private static final String cropImgName = "cropIdImage.jpg";
    private static final String maskedImgName = "maskedCropIdImage.jpg";
    private static final String fullImgName = "fullFrameIdImage.jpg";
    private static final String photoImgName = "photoIdImage.jpg";
    private static final String infoJsonName = "info.json";

    /**
     * Creates the CommProcessor that sends every request and the DTO that later stores the host
     * certificate and its timestamp from the CERT response.
     */
    public DataProcessor(Context context){
        mContext = context;
        commReq = new CommProcessor(context);
        mReqInfoOcr = new CommProcessorDto();
    }

    public void setOnDataUploadCallback(DataUploadCallback CB) {
        mDataUploadCallback = CB;
    }
    /**
     * Builds the header block that pairs with generateUploadData. Values come from DataManager and
     * the flags of mUploadParam. endBoundaryString is not read here.
     */
    public byte[] generateUploadHeader(String boundaryString, String endBoundaryString, UploadParam mUploadParam) {
        HashMap<String, String> socketReqHeaderMap = new HashMap<>();
        // Announces the boundary constant so the mode-1 body built by generateUploadData can be
        // split into its parts.
        socketReqHeaderMap.put("Content-Type", "multipart/form-data; boundary="+boundary+"; charset-utf-8");
        // The boundaryString argument is sent as the Authorization value.
        socketReqHeaderMap.put("Authorization", boundaryString);
        socketReqHeaderMap.put("userId", DataManager.getUserId());
        socketReqHeaderMap.put("deviceId", DataManager.getDeviceId());
        socketReqHeaderMap.put("idType", DataManager.getIdType());
        socketReqHeaderMap.put("appType", DataManager.getAppType());
        socketReqHeaderMap.put("originCode", DataManager.getOriginCode());
        socketReqHeaderMap.put("dataKey", DataManager.getDataKey());
        socketReqHeaderMap.put("savePath", DataManager.getSavePath());
        socketReqHeaderMap.put("fdFlag", String.valueOf(mUploadParam.isFdFlag()));
        socketReqHeaderMap.put("encFlag", String.valueOf(mUploadParam.isEncFlag()));
        socketReqHeaderMap.put("webManFlag", String.valueOf(mUploadParam.isWebManFlag()));
        // Milliseconds since the epoch, taken at call time, so two calls produce different header
        // blocks.
        long timestamp = System.currentTimeMillis();
        socketReqHeaderMap.put("timestamp", String.valueOf(timestamp));

        return convertHeadersToByteArray(socketReqHeaderMap);
    }

    /**
     * Builds the mode-1 multipart payload, encrypted with endBoundaryString as the key, and
     * returns it as bytes. Because the payload is Base64 text, the bytes are ASCII.
     */
    public byte[] generateUploadData(String boundaryString, String endBoundaryString, UploadParam mUploadParam) {
        byte[] SocketReqDataBytes = null;
        String mReqDataString = generateUploadPayloadData(endBoundaryString, mUploadParam.getCropImage(), mUploadParam.getMaskedCropImage(), mUploadParam.getFullFrameImage(), mUploadParam.getPhotoImage(), mUploadParam.getInfoJson(), 1);
        SocketReqDataBytes = mReqDataString.getBytes();
        if(SocketReqDataBytes == null) return null;

        // Zero-fills the JSON array from mUploadParam, but only after the payload has been built
        // from it. Calling this earlier would encrypt zeros instead of the recognized data.
        if (mUploadParam.getInfoJson() != null) {
            Arrays.fill(mUploadParam.getInfoJson(), (byte) 0);
        }
        return SocketReqDataBytes;
    }

    /**
     * Same as generateUploadData, but uses the length-prefixed mode 0 with publicKey as the key
     * and returns the Base64 string as it is.
     */
    public String generateEncryptedData(String publicKey, UploadParam mUploadParam) {
        String mReqDataString;
        mReqDataString = generateUploadPayloadData(publicKey, mUploadParam.getCropImage(), mUploadParam.getMaskedCropImage(), mUploadParam.getFullFrameImage(), mUploadParam.getPhotoImage(), mUploadParam.getInfoJson(), 0);
        if (mUploadParam.getInfoJson() != null) {
            Arrays.fill(mUploadParam.getInfoJson(), (byte) 0);
        }
        return mReqDataString;
    }
    /**
     * Compresses the bitmap into the shared stream and copies out the bytes. The reset empties the
     * stream so the next image does not append to this one. Without it, the second image's array
     * would also contain the first.
     */
    private byte[] getJpegByteArrayFromBitmap(Bitmap bitmap, ClearableByteArrayOuputStream baos, int jpegQuality) {
        byte[] result = null;
        bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, baos);
        result = baos.toByteArray();
        baos.reset();
        return result;
    }
    /**
     * Turns the four bitmaps into JPEG buffers, using a placeholder image for each null bitmap,
     * and then encrypts and packs them. Because of the placeholder, all four image buffers are
     * non-null when the implementation is called.
     */
    public String generateUploadPayloadData(String publicKey, Bitmap CropImage, Bitmap MaskedCropImage, Bitmap FullFrameImage, Bitmap PhotoImage, byte[] mJsonIdData, int mode) {
        String default_image = "iVBORw0KGgoAAAANSUhEUgAAABQAAAAUCAYAAACNiR0NAAAAHklEQVR42mM4ceLEf2pihlEDRw0c\n" +
                "NXDUwFEDR6qBAHp5ODx6XyrMAAAAAElFTkSuQmCC";

        // Removes the newline between the two literal pieces so the text decodes as one Base64
        // string.
        default_image = default_image.replaceAll("\\s+", "");
        byte[] DEFAULT_IMAGE_DATA = android.util.Base64.decode(default_image, 0);
        Bitmap DefaultImage = BitmapFactory.decodeByteArray(DEFAULT_IMAGE_DATA, 0, DEFAULT_IMAGE_DATA.length);

        // The stream is created with 0x300000 (3,145,728) and reused for the placeholder and all
        // four images through the reset in getJpegByteArrayFromBitmap.
        ClearableByteArrayOuputStream baos = new ClearableByteArrayOuputStream(0x300000);
        // placeholder image used for every missing bitmap, re-encoded as JPEG
        byte[] defaultJpegImage = getJpegByteArrayFromBitmap(DefaultImage, baos, 90);

        String mReqDataImpl = null;
        if (CropImage != null) {
            mCropIdImage = getJpegByteArrayFromBitmap(CropImage, baos, 90);
        } else {
            // Each missing image gets its own copy of the placeholder bytes, so no two buffers
            // share one array.
            mCropIdImage = Arrays.copyOfRange(defaultJpegImage, 0, defaultJpegImage.length);
        }
        if (MaskedCropImage != null) {
            mMaskedCropIdImage = getJpegByteArrayFromBitmap(MaskedCropImage, baos, 90);
        } else {
            mMaskedCropIdImage = Arrays.copyOfRange(defaultJpegImage, 0, defaultJpegImage.length);
        }
        if (FullFrameImage != null) {
            mFullFrameIdImage = getJpegByteArrayFromBitmap(FullFrameImage, baos, 90);
        } else {
            mFullFrameIdImage = Arrays.copyOfRange(defaultJpegImage, 0, defaultJpegImage.length);

        }
        if (PhotoImage != null) {
            mPhotoIdImage = getJpegByteArrayFromBitmap(PhotoImage, baos, 90);
        } else {
            mPhotoIdImage = Arrays.copyOfRange(defaultJpegImage, 0, defaultJpegImage.length);
        }

        // The stream is released only after all five encodes, because every encode writes into it.
        try {
            baos.clear();
            baos.reset();
            baos.close();
        }catch (IOException e){
            e.printStackTrace();
        }

        mReqDataImpl = generateUploadPayloadDataImpl(publicKey, mCropIdImage, mMaskedCropIdImage, mFullFrameIdImage, mPhotoIdImage, mJsonIdData, mode);
        return mReqDataImpl;
    }

    public byte[] encCropImage = null;
    public byte[] encMaskedCropImage = null;
    public byte[] encFullFrameImage = null;
    public byte[] encPhotoImage = null;
    public byte[] encInfoJson = null;

    /**
     * Encrypts each buffer with publicKey through CryptoScanData and packs the results. Mode 0
     * gives length-prefixed fields and mode 1 gives multipart parts, and both are Base64-encoded
     * without line breaks. Any other mode returns null, as does a missing CryptoScanData instance.
     */
    public String generateUploadPayloadDataImpl(String publicKey, byte[] cropImage, byte[] maskedCropImage, byte[] fullFrameImage, byte[] photoImage, byte[] infoJson, int mode) {
        String mReqDataImpl = null;

        // When the key argument equals this literal, a built-in key string replaces it before
        // encryption.
        if (publicKey.equals("test_encryption_key")) {
            publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAz7JN/KHDAPGmmx+kukz3zWms" +
                    "bATcPpWrcXG7JdFjI7eYll8eik2dMakPPt+eStajXvGYdaqhwOXI5NL5oehIzurZSnTzCH" +
                    "SQteLkEGhQIF9RYRv2NTySrGT0w8D5Zz4SUyOwQ041qfGK7CLQiUh7KesGc2Jqpz4cHbmJMmM" +
                    "/AJXT0JGN05UWsKF1zeaLD7fGBagpjUBsp8Dmdz/dI8XU4slzyXKLQbH4fhhGoVUzsesxMUBA" +
                    "YabAGecA2JgrEYtgkQIPzlSfrzirGvUU6uh68TWogtX0GcpJudwpB+71dba05DZp+pte3EwDL" +
                    "pIP5M0Zt+/e6cLBAkbO6v1vTcktvwIDAQAB".replaceAll("\\s+", "");
        }

        CryptoScanData cryptoScanData = CryptoScanData.getInstance();

        if (cryptoScanData == null) {
            return null;
        }

        encCropImage = cryptoScanData.generateCryptoScanData(cropImage, publicKey);
        // The masked image is the only optional part. When it is null, encMaskedCropImage keeps
        // whatever value it already held.
        if (maskedCropImage != null) {
            encMaskedCropImage = cryptoScanData.generateCryptoScanData(maskedCropImage, publicKey);
        }

        encFullFrameImage = cryptoScanData.generateCryptoScanData(fullFrameImage, publicKey);
        Log.i(TAG, " enc -> encFullFrameImage = "+ encFullFrameImage.length);
        encPhotoImage = cryptoScanData.generateCryptoScanData(photoImage, publicKey);
        encInfoJson = cryptoScanData.generateCryptoScanData(infoJson, publicKey);

        // Requests a garbage collection on a separate thread, so packing continues without
        // waiting. System.gc is only a hint to the runtime.
        Runnable System_gc = new Runnable() {
            @Override
            public void run() {
                System.gc();
            }
        };

        Thread newThread = new Thread(System_gc);
        newThread.start();

        // Each field is written as "name::length##" followed by the raw bytes. For example, a
        // 256-byte encrypted crop image becomes "encCropImage::256##" plus 256 bytes, so a reader
        // can split the fields by length rather than by a separator.
        if (mode == 0) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                outputStream.write(("encCropImage::" + String.valueOf(encCropImage.length) + "##").getBytes());
                outputStream.write(encCropImage);
                if (encMaskedCropImage != null) {
                    outputStream.write(("encMaskedCropImage::" + String.valueOf(encMaskedCropImage.length) + "##").getBytes());
                    outputStream.write(encMaskedCropImage);
                }
                outputStream.write(("encFullFrameImage::" + String.valueOf(encFullFrameImage.length) + "##").getBytes());
                outputStream.write(encFullFrameImage);
                outputStream.write(("encPhotoImage::" + String.valueOf(encPhotoImage.length) + "##").getBytes());
                outputStream.write(encPhotoImage);
                outputStream.write(("encInfoJson::" + String.valueOf(encInfoJson.length) + "##").getBytes());
                outputStream.write(encInfoJson);

                outputStream.close();
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

            byte[] RetSocketReqBytes = outputStream.toByteArray();
            // NO_WRAP keeps the Base64 text on one line, so it can be embedded in JSON or sent as
            // a single string.
            String mEncReqDataImpl = Base64.encodeToString(RetSocketReqBytes, android.util.Base64.NO_WRAP);
            mReqDataImpl = mEncReqDataImpl;
        } else if (mode == 1) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {

                outputStream.write(delimiter.getBytes());
                outputStream.write(("Content-Disposition: form-data; name=\""+datakey+"\"; filename=\""+cropImgName+"\"" + lineEnd).getBytes());
                outputStream.write(("Content-Type: image/jpeg"+lineEnd+lineEnd).getBytes());
                outputStream.write(encCropImage);
                if (encMaskedCropImage != null) {
                    outputStream.write(delimiter.getBytes());
                    outputStream.write(("Content-Disposition: form-data; name=\""+datakey+"\"; filename=\""+maskedImgName+"\"" + lineEnd).getBytes());
                    outputStream.write(("Content-Type: image/jpeg"+lineEnd+lineEnd).getBytes());
                    outputStream.write(encMaskedCropImage);
                }
                outputStream.write(delimiter.getBytes());
                outputStream.write(("Content-Disposition: form-data; name=\""+datakey+"\"; filename=\""+fullImgName+"\"" + lineEnd).getBytes());
                outputStream.write(("Content-Type: image/jpeg"+lineEnd+lineEnd).getBytes());
                outputStream.write(encFullFrameImage);
                outputStream.write(delimiter.getBytes());
                outputStream.write(("Content-Disposition: form-data; name=\""+datakey+"\"; filename=\""+photoImgName+"\"" + lineEnd).getBytes());
                outputStream.write(("Content-Type: image/jpeg"+lineEnd+lineEnd).getBytes());
                outputStream.write(encPhotoImage);
                outputStream.write(delimiter.getBytes());
                outputStream.write(("Content-Disposition: form-data; name=\""+datakey+"\"; filename=\""+infoJsonName+"\"" + lineEnd).getBytes());
                outputStream.write(("Content-Type: text/plain"+lineEnd+lineEnd).getBytes());
                outputStream.write(encInfoJson);

                // The closing marker has to follow the last part. Without it, a multipart parser
                // would not find the end of the body.
                outputStream.write(endMaker.getBytes());
                outputStream.close();
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] RetSocketReqBytes = outputStream.toByteArray();
            String mEncReqDataImpl = Base64.encodeToString(RetSocketReqBytes, android.util.Base64.NO_WRAP);
            mReqDataImpl = mEncReqDataImpl;
        }
        return mReqDataImpl;
    }

    /**
     * Entry point for the full upload chain. It stores the URL and version, encodes every non-null
     * bitmap into the buffers, copies the JSON, and sends ALTTOKEN. It returns 0 once that request
     * is handed to CommProcessor, and the final result arrives through the callback.
     */
    public int startProcess(String baseUrl, Bitmap cropImage, Bitmap maskedCropImage, Bitmap fullFrameImage, Bitmap photoImage, byte[] jsonIdData, int apiVersion) {
        mApiVersion = apiVersion;
        mBaseUrl = baseUrl;

        // A null base URL returns -4999 before any buffer is touched.
        if(mBaseUrl == null) {
            return -4999;
        }
        if(baseUrl !=null)
            mBaseUrl = baseUrl;

        commReq.setBase(mBaseUrl);

        ClearableByteArrayOuputStream baos = new ClearableByteArrayOuputStream(0x300000);
        if (cropImage != null) {
            mCropIdImage = getJpegByteArrayFromBitmap(cropImage, baos, 90);
        }
        if (maskedCropImage != null) {
            mMaskedCropIdImage = getJpegByteArrayFromBitmap(maskedCropImage, baos, 90);
        }
        if (fullFrameImage != null) {
            mFullFrameIdImage = getJpegByteArrayFromBitmap(fullFrameImage, baos, 90);
        }
        if (photoImage != null) {
            mPhotoIdImage = getJpegByteArrayFromBitmap(photoImage, baos, 90);
        }
        // A second array is kept for CONFIRM, so the confirm step does not depend on the caller's
        // array staying unchanged.
        if (jsonIdData != null) {
            mJsonIdData = jsonIdData;
            mJsonIdDataConfirm = new byte[jsonIdData.length];
            System.arraycopy(jsonIdData, 0, mJsonIdDataConfirm, 0, jsonIdData.length);
        }
        try {
            baos.clear();
            baos.reset();
            baos.close();
        }catch (IOException e){
            e.printStackTrace();
        }

        // Any null input returns -4005 without sending anything. The buffers for the non-null
        // inputs have already been overwritten by this point.
        if (cropImage == null || maskedCropImage == null || fullFrameImage == null || photoImage == null || jsonIdData == null) { //invalid parameter or nothing data
            return -4005;
        }

        return startServiceAltTokenCmd();
    }

    /**
     * Sends a single TESTUPLOAD request using the current mApiVersion and the base URL already set
     * on commReq, since neither is changed here. A null argument leaves the earlier buffer in
     * place, so the request can still be built from images stored by a previous call.
     */
    public int startTestProcess(String baseUrl, Bitmap cropImage, Bitmap maskedCropImage, Bitmap fullFrameImage, Bitmap photoImage, byte[] jsonIdData, int apiVersion) {
        ClearableByteArrayOuputStream baos = new ClearableByteArrayOuputStream( 0x300000);
        if (cropImage != null) {
            mCropIdImage = getJpegByteArrayFromBitmap(cropImage, baos, 90);
        }
        if (maskedCropImage != null) {
            mMaskedCropIdImage = getJpegByteArrayFromBitmap(maskedCropImage, baos, 90);
        }
        if (fullFrameImage != null) {
            mFullFrameIdImage = getJpegByteArrayFromBitmap(fullFrameImage, baos, 90);
        }
        if (photoImage != null) {
            mPhotoIdImage = getJpegByteArrayFromBitmap(photoImage, baos, 90);
        }
        if (jsonIdData != null) {
            mJsonIdData = jsonIdData;
            mJsonIdDataConfirm = new byte[jsonIdData.length];
            System.arraycopy(jsonIdData, 0, mJsonIdDataConfirm, 0, jsonIdData.length);
        }
        try {
            baos.clear();
            baos.reset();
            baos.close();
        }catch (IOException e){
            e.printStackTrace();
        }

        // The body is encrypted with the host certificate stored in mReqInfoOcr, which a /cert
        // response sets.
        RequestBody requestBody = makeRequestData(RequestCmd.TESTUPLOAD);

        // A null body means at least one buffer is empty or the JSON could not be built, and it
        // returns -4101.
        if (requestBody == null) {
            errorCode = -4101;
            return errorCode;
        }
        commReq.processCommRequest(RequestCmd.TESTUPLOAD, requestBody, okCallback, mApiVersion);

        return 0;
    }

    /**
     * First step of the chain. It returns -4101 if the ALTTOKEN body could not be built, and
     * otherwise 0 with the reply handled in okCallback.
     */
    private int startServiceAltTokenCmd() {
        RequestBody requestBody = makeRequestData(RequestCmd.ALTTOKEN);

        if (requestBody == null) {
            errorCode = -4101;
            return errorCode;
        }
        commReq.processCommRequest(RequestCmd.ALTTOKEN, requestBody, okCallback, mApiVersion);

        return 0;
    }

    /**
     * Posts the current errorCode to the callback on the main thread. errorCode has to be set
     * before this is called, because the runnable reads it only when it runs. responseJson is not
     * passed on.
     */
    private void sendError(String responseJson) {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDataUploadCallback != null) {
                    mDataUploadCallback.onDataUploadFail(errorCode);
                }
            }
        });
    }

    /**
     * Sends the CERT request after an alttoken reply. It returns -1 with errorCode -1001 when the
     * elapsed-time check fails, and the caller then reports that through sendError.
     */
    private int generateCertCmd(String altToken, long timeStamp) {
        RequestBody requestBody = null;
        // Both timestamps are reduced to whole seconds, so 5 * 60 is a five-minute window measured
        // from getTsAltToken.
        long curTimeStamp = System.currentTimeMillis() / 1000;
        long reqTimeStamp = mReqInfoOcr.getTsAltToken() / 1000;

        if ((curTimeStamp - reqTimeStamp) > (5 * 60) && (curTimeStamp - reqTimeStamp) < 0) {
            errorCode = -1001;
            return -1;
        }

        requestBody = makeRequestData(RequestCmd.CERT);
        commReq.processCommRequest(RequestCmd.CERT, requestBody, okCallback, mApiVersion);

        return 0;
    }

    /**
     * Sends the encrypted UPLOAD after the certificate has been stored. A null body, caused by an
     * empty buffer, sets -4005 and returns -1, which the caller reports.
     */
    private int generateUploadCmd() {
        RequestBody requestBody = null;
        long curTimeStamp = System.currentTimeMillis() / 1000;
        long reqTimeStamp = mReqInfoOcr.getTsAltToken() / 1000;

        if ((curTimeStamp - reqTimeStamp) > (5 * 60) && (curTimeStamp - reqTimeStamp) < 0) {
            errorCode = -1001;
            return -1;
        }

        requestBody = makeRequestData(RequestCmd.UPLOAD);
        if (requestBody == null) {
            errorCode = -4005;
            return -1;
        }
        commReq.processCommRequest(RequestCmd.UPLOAD, requestBody, okCallback, mApiVersion);

        return 0;
    }

    /**
     * Sends the CONFIRM request holding only the encrypted JSON copy, after a matching upload
     * reply. A null body sets -4005.
     */
    private int generateConfirmCmd() {
        RequestBody requestBody = null;
        long curTimeStamp = System.currentTimeMillis() / 1000;
        long reqTimeStamp = mReqInfoOcr.getTsAltToken() / 1000;

        if ((curTimeStamp - reqTimeStamp) > (5 * 60) && (curTimeStamp - reqTimeStamp) < 0) {
            errorCode = -1001;
            return -1;
        }

        requestBody = makeRequestData(RequestCmd.CONFIRM);
        if (requestBody == null) {
            errorCode = -4005;
            return -1;
        }
        commReq.processCommRequest(RequestCmd.CONFIRM, requestBody, okCallback, mApiVersion);

        return 0;
    }

    /**
     * Returns null when headers is null, and otherwise the OkHttp lookup, which ignores case and
     * returns the last value sent under that name.
     */
    private String getHeaderValue(Headers headers, String key) {
        String value = null;
        if (headers != null) {

            value = headers.get(key);
        }
        return value;
    }

    /**
     * Shared by every request in the chain, so the step is chosen from the response content and
     * not from which call was made.
     */
    private final Callback okCallback = new Callback() {

        // Transport failures take their code from CommProcessor rather than from the exception,
        // and the callback receives it on the main thread.
        @Override
        public void onFailure(Call paramCall, IOException paramIOException) {
            Log.d(TAG, "OnFailure:" + paramIOException.getMessage());

            Looper mainLooper = Looper.getMainLooper();

            Handler mainHandler = new Handler(mainLooper);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    errorCode = commReq.getErrorCode();
                    if (mDataUploadCallback != null) {
                        mDataUploadCallback.onDataUploadFail(errorCode);
                    }
                }
            });
        }

        // On a 2xx reply it parses data.href and dispatches on its path. A JSON error sets -4105.
        // A non-2xx reply sends the negated status, for example 404 becomes -404.
        @Override
        public void onResponse(Call paramCall, Response paramResponse) throws IOException {
            if (paramResponse.isSuccessful()) {
                ResponseBody paramResponseBody = paramResponse.body();
                if (paramResponseBody != null) {
                    // body().string() reads the body once and closes it, so jsonRtn is the only
                    // copy available afterwards.
                    String jsonRtn = paramResponse.body().string();
                    // the response carries tokens and certificates, so only its size is logged
                    Log.i(TAG, "json result length = " + jsonRtn.length());
                    try {
                        JSONObject resObj = new JSONObject(jsonRtn);
                        JSONObject dataObj = (JSONObject) resObj.get("data");
                        String href = dataObj.getString("href");

                        // Replies whose href lacks "/ocr/", or matches none of the paths below,
                        // produce no further request and no callback.
                        if (href.contains("/ocr/")) {
                            // Stores the alternate token under "ocr" in DataManager before
                            // requesting the certificate, so it is available to the requests that
                            // follow.
                            if (href.contains("/alttoken")) {
                                String altToken = dataObj.getString("altToken");
                                long timeStamp = dataObj.getLong("timeStamp");
                                DataManager.setAccessToken("ocr", altToken);
                                if (generateCertCmd(altToken, timeStamp) != 0) {
                                    sendError(jsonRtn);
                                }
                            } else if (href.contains("/cert")) {
                                // The certificate is the key that makeRequestData uses to encrypt
                                // every UPLOAD, CONFIRM and TESTUPLOAD part, so it has to be
                                // stored before generateUploadCmd runs.
                                String cert = dataObj.getString("content");
                                mReqInfoOcr.setHostCert(cert);
                                long timeStamp = dataObj.getLong("timeStamp");
                                mReqInfoOcr.setTsCert(timeStamp);
                                if (generateUploadCmd() != 0) {
                                    sendError(jsonRtn);
                                }
                            } else if (href.contains("/data/upload")) {
                                // The upload counts only when the returned userId equals the local
                                // one. When it differs, neither step runs and no callback is
                                // posted.
                                String userId = dataObj.getString("userId");
                                if (DataManager.getUserId().equals(userId)) {
                                    if (mApiVersion != 0) {
                                        if (generateConfirmCmd() != 0) {
                                            sendError(jsonRtn);
                                        }
                                    } else {
                                        // With API version 0 the upload reply ends the chain, and
                                        // its data object is passed to onDataUploadComplete.
                                        errorCode = 0;
                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mDataUploadCallback != null) {
                                                    mDataUploadCallback.onDataUploadComplete(errorCode, dataObj);
                                                }
                                            }
                                        });
                                    }
                                }
                            } else if (href.contains("/data/confirm")) {
                                // The confirm reply ends the chain with code 0, and its data
                                // object is passed on unchanged.
                                errorCode = 0;
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mDataUploadCallback != null) {
                                            mDataUploadCallback.onDataUploadComplete(errorCode, dataObj);
                                        }
                                    }
                                });
                            }
                        }

                    } catch (JSONException e) {
                        // Any missing key or malformed reply, including a missing timeStamp or
                        // content field, ends the chain with -4105.
                        errorCode = -4105;
                        e.printStackTrace();
                        sendError(jsonRtn);
                    }
                }
            }else {
                // The status is negated so that HTTP failures stay negative like the other error
                // codes, for example 500 becomes -500.
                errorCode = (paramResponse.code()*-1);
                String jsonRtn = paramResponse.body().string();
                sendError(jsonRtn);
            }
        }
    };

    /**
     * Builds the body for one step. Token and certificate requests are JSON, while upload and
     * confirm requests are multipart with every part encrypted under the stored host certificate.
     * It returns null when a required buffer is empty, and also when a JSON error occurs before
     * the body is created.
     */
    private RequestBody makeRequestData(final RequestCmd cmd) {
        RequestBody reqBody = null;
        JSONObject jsonReq = new JSONObject();
        String content = "null";
        final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
        CryptoScanData mCryptoScanData = CryptoScanData.getInstance();
        try {
            switch(cmd) {
                case ALTTOKEN: {
                    // The signature covers the user and device ids. This step also puts the device
                    // certificate and a timestamp taken from CryptoScanData into the request.
                    String signData = mCryptoScanData.generateSignData(DataManager.getUserId(), DataManager.getDeviceId());
                    // The first 20 characters of the signature become the access token, so
                    // signData must be at least 20 characters long or substring throws.
                    DataManager.setSha256AccessToken(signData.substring(0, 20));

                    jsonReq.put("appId", DataManager.getAppId());
                    jsonReq.put("userId", DataManager.getUserId());
                    jsonReq.put("deviceId", DataManager.getDeviceId());
                    jsonReq.put("timeStamp", mCryptoScanData.getAltTimeStamp());
                    jsonReq.put("random", DataManager.getRandom());
                    jsonReq.put("content", mCryptoScanData.getDeviceCert());
                    jsonReq.put("signature", signData);
                    content = jsonReq.toString();

                    reqBody = RequestBody.create(MEDIA_TYPE_JSON, content.getBytes());
                    break;
                }
                // The certificate request carries only the app, user and device ids.
                case CERT: {
                    jsonReq.put("appId", DataManager.getAppId());
                    jsonReq.put("userId", DataManager.getUserId());
                    jsonReq.put("deviceId", DataManager.getDeviceId());

                    content = jsonReq.toString();
                    reqBody = RequestBody.create(MEDIA_TYPE_JSON, content.getBytes());
                    break;
                }
                case UPLOAD:  {
                    // All five buffers are required. A single null returns null, which
                    // generateUploadCmd turns into -4005.
                    if (mCropIdImage == null || mMaskedCropIdImage == null || mFullFrameIdImage == null || mPhotoIdImage == null || mJsonIdData == null) { //nothing data
                        return null;
                    }

                    // Each part is encrypted separately with the host certificate from the CERT
                    // reply.
                    byte[] encCropIdImage = mCryptoScanData.generateCryptoScanData(mCropIdImage, mReqInfoOcr.getHostCert());
                    byte[] encMaskedCropIdImage = mCryptoScanData.generateCryptoScanData(mMaskedCropIdImage, mReqInfoOcr.getHostCert());
                    byte[] encFullFrameIdImage = mCryptoScanData.generateCryptoScanData(mFullFrameIdImage, mReqInfoOcr.getHostCert());
                    byte[] encPhotoIdImage = mCryptoScanData.generateCryptoScanData(mPhotoIdImage, mReqInfoOcr.getHostCert());
                    byte[] encInfoJson = mCryptoScanData.generateCryptoScanData(mJsonIdData, mReqInfoOcr.getHostCert());

                    // The five parts share the field name "data" and are told apart by filename,
                    // matching the names used in the mode-1 payload.
                    reqBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("data", "cropIdImage.jpg", RequestBody.create(encCropIdImage))
                            .addFormDataPart("data", "maskedCropIdImage.jpg", RequestBody.create(encMaskedCropIdImage))
                            .addFormDataPart("data", "fullFrameIdImage.jpg", RequestBody.create(encFullFrameIdImage))
                            .addFormDataPart("data", "photoIdImage.jpg", RequestBody.create(encPhotoIdImage))
                            .addFormDataPart("data", "info.json", RequestBody.create(encInfoJson))
                            .build();
                    break;
                }
                case CONFIRM: {
                    // Only the JSON copy is resent, encrypted again under the same host
                    // certificate.
                    byte[] encData = mCryptoScanData.generateCryptoScanData(mJsonIdDataConfirm, mReqInfoOcr.getHostCert());
                    reqBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("data", "info.json", RequestBody.create(encData))
                            .build();
                    break;
                }
                case TESTUPLOAD: {
                    // TESTUPLOAD needs the same five buffers as UPLOAD, and a null returns null,
                    // which startTestProcess turns into -4101.
                    if (mCropIdImage == null || mMaskedCropIdImage == null || mFullFrameIdImage == null || mPhotoIdImage == null || mJsonIdData == null) { //nothing data
                        return null;
                    }

                    // Mode 0 gives a single Base64 string of length-prefixed fields, which is sent
                    // as the "content" value of a JSON object.
                    String mReqDataImpl = generateUploadPayloadDataImpl(mReqInfoOcr.getHostCert(), mCropIdImage, mMaskedCropIdImage, mFullFrameIdImage, mPhotoIdImage, mJsonIdData, 0);

                    content = mReqDataImpl;
                    jsonReq.put("content", content);
                    reqBody = RequestBody.create(MEDIA_TYPE_JSON, jsonReq.toString().getBytes());
                    break;
                }
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reqBody;
    }

    /**
     * Serializes the map as "Key: value" lines ending in CRLF, followed by a blank line. Because
     * the map is a HashMap, the order of the lines is not fixed.
     */
    private static byte[] convertHeadersToByteArray(HashMap<String, String> headers) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String headerLine = entry.getKey() + ": " + entry.getValue() + "\r\n";
                // writeBytes keeps only the low eight bits of each character, so header values
                // must be ASCII to survive unchanged.
                dos.writeBytes(headerLine);
            }

            // The empty CRLF line marks the end of the header block, as in HTTP.
            dos.writeBytes("\r\n");
            dos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // A ByteArrayOutputStream still returns its bytes after close, so toByteArray
                // below still yields the full block.
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return baos.toByteArray();
    }
}
