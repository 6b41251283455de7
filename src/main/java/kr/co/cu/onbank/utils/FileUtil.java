/*
 * Resolves and creates the app's storage directories, and offers small file helpers. getRootPath,
 * getImagePath and getTempPath go through getSavePath. On API 30 and above it uses the bare name
 * as the path; below that it nests the name under a folder on external storage. The _N getters
 * build paths under the app's files directory through filesPath. Most getters create the final
 * directory with mkdir before returning its path. The other helpers write a Bitmap as JPEG, delete
 * a file or a directory tree, rename a file, and write bytes through openOutputStream, which
 * checks the target first.
 */
package kr.co.cu.onbank.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.google.android.gms.common.util.IOUtils;
import com.nortevia.xecure.XApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.co.cu.commonmodule.utils.LogUtil;

public class FileUtil {
    private static final String TAG = FileUtil.class.getName();

    /**
     * Computed once, when the class loads, from the external storage directory at that moment.
     */
    private static final String rootPath = Environment.getExternalStorageDirectory() + File.separator + "onBank";
    private static final String imagesPath = "images";
    private static final String tempPath = "temp";

    // path
    public static final String rootPath_N = "/data/data/kr.co.cu.onbank/files";
    public static final String imagesPath_N = "/data/data/kr.co.cu.onbank/files/images";
    public static final String tempPath_N = "/data/data/kr.co.cu.onbank/files/temp";
    public static final String scrapInfo_N = "/data/data/kr.co.cu.onbank/files/scrapInfo";

    /**
     * The app's files directory, which is rootPath_N on a device but elsewhere on other hosts,
     * with child below it.
     */
    private static String filesPath(String child) {
        Context context = XApplication.getContext();
        // Only when XApplication.getContext() returns null does the path fall back to the fixed
        // rootPath_N string.
        String root = context != null ? context.getFilesDir().getPath() : rootPath_N;
        // An empty child returns the root with no trailing separator; filesPath("temp") gives root
        // + "/temp".
        return child.isEmpty() ? root : root + File.separator + child;
    }

    /**
     * RootPath 반환
     *
     * @param directory - 디렉토리(root, images, temp...)
     */
    private static String getSavePath(String directory) {
        String path = directory;

        // Android 11 Scoped Storage 대응 코드
        if(Build.VERSION.SDK_INT >= 30) {
            File media_files = new File(directory);
            if (!media_files.exists()) {
                media_files.mkdir();
            }
        }
        else {
            // The root is created before the child, because mkdir makes only one level and would
            // fail for a child whose parent is missing.
            File media_files = new File(rootPath);
            if (!media_files.exists()) {
                media_files.mkdir();
            }

            path = rootPath;
            // "images" becomes rootPath + "/images"; an empty directory name returns rootPath
            // itself.
            if (!StringUtil.isEmptyString(directory)) {
                path = rootPath + File.separator + directory;

                media_files = new File(path);
                if (!media_files.exists()) {
                    media_files.mkdir();
                }
            }
        }

        return path;
    }

    /**
     * Root 패스 얻기
     */
    public static String getRootPath() {
        return getSavePath("");
    }

    /**
     * 이미지 패스 얻기
     */
    public static String getImagePath() {
        return getSavePath(imagesPath);
    }

    /**
     * TEMP 패스 얻기
     */
    public static String getTempPath() {
        return getSavePath(tempPath);
    }

    /**
     * 이름으로 패스 얻기 (new)
     */
    public static String getPathNm(String parameter) {
        // The keys are "", "image", "temp" and "scrap"; note "image" without an s. Any other value
        // keeps new File(""), so the method returns "".
        File media_files = new File("");
        if (parameter.equals("")) {             // rootPath
            media_files = new File(filesPath(""));
        } else if (parameter.equals("image")) { // imagePath
            media_files = new File(filesPath("images"));
        } else if (parameter.equals("temp")) {  // tempPath
            media_files = new File(filesPath("temp"));
        } else if (parameter.equals("scrap")) {  // scrapPath
            media_files = new File(filesPath("scrapInfo"));
        }

        // The mkdir result is ignored, and only the last level is created, so the parent must
        // already exist.
        if (!media_files.exists()) {   // 경로에 해당 디렉토리가 없으면
            media_files.mkdir();             // 디렉토리 생성
        }
        String path = media_files.getPath();

        return path;
    }

