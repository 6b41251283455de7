/*
 * Converts DER bytes to PEM text and back using KSBase64, and reports every bad input as
 * RSKSW_ERR_INVALID_INPUT.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

/**
 * PEM 인코딩/디코딩 ("-----BEGIN label-----", 64자 Base64 줄, "-----END label-----")
 */
public final class KSPem {
    public static String encode(String label, byte[] der) throws RSKSWException {
        if (der == null || der.length == 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
        String body = new String(KSBase64.encode(der));
        StringBuilder pem = new StringBuilder("-----BEGIN ").append(label).append("-----\n");
        // Cuts the Base64 text into 64-character lines: 100 DER bytes give 136 characters, so
        // lines of 64, 64 and 8.
        for (int i = 0; i < body.length(); i += 64) {
            pem.append(body, i, Math.min(body.length(), i + 64)).append('\n');
        }
        return pem.append("-----END ").append(label).append("-----\n").toString();
    }

    public static byte[] decode(String pem) throws RSKSWException {
        if (pem == null) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
        int begin = pem.indexOf("-----BEGIN ");
        int end = pem.indexOf("-----END ");
        // The body starts at the newline that ends the BEGIN line; the label is never compared
        // with the one on the END line.
        int bodyStart = begin < 0 ? -1 : pem.indexOf('\n', begin);
        if (bodyStart < 0 || end < bodyStart) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
        try {
            // Only the first BEGIN/END pair is read. All whitespace, including the leading
            // newline, is stripped before decoding.
            byte[] der = KSBase64.decode(pem.substring(bodyStart, end).replaceAll("\\s", ""));
            if (der.length == 0) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
            }
            return der;
        } catch (RuntimeException e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
    }
}
