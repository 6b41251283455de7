/*
 * Declares the contract for a component that checks a server for updates, downloads an archive and
 * installs it locally. Callers configure the URL, path prefix, progress handler and silent or
 * visible mode, then query availability and run performUpdate or startUpdate. Progress and results
 * are reported through the nested OnUpdateListener.
 */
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

    /**
     * Every query here that may contact the server declares NetworkNotAvailableException, so
     * callers must handle the case where no network is available.
     */
    boolean isUpdateAvailable() throws NetworkNotAvailableException;

    boolean verifyUpdate() throws NetworkNotAvailableException;

    boolean isUpdateNeeded() throws NetworkNotAvailableException;

    boolean isNetworkReady() throws NetworkNotAvailableException;

    boolean isUpdating();

    boolean isUpdateDownloaded();

    boolean isDownloadComplete();

    void performUpdate() throws NetworkNotAvailableException;

    void startUpdate();

    void cancelUpdate();

    void setUpdateListener(SmartMedicUpdater.OnUpdateListener updateListener);

    SmartMedicUpdater.OnUpdateListener getUpdateListener();

    void setProgressHandler(Handler updateHandler);

    void setServerType(int updateTimeout);

    void setUpdateUrl(String updateUrl);

    String getUpdateUrl();

    void setShowProgress(boolean showProgress);

    void setEnabled(boolean autoInstall);

    void setUpdateSilent(boolean updateSilent);

    void setUpdateMessage(String updateMessage);

    String getUpdateMessage();

    void setPathPrefix(String downloadPath);

    String getDownloadPath();

    String getLocalPath();

    String getUpdateInfo() throws NetworkNotAvailableException;

    String getVersionInfo() throws NetworkNotAvailableException;

    /**
     * Each callback names the artifact it concerns; onUpdateProgress adds a progress value,
     * onUpdateError adds a message, and onUpdateFinish adds the resulting file path.
     */
    public interface OnUpdateListener {
        void onUpdateStart(String artifact);

        void onUpdateProgress(String artifact, int progress);

        void onUpdateError(String artifact, String errMsg);

        void onUpdateFinish(String artifact, String filepath);
    }
}
