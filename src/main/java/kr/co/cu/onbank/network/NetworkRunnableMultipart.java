/*
 * Uploads the request parameters and files of one NetworkDataMultipart as a multipart/form-data
 * POST, then parses the response body as JSON. run() does the whole exchange on the calling
 * thread: it builds the body, sends it, and reads and checks the reply. Every outcome is reported
 * once, as an MSG_ERROR or MSG_SUCCESS message to ResponseHandler, which calls the listener on the
 * handler's thread. During the upload it also posts progress messages. stop() can be called from
 * another thread to close the connection and streams that run() keeps in shared fields, and it
 * posts MSG_STOP.
 */
package kr.co.cu.onbank.network;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.nortevia.xecure.XApplication;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.network.listener.NetworkExtendsListener;
import kr.co.cu.onbank.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 네트워크 통신(멀티파트)을 간단히 구현하기 위한 라이브러리입니다.
 */
class NetworkRunnableMultipart implements Runnable{

	private static final String TAG = NetworkRunnableMultipart.class.getName();

	/**
	 * Created in the constructor, so it is bound to the Looper of the thread that constructs this
	 * runnable, and all listener callbacks run on that thread.
	 */
	private final ResponseHandler mResponseHandler;

	private final NetworkDataMultipart mNetworkDataMultipart;
	private final NetworkExtendsListener mNetworkListener;

    private boolean mIsStop =false;

	/**
	 * Shared with stop(): run() stores the live connection and the current input and output
	 * streams here so another thread can close them. The finally block in run() closes the stream
	 * fields and sets them back to null.
	 */
	private HttpURLConnection mHttpURLConnection = null;
	private InputStream mInputStream = null;
	private OutputStream mOutputStream = null;

	/**
	 * Pieces of the multipart framing. Each part starts with twoHyphens + boundary + lineEnd, and
	 * the body ends with twoHyphens + boundary + twoHyphens + lineEnd.
	 */
	private final String lineEnd = "\r\n";
	private final String twoHyphens = "--";
	/**
	 * Must stay equal to the boundary named in the Content-Type header set in run(), or the server
	 * cannot split the parts.
	 */
	private final String boundary = "*****";
	/**
	 * Upper bound on each chunk copied from a file stream to the connection. For example, 5000
	 * available bytes are sent as 2048, 2048 and 904.
	 */
	private final int MAX_BUFFER_SIZE = 2*1024;

	/**
	 * 핸들러 -> 메세지로 내려온 메세지를 콜백합니다
	 */
	private enum MsgStatus {
		/**
		 * Each constant's ordinal() is used as Message.what, and handleMessage maps it back with
		 * values()[msg.what], so what must always be an ordinal of this enum.
		 */
		MSG_ERROR, MSG_PROGRESS, MSG_BACKGROUND, MSG_SUCCESS, MSG_STOP
	}
	/**
	 * 생성자 입니다.
	 * @param data 전송할 데이터 
	 */
	public NetworkRunnableMultipart(NetworkDataMultipart data) {
		
		// Handler's no-argument constructor needs a Looper on the current thread, so this object
		// must be constructed on a Looper thread such as the main thread.
		mResponseHandler = new ResponseHandler(this);
		
		mNetworkDataMultipart = data;
		// The data's listener must be a NetworkExtendsListener, because any other type makes this
		// cast throw in the constructor.
		mNetworkListener = (NetworkExtendsListener) data.getNetworkListener();
	}
	