    /**
     * 이미지 패스 얻기(new)
     */
    public static String getImagePath_N() {
        File media_files;
        media_files = new File(filesPath("images"));

        if (!media_files.exists()) {   // 경로에 해당 디렉토리가 없으면
            media_files.mkdir();             // 디렉토리 생성
        }
        String path = media_files.getPath();

        return path;

    }


    /**
     * TEMP 패스 얻기 (new)
     */
    public static String getTempPath_N() {
        File media_files;
        media_files = new File(filesPath("temp"));
        if (!media_files.exists()) {   // 경로에 해당 디렉토리가 없으면
            media_files.mkdir();             // 디렉토리 생성
        }
        String path = media_files.getPath();

        return path;
    }

    /**
     * scrap 패스 얻기 (new)
     */
    public static String getScrapPath_N() {
        File media_files;
        // Unlike the other _N getters, this one uses a fixed external-storage path rather than
        // filesPath.
        media_files = new File("/storage/emulated/0/Android/data/kr.co.cu.onbank/files/scrapInfo");
        if (!media_files.exists()) {   // 경로에 해당 디렉토리가 없으면
            media_files.mkdir();             // 디렉토리 생성
        }
        String path = media_files.getPath();

        return path;
    }




    /**
     * 이미지 파일 생성.
     *
     * @param b        이미지 비트맵 객체
     * @param filePath 이미지 파일 위치
     * @return 이미지 파일
     */
    public static File SaveFileToBitmap(Bitmap b, String filePath) {
        // createNewFile leaves an existing file in place, and FileOutputStream truncates it before
        // the full-quality JPEG is written. Create and open failures are swallowed, so the File is
        // returned even if nothing was written; null comes back only when close throws.
        File file = new File(filePath);

        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                return null;
            }
        }

        return file;
    }

    /**
     * 파일을 삭제한다.
     */
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        file.delete();
    }

    /**
     * 디렉토리를 삭제한다.
     */
    public static void deleteDir(final String path) {
        // Deletes depth first, because File.delete fails on a directory that still has entries. If
        // path is a plain file, listFiles returns null and the loop throws NullPointerException.
        File file = new File(path);
        if (file.exists()) {
            for (File childFile : file.listFiles()) {
                if (childFile.isDirectory()) {
                    deleteDir(childFile.getAbsolutePath());
                } else {
                    childFile.delete();
                }
            }
            file.delete();
        }
    }

    /**
     * Delegates to SaveFileToBitmap, with the same return rules.
     */
    public static File covertFiletoBitmap(Bitmap b, String filePath) {
        File file = null;
        file = SaveFileToBitmap(b, filePath);

        return file;
    }

    public static String moveFile(String from, String to) {
        try {

            File fromFile = new File(from);
            File toFile = new File(to);

            // 이름 바꾸는거라 move 하고 동일한 이름임
            boolean isSuc = fromFile.renameTo(toFile);
            // Returns the destination path when renameTo reports success and null otherwise;
            // renameTo can fail when source and destination sit on different filesystems.
            if (isSuc)
                return to;
            else
                return null;
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception ", e);

            return null;
        }

    }


    /**
     * 바이트 배열을 파일에 쓴다.
     */

    public static void writeByteArrayToFile(File file, byte[] json) throws IOException {
        FileOutputStream stream = null;
        try {
            // append is false, so an existing file is truncated. The finally block's closeQuietly
            // closes the stream if write or flush throws; after a normal close, the second close
            // has no effect.
            stream = openOutputStream(file, false);
            stream.write(json);
            stream.flush();
            stream.close();

        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    public static FileOutputStream openOutputStream(File file, boolean append) throws IOException {
        // An existing directory or a non-writable file is rejected up front. For a new file, the
        // parent is created with mkdirs, and a false return is accepted when the parent already
        // exists as a directory.
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File \'" + file + "\' exists but is a directory");
            }

            if (!file.canWrite()) {
                throw new IOException("File \'" + file + "\' cannot be written to");
            }
        } else {
            File parent = file.getParentFile();
            if (parent != null && !parent.mkdirs() && !parent.isDirectory()) {
                throw new IOException("Directory \'" + parent + "\' could not be created");
            }
        }

        return new FileOutputStream(file, append);
    }


    /**
     * Root 패스 얻기(static)
     */
    public static String getRootPath_N() {
        // Unlike getRootPath, no directory is created here; the path is only resolved.
        return filesPath("");
    }

}
