/*
 * Runs one HTTP POST download off the caller's thread and saves the response body to a file on
 * local storage. The request data object supplies the URL, headers, parameters, timeouts and
 * download type, and it is also where the outcome is written: the result JSON, or an error code
 * and message. run() always ends by posting exactly one message to the inner handler, even on
 * failure. The handler then calls the listener on the thread that built this runnable. The handler
 * holds only a weak reference to this runnable, so a collected runnable gets no callback.
 */
package kr.co.cu.onbank.network;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.nortevia.xecure.XApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.network.listener.NetworkDownloadListener;
import kr.co.cu.onbank.utils.FileUtil;
import kr.co.cu.onbank.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkRunnableDownloader implements Runnable {
    private static final String TAG = NetworkRunnableDownloader.class.getName();
    /**
     * Built while the constructor runs with the no-argument Handler constructor, so it binds to
     * the Looper of the thread that creates this object; that thread must have a Looper or
     * construction throws, and all listener callbacks run there.
     */
    private final ResponseHandler mResponseHandler = new ResponseHandler(this);
    /**
     * Both fields belong to this instance, so each downloader keeps its own data and listener,
     * which its handler reads when delivering.
     */
    private NetworkDownloadListener mNetworkListener;
    private NetworkDataDownloader mNetworkData;
    private static final int BUFFER_SIZE = 4096;

    /**
     * Each constant's ordinal is sent as Message.what and turned back into a constant by the
     * handler, so the order here is the wire format between run() and handleMessage().
     */
    private enum MsgStatus {
        MSG_ERROR,
        MSG_PROGRESS,
        MSG_BACKGROUND,
        MSG_SUCCESS
    }

    /**
     * Reads the listener once here, so a listener set on the data object later is not seen by this
     * runnable.
     */
    NetworkRunnableDownloader(NetworkDataDownloader netData) {
        mNetworkData = netData;
        mNetworkListener = mNetworkData.getNetworkDownloadListener();
    }

    /**
     * If the data object fails isValid(), no connection is made and only the no-URL error is
     * posted.
     */
    @Override
    public void run() {
        HttpURLConnection connection = null;
        Message msg = new Message();
        OutputStream os = null;
        InputStream is = null;
        FileOutputStream fos = null;
        JSONObject resultJson = new JSONObject();
        boolean isError = false;

        String serverURL = mNetworkData.getUrl();
        Map<String, String> requestParam = mNetworkData.getRequestParams();

        LogUtil.d(TAG, "\n" +
                "    ********** NetworkRunnableDownloader Request Start *********** \n" +
                "    REQUEST_HEADER : " + mNetworkData.getRequestHeaderData() + "\n" +
                "    URL : " + serverURL + "\n" +
                "    REQUEST PARAM : " + requestParam + "\n" +
                "    ********** NetworkRunnableDownloader Request End  ***********");

        if (mNetworkData.isValid()) {
            try {
                URL url = new URL(mNetworkData.getUrl());
                connection = getConnection(url, mNetworkData);

                connection.setRequestMethod("POST");
                connection.setDoOutput(true);

                // A URL counts as a bank endpoint when it contains either marker string; only
                // these requests get the native session data parameter and the session cookie.
                boolean bankEndpoint = serverURL.contains("mbmainpt") || serverURL.contains("mbinspt");
                if (bankEndpoint) {
                    if (requestParam == null) {
                        requestParam = new HashMap<>();
                    }
                    try {
                        JSONObject nativeJson = new JSONObject();
                        nativeJson.put("APPIRON_SESSIONID", XApplication.getGlobalData("APPIRON_SESSIONID"));
                        nativeJson.put("APPIRON_TOKEN", XApplication.getGlobalData("APPIRON_TOKEN"));
                        requestParam.put("COMON_NATIVE_DATA", nativeJson.toString());

                        // Written back so that the handler's later logs of the request parameters
                        // include the added COMON_NATIVE_DATA entry.
                        mNetworkData.setRequestParams(requestParam);
                    } catch (JSONException e) {
                        LogUtil.e(TAG, e.getMessage(), e);
                    }
                }

                // The cookie is sent only when the stored value is non-null and non-empty and the
                // URL is a bank endpoint.
                String cookieSessionID = (String) XApplication.getGlobalData("CookieSessionID");
                if (StringUtil.isNotEmpty(cookieSessionID) && bankEndpoint) {
                    connection.setRequestProperty("Cookie", cookieSessionID);
                }

                os = connection.getOutputStream();
                os.write(getParamQuery(requestParam).getBytes());
                // getHeaderFields() returns the response headers, so calling it here already waits
                // for the server's reply after the body above was written.
                LogUtil.i(TAG, "HttpURLConnection Request : " + connection.getHeaderFields());
                os.flush();
                os.close();
                // already closed, so the cleanup below must not touch it again
                os = null;

                int responseCode = connection.getResponseCode();
                LogUtil.i(TAG, "HttpURLConnection response : " + responseCode);

                // Only 200 counts as success; any other status, such as 302 or 404, is reported as
                // an error and no file is written.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    mNetworkData.setResponseHeaderData(connection.getHeaderFields());
                    is = connection.getInputStream();
                } else {
                    isError = true;
                    is = null;
                    // Index 0 of each NetworkStatics array is used as the error code and index 1
                    // as the message; here the message is the HTTP status as text, e.g. "404".
                    mNetworkData.setErrorCode(NetworkStatics.NETWORK_ERROR_RESPONSE[0]);
                    mNetworkData.setErrorMessage(responseCode + "");
                }
                if (!isError) {
                    String fileName = "";
                    String disposition = connection.getHeaderField("Content-Disposition");
                    String contentType = connection.getContentType();
                    int contentLength = connection.getContentLength();

                    // For a header such as attachment; filename="a.pdf", the marker is found at
                    // 12, the name starts at 22 (nine marker characters plus the opening quote)
                    // and the final character is dropped, giving a.pdf. The name is only taken
                    // when the marker sits past position 0. When the header is absent, the name is
                    // everything after the URL's last slash, so a URL ending in "/" yields an
                    // empty name.
                    if (disposition != null) {
                        // extracts file name from header field
                        int index = disposition.indexOf("filename=");
                        if (index > 0) {
                            fileName = disposition.substring(index + 10,
                                    disposition.length() - 1);
                        }
                    } else {
                        // extracts file name from URL
                        fileName = mNetworkData.getUrl().substring(serverURL.lastIndexOf("/") + 1);
                    }

                    LogUtil.i(TAG, "Content-Type = " + contentType);
                    LogUtil.i(TAG, "Content-Disposition = " + disposition);
                    LogUtil.i(TAG, "Content-Length = " + contentLength);
                    LogUtil.i(TAG, "fileName = " + fileName);

                    // opens an output stream to save into file
                    String filePath = null;
                    String baseDir;
                    // IMAGE downloads go to the image folder and every other type to the temp
                    // folder, each chosen from a different FileUtil method on SDK R and newer.
                    if (mNetworkData.getDownloadType() == NetworkDataDownloader.DownloadType.IMAGE) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            baseDir = FileUtil.getImagePath_N();
                        } else {
                            baseDir = FileUtil.getImagePath();
                        }

                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            baseDir = FileUtil.getTempPath_N();
                        } else {
                            baseDir = FileUtil.getTempPath();
                        }
                    }
                    filePath = baseDir + File.separator + fileName;
                    // Rejects names that resolve outside the chosen folder, such as "../x" or an
                    // empty name. The IOException is caught below and reported as
                    // NETWORK_IOEXCEPTION.
                    if (!isInsideFolder(baseDir, filePath)) {
                        throw new IOException("Invalid file name: " + fileName);
                    }
                    fos = new FileOutputStream(filePath);

                    int bytesRead = -1;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    // Copies the body in 4096-byte chunks until read() returns -1; Content-Length
                    // is only logged and not used to bound the copy.
                    while ((bytesRead = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, bytesRead);
                    }
                    LogUtil.i(TAG, "File downloaded");

                    // The listener's success data is this JSON, holding the bare file name and the
                    // full saved path.
                    resultJson.put("FILE_NAME", fileName);
                    resultJson.put("FILE_PATH", filePath);
                    mNetworkData.setResult(resultJson);
                }
            } catch (UnsupportedEncodingException e) {
                isError = true;
                LogUtil.e(TAG, "UnsupportedEncodingException ", e);
                mNetworkData.setErrorCode(NetworkStatics.NETWORK_ERROR_UNSUPPORTED_ENCODING_EXCEPTION[0]);
                mNetworkData.setErrorMessage(NetworkStatics.NETWORK_ERROR_UNSUPPORTED_ENCODING_EXCEPTION[1]);
            } catch (MalformedURLException e) {
                isError = true;
                LogUtil.e(TAG, "MalformedURLException ", e);
                mNetworkData.setErrorCode(NetworkStatics.NETWORK_ERROR_MALFORMED_URL_EXCEPTION[0]);
                mNetworkData.setErrorMessage(NetworkStatics.NETWORK_ERROR_MALFORMED_URL_EXCEPTION[1]);
            } catch (KeyManagementException e) {
                isError = true;
                LogUtil.e(TAG, "KeyManagementException ", e);
                mNetworkData.setErrorCode(NetworkStatics.NETWORK_ERROR_KEY_MANAGEMENT_EXCEPTION[0]);
                mNetworkData.setErrorMessage(NetworkStatics.NETWORK_ERROR_KEY_MANAGEMENT_EXCEPTION[1]);
            } catch (NoSuchAlgorithmException e) {
                isError = true;
                LogUtil.e(TAG, "NoSuchAlgorithmException ", e);
                mNetworkData.setErrorCode(NetworkStatics.NETWORK_ERROR_NOSUCH_ALGORITHM_EXCEPTION[0]);
                mNetworkData.setErrorMessage(NetworkStatics.NETWORK_ERROR_NOSUCH_ALGORITHM_EXCEPTION[1]);
            } catch (ProtocolException e) {
                isError = true;
                LogUtil.e(TAG, "ProtocolException ", e);
                mNetworkData.setErrorCode(NetworkStatics.NETWORK_ERROR_PROTOCOL_EXCEPTION[0]);
                mNetworkData.setErrorMessage(NetworkStatics.NETWORK_ERROR_PROTOCOL_EXCEPTION[1]);
            } catch (IOException e) {
                // Also catches the rejected-path IOException thrown above, and any I/O failure
                // while writing the request or copying the body.
                isError = true;
                LogUtil.e(TAG, "IOException ", e);
                mNetworkData.setErrorCode(NetworkStatics.NETWORK_IOEXCEPTION[0]);
                mNetworkData.setErrorMessage(NetworkStatics.NETWORK_IOEXCEPTION[1]);
            } catch (JSONException e) {
                isError = true;
                LogUtil.e(TAG, "JSONException ", e);
                mNetworkData.setErrorCode(NetworkStatics.NETWORK_JSON_EXCEPTION[0]);
                mNetworkData.setErrorMessage(NetworkStatics.NETWORK_JSON_EXCEPTION[1]);
            } catch (Exception e) {
                // Catches anything not matched above, including runtime exceptions, so a message
                // is still posted from the finally block.
                isError = true;
                LogUtil.e(TAG, "Exception ", e);
                mNetworkData.setErrorCode(NetworkStatics.NETWORK_ETC_EXCEPTION[0]);
                mNetworkData.setErrorMessage(NetworkStatics.NETWORK_ETC_EXCEPTION[1]);
            } finally {
                // os is normally null by now, since it was closed and cleared after the request
                // was written; this branch only runs when writing failed partway.
                if (os != null) {
                    try {
                        os.flush();
                        os.close();
                    } catch (IOException e1) {
                        LogUtil.e(TAG, "IOException ", e1);
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e1) {
                        LogUtil.e(TAG, "IOException ", e1);
                    }
                }

                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e1) {
                        LogUtil.e(TAG, "IOException ", e1);
                    }
                }

                if (connection != null) {
                    connection.disconnect();
                }

                // Runs after every path through the try, so exactly one message carrying the data
                // object reaches the handler: error if any step set isError, otherwise success.
                if (isError) {
                    msg.what = MsgStatus.MSG_ERROR.ordinal();
                    msg.obj = mNetworkData;
                    mResponseHandler.sendMessage(msg);

                } else {
                    msg.what = (MsgStatus.MSG_SUCCESS.ordinal());
                    msg.obj = mNetworkData;

                    mResponseHandler.sendMessage(msg);
                }
            }

        } else {
            // Same error reporting as the failure path, but with no connection or streams to
            // release.
            mNetworkData.setErrorCode(NetworkStatics.NETWORK_ERROR_NO_URL[0]);
            mNetworkData.setErrorMessage(NetworkStatics.NETWORK_ERROR_NO_URL[1]);

            msg.what = MsgStatus.MSG_ERROR.ordinal();
            msg.obj = mNetworkData;
            mResponseHandler.sendMessage(msg);
        }
    }

    /**
     * Both branches open the connection the same way; the HTTPS cast only checks the type. Every
     * entry in the request header map is copied as a request property, and the timeouts are passed
     * straight to the connection, which takes milliseconds.
     */
    private HttpURLConnection getConnection(URL url, NetworkDataDownloader networkData) throws KeyManagementException,
            NoSuchAlgorithmException, IOException {
        HttpURLConnection urlConnection;
        String protocol = url.getProtocol();

        if ("https".equals(protocol)) {
            urlConnection = (HttpsURLConnection) url.openConnection();
        } else {
            urlConnection = (HttpURLConnection) url.openConnection();
        }

        if (networkData.getRequestHeaderData() != null && networkData.getRequestHeaderData().size() > 0) {
            for (String key : networkData.getRequestHeaderData().keySet()) {
                urlConnection.setRequestProperty(key, networkData.getRequestHeaderData().get(key));
            }
        }
        urlConnection.setReadTimeout(networkData.getReadTimeOut());
        urlConnection.setConnectTimeout(networkData.getConnectionTimeOut());

        if (LogUtil.IS_LOGGING()) {
            Map<String, List<String>> map = urlConnection.getRequestProperties();
            for (String key : map.keySet()) {
                List<String> list = map.get(key);
                StringBuilder sb = new StringBuilder();
                if (list != null) {
                    for (String value : list) {
                        sb.append(value).append("||");
                    }
                }
                LogUtil.d(TAG, "RequestProperty[" + key + "]" + sb.toString());
            }
        }

        return urlConnection;
    }

    /**
     * Both paths are made canonical, which resolves ".." and symbolic links. The base gets a
     * trailing separator so that a sibling such as /tmpx is not accepted for /tmp. The target must
     * also be longer than the base, so the folder itself does not count as a file inside it.
     */
    private static boolean isInsideFolder(String folder, String filePath) throws IOException {
        String base = new File(folder + File.separator).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        String target = new File(filePath).getCanonicalPath();
        return target.startsWith(base) && target.length() > base.length();
    }

    /**
     * Builds an application/x-www-form-urlencoded body in the map's iteration order. For example,
     * {a: "1 2", b: "&"} gives a=1+2&b=%26. A null map gives an empty body, and so does an empty
     * map.
     */
    private String getParamQuery(Map<String, String> params) throws UnsupportedEncodingException {
        if (params == null) {
            return "";
        }
        boolean isFirst = true;
        StringBuilder result = new StringBuilder();
        for (String key : params.keySet()) {
            if (isFirst) {
                isFirst = false;
            } else {
                result.append("&");
            }

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(params.get(key), "UTF-8"));
        }
        return result.toString();
    }


    /**
     * Static, with a weak reference to the runnable, so a queued message does not keep the
     * runnable alive; if it has been collected, or has no listener, the message is dropped.
     */
    static class ResponseHandler extends Handler {
        private final WeakReference<NetworkRunnableDownloader> mRunnable;

        ResponseHandler(NetworkRunnableDownloader curRunnable) {
            mRunnable = new WeakReference<>(curRunnable);
        }

        @Override
        public void handleMessage(Message msg) {
            NetworkRunnableDownloader curRunable = mRunnable.get();

            if (curRunable != null && curRunable.mNetworkListener != null) {

                // Turns Message.what back into the constant whose ordinal run() sent; MSG_PROGRESS
                // is accepted but does nothing.
                MsgStatus status = MsgStatus.values()[msg.what];
                switch (status) {
                    case MSG_ERROR:
                        LogUtil.d(TAG, "\n" +
                                "    ********** NetworkRunnable Error Start *********** \n" +
                                "    URL : " + curRunable.mNetworkData.getUrl() + "\n" +
                                "    REQUEST PARAM : " + curRunable.mNetworkData.getRequestParams() + "\n" +
                                "    RESULT JSON : " + curRunable.mNetworkData.getResult() + "\n" +
                                "    ********** NetworkRunnable Error Start ***********");
                        // The listener receives msg.obj, which run() sets to the same data object
                        // the handler reads for logging.
                        curRunable.mNetworkListener.onError((NetworkDataDownloader) msg.obj);
                        break;

                    case MSG_PROGRESS:
                        break;

                    case MSG_BACKGROUND:
                        // Unlike the error and success cases, this case does not log before
                        // calling the listener.
                        curRunable.mNetworkListener.doInBackground((NetworkDataDownloader) msg.obj);
                        break;

                    case MSG_SUCCESS:
                        LogUtil.d(TAG, "\n" +
                                "    ********** NetworkRunnable Success Start *********** \n" +
                                "    REQUEST_HEADER : " + curRunable.mNetworkData.getRequestHeaderData() + "\n" +
                                "    RESPONSE_HEADER : " + curRunable.mNetworkData.getResponseHeaderData() + "\n" +
                                "    URL : " + curRunable.mNetworkData.getUrl() + "\n" +
                                "    REQUEST PARAM : " + curRunable.mNetworkData.getRequestParams() + "\n" +
                                "    RESULT JSON : " + curRunable.mNetworkData.getResult() + "\n" +
                                "    ********** NetworkRunnable Success End *********** ");
                        // By this point the data object holds the response headers and the result
                        // JSON with FILE_NAME and FILE_PATH, all set in run() before the message
                        // was sent.
                        curRunable.mNetworkListener.onSuccess((NetworkDataDownloader) msg.obj);
                        break;
                }
            }
        }
    }
}