	@Override
	public void run() {
		Message message = new Message();

        String url = mNetworkDataMultipart.getUrl();
        Map<String, String> requestParam = mNetworkDataMultipart.getRequestParams();

        LogUtil.d(TAG,
                "\n    ********** NetworkRunnable Request Start *********** " +
                        "\n    REQUEST_HEADER : "+ mNetworkDataMultipart.getRequestHeaderData() +
                        "\n    URL : "+ mNetworkDataMultipart.getUrl() +
                        "\n    REQUEST PARAM : "+ mNetworkDataMultipart.getRequestParams() +
                        "\n    ********** NetworkRunnable Request End  ***********");

		// If the data is not valid, nothing is sent and a single MSG_ERROR carrying
		// NETWORK_ERROR_NO_URL is posted instead.
		if (mNetworkDataMultipart.isValid()) {

			boolean response = false;

			URL oUrl = null;

			HttpURLConnection  urlConnection = null;
            DataOutputStream dos = null;
            InputStream inputStream = null;

			try {

				oUrl = new URL(mNetworkDataMultipart.getUrl());

				// HttpsURLConnection extends HttpURLConnection, so both branches end with the same
				// variable type. The protocol only decides which cast is checked.
				if (oUrl.getProtocol().equals("https")) {

					urlConnection  = (HttpsURLConnection) oUrl.openConnection();
                    urlConnection.setRequestMethod("POST");
				} else {

					urlConnection = (HttpURLConnection) oUrl.openConnection();
                    urlConnection.setRequestMethod("POST");
				}
                // Published before any I/O so that stop() can disconnect a connection that is
                // still being set up or written.
                mHttpURLConnection = urlConnection;

                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                // The boundary named here is the literal written before every part below. Changing
                // one without the other breaks parsing on the server.
                urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                urlConnection.setRequestProperty("Accept-Charset", "UTF-8");

                // For URLs containing either substring, a COMON_NATIVE_DATA parameter is added. It
                // is a JSON object holding two global values, and a missing parameter map is
                // created first.
                if (url.contains("mbmainpt") || url.contains("mbinspt")) {
                    if(requestParam == null) requestParam = new HashMap<String, String>();
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("APPIRON_SESSIONID", XApplication.getGlobalData("APPIRON_SESSIONID"));
                        obj.put("APPIRON_TOKEN", XApplication.getGlobalData("APPIRON_TOKEN"));
                        requestParam.put("COMON_NATIVE_DATA", obj.toString());
                        // Written back so that the getRequestParams() call below, which builds the
                        // body, sees the added parameter.
                        mNetworkDataMultipart.setRequestParams(requestParam);
                    } catch (JSONException e) {
                        LogUtil.e(TAG, e.getMessage(), e);
                    }
                }

                // The stored session value is sent as the Cookie header only when it is non-empty.
                String serverSessionId = (String) XApplication.getGlobalData("CookieSessionID");
                if(StringUtil.isNotEmpty(serverSessionId)){
                    urlConnection.setRequestProperty("Cookie", serverSessionId);
                }

				urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setUseCaches(false);

                urlConnection.setReadTimeout(mNetworkDataMultipart.getReadTimeOut());
                urlConnection.setConnectTimeout(mNetworkDataMultipart.getConnectionTimeOut());

				// Request headers are logged only when logging is on. Multiple values are joined
				// as "||v1||v2", and the Cookie value is replaced with "||****".
				if(LogUtil.IS_LOGGING()) {
					Map headerMaps = urlConnection.getRequestProperties();
					for (Map.Entry entry : (Set<Map.Entry>) headerMaps.entrySet()) {
						String name = (String) entry.getKey();
						List headerValues = (List) entry.getValue();
						String value = "";
						for (String headerValue : (List<String>) headerValues) {
							value += "||"+headerValue;
						}
						// 세션 쿠키 값은 로그에 남기지 않는다
						if ("Cookie".equalsIgnoreCase(name)) {
							value = "||****";
						}
						LogUtil.d(TAG, "RequestProperty["+name+"]"+value);
					}
				 }
				
				// Opening the output stream starts the request, so every request property must be
				// set before this line.
				dos = new DataOutputStream(urlConnection.getOutputStream());
				this.mOutputStream = dos;

                if(mNetworkDataMultipart.getRequestParams() != null) {
                    // The parameter map must really be a HashMap. Any other Map type fails this
                    // cast, and the generic Exception clause reports it as NETWORK_ETC_EXCEPTION.
                    HashMap<String, String> hashRequestParam = (HashMap<String, String>) mNetworkDataMultipart.getRequestParams();
                    Iterator iteratorParam = hashRequestParam.keySet().iterator();

                    while (true) {
                        if (iteratorParam.hasNext()) {

                            String key = (String) iteratorParam.next();
                            String sValue = (String) hashRequestParam.get(key);

                            // Parameters whose value is empty are left out of the body entirely,
                            // so no part is written for them.
                            if (StringUtil.isEmptyString(sValue))
                                continue;

                            // Each text part is written as "--*****", a Content-Disposition line
                            // naming the key, a blank line, the value and a line end.
                            dos.writeBytes(twoHyphens + boundary + lineEnd);
                            dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
                            dos.writeBytes(lineEnd);
                            // Decoding as ISO-8859-1 maps each byte to one char, and writeBytes
                            // writes only each char's low byte. Together they send the bytes from
                            // getBytes() in the platform default charset unchanged.
                            dos.writeBytes(new String(sValue.getBytes(), "8859_1"));
                            dos.writeBytes(lineEnd);

                            LogUtil.d(TAG, "getRequestParams[" + key + "]");
                        } else {
                            break;
                        }
                    }
                }

                // A null file map skips the file section, and only the closing delimiter is
                // written at the end.
                HashMap<String, Object> files = mNetworkDataMultipart.getFiles();
                if(files != null) {

                    HashMap<String, Object> mNetworkDataFiles = mNetworkDataMultipart.getFiles();
                    LogUtil.e(TAG, "mNetworkDataMultipart : " + mNetworkDataFiles.toString() + " // " + mNetworkDataFiles.size());
                    if (mNetworkDataFiles != null && mNetworkDataFiles.size() > 0) {

                        // First pass: adds up the byte size of every file entry into lTotalLen,
                        // which is the denominator for progress percentages. Entries that cannot
                        // be sized are skipped.
                        long lTotalLen = 0;
                        Iterator iterFile = mNetworkDataFiles.keySet().iterator();
                        while (iterFile.hasNext()) {

                            String fileParam = (String) iterFile.next();
                            Object fileObj = mNetworkDataFiles.get(fileParam);

                            if (fileObj == null) continue;

                            if (fileObj instanceof File) {

                                File uploadfile = (File) fileObj;
                                lTotalLen += uploadfile.length();
                            } else if (fileObj instanceof NetworkUpLoadFile) {

                                long iTotalLen = 0;

                                NetworkUpLoadFile uploadfile = (NetworkUpLoadFile) fileObj;
                                // An existing file is sized directly. Otherwise a content or file
                                // Uri is turned into a filesystem path.
                                if (uploadfile.getFile() != null && uploadfile.getFile().exists()) {

                                    iTotalLen = uploadfile.getFile().length();
                                } else if (uploadfile.getUri() != null){

                                    String realPath = "";

                                    // For content URIs, the DATA column of the first row returned
                                    // by the resolver gives the path. For file URIs, the Uri path
                                    // is used as is.
                                    if (ContentResolver.SCHEME_CONTENT.equals(uploadfile.getUri().getScheme())) {

                                        Cursor cursor = mNetworkDataMultipart.getContext().getContentResolver().query(uploadfile.getUri(),
                                                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                                        try {
                                            // The cursor is closed in finally, so it is released
                                            // even when reading the row throws.
                                            cursor.moveToFirst();
                                            int column_index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                                            realPath = cursor.getString(column_index);
                                        } finally {
                                            cursor.close();
                                        }
                                    } else if (ContentResolver.SCHEME_FILE.equals(uploadfile.getUri().getScheme())) {

                                        realPath = uploadfile.getUri().getPath();
                                    }

                                    if (StringUtil.isEmptyString(realPath)) continue;

                                    File file = new File(realPath);
                                    if (!file.exists()) continue;

                                    // Storing the resolved File matters for the second pass, which
                                    // only checks getFile() and never reads the Uri. This pass
                                    // must therefore run first.
                                    uploadfile.setFile(file);

                                    iTotalLen = uploadfile.getFile().length();
                                } else {

                                    // An in-memory entry counts only when it has both a file name
                                    // and a byte array. Entries with a Bitmap, or with neither,
                                    // add nothing to the total.
                                    if(!StringUtil.isEmptyString(uploadfile.getFileName()) && uploadfile.getFileByte() != null){

                                        iTotalLen = uploadfile.getFileByte().length;
                                    } else if(!StringUtil.isEmptyString(uploadfile.getFileName()) && uploadfile.getBitmap() != null){

                                        continue;
                                    } else {

                                        continue;
                                    }
                                }
                                lTotalLen += iTotalLen;

                            } else if (fileObj instanceof Object){

                                // Any other object is sized through reflection on a field named
                                // fileByte holding a byte[]. getDeclaredField sees only fields
                                // declared on the object's own class, and a missing field throws
                                // NoSuchFieldException.
                                Field f = fileObj.getClass().getDeclaredField("fileByte");
                                f.setAccessible(true);
                                int len = ((byte[]) (f.get(fileObj))).length;
                                lTotalLen += len;
                            }
                        }

                        InputStream file_in = null;
                        long totalCount = 0;

                        // Second pass: writes a file part for each entry and points file_in at a
                        // stream over its bytes. The copy loop below then sends the contents.
                        for (Iterator iter = mNetworkDataFiles.keySet().iterator(); iter.hasNext(); ) {
                            String key = (String) iter.next();
                            Object fileObj = mNetworkDataFiles.get(key);

                            LogUtil.d(TAG, "mNetworkDataMultipart key : " + key);

                            if (fileObj == null) continue;

                            // A File part carries the key as the field name, the file's own name
                            // as filename, and a Content-Type guessed from that name's extension.
                            if (fileObj instanceof File && ((File) fileObj).exists()) {

                                dos.writeBytes(twoHyphens + boundary + lineEnd);

                                dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\";"
                                        + "filename=\"" + (((File) fileObj).getName()) + "\"" + lineEnd);
                                dos.writeBytes("Content-Type: " + URLConnection.guessContentTypeFromName(((File) fileObj).getName()) + lineEnd);
                                dos.writeBytes(lineEnd);

                                file_in = new FileInputStream((File) fileObj);
                                // Stored in the shared field so that stop() can close the stream
                                // while it is being read.
                                this.mInputStream = file_in;

                                LogUtil.d(TAG, "DataOutputStream[" + key + "]" + ((File) fileObj).getName());

                            } else if (fileObj instanceof NetworkUpLoadFile) {

                                NetworkUpLoadFile uploadfile = (NetworkUpLoadFile) fileObj;
                                if (uploadfile.getFile() != null && uploadfile.getFile().exists()) {

                                    dos.writeBytes(twoHyphens + boundary + lineEnd);
                                    dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\";" + "filename=\"" + uploadfile.getFile().getName() + "\"" + lineEnd);
                                    dos.writeBytes("Content-Type: " + URLConnection.guessContentTypeFromName(uploadfile.getFile().getName()) + lineEnd);
                                    dos.writeBytes(lineEnd);

                                    file_in = new FileInputStream(uploadfile.getFile());
                                    this.mInputStream = file_in;

                                    LogUtil.d(TAG, "DataOutputStream[" + key + "]" + uploadfile.getFile().getName());

                                } else {

                                    // A NetworkUpLoadFile without an existing file is sent from
                                    // its byte array, but only if it also has a file name.
                                    // Otherwise no part is written.
                                    if(!StringUtil.isEmptyString(uploadfile.getFileName()) && uploadfile.getFileByte() != null){

                                        dos.writeBytes(twoHyphens + boundary + lineEnd);
                                        dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\";" + "filename=\"" + uploadfile.getFileName() + "\"" + lineEnd);
                                        dos.writeBytes("Content-Type: " + URLConnection.guessContentTypeFromName(uploadfile.getFileName()) + lineEnd);
                                        dos.writeBytes(lineEnd);

                                        InputStream in = new ByteArrayInputStream(uploadfile.getFileByte());
                                        file_in = in;
                                        this.mInputStream = in;

                                        LogUtil.d(TAG, "DataOutputStream[" + key + "]" + uploadfile.getFileName());

                                    } else {
                                        continue;
                                    }


                                }
                            } else if (fileObj instanceof Object){

                                // Other objects must declare a String field fileName and a byte[]
                                // field fileByte. They are read through reflection, and the
                                // accessibility flags are reset afterwards.
                                Field f = fileObj.getClass().getDeclaredField("fileName");
                                f.setAccessible(true);
                                String sFileName = (String) f.get(fileObj);

                                dos.writeBytes(twoHyphens + boundary + lineEnd);
                                dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\";" + "filename=\"" + sFileName + "\"" + lineEnd);
                                dos.writeBytes("Content-Type: " + URLConnection.guessContentTypeFromName(sFileName) + lineEnd);
                                dos.writeBytes(lineEnd);
                                LogUtil.d(TAG, "DataOutputStream[" + key + "]" + sFileName);


                                Field data = fileObj.getClass().getDeclaredField("fileByte");
                                data.setAccessible(true);
                                byte[] dataByte = (byte[]) data.get(fileObj);

                                ByteArrayInputStream byteInputStream = new ByteArrayInputStream(dataByte);

                                file_in = byteInputStream;
                                this.mInputStream = byteInputStream;

                                f.setAccessible(false);
                                data.setAccessible(false);

                            }

                            // Entries that produced no stream are skipped before the copy loop.
                            if (file_in == null) continue;

                            // Copies in chunks for as long as available() reports bytes left. Each
                            // chunk is read into a new buffer of at most MAX_BUFFER_SIZE bytes and
                            // then written.
                            while (file_in.available() > 0) {
                                int available = file_in.available();
                                int writeSize = Math.min(available, MAX_BUFFER_SIZE);

                                byte buffer[] = new byte[writeSize];

                                int iCntTemp = file_in.read(buffer, 0, writeSize);
                                dos.write(buffer, 0, writeSize);

                                totalCount += iCntTemp;

                                // The percentage is computed in float from bytes sent across all
                                // files. For example, 2048 sent of 8192 gives 25.
                                int percent = (int) ((float) totalCount / lTotalLen * 100.0);
                                if (mNetworkListener != null) {
                                    // Only values from 0 to 100 are posted. A zero lTotalLen gives
                                    // NaN or Infinity, which cast to 0 or Integer.MAX_VALUE, so
                                    // only a 0 can get through.
                                    if (percent >= 0 && percent <= 100) {
                                        mNetworkDataMultipart.setReceiveLength(totalCount);
                                        mNetworkDataMultipart.setPercent(percent);
                                        mResponseHandler.sendMessage(mResponseHandler.obtainMessage(MsgStatus.MSG_PROGRESS.ordinal(), mNetworkDataMultipart));
                                    }
                                }
                            }

                            // Ends the file part's data before the next boundary line. The stream
                            // is then closed and cleared so the next entry starts fresh.
                            dos.writeBytes(lineEnd);
                            file_in.close();
                            file_in = null;
                        }
                        // Closing delimiter "--*****--" ends the multipart body. It is also
                        // written when no file map is present.
                        dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                    } else {
                        // An empty file map still gets the closing delimiter, so the body is
                        // always terminated.
                        dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                        inputStream = null;
                    }
                } else {
                    dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                }

				// getResponseCode() finishes sending the request and blocks until the status line
				// arrives, within the read timeout.
				int responseCode = urlConnection.getResponseCode();
                
                LogUtil.d(TAG, "HttpURLConnection response : " + responseCode);
                // Only 200 is treated as a reply. Any other status is recorded as
                // NETWORK_ERROR_RESPONSE with the code in the message, and the body is not read.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                	mNetworkDataMultipart.setResponseHeaderData(urlConnection.getHeaderFields());
                	
                    inputStream = urlConnection.getInputStream();
                    this.mInputStream = inputStream;

                    // The whole body must parse as one JSON object. Otherwise the JSONException
                    // clause reports NETWORK_JSON_EXCEPTION.
                    mNetworkDataMultipart.setResult(new JSONObject(getResult(inputStream)));

                } else {

                    mNetworkDataMultipart.setErrorCode(NetworkStatics.NETWORK_ERROR_RESPONSE[0]);
                    mNetworkDataMultipart.setErrorMessage("HTTP URL CONNECTION RESPONSE CODE : " + responseCode);
                    
                    response = true;
                }

				// A parsed reply is checked again at the application level. If it fails,
				// RESPONSE_CODE_ERROR is set and the request ends with MSG_ERROR.
				if (!response) {

                    if(!NetworkResponseCheck.isValid(mNetworkDataMultipart.getResult())){

                        mNetworkDataMultipart.setErrorCode(NetworkStatics.RESPONSE_CODE_ERROR[0]);
                        mNetworkDataMultipart.setErrorMessage(NetworkStatics.RESPONSE_CODE_ERROR[1]);
                        response = true;
                    } else {

                        // doInBackground runs here, on the worker thread, before MSG_SUCCESS is
                        // posted. The listener can therefore do blocking work on the result.
                        if (mNetworkListener != null) {
                            mNetworkListener.doInBackground(mNetworkDataMultipart);
                        }
                    }
				}

				
			} catch(UnsupportedEncodingException e) {
				
				// UnsupportedEncodingException, MalformedURLException and ProtocolException are
				// IOException subclasses, so they must be caught before the IOException clause.
				// Each clause sets response to true so the finally block posts MSG_ERROR.
				LogUtil.e(TAG, "UnsupportedEncodingException ", e);
				response = true;
				
				mNetworkDataMultipart.setErrorCode(NetworkStatics.NETWORK_ERROR_UNSUPPORTED_ENCODING_EXCEPTION[0]);
				mNetworkDataMultipart.setErrorMessage(NetworkStatics.NETWORK_ERROR_UNSUPPORTED_ENCODING_EXCEPTION[1]);
			} catch(MalformedURLException e) {
				
				LogUtil.e(TAG, "MalformedURLException ", e);
				response = true;
				
				mNetworkDataMultipart.setErrorCode(NetworkStatics.NETWORK_ERROR_MALFORMED_URL_EXCEPTION[0]);
				mNetworkDataMultipart.setErrorMessage(NetworkStatics.NETWORK_ERROR_MALFORMED_URL_EXCEPTION[1]);
			} catch(ProtocolException e) {
				
				LogUtil.e(TAG, "ProtocolException ", e);
				response = true;
					
				mNetworkDataMultipart.setErrorCode(NetworkStatics.NETWORK_ERROR_PROTOCOL_EXCEPTION[0]);
				mNetworkDataMultipart.setErrorMessage(NetworkStatics.NETWORK_ERROR_PROTOCOL_EXCEPTION[1]);
			} catch(IOException e) {

				LogUtil.e(TAG, "IOException ", e);
				response = true;
					
				mNetworkDataMultipart.setErrorCode(NetworkStatics.NETWORK_IOEXCEPTION[0]);
				mNetworkDataMultipart.setErrorMessage(NetworkStatics.NETWORK_IOEXCEPTION[1]);
			} catch(JSONException e) {
				
				LogUtil.e(TAG, "JSONException ", e);
				response = true;
					
				mNetworkDataMultipart.setErrorCode(NetworkStatics.NETWORK_JSON_EXCEPTION[0]);
				mNetworkDataMultipart.setErrorMessage(NetworkStatics.NETWORK_JSON_EXCEPTION[1]);
			} catch (IllegalAccessException e) {
				
				LogUtil.e(TAG, "IllegalAccessException ", e);
				response = true;
					
				// Reflection failures on the generic file object are reported with the same
				// no-file-data error code as a missing field.
				mNetworkDataMultipart.setErrorCode(NetworkStatics.NETWORK_ERROR_NO_REQEUST_FILE_PARAM_DATA[0]);
				mNetworkDataMultipart.setErrorMessage(NetworkStatics.NETWORK_ERROR_NO_REQEUST_FILE_PARAM_DATA[1]);
			} catch(NoSuchFieldException e) {
				
				LogUtil.e(TAG, "NoSuchFieldException ", e);
				response = true;
					
				mNetworkDataMultipart.setErrorCode(NetworkStatics.NETWORK_ERROR_NO_REQEUST_FILE_PARAM_DATA[0]);
				mNetworkDataMultipart.setErrorMessage(NetworkStatics.NETWORK_ERROR_NO_REQEUST_FILE_PARAM_DATA[1]);				
			} catch(Exception e) {

				LogUtil.e(TAG, "Exception ", e);
				response = true;

				// Catches everything else, including ClassCastException and NullPointerException,
				// so a message is still posted from finally.
				mNetworkDataMultipart.setErrorCode(NetworkStatics.NETWORK_ETC_EXCEPTION[0]);
				mNetworkDataMultipart.setErrorMessage(NetworkStatics.NETWORK_ETC_EXCEPTION[1]);

			} finally {
				
				try {
					
					// Each close is in its own try block, so a failure in one does not stop the
					// later cleanup or the final message.
					if(dos != null){
						dos.flush();
						dos.close();	
					}
					
				} catch(IOException e) {
					LogUtil.e(TAG, "Exception ", e);
				}
				
				try {
					
					if(inputStream != null){
						inputStream.close();	
					}
					
				} catch(IOException e) {
					LogUtil.e(TAG, "Exception ", e);
				}
				
				// Copied to a local first because stop() on another thread may set the field to
				// null at the same time. The field is cleared afterwards so a later stop() does
				// not close it again.
				OutputStream outputStream = mOutputStream;
				if(outputStream != null) {
					try {
						outputStream.flush();
						outputStream.close();
					} catch (IOException e) {
						LogUtil.e(TAG, "Exception ", e);
					}
					mOutputStream = null;
				}
				
				if(mInputStream != null) {
					try {
						mInputStream.close();
					} catch (IOException e) {
						LogUtil.e(TAG, "Exception ", e);
					}
					mInputStream = null;
				}
				
				// Disconnecting releases the socket after all streams are closed.
				if(urlConnection != null)urlConnection.disconnect();

				// Exactly one terminal message is posted per run. MSG_ERROR is sent if any step
				// set response, and MSG_SUCCESS otherwise.
				if (response) { 
					
					message.what = MsgStatus.MSG_ERROR.ordinal();
					message.obj = mNetworkDataMultipart;
					
				} else {

					message.what = MsgStatus.MSG_SUCCESS.ordinal();
					message.obj = mNetworkDataMultipart;
				}

				mResponseHandler.sendMessage(message);
			}

		} else {

			// The invalid-data path reports NETWORK_ERROR_NO_URL through the same handler as the
			// other failures.
			mNetworkDataMultipart.setErrorCode(NetworkStatics.NETWORK_ERROR_NO_URL[0]);
			mNetworkDataMultipart.setErrorMessage(NetworkStatics.NETWORK_ERROR_NO_URL[1]);
			
			message.what = MsgStatus.MSG_ERROR.ordinal();
			message.obj = mNetworkDataMultipart;

			mResponseHandler.sendMessage(message);
		}
	}

    /**
     * 통신결과를 가져오는 메소드입니다.
     * @param stream     통신 수행 후 응답받은 inputstream
     * @return 응답 본문 문자열
     * @throws java.io.IOException
     *             통신중 발생하는 exception
     */
    private String getResult(InputStream stream) throws IOException {

    	// Reads the body line by line as UTF-8 and joins the lines without separators. For
    	// example, "{\n\"a\":1\n}" becomes "{\"a\":1}".
    	StringBuilder  contents = new StringBuilder();
    	
        BufferedReader reader = new BufferedReader( new InputStreamReader(stream, "UTF-8"));
        
        String line = null;
        while ((line = reader.readLine()) != null) {
        	contents.append(""+line);
        }
        // Closing the reader also closes the wrapped stream that was passed in.
        reader.close();

        LogUtil.d(TAG, "getResult : "+contents.toString());
        return contents.toString();
    }

	/**
	 * 통신 취소 시 호출되는 메소드 입니다. 
	 */
	public void stop()
	{
		// Closing the shared streams and disconnecting can make a write or read still running in
		// run() throw, and run() reports that through its exception clauses.
		if(mOutputStream != null) {
			try {
				mOutputStream.close();
			} catch (IOException e) {
				LogUtil.e(TAG, "IOException ", e);
			}
			mOutputStream = null;
		}
		
		if(mInputStream != null) {
			try {
				mInputStream.close();
			} catch (IOException e) {
				LogUtil.e(TAG, "IOException ", e);
			}
			mInputStream = null;
		}
		
		if(mHttpURLConnection != null){
			mHttpURLConnection.disconnect();
			mHttpURLConnection = null;
		}
		// MSG_STOP is posted even when nothing was open, so the listener's onStop is called on
		// every stop().
		mResponseHandler.obtainMessage(MsgStatus.MSG_STOP.ordinal(), mNetworkDataMultipart).sendToTarget();
	}


    /**
     * 핸들러입니다.
     * <p>
     * 리스너를 통하여 결과를 넘겨줍니다.
     */
    private class ResponseHandler extends Handler {
        /**
         * Held weakly so a pending message does not keep the runnable reachable. Messages that
         * arrive after it has been collected are dropped.
         */
        private final WeakReference<NetworkRunnableMultipart> mRunnable;

        public ResponseHandler(NetworkRunnableMultipart runnable) {
            mRunnable = new WeakReference<NetworkRunnableMultipart>(runnable);
        }

        @Override
        public void handleMessage(Message msg) {
            final NetworkRunnableMultipart runnable = mRunnable.get();

            // With no listener, all messages are ignored, including error and success results.
            if (runnable != null && mNetworkListener != null) {

                switch (MsgStatus.values()[msg.what]) {

                case MSG_BACKGROUND:
                    mNetworkListener.doInBackground((NetworkData) msg.obj);
                    break;
                    
                case MSG_ERROR:

                    LogUtil.d(TAG, "\n    ********** NetworkRunnable Error Start *********** " +
                            "\n    URL : "+mNetworkDataMultipart.getUrl() +
                            "\n    REQUEST PARAM : "+mNetworkDataMultipart.getRequestParams() +
                            "\n    RESULT JSON : "+mNetworkDataMultipart.getResult() +
                            "\n    RESULT ErrorMessage : "+mNetworkDataMultipart.getErrorMessage() +
                            "\n    RESULT JSON : "+mNetworkDataMultipart.getErrorMessage() +
                            "\n    RESULT JSON : "+mNetworkDataMultipart.getErrorMessage() +
                            "\n    ********** NetworkRunnable Error Start ***********");
                    mNetworkListener.onError((NetworkData) msg.obj);         
                    break;

                case MSG_SUCCESS:

                    LogUtil.d(TAG, "\n    ********** NetworkRunnable Success Start *********** " +
                            "\n    REQUEST_HEADER : "+mNetworkDataMultipart.getRequestHeaderData() +
                            "\n    RESPONSE_HEADER : "+ mNetworkDataMultipart.getResponseHeaderData() +
                            "\n    URL : "+mNetworkDataMultipart.getUrl() +
                            "\n    REQUEST PARAM : "+mNetworkDataMultipart.getRequestParams() +
                            "\n    RESULT JSON : "+mNetworkDataMultipart.getResult() +
                            "\n    ********** NetworkRunnable Success End *********** ");

                    // Success is checked a second time on the handler thread. A result that now
                    // fails NetworkResponseCheck goes to onError instead of onSuccess.
                    if(NetworkResponseCheck.isValid(((NetworkData) msg.obj).getResult())) {
                        mNetworkListener.onSuccess((NetworkData) msg.obj);
                    } else {
                        mNetworkListener.onError((NetworkData) msg.obj);
                    }
                    break;

                case MSG_PROGRESS:
                    // Progress messages all carry the same data object, so the listener sees the
                    // latest percent and length whenever the message is handled.
                    mNetworkListener.onProgress((NetworkDataMultipart) msg.obj);
                    break;

                case MSG_STOP:
                    mNetworkListener.onStop((NetworkDataMultipart) msg.obj);
                    break;

				default:
					break;
                }
            }
        }
    }
}
