/*
 * Sends one request body to a URL on a worker thread and reports the outcome to a Handler as a
 * Message whose Bundle carries RESULT and COMMAND_ID. The constructor fixes every input, and run
 * does the rest. It picks HTTPS with an SSLContext from SslHelper when the URL's protocol matches
 * a fixed scheme name, or plain HTTP otherwise. It then writes the body and, on status 200 or 201,
 * reads the response into DATA. Other status codes add ERRORCODE and ERRORMSG, and any exception
 * sends RESULT false with SslHelper.ERROR_CODE.
 */
package com.priretec.lockmodule.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.lockmodule.core.PatternLockDbManager;
import com.priretec.lockmodule.core.ResourceAttrDecoder;
import com.dalleria.common.logger.OnePassLogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class HttpRequestThread extends Thread {

    final String url;

    final String body;

    final Context context;

    /**
     * Echoed back under COMMAND_ID in every Bundle this class sends, so the receiver can match a
     * reply to its request.
     */
    final String commandId;

    /**
     * Receives the result; sendMessage is called from the worker thread, so the handler's own
     * thread does the follow-up work.
     */
    final Handler handler;

    /**
     * Only stores the inputs; nothing is sent until start() runs run() on the new thread.
     */
    public HttpRequestThread(String url, String body, Context context, String commandId, Handler handler) {
        this.url = url;
        this.body = body;
        this.context = context;
        this.commandId = commandId;
        this.handler = handler;
    }

    @Override
    public void run() {
        URL httpRequestUrl = null;
        HttpURLConnection urlConnection = null;
        SSLContext sslContext = null;
        boolean isHttps = false;
        StringBuilder resultString = new StringBuilder();
        // Declared outside the try so the finally block can close whichever streams are still
        // referenced on any exit path.
        OutputStream outputStream = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;

        try {
            OnePassLogger.d("LockHTTPRequest",
                    ResourceAttrDecoder.unscramble(""),
                    PatternLockDbManager.decodeString(""));
            OnePassLogger.i("LockHTTPRequest",
                    ResourceAttrDecoder.unscramble(""),
                    PatternLockDbManager.decodeString("") + url);
            OnePassLogger.i("LockHTTPRequest",
                    ResourceAttrDecoder.unscramble(""),
                    PatternLockDbManager.decodeString("") + body);

            // A static field shared by all instances, set before the SSL context is built below;
            // the last thread to reach this line determines its value.
            SslHelper.currentUrl = url;

            // A malformed URL throws here and ends in the catch block with RESULT false.
            httpRequestUrl = new URL(url);
            OnePassLogger.i("LockHTTPRequest",
                    ResourceAttrDecoder.unscramble(""),
                    PatternLockDbManager.decodeString(""));

            // Compares the URL's protocol, ignoring case, against a fixed scheme name to choose
            // the secure branch.
            if (ResourceAttrDecoder.unscramble("").equalsIgnoreCase(httpRequestUrl.getProtocol())) {
                isHttps = true;
            }

            if (isHttps) {
                sslContext = SslHelper.createSslContext(context);

                OnePassLogger.i("LockHTTPRequest",
                        PatternLockDbManager.decodeString(""),
                        ResourceAttrDecoder.unscramble(""));

                urlConnection = (HttpsURLConnection) httpRequestUrl.openConnection();

                // When createSslContext yields null, the connection keeps its default socket
                // factory.
                if (sslContext != null) {
                    ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
                }
            } else {
                OnePassLogger.i("LockHTTPRequest",
                        PatternLockDbManager.decodeString(""),
                        ResourceAttrDecoder.unscramble(""));

                urlConnection = (HttpURLConnection) httpRequestUrl.openConnection();
            }

            // Returns without sending any message, so the handler gets no reply in this case.
            if (urlConnection == null) {
                return;
            }

            // Ten-second connect timeout; no read timeout is set here.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setRequestMethod(PatternLockDbManager.decodeString(""));
            urlConnection.setDoInput(true);
            // Needed for getOutputStream to hand back a stream for the request body.
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setDefaultUseCaches(false);

            OnePassLogger.i("LockHTTPRequest",
                    ResourceAttrDecoder.unscramble(""),
                    PatternLockDbManager.decodeString(""));


            outputStream = urlConnection.getOutputStream();
            // getBytes() encodes the body with the platform default charset.
            outputStream.write(body.getBytes());
            
            outputStream.flush();
            // The reference stays non-null, so on the error paths finally closes it again and
            // ignores any exception.
            outputStream.close();

            
            OnePassLogger.i("LockHTTPRequest",
                    ResourceAttrDecoder.unscramble(""),
                    PatternLockDbManager.decodeString(""));

            // Blocks until the status line arrives; an IOException here goes to the catch block.
            int resultCode = urlConnection.getResponseCode();

            OnePassLogger.i("LockHTTPRequest",
                    ResourceAttrDecoder.unscramble(""),
                    new StringBuilder().insert(0, PatternLockDbManager.decodeString("")).append(resultCode).toString());

            Message msg;
            Bundle bundle = new Bundle();
            msg = new Message();
            

            // Only 200 and 201 count as success; every other code, other 2xx codes included, takes
            // the error branch.
            if (resultCode == HttpURLConnection.HTTP_OK || resultCode == HttpURLConnection.HTTP_CREATED) {
                OnePassLogger.i("LockHTTPRequest",
                        ResourceAttrDecoder.unscramble(""),
                        PatternLockDbManager.decodeString(""));
                InputStream resStream = urlConnection.getInputStream();

                isr = new InputStreamReader(resStream, ResourceAttrDecoder.unscramble(""));
                OnePassLogger.i("LockHTTPRequest",
                                PatternLockDbManager.decodeString(""),
                                ResourceAttrDecoder.unscramble(""));
                reader = new BufferedReader(isr);

                String line = "";
                // readLine drops line terminators, and each line gets the same fixed suffix
                // appended instead.
                while ((line = reader.readLine()) != null) {
                    resultString.append(line + PatternLockDbManager.decodeString(""));
                }

                // closing the reader also closes the underlying stream reader
                reader.close();
                // Nulled after closing so the finally block does not close them a second time.
                reader = null;

                isr = null;

                outputStream = null;

                OnePassLogger.i("LockHTTPRequest",
                        ResourceAttrDecoder.unscramble(""),
                        PatternLockDbManager.decodeString(""));
                OnePassLogger.i("LockHTTPRequest",
                        ResourceAttrDecoder.unscramble(""),
                        PatternLockDbManager.decodeString(""));
                OnePassLogger.i("LockHTTPRequest",
                        ResourceAttrDecoder.unscramble(""),
                        PatternLockDbManager.decodeString(""));
                // Released before the result is handed off, because nothing further is read from
                // the connection.
                urlConnection.disconnect();

                // A success code with an empty body is reported as RESULT false, with neither DATA
                // nor ERRORCODE.
                if ((resultString.toString() == null) || resultString.toString().equals("")) {
                    OnePassLogger.w("LockHTTPRequest",
                            ResourceAttrDecoder.unscramble(""),
                            PatternLockDbManager.decodeString(""));

                    bundle.putBoolean("RESULT", false);
                    bundle.putString("COMMAND_ID", commandId);
                    msg.setData(bundle);

                    // 따라서 읽은 데이터를 StringBuilder 해제
                    resultString.setLength(0);

                    handler.sendMessage(msg);
                    return;
                }

                OnePassLogger.i("LockHTTPRequest",
                        ResourceAttrDecoder.unscramble(""),
                        new StringBuilder().insert(0, PatternLockDbManager.decodeString("")).append(resultString.toString()).toString());

                // 따라서 success
                bundle.putBoolean("RESULT", true);
                bundle.putString("COMMAND_ID", commandId);
                // DATA holds the whole accumulated body text.
                bundle.putString("DATA", resultString.toString());
                msg.setData(bundle);

                // 따라서 읽은 데이터를 StringBuilder 해제
                resultString.setLength(0);

                handler.sendMessage(msg);
                return;
            } else {

                OnePassLogger.e("LockHTTPRequest",
                        ResourceAttrDecoder.unscramble(""),
                        PatternLockDbManager.decodeString(""));

                // getResponseMessage may return null when the server sends no reason phrase, and
                // that null is stored as ERRORMSG.
                String msgO = urlConnection.getResponseMessage();
                OnePassLogger.e("LockHTTPRequest",
                        ResourceAttrDecoder.unscramble(""),
                        new StringBuilder().insert(0, PatternLockDbManager.decodeString("")).append(msgO).toString());

                bundle.putBoolean("RESULT", false);
                bundle.putString("COMMAND_ID", commandId);
                // Here ERRORCODE is the HTTP status code; the catch path stores
                // SslHelper.ERROR_CODE instead, so receivers can tell the two failure kinds apart.
                bundle.putInt("ERRORCODE", resultCode);
                bundle.putString("ERRORMSG", msgO);
                msg.setData(bundle);

                // 따라서 읽은 데이터를 StringBuilder 해제
                resultString.setLength(0);

                handler.sendMessage(msg);
                return;
            }
        } catch (Exception e) {
            Message msg;
            Bundle bundle = new Bundle();
            // obtainMessage takes a pooled Message already targeted at this handler.
            msg = handler.obtainMessage();

            bundle.putBoolean("RESULT", false);
            bundle.putString("COMMAND_ID", commandId);
            bundle.putInt("ERRORCODE", SslHelper.ERROR_CODE);
            // ERRORMSG may be null, because not every exception carries a message.
            bundle.putString("ERRORMSG", e.getMessage());
            msg.setData(bundle);

            OnePassLogger.e("LockHTTPRequest",
                    ResourceAttrDecoder.unscramble(""),
                    new StringBuilder().insert(0, PatternLockDbManager.decodeString("")).append(e.getMessage()).toString());

            handler.sendMessage(msg);
        } finally {
            // Runs on every exit, including the early returns; each close is guarded separately,
            // so one failure does not skip the others.
            if (reader != null)
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            if (isr != null)
                try {
                    isr.close();
                } catch (Exception ignored) {
                }
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
        }
    }
}
