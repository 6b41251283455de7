/*
 * Describes one source for a multipart upload. Each constructor fills exactly one form (a File, a
 * Uri, or a name with raw bytes) and leaves the others null, so a reader chooses the source by
 * checking which getter returns non-null. setFile can replace the file later.
 */
package kr.co.cu.onbank.network;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/**
 * <PRE>
 * 1. About       : 멀티파트로 올릴 파일 하나 (파일, content/file URI, 또는 이름과 바이트)
 * 2. ClassName   : NetworkUpLoadFile
 * </PRE>
 */
public class NetworkUpLoadFile {

    private File file;
    private Uri uri;
    private String fileName;
    private byte[] fileByte;
    private Bitmap bitmap;

    public NetworkUpLoadFile(File file) {
        this.file = file;
    }

    public NetworkUpLoadFile(Uri uri) {
        this.uri = uri;
    }

    public NetworkUpLoadFile(String fileName, byte[] fileByte) {
        this.fileName = fileName;
        this.fileByte = fileByte;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public Uri getUri() {
        return uri;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getFileByte() {
        return fileByte;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
