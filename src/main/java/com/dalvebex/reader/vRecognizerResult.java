package com.dalvebex.reader;

import android.graphics.Bitmap;

import com.dalvebex.idcr.data.Rect;
import com.dalvebex.idcr.result.IDCRScanResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Final result of a read: the fields of the card and the images taken from it.
 */
public class vRecognizerResult {
    /** 1 ID card, 2 driver's licence, -1 not known (retake). */
    public int idType;
    public String name;
    public String rrn;
    public String issueDate;
    public String issueRegion;
    public boolean idOverSeasResident;
    /** Driver's licence number and serial. */
    public String dln;
    public String serial;

    public Bitmap fullImageData;
    public Bitmap cropImageData;
    public Bitmap maskedCropImageData;
    public Bitmap cropMarginImageData;
    public Bitmap maskedFullFrameImageData;
    public Bitmap photoData;
    public Bitmap face400Data;
    public List<Bitmap> validCroppedFrames = new ArrayList<>();
    public List<Rect> fullFrameMasks;
    public Object photoFeature;
    public boolean cardDetected;

    public String engineInfo;
    public String engineLicense;
    /**
     * Public key the result is encrypted with for the server. The reader knows only the key that
     * DataProcessor embeds under this name.
     */
    public String encryptionKey = "test_encryption_key";

    /** Takes the fields read by the engine. */
    public void setDetailScanResult(IDCRScanResult result) {
        idType = result.getIdType();
        name = result.getName();
        rrn = result.getRrn();
        issueDate = result.getIssueDate();
        issueRegion = result.getIssueRegion();
        idOverSeasResident = result.isOverseasResident();
        dln = result.getLicenseNumber();
        serial = result.getSerial();
        fullFrameMasks = new ArrayList<>(result.getFullFrameMasks());
    }

    /** Recycles and drops every bitmap. */
    public void eraseAllReusltBitmp() {
        for (Bitmap b : new Bitmap[]{fullImageData, cropImageData, maskedCropImageData, cropMarginImageData, maskedFullFrameImageData, photoData, face400Data}) {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
        for (Bitmap b : validCroppedFrames) {
            b.recycle();
        }
        validCroppedFrames.clear();
        fullImageData = cropImageData = maskedCropImageData = cropMarginImageData = maskedFullFrameImageData = photoData = face400Data = null;
    }
}
