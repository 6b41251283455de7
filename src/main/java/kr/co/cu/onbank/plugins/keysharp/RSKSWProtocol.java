/*
 * Holds one RSKSWICRProtocol shared by the certificate import, export and authentication-number
 * tasks, created lazily from the first server address given.
 */
package kr.co.cu.onbank.plugins.keysharp;

import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWICRProtocol;
import com.nortevia.xecure.XApplication;

import kr.co.cu.commonmodule.utils.LogUtil;

public class RSKSWProtocol {
    private static final String TAG = RSKSWProtocol.class.getSimpleName();
    private static RSKSWICRProtocol mInstance = null;

    public static RSKSWICRProtocol getInstance(String masterIp, int masterPort) {
        // Later arguments are ignored once the object exists. If construction throws, null is
        // returned and the next call tries again.
        if(mInstance == null) {
            try {
                mInstance = new RSKSWICRProtocol(XApplication.getInstance(), masterIp, masterPort);
            } catch (RSKSWException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        return mInstance;
    }
}
