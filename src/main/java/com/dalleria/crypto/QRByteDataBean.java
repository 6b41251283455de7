/*
 * Mutable holder for single-byte fields (service code, version, type) and byte-array fields (auth
 * number, key, URL), each set and read through plain accessors.
 */
package com.dalleria.crypto;

public final class QRByteDataBean {

    private byte serviceCode;
    /**
     * Array setters and getters store and hand out the caller's reference without copying, so any
     * later change to the array is shared with every holder.
     */
    private byte authNumber[];
    private byte key[];
    private byte url[];
    private byte version;
    
    private byte type;
    

    

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setVersion(byte ver) {
        this.version = ver;
    }
    
    public void setAuthNumber(byte bar_access_number[]) {
        authNumber = bar_access_number;
    }

    public void setServiceCode(byte id_type) {
        serviceCode = id_type;
    }

    public void setKey(byte sym_key[]) {
        key = sym_key;
    }

    public void setUrl(byte url[]) {
        this.url = url;
    }

    public byte[] getAuthNumber() {
        return authNumber;
    }

    public byte getServiceCode() {        
        return serviceCode;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getUrl() {
        return url;
    }

    public byte getVersion() {
        return version;
    }
}
