/*
 * Runs one form-encoded POST for a NetworkData on a worker thread and reports the outcome back
 * through a Handler. run validates the request, configures the connection with its timeouts and
 * headers, and adds the integrity session for the bank's endpoints. It then writes the body, reads
 * a JSON reply and checks it with NetworkResponseCheck. On success the listener's doInBackground
 * runs here, before onSuccess is posted. Every outcome, including the early exit for an invalid
 * request, posts exactly one message whose what is a MsgStatus ordinal and whose obj is the same
 * NetworkData, so the error fields written here are what onError reads.
 */
package kr.co.cu.onbank.network;

import android.os.Handler;
import android.os.Message;

import com.nortevia.xecure.XApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.network.listener.NetworkListener;
import kr.co.cu.onbank.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 네트워크 통신(form POST, JSON 응답)을 수행한다. The listener's callbacks run on the thread that
 * built this runnable (NetworkLoader.sendRequest's caller), doInBackground on the worker thread.
 */
class NetworkRunnable implements Runnable {

    private static final String TAG = NetworkRunnable.class.getName();

    private final ResponseHandler mResponseHandler;
    private final NetworkData mNetworkData;
    private final NetworkListener mNetworkListener;

    /**
     * run stores the ordinal in message.what and handleMessage maps it back with values(), so both
     * sides stay in step even if the constants are reordered.
     */
    private enum MsgStatus {
        MSG_ERROR, MSG_SUCCESS
    }

    NetworkRunnable(NetworkData data) {
        mNetworkData = data;
        mNetworkListener = data.getNetworkListener();
        // The Handler is created in this constructor, so it binds to the Looper of the thread that
        // constructs the runnable, and that thread must have one.
        mResponseHandler = new ResponseHandler(mNetworkListener);
    }

    @Override
    public void run() {
        Message message = new Message();
        // The message is built up front so that both the early return and the finally block post
        // the same NetworkData.
        message.obj = mNetworkData;

        if (!mNetworkData.isValid()) {
            mNetworkData.setErrorCode(NetworkStatics.NETWORK_ERROR_NO_URL[0]);
            mNetworkData.setErrorMessage(NetworkStatics.NETWORK_ERROR_NO_URL[1]);
            message.what = MsgStatus.MSG_ERROR.ordinal();
            mResponseHandler.sendMessage(message);
            // This return skips the try and its finally, so this branch has to post its own
            // message.
            return;
        }

        boolean isError = false;
        HttpURLConnection urlConnection = null;
        String url = mNetworkData.getUrl();
        Map<String, String> requestParam = mNetworkData.getRequestParams();

        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setReadTimeout(mNetworkData.getReadTimeOut());
            urlConnection.setConnectTimeout(mNetworkData.getConnectionTimeOut());
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");

            // Custom headers are applied after the fixed Content-Type and Accept-Charset, so a
            // caller header with the same name replaces them.
            if (mNetworkData.getRequestHeaderData() != null) {
                for (Map.Entry<String, String> header : mNetworkData.getRequestHeaderData().entrySet()) {
                    urlConnection.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            // As in the multipart and download requests: the bank's own endpoints get the
            // integrity session as COMON_NATIVE_DATA, and the web's session id as the Cookie.
            boolean bankEndpoint = url.contains("mbmainpt") || url.contains("mbinspt");
            if (bankEndpoint) {
                // A null map is replaced so the native data can still be sent. A non-null map
                // belongs to the caller and gains the COMON_NATIVE_DATA entry in place.
                if (requestParam == null) requestParam = new HashMap<String, String>();
                JSONObject obj = new JSONObject();
                obj.put("APPIRON_SESSIONID", XApplication.getGlobalData("APPIRON_SESSIONID"));
                obj.put("APPIRON_TOKEN", XApplication.getGlobalData("APPIRON_TOKEN"));
                requestParam.put("COMON_NATIVE_DATA", obj.toString());
                mNetworkData.setRequestParams(requestParam);
            }

            String serverSessionId = (String) XApplication.getGlobalData("CookieSessionID");
            // This is set after the custom headers, so for these endpoints it replaces any Cookie
            // the caller supplied. Other URLs never receive the session cookie.
            if (StringUtil.isNotEmpty(serverSessionId) && bankEndpoint) {
                urlConnection.setRequestProperty("Cookie", serverSessionId);
            }

            OutputStream os = urlConnection.getOutputStream();
            // The body must be written before getResponseCode, because reading the response code
            // completes the request.
            os.write(getParamQuery(requestParam).getBytes(StandardCharsets.UTF_8));
            os.flush();
            os.close();

            int responseCode = urlConnection.getResponseCode();
            LogUtil.d(TAG, "HttpURLConnection response : " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                mNetworkData.setResponseHeaderData(urlConnection.getHeaderFields());
                // A 200 reply whose body is not a JSON object throws JSONException and ends as
                // N010.
                mNetworkData.setResult(new JSONObject(getResult(urlConnection.getInputStream())));

                if (!NetworkResponseCheck.isValid(mNetworkData.getResult())) {
                    isError = true;
                    mNetworkData.setErrorCode(NetworkStatics.RESPONSE_CODE_ERROR[0]);
                    mNetworkData.setErrorMessage(NetworkStatics.RESPONSE_CODE_ERROR[1]);
                } else if (mNetworkListener != null) {
                    // doInBackground runs on this worker thread before the success message is
                    // posted. If it throws, the generic catch turns the request into N011, and
                    // onError is called instead of onSuccess.
                    mNetworkListener.doInBackground(mNetworkData);
                }
            } else {
                isError = true;
                mNetworkData.setErrorCode(NetworkStatics.NETWORK_ERROR_RESPONSE[0]);
                // The message carries the HTTP status instead of the fixed text, so a 500 reply
                // gives N002 with "HTTP URL CONNECTION RESPONSE CODE : 500".
                mNetworkData.setErrorMessage("HTTP URL CONNECTION RESPONSE CODE : " + responseCode);
            }
        } catch (UnsupportedEncodingException e) {
            // Catch order matters here. These first three exceptions are subclasses of
            // IOException, so they must be caught before it, or each would report N009.
            isError = setError(e, NetworkStatics.NETWORK_ERROR_UNSUPPORTED_ENCODING_EXCEPTION);
        } catch (MalformedURLException e) {
            isError = setError(e, NetworkStatics.NETWORK_ERROR_MALFORMED_URL_EXCEPTION);
        } catch (ProtocolException e) {
            isError = setError(e, NetworkStatics.NETWORK_ERROR_PROTOCOL_EXCEPTION);
        } catch (IOException e) {
            isError = setError(e, NetworkStatics.NETWORK_IOEXCEPTION);
        } catch (JSONException e) {
            isError = setError(e, NetworkStatics.NETWORK_JSON_EXCEPTION);
        } catch (Exception e) {
            isError = setError(e, NetworkStatics.NETWORK_ETC_EXCEPTION);
        } finally {
            // The connection is disconnected however far the request got. isError picks the
            // message type, so a path that set no error reports success.
            if (urlConnection != null) urlConnection.disconnect();

            message.what = (isError ? MsgStatus.MSG_ERROR : MsgStatus.MSG_SUCCESS).ordinal();
            mResponseHandler.sendMessage(message);
        }
    }

    /**
     * Logs the exception and copies {code, message} into the request. It returns true so each
     * catch can set isError in one expression.
     */
    private boolean setError(Exception e, String[] error) {
        LogUtil.e(TAG, e.getClass().getSimpleName(), e);
        mNetworkData.setErrorCode(error[0]);
        mNetworkData.setErrorMessage(error[1]);
        return true;
    }

    /**
     * form-urlencoded body in the map's order; a null map or value sends nothing for it.
     */
    private String getParamQuery(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() == null) continue;
            if (result.length() > 0) result.append("&");
            result.append(URLEncoder.encode(param.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * readLine drops the line terminators, so a multi-line reply is joined into one string without
     * its line breaks before JSON parsing.
     */
    private String getResult(InputStream stream) throws IOException {
        StringBuilder contents = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            contents.append(line);
        }
        reader.close();
        return contents.toString();
    }

    /**
     * Holds the listener itself, so a result is delivered even after the worker has dropped
     * this runnable.
     */
    private static class ResponseHandler extends Handler {
        private final NetworkListener mListener;

        ResponseHandler(NetworkListener listener) {
            mListener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // With no listener, the result is dropped silently.
            if (mListener == null) {
                return;
            }
            NetworkData data = (NetworkData) msg.obj;
            if (MsgStatus.values()[msg.what] == MsgStatus.MSG_SUCCESS) {
                mListener.onSuccess(data);
            } else {
                mListener.onError(data);
            }
        }
    }
}
