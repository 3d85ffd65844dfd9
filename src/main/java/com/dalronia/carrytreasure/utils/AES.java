package com.dalronia.carrytreasure.utils;

import unnamed.AesUtil;

/** The AES used by the older upload replies; the same cipher as {@link AesUtil}. */
public class AES {

    private AES() {
    }

    /** Decrypts Base64 cipher text; "" when it cannot be decrypted with the key. */
    public static String decrypt(String encrypted, String key) {
        return AesUtil.decrypt(encrypted, key);
    }
}
