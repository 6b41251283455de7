/*
 * Downloads update files for the current site ID from Constants.comUrl into the app's files
 * directory. applyUpdate moves the current file to a backup before downloading, puts the backup
 * back if no file arrives, and deletes it on success. unpackUpdate downloads an archive, extracts
 * it next to itself, deletes the archive and reads the extracted map through Util.loadMap.
 * loadUpdateMap reads a map already on disk. Each method reports the failures it catches as false
 * or null.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.util.Log;

import com.dalleria.mvaccine.crypto.CryptoSession;
import com.dalleria.mvaccine.crypto.ErrorMessages;
import com.solrelia.smartmedic.CompressionUtil;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;

import java.io.File;
import java.util.Map;
import java.util.Set;

public final class UpdateDao {

    /**
     * Returns false without touching any file when SmartMedic.updateEnabled is off. File names are
     * the site ID plus decoded suffixes under context.getFilesDir().
     */
    public boolean applyUpdate(Context context) {
        if (!SmartMedic.updateEnabled) {
            VLog.log(ErrorMessages.decode(""), CryptoSession.decode(""));
            return false;
        }
        VLog.log(ErrorMessages.decode(""), new StringBuilder().insert(0, CryptoSession.decode("")).append(Constants.comUrl).append(Util.getSiteId()).append(ErrorMessages.decode("")).toString());
        try {
            File origin = new File(new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").append(Util.getSiteId()).append(CryptoSession.decode("")).toString());
            File backup = new File(new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").append(Util.getSiteId()).append(ErrorMessages.decode("")).toString());
            // Keep the current file as a backup until the new one has been downloaded
            if (backup.exists()) {
                VLog.log(CryptoSession.decode(""), ErrorMessages.decode(""));
                backup.delete();
            }
            if (origin.exists()) {
                VLog.log(CryptoSession.decode(""), ErrorMessages.decode(""));
                origin.renameTo(backup);
            }
            File downLoad = Util.downloadFile(context, Constants.comUrl, new StringBuilder().insert(0, Util.getSiteId()).append(CryptoSession.decode("")).toString(), new StringBuilder().insert(0, Util.getSiteId()).append(ErrorMessages.decode("")).toString());
            // With no downloaded file, any new file at origin is deleted and the backup is renamed
            // back. If there was no original file, nothing is restored and false is still
            // returned.
            if (downLoad == null || !downLoad.exists()) {
                if (origin.exists()) {
                    origin.delete();
                }
                if (backup.exists()) {
                    backup.renameTo(origin);
                }
                VLog.log(ErrorMessages.decode(""), new StringBuilder().insert(0, CryptoSession.decode("")).append(Constants.comUrl).append(Util.getSiteId()).append(ErrorMessages.decode("")).toString());
                return false;
            }
            VLog.log(CryptoSession.decode(""), new StringBuilder().insert(0, ErrorMessages.decode("")).append(Constants.comUrl).append(Util.getSiteId()).append(CryptoSession.decode("")).toString());
            // The backup is deleted only after a successful download. Any exception in the
            // sequence prints a stack trace and returns false.
            if (backup.exists()) {
                backup.delete();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads a stored map by a decoded name. A NullPointerException, such as from a null map,
     * returns whatever was assigned so far.
     */
    public Map loadUpdateMap(Context context) {
        Map updateMap = null;
        try {
            updateMap = Util.loadMap(context, ErrorMessages.decode(""));
            for (String pkgName : (Set<String>) updateMap.keySet()) {
                String updateString = (String) updateMap.get(pkgName);
            }
            return updateMap;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return updateMap;
        }
    }

    public Map unpackUpdate(Context context) {
        File result;
        File result2;
        Map map = null;
        try {
            // When comUrl contains a decoded marker and Util.isAvailable reports that the decoded
            // target is unavailable, nothing is downloaded and null is returned. The debug line is
            // written only when Constants.debug is set.
            if (Constants.comUrl.contains(CryptoSession.decode("")) && !Util.isAvailable(ErrorMessages.decode(""))) {
                if (Constants.debug) {
                    Log.d(CryptoSession.decode(""), ErrorMessages.decode(""));
                }
                return null;
            }
            VLog.log(CryptoSession.decode(""), new StringBuilder().insert(0, ErrorMessages.decode("")).append(Constants.comUrl).append(Util.getSiteId()).append(CryptoSession.decode("")).toString());
            String url = Constants.comUrl;
            String localFileName = new StringBuilder().insert(0, Util.getSiteId()).append(ErrorMessages.decode("")).toString();
            result = Util.downloadFile(context, url, localFileName, new StringBuilder().insert(0, Util.getSiteId()).append(CryptoSession.decode("")).toString());
            // A null download result returns null before any extraction is attempted.
            if (result == null) {
                return null;
            }
            try {
                result2 = new File(result.getAbsolutePath());
            } catch (NullPointerException e) {
                map = null;
                return map;
            }
            try {
                // Extraction failures are only printed. The archive is still deleted and the map
                // is loaded from whatever files are present.
                CompressionUtil.decompress(result.getAbsolutePath(), result2.getParentFile().getAbsolutePath());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            result2.delete();
            // The map is read by the bare site ID name, without the archive suffix.
            map = Util.loadMap(context, Util.getSiteId());
            return map;
        } catch (NullPointerException e3) {
            return map;
        } catch (IllegalStateException e4) {
            e4.printStackTrace();
            return map;
        }
    }

    // Other names of unpackUpdate and Util.cleanupFiles, used by the callers.
    public Map loadUpdateInfo(Context context) {
        return unpackUpdate(context);
    }

    public void clearUpdateCache(Context context) {
        Util.cleanupFiles(context);
    }
}
