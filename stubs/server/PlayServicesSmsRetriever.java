/*
 * Stand-in for Google Play services' SMS retriever (the service is not on this host), as a
 * Robolectric shadow named in robolectric.properties: the retriever client's start succeeds at
 * once, as it does on a phone with Play services, so the app registers its SMS_RETRIEVED receiver.
 * The SMS itself reaches the app as the SMS_RETRIEVED broadcast that Play services would send.
 */
package stubs.server;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gms.internal.auth-api-phone.zzab", isInAndroidSdk = false)
public class PlayServicesSmsRetriever {
    @Implementation
    protected Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
