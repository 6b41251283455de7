/*
 * Multi-file upload request description: a map of files keyed by name, plus receive-length and
 * percent fields for progress. It is sent through NetworkLoader.sendRequestMultipart.
 */
package kr.co.cu.onbank.network;

import java.io.File;
import java.util.HashMap;

/**
 * <PRE>
 * 1. About       : NetworkData를 상속받아 다중 파일 통신의 데이터를 정의한다.
 * 2. ClassName   : NetworkDataMultipart
 * </PRE>
 */
public class NetworkDataMultipart extends NetworkData {

    private long receiveLength = 0;
    private int percent = 0;
    private HashMap<String, Object> files;

    public HashMap<String, Object> getFiles() {
        return files;
    }

    public void setFiles(HashMap<String, Object> files) {
        this.files = files;
    }

    /**
     * The map is created on first add and keyed by file name, so adding a.jpg from two directories
     * keeps only the later file.
     */
    public void addFile(File file) {
        if (files == null) {
            files = new HashMap<String, Object>();
        }

        files.put(file.getName(), file);
    }

    public void addFiles(HashMap<String, Object> addFiles) {
        if (files == null) {
            files = new HashMap<String, Object>();
        }

        // putAll overwrites entries whose keys already exist.
        files.putAll(addFiles);
    }

    public long getReceiveLength() {
        return receiveLength;
    }

    public void setReceiveLength(long receiveLength) {
        this.receiveLength = receiveLength;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    @Override
    public boolean isValid() {
        // Unlike the downloader, this requires a NetworkUrl object, so a plain string URL cannot
        // make it valid.
        return getContext() != null && getNetworkUrl() != null;
    }
}
