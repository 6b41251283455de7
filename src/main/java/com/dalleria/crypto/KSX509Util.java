package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWSidManager;
import com.dalleria.ksw.RSKSWUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

public final class KSX509Util extends KSX509 {
    private String separator = "";
    private java.lang.String cPrefix = "";
    private java.lang.String oPrefix = "";
    private java.lang.String ouPrefix = "";
    private String cnPrefix = "";
    private byte [] cert = null;

    /**
     * Returns PEM formatted certificate.
     *
     * @return String type certificate.
     */
    public String getPEMCert() throws RSKSWException {
        return KSPem.encode("", cert);
    }
    
    /**
     * Returns whether the issuer organization is one of the GPKI issuers.
     */
    public boolean isGPKI() {                
        boolean useCase = false;
                
        try {
            String issOrgName = getIssuerOrg();
            if (RSKSWSidManager.decodeString("").equals(issOrgName) || "".equals(issOrgName) || KSPkcs1.decodeString("").equals(issOrgName) || RSKSWSidManager.decodeString("").equals(issOrgName))
                useCase = true;
        } catch (UnsupportedEncodingException e) {            
        }
        return useCase;
    }
    
    /**
     * Returns certificate not-before date as String type.
     *
     * @param type output format
     * @return String
     */
    public String getDateBefore(int type) {
        String notBefore = new String(this.notBefore), ret;

        if (type == 0)
            return notBefore;
        if (type == 1)
            ret = getInnerDate(notBefore, KSPkcs1.decodeString(""));
        else if (type == 2)
            ret = getInnerDate(notBefore, RSKSWSidManager.decodeString(""));
        else if (type == 3)
            ret = getInnerDate(notBefore, KSPkcs1.decodeString(""));
        else
            ret = "";
        return ret;
    }

    /**
     * Returns serialnumber of certificate as Hex type.
     *
     * @return String type serial number.
     */
    public String getSerialNumberHex() {
        String s = KSHex.encodeLower(serialNumber);
        return s;
    }

    /**
     * Returns inner date of certificate as String type.
     *
     * @param s raw date
     * @param c not used
     * @return String
     */
    public String getInnerDate(String s, String c) {
        int l;
        String dateTime, year, month, day;

        l = s.length();
        if (l == 15) {
            year = s.substring(0, 4);
            month = s.substring(4, 6);
            day = s.substring(6, 8);
        } else {
            year = new StringBuilder().insert(0, KSPkcs1.decodeString("")).append(s.substring(0, 2)).toString();
            month = s.substring(2, 4);
            day = s.substring(4, 6);
        }

        dateTime = new StringBuilder().insert(0, year).append(RSKSWSidManager.decodeString("")).append(month).append(KSPkcs1.decodeString("")).append(day).toString();
        return dateTime;
    }

    /**
     * Constructor
     *
     * @param b certificate as byte array type.
     * @throws RSKSWException
     */
    public KSX509Util(byte b[]) throws RSKSWException {
        super(b);
        cert = new byte[b.length];
        System.arraycopy(b, 0, cert, 0, b.length);
    }

    /**
     * Returns certificate not-after date as String type.
     *
     * @param type output format
     * @return String
     */
    public String getDateAfter(int type) {
        String notAfter = new String(this.notAfter), ret;

        if (type == 0)
            return notAfter;
        if (type == 1)
            ret = getInnerDate(notAfter, RSKSWSidManager.decodeString(""));
        else if (type == 2)
            ret = getInnerDate(notAfter, KSPkcs1.decodeString(""));
        else if (type == 3)
            ret = getInnerDate(notAfter, RSKSWSidManager.decodeString(""));
        else
            ret = "";
        return ret;
    }

    /**
     * Returns valid date of certificate as String type.
     *
     * @return String
     */
    public String getNotAfter() {
        String notAfter = getDateAfter(0);

        int l = notAfter.length();
        int year, month, day, hour, min, sec;
        if (l == 15) {
            year = Integer.parseInt(notAfter.substring(0, 4));
            month = Integer.parseInt(notAfter.substring(4, 6));
            day = Integer.parseInt(notAfter.substring(6, 8));
            hour = Integer.parseInt(notAfter.substring(8, 10));
            min = Integer.parseInt(notAfter.substring(10, 12));
            sec = Integer.parseInt(notAfter.substring(12, 14));
        } else {
            year = Integer.parseInt(new StringBuilder().insert(0, RSKSWSidManager.decodeString("")).append(notAfter.substring(0, 2)).toString());
            month = Integer.parseInt(notAfter.substring(2, 4));
            day = Integer.parseInt(notAfter.substring(4, 6));
            hour = Integer.parseInt(notAfter.substring(6, 8));
            min = Integer.parseInt(notAfter.substring(8, 10));
            sec = Integer.parseInt(notAfter.substring(10, 12));
        }

        return RSKSWUtils.getTranslator().TranslateDate(year, month, day, hour, min, sec);
    }

