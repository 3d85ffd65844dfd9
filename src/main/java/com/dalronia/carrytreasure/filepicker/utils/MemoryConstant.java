/*
 * Holds byte multipliers for memory sizes, each a power of 1024 (KB is 2^10, MB 2^20, GB 2^30,
 * which still fits in an int), plus an empty marker annotation kept only in source.
 */
package com.dalronia.carrytreasure.filepicker.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MemoryConstant {

    public static final int BYTE = 1;             // Byte与Byte
    public static final int KB   = 1024;          // KB与Byte
    public static final int MB   = 1048576;       // MB与Byte
    public static final int GB   = 1073741824;    // GB与Byte

    @Retention(RetentionPolicy.SOURCE)
    public @interface Unit {
    }
}
