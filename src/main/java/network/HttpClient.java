/*
 * Sends HTTP GET or POST requests through HttpConnections.openConnection and turns a JSON object
 * response body into a flat map of string keys to string values. sendRequest chooses the method,
 * then either path appends a query string from buildQuery and sets request headers before the
 * response is read; the POST path also writes a JSON body from buildJsonBody. Results from the two
 * send methods are never null: on any exception, a status other than 200 or a missing input
 * stream, the caller gets a map holding "code" "308" and "desc" "Exception".
 */
package network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import util.Logger;

public class HttpClient {
    /**
     * Every Logger call in this class passes TAG as its first argument.
     */
    private static String TAG = "b";

    /**
     * Copies each entry into a JSONObject and returns its string form, e.g. {a=1} gives {"a":"1"};
     * a null map returns "", and a JSONException thrown by put also leaves "" because reg is only
     * assigned after the loop ends.
     */
    public static String buildJsonBody(HashMap<String, String> data) {
        String reg = "";
        if (data != null) {
            try {
                JSONObject j = new JSONObject();
                for (String key : data.keySet()) {
                    j.put(key, data.get(key));
                }
                reg = j.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.c(TAG, " makeBody(...) return " + reg);
        return reg;
    }

    /**
     * Only the exact, case-sensitive string "POST" goes to sendPost; "post", "PUT" or null go to
     * sendGet, which never uses bodyKV.
     */
    public static HashMap<String, String> sendRequest(String method,
                                                      String uri, HashMap<String, String> header,
                                                      HashMap<String, String> queryKV,
                                                      HashMap<String, String> bodyKV) {
        if ("POST".equals(method)) {
            return sendPost(uri, header, queryKV, bodyKV);
        } else {
            return sendGet(uri, header, queryKV);
        }
    }

    /**
     * Returns a map of every top-level key in the JSON object response to its value as a string,
     * or the fallback map built in the finally block.
     */
    private static HashMap<String, String> sendGet(String urlStr,
                                                   HashMap<String, String> requestPropertyKV,
                                                   HashMap<String, String> queryKV) {
        HttpURLConnection con = null;
        BufferedReader buffer = null;
        HashMap<String, String> result = null;
        try {
            // buildQuery returns "" for a null or empty map, leaving the URL unchanged; otherwise
            // the appended text always begins with "?".
            urlStr += buildQuery(queryKV);
            Logger.c(TAG, "sendHttpGet(" + urlStr + ", ...)");

            // openConnection may return null. The NullPointerException from the next call is
            // caught below and yields the fallback map.
            con = HttpConnections.openConnection(urlStr);

            con.setRequestMethod("GET");
            // Connect timeout of 10 * 1000 = 10000 milliseconds.
            con.setConnectTimeout(10 * 1000);
            // Headers must be set before getResponseCode below, which sends the request; a null
            // map adds no headers.
            if (requestPropertyKV != null) {
                for (String key : requestPropertyKV.keySet()) {
                    String value = requestPropertyKV.get(key);
                    con.setRequestProperty(key, value);
                    Logger.d(TAG, "===> req header: " + key + "=" + value);
                }
            }

            // getResponseCode makes the connection send the request and read the status line, so
            // the header and body reads below come after it.
            int responseCode = con.getResponseCode();
            String responseMsg = con.getResponseMessage();
            Logger.d(TAG, "===> responseCode : " + responseCode + ", responseMsg : " + responseMsg);
            // Each header's values are joined for logging: values ["a","b"] build ";a;b", and
            // substring(1) drops the leading ";" to log "a;b".
            Map<String, List<String>> headerFields = con.getHeaderFields();
            for (String key : headerFields.keySet()) {
                List<String> listTmp = headerFields.get(key);
                StringBuffer result2 = new StringBuffer();
                for (int i = 0; i < listTmp.size(); i++) {
                    result2.append(";" + listTmp.get(i));
                }
                Logger.d(TAG, "===> rsp header: " + key + "=" + result2.toString().substring(1));
            }

            // Only status 200 reads the body; any other code leaves result null, so the finally
            // block substitutes the fallback map.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = con.getInputStream();
                if (inputStream != null) {
                    // InputStreamReader without a charset decodes with the platform default
                    // charset.
                    buffer = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder builder = new StringBuilder();
                    String str;
                    while ((str = buffer.readLine()) != null) {
                        // readLine strips line terminators, so each line is rejoined with "\n";
                        // this whitespace between JSON tokens does not change the parse.
                        builder.append(str + "\n");
                        Logger.c(TAG, "===> readLine() " + str);
                    }
                    // nextValue parses the first JSON value; an array or bare string body makes
                    // the cast throw ClassCastException, caught below, which yields the fallback
                    // map.
                    JSONObject rspJson = (JSONObject) new JSONTokener(builder.toString()).nextValue();
                    result = new HashMap<>();
                    for (Iterator<String> it = rspJson.keys(); it.hasNext(); ) {
                        String k = it.next();
                        // Strings are kept as they are; numbers, booleans, nested objects and
                        // arrays become their toString form, so 5 gives "5", true gives "true",
                        // and a JSON null gives "null".
                        String v = "";
                        Object tmp = rspJson.get(k);
                        if (tmp != null) {
                            if (tmp instanceof String) {
                                v = (String) tmp;
                            } else {
                                v = tmp.toString();
                            }
                        }
                        result.put(k, v);
                        Logger.d(TAG, "===> rsp byte_data: " + k + "=" + v);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure: closing the reader also closes the response stream,
            // then disconnect releases the connection.
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (con != null) {
                con.disconnect();
            }
            // result is still null after any exception, a non-200 status or a null input stream,
            // so callers never receive null and can recognise the fallback by its "code" and
            // "desc" keys.
            if (result == null) {
                result = new HashMap<>();
                result.put("code", "308");
                result.put("desc", "Exception");
            }
        }

        return result;
    }

    /**
     * Same flow and fallback as sendGet, except that doOutput is set and a JSON body is written
     * before the response is read.
     */
    private static HashMap<String, String> sendPost(String urlStr,
                                                    HashMap<String, String> requestPropertyKV,
                                                    HashMap<String, String> queryKV,
                                                    HashMap<String, String> bodyKV) {
        HttpURLConnection con = null;
        BufferedReader buffer = null;
        HashMap<String, String> result = null;
        try {
            urlStr += buildQuery(queryKV);
            Logger.c(TAG, "sendHttpPost(" + urlStr + ", ...)");

            con = HttpConnections.openConnection(urlStr);

            con.setRequestMethod("POST");
            // setDoOutput(true) must come before getOutputStream, which otherwise throws a
            // ProtocolException.
            con.setDoOutput(true);
            con.setConnectTimeout(10 * 1000);
            if (requestPropertyKV != null) {
                for (String key : requestPropertyKV.keySet()) {
                    String value = requestPropertyKV.get(key);
                    con.setRequestProperty(key, value);
                    Logger.d(TAG, "===> req header: " + key + "=" + value);
                }
            }

            // 寫入要POST的資料
            OutputStream os = con.getOutputStream();
            if (bodyKV != null) {
                // The body is the UTF-8 bytes of buildJsonBody's output; a null bodyKV writes
                // nothing and sends an empty body, and any Content-Type comes only from
                // requestPropertyKV.
                os.write(buildJsonBody(bodyKV).getBytes(StandardCharsets.UTF_8));
            }
            os.flush();
            // The stream is flushed and closed before getResponseCode, so the whole body is
            // written before the response is read.
            os.close();

            int responseCode = con.getResponseCode();
            String responseMsg = con.getResponseMessage();
            Logger.d(TAG, "responseCode : " + responseCode + ", responseMsg : " + responseMsg);
            Map<String, List<String>> headerFields = con.getHeaderFields();
            for (String key : headerFields.keySet()) {
                List<String> listTmp = headerFields.get(key);
                StringBuffer result2 = new StringBuffer();
                for (int i = 0; i < listTmp.size(); i++) {
                    result2.append(";" + listTmp.get(i));
                }
                Logger.d(TAG, "===> rsp header: " + key + "=" + result2.toString().substring(1));
            }

            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = con.getInputStream();
                if (inputStream != null) {
                    buffer = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder builder = new StringBuilder();
                    String str;
                    while ((str = buffer.readLine()) != null) {
                        builder.append(str + "\n");
                        Logger.d(TAG, "===> readLine() " + str);
                    }
                    // As in sendGet, a body that is not a JSON object throws here and ends in the
                    // fallback map.
                    JSONObject rspJson = (JSONObject) new JSONTokener(builder.toString()).nextValue();
                    result = new HashMap<>();
                    for (Iterator<String> it = rspJson.keys(); it.hasNext(); ) {
                        String k = it.next();
                        String v = "";
                        Object tmp = rspJson.get(k);
                        if (tmp != null) {
                            if (tmp instanceof String) {
                                v = (String) tmp;
                            } else {
                                v = tmp.toString();
                            }
                        }
                        result.put(k, v);
                        Logger.d(TAG, "===> rsp byte_data: " + k + "=" + v);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (con != null) {
                con.disconnect();
            }
            if (result == null) {
                result = new HashMap<>();
                result.put("code", "308");
                result.put("desc", "Exception");
            }
        }
        return result;
    }

    /**
     * Joins entries as key=value, with "?" before the first and "&" before each later one, in
     * HashMap iteration order, e.g. {a=1, b=2} may give "?a=1&b=2"; a null value is written as
     * "null".
     */
    public static String buildQuery(HashMap<String, String> query) {
        String reg = "";
        if (query != null) {
            StringBuilder builder = null;
            for (String key : query.keySet()) {
                try {
                    String value = query.get(key);
                    if (builder == null) {
                        builder = new StringBuilder();
                        builder.append("?");
                    } else {
                        builder.append("&");
                    }
                    builder.append(key + "=" + value);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // An empty map never creates builder, so it returns "", the same as a null map.
            if (builder != null) {
                reg = builder.toString();
            } else {
                reg = "";
            }
        }
        Logger.c(TAG, " makeParameter(...) return " + reg);
        return reg;
    }
}
