package kr.co.cu.onbank.plugins.ymobilemonitor;

import android.content.Context;

import com.teltara.solution.ymobilemonitor.library.YmmCollectorSDK;

import java.util.Map;

import kr.co.cu.commonmodule.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the device-risk data (YmmCollectorSDK) that goes with a login, a transfer check and
 * the web's getDeviceInfo: {"code":"success","msg":<encrypted data>}, or the collector's own
 * code and message when it refuses.
 */
public class YMobileMonitorPlugin {

    private static final String TAG = YMobileMonitorPlugin.class.getSimpleName();

    /**
     * The collector's licence, issued by its maker for this app's package. It is not part of
     * this source tree, so the collector refuses (1003) until one is put here.
     */
    private static final String LICENSE_KEY = "";

    public static JSONObject getDeviceInfo(Context context) {
        YmmCollectorSDK collector = new YmmCollectorSDK(context, null, "", null, true,
                YmmCollectorSDK.CERT_OPT_COUNT, 2900L, LICENSE_KEY);
        Map<String, String> result = collector.getCollectorData();
        String code = result.get("code");

        JSONObject json = new JSONObject();
        try {
            json.put("code", "0000".equals(code) ? "success" : code);
            json.put("msg", result.get("collectorData"));
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return json;
    }
}