    /**
     * Returns certificate version as String type.
     *
     * @return String
     */
    public String getVersion() {
        return new String(new StringBuilder().insert(0, KSPkcs1.decodeString("")).append(version).toString());
    }

    /**
     * Returns serialnumber as String type.
     *
     * @return String type.
     */
    public String getSerialNumberInt() {
        return new String(new StringBuilder().insert(0, "").append(serialNumberInt).toString());
    }

    /**
     * Returns CommonName from certificate.
     *
     * @param X509Name The whole 509 Name Object
     * @return byte array type CommonName
     * @throws UnsupportedEncodingException
     */
    public byte [] getCn(KSX501Name X509Name) throws UnsupportedEncodingException {
        byte name[] = X509Name.cn;
        return name;
    }

    /**
     * Returns text type common name from certificate.
     *
     * @param X509Name The whole X509 Name Object
     * @return String type CommonName
     * @throws UnsupportedEncodingException
     */
    public String getCname(KSX501Name X509Name) throws UnsupportedEncodingException {
        byte name[] = getCn(X509Name);
        return new String(name);
    }

    /**
     * 인증서 만료 남은 일 체크
     */
    public int getRemain(String szcurTime) {
        byte tcurTime[] = szcurTime.getBytes(); // 입력 시간
        byte taftertime[] = notAfter; // 만료일
        int nRet = RSKSWUtils.diffTime(tcurTime, taftertime);
        return nRet;
    }

    /**
     * Returns subject OU(Organization Unit) as String type.
     *
     * @return String
     */
    public String getSubjectOu() {
        String ou = getOu(subject, "");
        int l = ou.length();
        if (l > 0)
            ou = ou.substring(0, l - 1);
        return ou;
    }

    /**
     * Returns signature algorithm.
     *
     * @return String signature algorithm
     */
    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    /**
     * Returns the full issuer name as byte array type.
     *
     * @return byte array type issuer name.
     */
    public byte [] getIssuerDer() {
        return issuerDer;
    }

    /**
     * Returns subject name as byte array type.
     *
     * @return byte array, or null on failure
     */

    public byte [] getSubjectDnByteArray() {
        byte ret[] = null;
        try {
            ret = getDnByteArray(subject);
        } catch (UnsupportedEncodingException e) {
        }
        return ret;
    }

    /**
     * Returns vid message, extracted from subject's AlternativeName field.
     *
     * @return VID message as byte array
     */
    public byte [] getVidMsg() {

        byte vid[];
        byte map[] = getSubjectAltName();
        int vidl, maplen;

        if (map == null)
            return "".getBytes();

        vidl = 0;

        if (getSignatureAlgorithm() == "")
            vidl = 20;
        else if (getSignatureAlgorithm() == "")
            vidl = 32;

        vid = new byte[vidl];
        maplen = map.length;
        System.arraycopy(map, maplen - vidl, vid, 0, vidl);
        return vid;
    }

    /**
     * return issuer name as utf8
     * @return issuer DN, or null on failure
     */
    public String getIssuerDnUtf8() {
        String dn = null;
        
        try {
            dn = getDnUtf8(issuer);
        } catch(UnsupportedEncodingException e) {            
        }
        return dn;
    }
    
    /**
     * Returns subject AlternativeName field.
     *
     * @return byte array alternative name
     */
    public byte [] getSubjectAltName() {
        return extension.subjectAltName;
    }

    /**
     * Returns policy info translated or not.
     *
     * @return Policy String
     * @throws RSKSWException
     */
    public String getPolicy() throws RSKSWException {
        String Policy;
        byte payload[];

        payload = null;
        if (extension.certificatePolicies != null)
            payload = extension.certificatePolicies.policyOid;
        Policy = RSKSWUtils.getTranslator().TranslatePolicy(payload);
        return Policy;
    }

