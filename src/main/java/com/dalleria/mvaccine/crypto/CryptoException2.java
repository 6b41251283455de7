package com.dalleria.mvaccine.crypto;

public final class CryptoException2 extends Exception {

    private static final long serialVersionUID = 1;

    public CryptoException2() {
        super();
    }

    public CryptoException2(int errCode) {
        super(Integer.toString(errCode));
    }

    public CryptoException2(String errMsg) {
        super(errMsg);
    }

}
