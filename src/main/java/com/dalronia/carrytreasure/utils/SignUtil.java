package com.dalronia.carrytreasure.utils;

import unnamed.AesKeyConfig;

/** The key the older upload replies are encrypted with (kept in {@link AesKeyConfig}). */
public class SignUtil {
    public static final String EncodingAESKey = AesKeyConfig.EncodingAESKey;

    private SignUtil() {
    }
}