    /**
     * Returns OID as original type of the certificate.
     *
     * @param buf byte array
     * @return String
     */
    public String getOID(byte buf[]) {
        StringBuffer s = new StringBuffer();
        long value = 0L;
        BigInteger bigValue = null;
        boolean first = true;
        for (int i = 0; i != buf.length; i++) {
            int b = buf[i] & 0xff;
            if (value < 0x80000000000000L) {
                value = value * 128L + (long) (b & 127);
                if ((b & 0x80) == 0) {
                    if (first) {
                        int xx = (int) value / 40;
                        switch (xx) {
                        case 0:
                            s.append('0');
                            break;

                        case 1:
                            s.append('1');
                            value -= 40;
                            break;

                        default:
                            s.append('2');
                            value -= 80;
                            break;
                        }
                        first = false;
                    }
                    s.append('.');
                    s.append(value);
                    value = 0L;
                }
            } else {
                if (bigValue == null)
                    bigValue = BigInteger.valueOf(value);
                bigValue = bigValue.shiftLeft(7);
                bigValue = bigValue.or(BigInteger.valueOf(b & 0x7f));
                if ((b & 0x80) == 0) {
                    s.append('.');
                    s.append(bigValue);
                    bigValue = null;
                    value = 0L;
                }
            }
        }

        return s.toString();
    }

    /**
     * Returns OrganizationUnit as String type from certificate.
     *
     * @param X500Name
     * @param tag appended after each unit
     * @return String
     */
    public String getOu(KSX501Name X500Name, String tag) {
        StringBuffer tmpBuf = new StringBuffer();
        int arrayLen = X500Name.ouCount;

        for (int i = arrayLen - 1; i >= 0; i--) {
            tmpBuf.append(new StringBuilder().insert(0, "").append(new String(X500Name.ou[i])).append(tag).toString());
        }

        return tmpBuf.toString();
    }

    /**
     * Returns subject name from certificate as String type.
     *
     * @return String type name
     */
    public String getSubjectNameOnly() {
        byte name[] = subject.cn;

        if (name == null)
            return "";
        else
            return new String(name);
    }

    /**
     * Returns OrganizationUnit at certificate refered to KSX501Name
     *
     * @param X500Name The whole 509 Name Object.
     * @param tag not used
     * @param addCn appended after each unit
     * @return String
     * @throws UnsupportedEncodingException
     */
    public String getOu(KSX501Name X500Name, String tag, String addCn) throws UnsupportedEncodingException {
        StringBuffer tmpBuf = new StringBuffer();
        int arrayLen = X500Name.ouCount;

        for (int i = arrayLen - 1; i >= 0; i--) {
            tmpBuf.append(new StringBuilder().insert(0, "").append(new String(X500Name.ou[i])).append(addCn).toString());
        }

        return tmpBuf.toString();
    }

    /**
     * Returns distinguished name as String type from certificate.
     *
     * @param X500Name Whole 509 Name Object.
     * @return String DN
     */
    public String getDn(KSX501Name X500Name) {
        StringBuffer tmpBuf = new StringBuffer();

        tmpBuf.append(new StringBuilder().insert(0, "").append(new String(X500Name.cn)).append(separator).toString());

        for (int i = X500Name.ouCount - 1; i >= 0; i--) {
            tmpBuf.append(new StringBuilder().insert(0, "").append(new String(X500Name.ou[i])).append(separator).toString());
        }

        tmpBuf.append(new StringBuilder().insert(0, "").append(new String(X500Name.o)).append(separator).toString());
        tmpBuf.append(new StringBuilder().insert(0, "").append(new String(X500Name.c)).toString());
        if (X500Name.l != null)
            tmpBuf.append(new StringBuilder().insert(0, separator).append(RSKSWSidManager.decodeString("")).append(new String(X500Name.l)).toString());
        if (X500Name.st != null)
            tmpBuf.append(new StringBuilder().insert(0, separator).append(KSPkcs1.decodeString("")).append(new String(X500Name.st)).toString());

        return tmpBuf.toString();
    }

    /**
     * Returns public key as byte array type.
     *
     * @return byte array type public key.
     */
    public byte [] getPublickeyDer() {
        return publicKeyDer;
    }

