/*
 * Stand-in for the AppIron native library (its .so can't load on this host), as a Robolectric
 * shadow named in robolectric.properties: it skips the library load and does the native side's
 * work in Java. newAuthApp posts the app's package, version and whether the device is rooted to
 * the controller through the library's own HttpPostClient and returns the controller's result
 * code (11xx when the controller can't be reached); the session id and token of a pass are kept
 * for getSessionId/getToken.
 */
package stubs.server;

import android.content.Context;

import com.ixvivia.appiron.android.AppIron;
import com.ixvivia.appiron.android.HttpPostClient;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AppIron.class)
public class ShadowAppIron {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};
    private String sessionId;
    private String token;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected String newAuthApp(Context context, String appPackageName, String appVersion, HttpPostClient client) {
        boolean rooted = false;
        for (String path : SU_PATHS) rooted |= new File(path).isFile();
        try {
            Map<String, String> reply = AppIronServer.parseForm(client.post("package=" + AppIronServer.enc(appPackageName)
                    + "&version=" + AppIronServer.enc(appVersion) + "&rooted=" + (rooted ? "Y" : "N")));
            String code = reply.get("code");
            if (code == null || code.length() != 4) return "1102" + "bad reply";
            sessionId = reply.get("sessionId");
            token = reply.get("token");
            return code;
        } catch (IOException e) {
            return "1101" + e.getMessage();
        }
    }

    @Implementation
    protected String authApp(Context context, String controllerUrl, String appPackageName, String appVersion,
                             int connectTimeout, int readTimeout) {
        return newAuthApp(context, appPackageName, appVersion, HttpPostClient.create(controllerUrl, connectTimeout, null));
    }

    @Implementation
    protected String getSessionId() {
        return sessionId;
    }

    @Implementation
    protected String getToken() {
        return token;
    }
}
