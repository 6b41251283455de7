/*
 * Holds what an ID-card scan produced, in three groups that are cleared separately: detection
 * state and scores by clearAllData, the fields read from the card by clearPrivacyData, and the
 * images by clearAllImageData. Each clear restores the values a new object starts with, so a
 * cleared result reads like a fresh one. The mask list has no setter; callers fill the list that
 * getFullFrameMasks hands out.
 */
package com.dalvebex.idcr.result;

import com.dalvebex.idcr.data.Image;
import com.dalvebex.idcr.data.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Result of an ID-card scan: detection state, quality scores, the fields read and the images.
 * A score of -1 means the engine did not measure it.
 */
public class IDCRScanResult extends ScanResult {
    private boolean cardDetected;
    private boolean guideRectImage;
    private boolean completed;
    private float specularRatio = -1;
    private float colorScore = -1;
    private float fakeScore = -1;
    /**
     * Starts at score -1, the same unmeasured mark the scores use, so getFaceInfo returns null
     * only if setFaceInfo was given null.
     */
    private FaceInfo faceInfo = new FaceInfo(-1);
    /**
     * Filled through the live list that getFullFrameMasks returns, since there is no setter.
     */
    private List<Rect> fullFrameMasks = new ArrayList<>();

    /** 1 ID card, 2 driver's licence, 0 not known. */
    private int idType;
    private String name;
    private String rrn;
    private String issueDate;
    private String issueRegion;
    private boolean overseasResident;
    private String licenseNumber;
    private String serial;

    private Image fullImage, cropImage, cropMaskedImage, faceImage, face400Image, fullMaskedImage, fdWebImage, fdAppImage;
    /**
     * Images requested through extra options, keyed by name. A second put under the same name
     * replaces the first image without clearing its bytes.
     */
    private final Map<String, Image> extraImages = new HashMap<>();

    public boolean isCardDetected() { return cardDetected; }
    public void setCardDetected(boolean cardDetected) { this.cardDetected = cardDetected; }
    public boolean useGuideRectImage() { return guideRectImage; }
    public void setUseGuideRectImage(boolean guideRectImage) { this.guideRectImage = guideRectImage; }
    public boolean isCompleted() { return completed; }
    public void setCompleted(boolean completed) { this.completed = completed; }
    public float getSpecularRatio() { return specularRatio; }
    public void setSpecularRatio(float specularRatio) { this.specularRatio = specularRatio; }
    public float getColorScore() { return colorScore; }
    public void setColorScore(float colorScore) { this.colorScore = colorScore; }
    public float getFakeScore() { return fakeScore; }
    public FaceInfo getFaceInfo() { return faceInfo; }
    public void setFaceInfo(FaceInfo faceInfo) { this.faceInfo = faceInfo; }
    public List<Rect> getFullFrameMasks() { return fullFrameMasks; }

    public int getIdType() { return idType; }
    public String getName() { return name; }
    public String getRrn() { return rrn; }
    public String getIssueDate() { return issueDate; }
    public String getIssueRegion() { return issueRegion; }
    public boolean isOverseasResident() { return overseasResident; }
    public String getLicenseNumber() { return licenseNumber; }
    public String getSerial() { return serial; }

    /** Sets the fields read from the card. */
    public void setFields(int idType, String name, String rrn, String issueDate, String issueRegion, boolean overseasResident, String licenseNumber, String serial) {
        // All eight fields are overwritten on every call, with no partial update, so a caller must
        // pass the current value of any field it wants to keep.
        this.idType = idType;
        this.name = name;
        this.rrn = rrn;
        this.issueDate = issueDate;
        this.issueRegion = issueRegion;
        this.overseasResident = overseasResident;
        this.licenseNumber = licenseNumber;
        this.serial = serial;
    }

    public Image getFullImage() { return fullImage; }
    public void setFullImage(Image image) { fullImage = image; }
    public Image getCropImage() { return cropImage; }
    public void setCropImage(Image image) { cropImage = image; }
    public Image getCropMaskedImage() { return cropMaskedImage; }
    public void setCropMaskedImage(Image image) { cropMaskedImage = image; }
    public Image getFaceImage() { return faceImage; }
    public void setFaceImage(Image image) { faceImage = image; }
    public Image getFace400Image() { return face400Image; }
    public void setFace400Image(Image image) { face400Image = image; }
    public Image getFullMaskedImage() { return fullMaskedImage; }
    public void setFullMaskedImage(Image image) { fullMaskedImage = image; }
    public Image getFdWebImage() { return fdWebImage; }
    public void setFdWebImage(Image image) { fdWebImage = image; }
    public Image getFdAppImage() { return fdAppImage; }
    public void setFdAppImage(Image image) { fdAppImage = image; }
    public Image getExtraImage(String name) { return extraImages.get(name); }
    public void putExtraImage(String name, Image image) { extraImages.put(name, image); }

    /** Forgets the personal data read from the card. */
    public void clearPrivacyData() {
        // Uses the starting values: idType 0, null strings and false. Detection state, scores and
        // images are left as they are.
        setFields(0, null, null, null, null, false, null, null);
    }

    /** Forgets the detection state and scores. */
    public void clearAllData() {
        // Resets to the starting values, with -1 marking each score as unmeasured. The card fields
        // and the images are left to clearPrivacyData and clearAllImageData.
        cardDetected = guideRectImage = completed = false;
        specularRatio = colorScore = fakeScore = -1;
        // Replaced rather than changed, because FaceInfo has no setter.
        faceInfo = new FaceInfo(-1);
        // Cleared in place, so a list fetched earlier through getFullFrameMasks is emptied as
        // well.
        fullFrameMasks.clear();
    }

    /** Zero-fills and drops every image. */
    public void clearAllImageData() {
        // Image.clear zero-fills each buffer before the references are dropped, so any other
        // holder of the same byte array sees only zeros afterwards.
        for (Image image : new Image[]{fullImage, cropImage, cropMaskedImage, faceImage, face400Image, fullMaskedImage, fdWebImage, fdAppImage}) {
            if (image != null) {
                image.clear();
            }
        }
        // Extra images get the same wipe before the map is emptied.
        for (Image image : extraImages.values()) {
            image.clear();
        }
        // Nulled after the wipe, so the getters return null rather than an Image whose buffer is
        // gone.
        fullImage = cropImage = cropMaskedImage = faceImage = face400Image = fullMaskedImage = fdWebImage = fdAppImage = null;
        extraImages.clear();
    }

    /**
     * An immutable face score, where -1 is the value a result starts with and returns to after
     * clearAllData.
     */
    public static class FaceInfo {
        private final float score;

        public FaceInfo(float score) {
            this.score = score;
        }

        public float getScore() {
            return score;
        }
    }
}