    /**
     * Returns OrganizationUnit of the subject.
     *
     * @param tag not used
     * @param addCn appended after each unit
     * @return String
     * @throws UnsupportedEncodingException
     */
    public String getSubjectOu(String tag, String addCn) throws UnsupportedEncodingException {
        String ou = getOu(subject, addCn);
        return ou;
    }

    /**
     * Returns DistinguishedName of the issuer as String type.
     *
     * @return String
     */
    public String getIssuerDn() {
        String issuer = getDn(this.issuer);
        return issuer;
    }

    /**
     * Returns OID of policy from certificate.
     *
     * @return String
     */
    public String getPolicyOID() {
        String Policy;
        byte payload[];

        if (extension.certificatePolicies == null)
            return "";
        payload = extension.certificatePolicies.policyOid;
        Policy = getOID(payload);
        return Policy;
    }

    /**
     * Returns OrganizationUnit as String type from certificate.
     *
     * @param tag
     * @return String
     */
    public String getSubjectOu(String tag) throws UnsupportedEncodingException {
        String ou = getOu(subject, tag, "");
        return ou;
    }

    /**
     * Constructor
     *
     */
    public KSX509Util() {
    }

    /**
     * Returns public Key.
     *
     * @return KSPkcs1PublicKey
     * @throws RSKSWException
     */
    public KSPkcs1PublicKey getPkcs1PublicKey() throws RSKSWException {
        KSPkcs1PublicKey pkcs1PublicKeyObject;
        pkcs1PublicKeyObject = new KSPkcs1PublicKey(publicKeyDer);
        return pkcs1PublicKeyObject;
    }

    /**
     * Returns Organization Of issuer as Text type.
     *
     * @return String type
     */
    public String getIssuerOrg() throws UnsupportedEncodingException {
        String org;

        org = getOrg(issuer);
        return org;
    }

    /**
     * Returns public key as byte array type.
     *
     * @return byte array type
     */
    public byte [] getSubjectPublicKey_ByteArray() {
        return publicKeyDer;
    }

    /**
     * Returns DistinguishedName(byte array) of the issuer.
     *
     * @return byte array type
     */
    public byte [] getIssuerDnByteArray() {
        byte issuer[] = null;
        try {
            issuer = getDnByteArray(this.issuer);
        } catch (UnsupportedEncodingException e) {
        }
        return issuer;
    }

    /**
     * Returns subject name of certificate as String type.
     *
     * @return String type
     */
    public String getSubjectDn() {
        String subject = getDn(this.subject);
        return subject;
    }

    /**
     * Returns Der type subject.
     *
     * @return byte array type
     */
    public byte [] getSubjectDer() {
        return subjectDer;
    }

    /**
     * return subject name as utf8
     * @return subject DN, or null on failure
     */
    public String getSubjectDnUtf8() {
        String dn = null;
        
        try {
            dn = getDnUtf8(subject);
        } catch(UnsupportedEncodingException e) {            
        }
        return dn;
    }

    /**
     * Returns Original type of policy.
     *
     * @return String type of policy.
     */
    public String getPolicyCode() {
        if (extension.certificatePolicies == null)
            return "";
        String policy = KSHex.encodeLower(extension.certificatePolicies.policyOid);
        return policy;
    }

    /**
     * Returns common name of issuer.
     *
     * @return String type of CN
     */
    public String getIssuerNameOnly() {
        byte name[] = issuer.cn;

        if (name == null)
            return "";
        else
            return new String(name);
    }

    /**
     * Returns organization of certificate.
     *
     * @param X509Name The whole X509Name Object
     * @return String type
     * @throws UnsupportedEncodingException
     */
    public String getOrg(KSX501Name X509Name) throws UnsupportedEncodingException {
        String name = new String(X509Name.o);
        return name;
    }

    /**
     * Returns policy OID as byte array type.
     *
     * @return byte array type
     */
    public byte [] getOIDBytes() {
        byte b[] = extension.certificatePolicies.policyOid;

        return b;
    }

    /**
     * Returns public Key as byte array type.
     *
     * @return byte array type
     */
    public byte [] getSubjectPublicKeyDer() {
        return publicKeyDer;
    }

    /**
     * Returns Organization of the subject.
     *
     * @return String type
     * @throws UnsupportedEncodingException
     */
    public String getSubjectOrg() throws UnsupportedEncodingException {
        String org = getOrg(subject);
        return org;
    }

