package com.dalleria.oms.asm.utility;

import com.dalleria.wellavik.onepass.sdk.common.KeyGenerator;

/** Random keys of the ASM: a transaction id is one of the SDK's random keys. */
public class RandomKeyGenerator {

    public String nextSeqNumberKey() {
        return KeyGenerator.generateKey();
    }
}
