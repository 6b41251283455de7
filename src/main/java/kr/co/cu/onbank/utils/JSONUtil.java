/*
 * Converts org.json values to and from HashMaps. The flat converters read each key with optString
 * and pass the value through StringUtil.getString, optionally adding a "timestamp" entry or the
 * entries of an extra map. The list, nested and object variants call a flat converter for each
 * element or key, and JSONObjectToHashMapObj picks one by the value's type. JSONParser dispatches
 * on JSONArray versus JSONObject. The reverse converters build a JSONObject from a map, and two
 * sort helpers order an array's objects by a string or an int key.
 */
package kr.co.cu.onbank.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.co.cu.commonmodule.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
    private static final String TAG = JSONUtil.class.getSimpleName();

    /**
     * JSONObject => HashMap<String, String>
     */
    public static HashMap<String, String> JSONObjectToHashMap(JSONObject jsonObject) {

        HashMap<String, String> txnRtMap = new HashMap<String, String>();

        // A null or empty object yields an empty map, never null.
        if (jsonObject != null && jsonObject.length() > 0) {
            JSONArray jsonArray = jsonObject.names();
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                // optString renders a nested object or array as its JSON text, so this flat map
                // holds only strings.
                txnRtMap.put(jsonArray.optString(i), StringUtil.getString(jsonObject.optString(jsonArray.optString(i))));
            }
        }

        return txnRtMap;
    }

    /**
     * JSONObject => 거래일자(timestamp) 추가 HashMap<String, String>
     */
    public static HashMap<String, String> JSONObjectToHashMap(JSONObject jsonObject, String strTxnDt) {

        HashMap<String, String> txnRtMap = new HashMap<>();

        if (jsonObject != null && jsonObject.length() > 0) {
            JSONArray jsonArray = jsonObject.names();
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                txnRtMap.put(jsonArray.optString(i), StringUtil.getString(jsonObject.optString(jsonArray.optString(i))));
            }

            // Put after the loop, so it overwrites any "timestamp" key from the JSON; an empty or
            // null object gets no timestamp at all.
            txnRtMap.put("timestamp", strTxnDt);
        }

        return txnRtMap;
    }

    /**
     * JSONObject => HashMap<String, String> 변환하면서 map 추가 할 수 있도록.
     */
    public static HashMap<String, String> JSONObjectToHashMap(JSONObject jsonObject, HashMap<String, String> moreInfoMap) {

        HashMap<String, String> txnRtMap = new HashMap<String, String>();

        if (jsonObject != null && jsonObject.length() > 0) {
            JSONArray jsonArray = jsonObject.names();
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                txnRtMap.put(jsonArray.optString(i), StringUtil.getString(jsonObject.optString(jsonArray.optString(i))));
            }

            // Added after the loop, so on a duplicate key the extra map's value wins; a null
            // moreInfoMap makes putAll throw NullPointerException whenever jsonObject has entries.
            txnRtMap.putAll(moreInfoMap);
        }

        return txnRtMap;
    }



    /**
     * 이중 JSONObject => 이중 HashMap<String, String> 변환
     */
    public static HashMap<String, HashMap<String, String>> JSONObjectDoubleToDoubleHashMap(JSONObject jsonObject) {

        HashMap<String, HashMap<String, String>> txnRtMap = new HashMap<String, HashMap<String, String>>();

        if (jsonObject != null && jsonObject.length() > 0) {

            JSONArray jsonArrayKey = jsonObject.names();

            for (int i = 0, size = jsonArrayKey.length(); i < size; i++ ) {
                // optJSONObject returns null for a value that is not an object, and the flat
                // converter turns that null into an empty map, so a scalar key maps to {}.
                JSONObject jsonObj = jsonObject.optJSONObject(jsonArrayKey.optString(i));

                HashMap<String, String> subMap = JSONObjectToHashMap(jsonObj);
                txnRtMap.put(jsonArrayKey.optString(i), subMap);
            }
        }

        return txnRtMap;
    }


    /**
     * JSONArray => List<HashMap<String, String>>
     */
    public static ArrayList<HashMap<String, String>> JSONArrayToListHashMap(JSONArray jsonArray) {
        ArrayList<HashMap<String, String>> aryLstMap = new ArrayList<HashMap<String, String>>();

        // A null array throws NullPointerException. The list always has one map per element, and
        // an element that is not an object becomes an empty map.
        for (int i = 0, jsonArrSize = jsonArray.length(); i < jsonArrSize; i++) {
            HashMap<String, String> map = JSONObjectToHashMap(jsonArray.optJSONObject(i));
            aryLstMap.add(map);
        }
        return aryLstMap;
    }


    /**
     * JSONArray => List<HashMap<String, String>>
     */
    public static ArrayList<HashMap<String, String>> JSONArrayToListHashMap(JSONArray jsonArray, String strTxnDt) {
        ArrayList<HashMap<String, String>> aryLstMap = new ArrayList<HashMap<String, String>>();

        for (int i = 0, jsonArrSize = jsonArray.length(); i < jsonArrSize; i++) {
            // Each element gets the same strTxnDt, but only elements that are non-empty objects
            // receive it.
            HashMap<String, String> map = JSONObjectToHashMap(jsonArray.optJSONObject(i), strTxnDt);
            aryLstMap.add(map);
        }
        return aryLstMap;
    }

    /**
     * JSONArray => List<HashMap<String, String>> (more info 추가)
     */
    public static ArrayList<HashMap<String, String>> JSONArrayToListHashMap(JSONArray jsonArray, HashMap<String, String> moreInfoMap) {
        ArrayList<HashMap<String, String>> aryLstMap = new ArrayList<HashMap<String, String>>();

        for (int i = 0, jsonArrSize = jsonArray.length(); i < jsonArrSize; i++) {
            // The entries of the one moreInfoMap are copied into every element's map; the maps do
            // not share the instance.
            HashMap<String, String> map = JSONObjectToHashMap(jsonArray.optJSONObject(i), moreInfoMap);
            aryLstMap.add(map);
        }
        return aryLstMap;
    }

    /**
     * JSONObject => HashMap<String, Object>
     */
    public static HashMap<String, Object> JSONObjectToHashMapObj(JSONObject jsonObject) {

        HashMap<String, Object> txnRtMap = new HashMap<String, Object>();

        if (jsonObject != null && jsonObject.length() > 0) {
            JSONArray jsonArray = jsonObject.names();
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                Object obj = jsonObject.opt(jsonArray.optString(i));
                // Arrays become lists of string maps one level deep, objects become two-level
                // maps, and everything else becomes a string. {"a":"1","b":[{"x":"2"}]} gives
                // a→"1" and b→[{x→"2"}]. This branch skips StringUtil.getString.
                if (obj instanceof JSONArray) {
                    ArrayList<HashMap<String, String>> objExecInfo = JSONArrayToListHashMap(jsonObject.optJSONArray(jsonArray.optString(i)));
                    txnRtMap.put(jsonArray.optString(i), objExecInfo);
                }
                else if (obj instanceof JSONObject) {
                    HashMap<String, HashMap<String, String>> catmSubList = JSONObjectDoubleToDoubleHashMap(jsonObject.optJSONObject(jsonArray.optString(i)));
                    txnRtMap.put(jsonArray.optString(i), catmSubList);
                }
                else {
                    txnRtMap.put(jsonArray.optString(i), jsonObject.optString(jsonArray.optString(i)));
                }
            }
        }

        return txnRtMap;
    }


    /**
     * JSONParser
     */
    public static Object JSONParser(Object objDataInfo) {

        Object objInfo = null;
        // Null, and any type other than JSONArray or JSONObject (such as a String), returns null.
        if (objDataInfo == null) {
            objInfo = null;
        }
        else if (objDataInfo instanceof JSONArray) {
            objInfo = JSONUtil.JSONArrayToListHashMap((JSONArray) objDataInfo);
        } else if (objDataInfo instanceof  JSONObject) {
            objInfo = JSONUtil.JSONObjectToHashMap((JSONObject) objDataInfo);
        }

        return objInfo;
    }


    /**
     * HashMap to JSONObject
     */
    public static JSONObject HashMapToJSONObj(HashMap<String, String> map) {

        JSONObject json = new JSONObject();
        Iterator<String> iter = map.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();

            try {
                // An entry whose put fails is logged and left out; the loop goes on with the next
                // key.
                json.put(key, map.get(key));
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }

        return json;
    }

    /**
     * Map to JSONObject
     */
    public static JSONObject MapToJSONObj(Map<String, Object> map) {

        JSONObject json = new JSONObject();
        Iterator<String> iter = map.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();

            try {
                // String.valueOf turns every value into text, so a null value becomes "null" and a
                // nested map becomes its toString form.
                json.put(key, String.valueOf(map.get(key)));
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }

        return json;
    }


    /**
     * JSONArray 항목 sort
     *
     * @param key        (sort key 값)
     * @param flag(sort  dir 값, 0:오름차순, 1:내림차순)
     */
    public static JSONArray sortJsonArray(JSONArray jsonArray, String key, int flag) {
        List<JSONObject> jsonValues = new ArrayList<JSONObject>();

        // Elements that are not objects make getJSONObject throw and are dropped, so the result
        // can be shorter than the input.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                jsonValues.add(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
            }
        }

        // Compares as strings, with a missing key read as "", so "10" sorts before "9". flag 1
        // sorts descending and any other value ascending. Collections.sort is stable, so equal
        // keys keep their input order.
        Collections.sort(jsonValues, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                String val1 = "", val2 = "";

                try {
                    val1 = a.getString(key);
                } catch (JSONException e) {
                }
                try {
                    val2 = b.getString(key);
                } catch (JSONException e) {
                }

                if (flag == 1)
                    return val2.compareTo(val1);
                else
                    return val1.compareTo(val2);
            }
        });

        // Builds a new JSONArray; the input array is not reordered.
        return new JSONArray(jsonValues);
    }


    /**
     * JSONArray 항목 sort(int형)
     *
     * @param key        (sort key 값)
     * @param flag(sort  dir 값, 0:오름차순, 1:내림차순)
     */
    public static JSONArray sortIntJsonArray(JSONArray jsonArray, String key, int flag) {
        List<JSONObject> jsonValues = new ArrayList<JSONObject>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                jsonValues.add(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
            }
        }

        Collections.sort(jsonValues, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {

                // getInt also accepts numeric strings such as "7", and a missing or unparsable
                // value stays 0, so it sorts together with real zeros.
                Integer val1 = 0, val2 = 0;

                // 읽지 못한 값은 0으로 둠
                try {
                    val1 = a.getInt(key);
                } catch (JSONException e) {
                }
                try {
                    val2 = b.getInt(key);
                } catch (JSONException e) {
                }

                if (flag == 1)
                    return val2.compareTo(val1);
                else
                    return val1.compareTo(val2);
            }
        });

        return new JSONArray(jsonValues);
    }

}