    /**
     * Returns hexa decimal representation of subject Public Key.
     *
     * @return String INHex(return from KSHex)
     */
    public String getSubjectPublicKey() {
        String publicKey = KSHex.encodeLower(publicKeyDer);
        return publicKey;
    }

    /**
     * Returns Der type serialnumber.
     *
     * @return byte[] type
     */
    public byte [] getSerialNumberDer() {
        return serialNumberDer;
    }

    /* Decodes a name component as UTF-8, keeping null as null. */
    private static String utf8(byte b[]) throws UnsupportedEncodingException {
        return b == null ? null : new String(b, "UTF-8");
    }

    /**
     * Returns distinguished name of certificate into UTF8 format.
     *
     * @return String type of DN
     * @throws UnsupportedEncodingException
     **/

    public String getDnUtf8(KSX501Name X509Name) throws UnsupportedEncodingException {
        StringBuffer tmpBuf = new StringBuffer();

        tmpBuf.append(new StringBuilder().insert(0, "").append(utf8(X509Name.cn)).append(separator).toString());

        for (int i = X509Name.ouCount - 1; i >= 0; i--) {
            tmpBuf.append(new StringBuilder().insert(0, "").append(utf8(X509Name.ou[i])).append(separator).toString());
        }

        tmpBuf.append(new StringBuilder().insert(0, "").append(utf8(X509Name.o)).append(separator).toString());
        tmpBuf.append(new StringBuilder().insert(0, "").append(utf8(X509Name.c)).toString());

        return tmpBuf.toString();
    }

    /**
     * Returns distinguished name of certificate into byte array format.
     *
     * @param X509Name Whole X509 name object
     * @return byte type
     * @throws UnsupportedEncodingException
     */
    public byte [] getDnByteArray(KSX501Name X509Name) throws UnsupportedEncodingException {
        byte byteArray[];
        byte ret[];

        int destPos;

        int size = cnPrefix.getBytes().length + X509Name.cn.length + separator.getBytes().length;
        for (int i = X509Name.ouCount - 1; i >= 0; i--) {
            size += ouPrefix.getBytes().length + X509Name.ou[i].length + separator.getBytes().length;
        }
        size += oPrefix.getBytes().length + X509Name.o.length + separator.getBytes().length;
        size += Math.max(cPrefix.getBytes().length, cPrefix.length()) + X509Name.c.length;
        byteArray = new byte[size];

        destPos = 0;
        System.arraycopy(cnPrefix.getBytes(), 0, byteArray, destPos, cnPrefix.getBytes().length);
        destPos = destPos + cnPrefix.getBytes().length;

        System.arraycopy(X509Name.cn, 0, byteArray, destPos, X509Name.cn.length);
        destPos = destPos + X509Name.cn.length;

        System.arraycopy(separator.getBytes(), 0, byteArray, destPos, separator.getBytes().length);
        destPos = destPos + separator.getBytes().length;

        for (int i = X509Name.ouCount - 1; i >= 0; i--) {
            System.arraycopy(ouPrefix.getBytes(), 0, byteArray, destPos, ouPrefix.getBytes().length);
            destPos = destPos + ouPrefix.getBytes().length;

            System.arraycopy(X509Name.ou[i], 0, byteArray, destPos, X509Name.ou[i].length);
            destPos = destPos + X509Name.ou[i].length;

            System.arraycopy(separator.getBytes(), 0, byteArray, destPos, separator.getBytes().length);
            destPos = destPos + separator.getBytes().length;
        }

        System.arraycopy(oPrefix.getBytes(), 0, byteArray, destPos, oPrefix.getBytes().length);
        destPos = destPos + oPrefix.getBytes().length;

        System.arraycopy(X509Name.o, 0, byteArray, destPos, X509Name.o.length);
        destPos = destPos + X509Name.o.length;

        System.arraycopy(separator.getBytes(), 0, byteArray, destPos, separator.getBytes().length);
        destPos = destPos + separator.getBytes().length;

        System.arraycopy(cPrefix.getBytes(), 0, byteArray, destPos, cPrefix.getBytes().length);
        destPos = destPos + cPrefix.length();

        System.arraycopy(X509Name.c, 0, byteArray, destPos, X509Name.c.length);
        destPos = destPos + X509Name.c.length;

        ret = new byte[destPos];
        System.arraycopy(byteArray, 0, ret, 0, destPos);
        return ret;
    }

    public byte [] getCert() {
        return cert;
    }
}
