// Stand-in for the SAS scraping engine's ASN.1 helper; only its quiet stream close is called.
package kr.co.solledor.sasapi.cert;

import java.io.Closeable;
import java.io.IOException;

public class SASASN1SP {
    public static void streamClose(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
