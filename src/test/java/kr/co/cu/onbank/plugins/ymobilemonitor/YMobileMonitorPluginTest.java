/*
 * Checks how the device-risk collector handles licences. The first test goes through
 * YMobileMonitorPlugin.getDeviceInfo with no licence and reads back code 1003 and its message. The
 * second test builds licences itself: it SEED-encrypts the encoded package name joined by "|" to a
 * yyyy-MM-dd date, hands each one straight to YmmCollectorSDK, and compares the "code" the
 * collector returns.
 */
package kr.co.cu.onbank.plugins.ymobilemonitor;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.teltara.solution.ymobilemonitor.library.YmmCollectorSDK;
import com.teltara.solution.ymobilemonitor.library.common.AppIdentifier;
import com.teltara.solution.ymobilemonitor.library.common.encdecutil.SEEDUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device-risk data: the collector's licence check decides, and the plugin reports it. */
@RunWith(RobolectricTestRunner.class)
public class YMobileMonitorPluginTest {

    @Test
    public void withoutALicenceThePluginReportsTheCollectorsRefusal() {
        JSONObject info = YMobileMonitorPlugin.getDeviceInfo(RuntimeEnvironment.getApplication());
        assertEquals("1003", info.optString("code"));
        assertEquals("ERROR_NOT_FOUND_LICENSE_KEY", info.optString("msg"));
    }

    /**
     * Builds a collector with every argument fixed except the licence, and returns only the "code"
     * entry of its collector data.
     */
    private static String code(Context context, String licence) {
        return new YmmCollectorSDK(context, null, "", null, true, YmmCollectorSDK.CERT_OPT_COUNT, 2900L, licence)
                .getCollectorData().get("code");
    }

    @Test
    public void licenceForAnotherAppOrExpiredOrGarbledIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Every licence below is encrypted with the round key made from this fixed string. The
        // refusals below differ only by content.
        int[] key = SEEDUtil.getSeedRoundKey("LICENSE_DECRYPT_KEY_PLACEHOLDER");
        String ours = AppIdentifier.encodePackageName(context.getPackageName());
        // Another app's package with a far-off date gives 1005. This app's package with a past
        // date gives 1006. The package alone, with no "|date" part, gives 1004, the same code as
        // plain text that is not a licence.
        assertEquals("1005", code(context, SEEDUtil.getSeedEncrypt(AppIdentifier.encodePackageName("com.other.app") + "|2999-12-31", key)));
        assertEquals("1006", code(context, SEEDUtil.getSeedEncrypt(ours + "|2000-01-01", key)));
        assertEquals("1004", code(context, SEEDUtil.getSeedEncrypt(ours, key)));
        assertEquals("1004", code(context, "not a licence"));
    }
}
