package com.WellaVik.mVaccine.b2b2c.util;

import java.util.List;

public interface BannerCallback {
    void onSetBannerImage(String callbackName, List<String> urls);

    void onExeBannerDownloadAsyncTask(String bannerImageUrl, String callbackSuccess);

    void onExeBannerDownloadAsyncTask(String bannerImageUrl, String[] callbackSuccessError);
}
