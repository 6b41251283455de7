/*
 * Bundles one read's bitmaps and info.json bytes for upload. The three flags have getters only, so
 * every instance keeps fdFlag and encFlag on and webManFlag off.
 */
package com.dalvebex.reader.model;

import android.graphics.Bitmap;

/**
 * The images and the info JSON of one read, with the upload flags.
 */
public class UploadParam {
    private Bitmap cropImage;
    private Bitmap maskedCropImage;
    private Bitmap fullFrameImage;
    private Bitmap photoImage;
    /**
     * The setter stores the caller's array itself rather than a copy, so later changes the caller
     * makes to it also show up here.
     */
    private byte[] infoJson;
    private boolean fdFlag = true;
    private boolean encFlag = true;
    private boolean webManFlag = false;

    public Bitmap getCropImage() { return cropImage; }
    public void setCropImage(Bitmap cropImage) { this.cropImage = cropImage; }
    public Bitmap getMaskedCropImage() { return maskedCropImage; }
    public void setMaskedCropImage(Bitmap maskedCropImage) { this.maskedCropImage = maskedCropImage; }
    public Bitmap getFullFrameImage() { return fullFrameImage; }
    public void setFullFrameImage(Bitmap fullFrameImage) { this.fullFrameImage = fullFrameImage; }
    public Bitmap getPhotoImage() { return photoImage; }
    public void setPhotoImage(Bitmap photoImage) { this.photoImage = photoImage; }
    public byte[] getInfoJson() { return infoJson; }
    public void setInfoJson(byte[] infoJson) { this.infoJson = infoJson; }
    public boolean isFdFlag() { return fdFlag; }
    public boolean isEncFlag() { return encFlag; }
    public boolean isWebManFlag() { return webManFlag; }
}
