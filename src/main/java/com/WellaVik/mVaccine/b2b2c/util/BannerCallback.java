/*
 * Callback contract for banner work: one method delivers bitmaps under a callback name, and two
 * overloads request a banner download.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.graphics.Bitmap;

import java.util.List;

public interface BannerCallback {
    void onSetBannerImage(String callbackName, List<Bitmap> images);

    void onExeBannerDownloadAsyncTask(String bannerImageUrl, String callbackSuccess);

    void onExeBannerDownloadAsyncTask(String bannerImageUrl, String[] callbackSuccessError);
}
