package com.solrelia.smartmedic;

import android.os.Handler;

public interface SmartMedicUpdater {

    String UPDATE_SERVER_URL = "";
    String VERSION_FILE_NAME = "";
    String PATTERN_FILE_NAME = "";
    String UPDATE_DIR_NAME = "";
    String TEMP_DIR_NAME = "";
    String PREF_NAME = "";
    String PREF_KEY_VERSION = "";
    String PATH_SEPARATOR = "/";
    String PREF_KEY_UPDATE_TIME = "";
    String ZIP_FILE_NAME = "";

    boolean isUpdateAvailable() throws NetworkNotAvailableException;

    boolean verifyUpdate() throws NetworkNotAvailableException;

    boolean hasUpdateFile() throws NetworkNotAvailableException;

    boolean isNetworkReady() throws NetworkNotAvailableException;

    boolean isUpdating();

    boolean isUpdateDownloaded();

    boolean isDownloadComplete();

    void checkForUpdate() throws NetworkNotAvailableException;

    void startUpdate();

    void cancelUpdate();

    void setUpdateListener(SmartMedicUpdater.OnUpdateListener updateListener);

    SmartMedicUpdater.OnUpdateListener getUpdateListener();

    void setUpdateHandler(Handler updateHandler);

    void setUpdateTimeout(int updateTimeout);

    void setUpdateUrl(String updateUrl);

    String getUpdateUrl();

    void setShowProgress(boolean showProgress);

    void setAutoInstall(boolean autoInstall);

    void setUpdateSilent(boolean updateSilent);

    void setUpdateMessage(String updateMessage);

    String getUpdateMessage();

    void setDownloadPath(String downloadPath);

    String getDownloadPath();

    String getLocalPath();

    String getRemoteVersion() throws NetworkNotAvailableException;

    String getVersionInfo() throws NetworkNotAvailableException;

    public interface OnUpdateListener {
        void onUpdateStart(String artifact);

        void onUpdateProgress(String artifact, int progress);

        void onUpdateError(String artifact, String errMsg);

        void onUpdateFinish(String artifact, String filepath);
    }
}
