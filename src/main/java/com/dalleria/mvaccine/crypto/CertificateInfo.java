/*
 * Records where a certificate came from and whether the current time falls within its validity
 * period, computed once at construction. Parse failures become CryptoException.
 */
package com.dalleria.mvaccine.crypto;

import org.bouncycastle.asn1.x509.Certificate;

import java.util.Date;

// A certificate found in a directory (NpkiCertFinder): its directory, whether it is still valid.
public final class CertificateInfo {
    private final String sourcePath;
    private final boolean usable;

    public CertificateInfo(byte[] certificate, String sourcePath) throws CryptoException {
        this.sourcePath = sourcePath;
        try {
            Certificate cert = Certificate.getInstance(certificate);
            Date now = new Date();
            // Both bounds are inclusive. The flag is fixed at construction and does not change as
            // time passes.
            usable = !now.before(cert.getStartDate().getDate()) && !now.after(cert.getEndDate().getDate());
        } catch (Exception e) {
            throw new CryptoException(e.toString());
        }
    }

    public boolean isUsable() {
        return usable;
    }

    public String getSourcePath() {
        return sourcePath;
    }
}
