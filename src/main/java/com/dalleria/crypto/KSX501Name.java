/*
 * Flattens an X.500 name into UTF-8 byte fields for country, organization, common name, locality,
 * state and a list of organizational units. It walks every attribute of every RDN in order. For
 * the single-valued fields a later attribute of the same type replaces an earlier one, while OU
 * values accumulate. Attributes of other types are ignored.
 */
package com.dalleria.crypto;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * X.501 이름의 구성 요소 (값은 UTF-8 바이트). 없는 c, o, cn 은 빈 배열, l, st 는 null 이다.
 * ou 는 인증서에 나온 순서대로 담는다.
 */
public final class KSX501Name {
    public byte[] c = new byte[0];
    public byte[] o = new byte[0];
    public byte[] cn = new byte[0];
    public byte[] l;
    public byte[] st;
    public byte[][] ou;
    public int ouCount;

    public KSX501Name(X500Name name) {
        ArrayList<byte[]> ous = new ArrayList<byte[]>();
        for (RDN rdn : name.getRDNs()) {
            for (AttributeTypeAndValue atv : rdn.getTypesAndValues()) {
                ASN1ObjectIdentifier type = atv.getType();
                ASN1Encodable value = atv.getValue();
                // ASN1String values give their decoded text; any other value falls back to
                // toString before UTF-8 encoding.
                byte[] text = (value instanceof ASN1String ? ((ASN1String) value).getString() : value.toString())
                        .getBytes(StandardCharsets.UTF_8);
                if (BCStyle.C.equals(type)) c = text;
                else if (BCStyle.O.equals(type)) o = text;
                else if (BCStyle.CN.equals(type)) cn = text;
                else if (BCStyle.L.equals(type)) l = text;
                else if (BCStyle.ST.equals(type)) st = text;
                else if (BCStyle.OU.equals(type)) ous.add(text);
            }
        }
        // An empty list gives a zero-length array, so after construction ou is never null and
        // ouCount is then 0.
        ou = ous.toArray(new byte[0][]);
        ouCount = ou.length;
    }
}
