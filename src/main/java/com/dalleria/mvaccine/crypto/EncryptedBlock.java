package com.dalleria.mvaccine.crypto;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

import java.nio.charset.StandardCharsets;

// The values of a distinguished name (CertificateParser): common name, units (in the name's order), organization, country.
public final class EncryptedBlock {
    public byte[] rawBytes;
    public byte[][] blocks;
    public int blockCount;
    public byte[] nameBytes;
    public byte[] suffixBytes;

    EncryptedBlock(X500Name name) {
        rawBytes = first(name, BCStyle.CN);
        RDN[] units = name.getRDNs(BCStyle.OU);
        blockCount = units.length;
        blocks = new byte[blockCount][];
        for (int i = 0; i < blockCount; i++) {
            blocks[i] = text(units[i]);
        }
        nameBytes = first(name, BCStyle.O);
        suffixBytes = first(name, BCStyle.C);
    }

    // The organization, which names the certificate authority's directory.
    public byte[] toBytes() {
        return nameBytes;
    }

    private static byte[] first(X500Name name, ASN1ObjectIdentifier type) {
        RDN[] rdns = name.getRDNs(type);
        return rdns.length == 0 ? new byte[0] : text(rdns[0]);
    }

    private static byte[] text(RDN rdn) {
        return IETFUtils.valueToString(rdn.getFirst().getValue()).getBytes(StandardCharsets.UTF_8);
    }
}
