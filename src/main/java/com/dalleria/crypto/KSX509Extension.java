/*
 * Decodes the DER-encoded extensions block of an X.509 certificate, starting at a caller-supplied
 * offset into a byte array. The constructor runs dExtensions, which reads the outer SEQUENCE
 * header and then calls dExtension again and again until the bytes consumed cover that header plus
 * its content length. dExtension reads one extension's SEQUENCE header and compares the bytes
 * after it with the OID constants in KSOid. On a match it copies the OCTET STRING payload into
 * that extension's field, first skipping an optional BOOLEAN in most branches; an unknown
 * extension is skipped by its SEQUENCE length.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWSidManager;

public final class KSX509Extension {
    
    /**
     * Set only when the matching extension is found; certificatePolicies is built from the OCTET
     * STRING content, not copied as raw bytes.
     */
    public KSCertificatePolicies certificatePolicies;
    public byte []subjectAltName;
    
    /**
     * Each holds a new copy of its extension's OCTET STRING content, or stays null when that
     * extension is absent; a later extension with the same OID overwrites an earlier one.
     */
    private byte []authorityKeyIdentifier;
    private byte []subjectKeyIdentifier;
    private byte []keyUsage;
    private byte []crlDistributionPoint;
    private byte []authorityInfoAccess;
    private byte []issuerAltName;
    /**
     * Total bytes consumed by dExtensions from the constructor's offset, so the caller can advance
     * past the whole extensions block.
     */
    public int ret;
        
    /**
     * Decodes a single extension.
     *
     * @param b encoded data
     * @param offset start position of the extension
     * @throws RSKSWException
     * @return number of bytes consumed
     */
    public int dExtension(byte b[], int offset) throws RSKSWException {
        KSDerType e;
        int offset_new, tmpoffset;

        /* SEQUENCE */
        e = KSDer.dSEQUENCE(b, offset);
        // e.ret is used here as the SEQUENCE header length, so offset_new points at the
        // extension's OID; e is kept so the unknown-OID branch can use e.len.
        offset_new = e.ret + offset;        

        /* OID */
        if (KSDer.byteCompare(KSOid.authorityKeyIdentifier, 0, b, offset_new, KSOid.authorityKeyIdentifier.length) == 0) {
            offset_new += KSOid.authorityKeyIdentifier.length;
            e = KSDer.dOCTETSTRING(b, offset_new);
            offset_new += e.ret;
            authorityKeyIdentifier = new byte[e.dest.length];
            System.arraycopy(e.dest, 0, authorityKeyIdentifier, 0, e.dest.length);            
        } else if (KSDer.byteCompare(KSOid.subjectKeyIdentifier, 0, b, offset_new, KSOid.subjectKeyIdentifier.length) == 0) {
            offset_new += KSOid.subjectKeyIdentifier.length;
            e = KSDer.dOCTETSTRING(b, offset_new);
            offset_new += e.ret;
            subjectKeyIdentifier = new byte[e.dest.length];
            System.arraycopy(e.dest, 0, subjectKeyIdentifier, 0, e.dest.length);            
        } else if (KSDer.byteCompare(KSOid.keyUsage, 0, b, offset_new, KSOid.keyUsage.length) == 0) {
            offset_new += KSOid.keyUsage.length;
            // A byte of 0x01 is the DER BOOLEAN tag, the optional critical flag, which is stepped
            // over before the OCTET STRING; the two key identifier branches above read the OCTET
            // STRING directly.
            if (b[offset_new] == 0x01)
                offset_new = offset_new + KSDer.dBOOLEAN(b, offset_new).ret;

            e = KSDer.dOCTETSTRING(b, offset_new);
            offset_new += e.ret;
            keyUsage = new byte[e.dest.length];
            System.arraycopy(e.dest, 0, keyUsage, 0, e.dest.length);            
        } else if (KSDer.byteCompare(KSOid.certificatePolicies, 0, b, offset_new, KSOid.certificatePolicies.length) == 0) {
            offset_new += KSOid.certificatePolicies.length;
            if (b[offset_new] == 0x01)
                offset_new = offset_new + KSDer.dBOOLEAN(b, offset_new).ret;

            e = KSDer.dOCTETSTRING(b, offset_new);
            offset_new += e.ret;
            certificatePolicies = new KSCertificatePolicies(e.dest);            
        } else if (KSDer.byteCompare(KSOid.subjectAltName, 0, b, offset_new, KSOid.subjectAltName.length) == 0) {
            offset_new += KSOid.subjectAltName.length;
            if (b[offset_new] == 0x01)
                offset_new = offset_new + KSDer.dBOOLEAN(b, offset_new).ret;

            e = KSDer.dOCTETSTRING(b, offset_new);
            offset_new += e.ret;
            subjectAltName = new byte[e.dest.length];
            System.arraycopy(e.dest, 0, subjectAltName, 0, e.dest.length);            
            
        } else if (KSDer.byteCompare(KSOid.issuerAltName, 0, b, offset_new, KSOid.issuerAltName.length) == 0) {            
            offset_new += KSOid.issuerAltName.length;
            if (b[offset_new] == 0x01)
                offset_new = offset_new + KSDer.dBOOLEAN(b, offset_new).ret;

            e = KSDer.dOCTETSTRING(b, offset_new);
            offset_new += e.ret;
            issuerAltName = new byte[e.dest.length];
            System.arraycopy(e.dest, 0, issuerAltName, 0, e.dest.length);            
            
        } else if (KSDer.byteCompare(KSOid.crlDistributionPoint, 0, b, offset_new, KSOid.crlDistributionPoint.length) == 0) {            
            offset_new += KSOid.crlDistributionPoint.length;
            if (b[offset_new] == 0x01)
                offset_new = offset_new + KSDer.dBOOLEAN(b, offset_new).ret;

            e = KSDer.dOCTETSTRING(b, offset_new);
            offset_new += e.ret;
            crlDistributionPoint = new byte[e.dest.length];
            System.arraycopy(e.dest, 0, crlDistributionPoint, 0, e.dest.length);            
        } else if (KSDer.byteCompare(KSOid.authorityInfoAccess, 0, b, offset_new, KSOid.authorityInfoAccess.length) == 0) {            
            offset_new += KSOid.authorityInfoAccess.length;
            if (b[offset_new] == 0x01)
                offset_new = offset_new + KSDer.dBOOLEAN(b, offset_new).ret;

            e = KSDer.dOCTETSTRING(b, offset_new);
            offset_new += e.ret;
            authorityInfoAccess = new byte[e.dest.length];
            System.arraycopy(e.dest, 0, authorityInfoAccess, 0, e.dest.length);            
        } else {
            // Unknown OID: skip the rest of the extension by the SEQUENCE content length. With
            // header ret 2 and len 10, offset_new becomes offset + 12 and 12 is returned.
            offset_new = offset_new + e.len;
        }
        tmpoffset = offset_new - offset;
        return tmpoffset;
    }

    /**
     * Decodes the sequence of extensions.
     *
     * @param b encoded data
     * @param offset start position of the extensions
     * @throws RSKSWException
     * @return number of bytes consumed
     */
    public int dExtensions(byte b[], int offset) throws RSKSWException {
        KSDerType e;
        int offset_new, l, tmpoffset;

        /* SEQUENCE */
        e = KSDer.dSEQUENCE(b, offset);
        // l is the outer SEQUENCE content length, and the loop stops once the bytes consumed reach
        // l + e.ret. With a 4-byte header and 300 content bytes it stops at 304.
        l = e.len;
        offset_new = offset + e.ret;

        /* EXTENSION */
        do {
            // A do-while, so at least one extension is decoded even when the content length is
            // zero; each call returns only its own byte count.
            offset_new = offset_new + dExtension(b, offset_new);

            // A negative running offset aborts decoding with RSKSWException.
            if (offset_new < 0)
                throw new RSKSWException(RSKSWSidManager.decodeString(""));
            tmpoffset = offset_new - offset;
        } while (tmpoffset < l + e.ret);
        return tmpoffset;
    }

    /**
     * Constructor
     *
     * @param b extension byte
     * @param offset extension byte의 첫 위치.
     */
    public KSX509Extension(byte b[], int offset) throws RSKSWException {
        // All decoding happens here; any exception from KSDer or dExtensions propagates out of the
        // constructor.
        ret = dExtensions(b, offset);
    }
}
