/*
 * Collects fixed strings and a few values read from ApiConfig and UrlConfig, so every older screen
 * uses the same spelling. Request codes are plain string constants that callers pass to
 * XutilsRequest. Only getBANNERURL is computed, and it is computed again at each call.
 */
package com.dalronia.carrytreasure.utils;

import unnamed.ApiConfig;
import unnamed.UrlConfig;

/**
 * The older screens' settings: the op codes XutilsRequest sends (family-number, as the server
 * names them: CST customers, PRDS/PRD/HKP products and plans, READS news, CRD cards, STYLE
 * greeting styles...), the server host (the host setting of ApiConfig), broadcast actions and
 * SDK keys.
 */
public final class Constant {

    /** Test-server mode of the old screens; the host comes from ApiConfig's setting either way. */
    public static final boolean DEBUG = false;

    /** The app host without a trailing "/" (callers append "/portal/..." or a relative path). */
    public static String getBANNERURL() {
        // This is read through a method on every call rather than stored in a final field, so
        // whatever ApiConfig returns at that moment is used.
        return ApiConfig.getBannerURL();
    }

    /**
     * Each value is the exact text the server expects. Changing a value breaks every request that
     * uses the constant, even if the name stays the same.
     */
    public static final String CRD_01 = "CRD-01";
    public static final String CRD_02 = "CRD-02";
    public static final String CRD_03 = "CRD-03";
    public static final String CRD_04 = "CRD-04";
    public static final String CRD_06 = "CRD-06";
    public static final String CRD_08 = "CRD-08";
    public static final String CRD_09 = "CRD-09";

    /**
     * Customer codes are grouped by family and sub-number. Gaps in the numbering, such as no
     * CST-04-1 or CST-04-7, mean those codes are not defined here.
     */
    public static final String CST_01_1 = "CST-01-1";
    public static final String CST_01_2 = "CST-01-2";
    public static final String CST_01_3 = "CST-01-3";
    public static final String CST_01_4 = "CST-01-4";
    public static final String CST_01_5 = "CST-01-5";
    public static final String CST_01_6 = "CST-01-6";
    public static final String CST_02_1 = "CST-02-1";
    public static final String CST_02_2 = "CST-02-2";
    public static final String CST_02_3 = "CST-02-3";
    public static final String CST_02_4 = "CST-02-4";
    public static final String CST_03_1 = "CST-03-1";
    public static final String CST_03_2 = "CST-03-2";
    public static final String CST_04_2 = "CST-04-2";
    public static final String CST_04_3 = "CST-04-3";
    public static final String CST_04_4 = "CST-04-4";
    public static final String CST_04_5 = "CST-04-5";
    public static final String CST_04_6 = "CST-04-6";
    public static final String CST_04_8 = "CST-04-8";
    public static final String CST_04_9 = "CST-04-9";
    public static final String CST_05_1 = "CST-05-1";
    public static final String CST_06_1 = "CST-06-1";

    /**
     * FVRSS and FVRS are separate families that differ by one letter, so keep each value exactly
     * as written.
     */
    public static final String FVRSS_01 = "FVRSS-01";

    public static final String FVRS_02 = "FVRS-02";

    /**
     * HKP_02_1 sits beside HKP_02 as its dashed sub-code, in the same pattern as the CST
     * sub-numbers.
     */
    public static final String HKP_01 = "HKP-01";
    public static final String HKP_02 = "HKP-02";
    public static final String HKP_02_1 = "HKP-02-1";
    public static final String HKP_03 = "HKP-03";
    public static final String HKP_04 = "HKP-04";
    public static final String HKP_05 = "HKP-05";
    public static final String HKP_06 = "HKP-06";
    public static final String HKP_07 = "HKP-07";
    public static final String HKP_08 = "HKP-08";
    public static final String HKP_09 = "HKP-09";
    public static final String HKP_10 = "HKP-10";

    /**
     * The names use the letter O (HP_O1) while the values use the digit zero (HP-01). Callers
     * refer to the names, and the server sees the values.
     */
    public static final String HP_O1 = "HP-01";
    public static final String HP_O2 = "HP-02";

    public static final String MD_01 = "MD-01";

    public static final String MSGS_01 = "MSGS-01";

    public static final String PLNS_01 = "PLNS-01";
    public static final String PLNS_03 = "PLNS-03";

    /**
     * The underscore-number suffixes in the names map to dashed suffixes in the values, for
     * example PRDS_01_3 to "PRDS-01-3".
     */
    public static final String PRDS_01 = "PRDS-01";
    public static final String PRDS_01_1 = "PRDS-01-1";
    public static final String PRDS_01_2 = "PRDS-01-2";
    public static final String PRDS_01_3 = "PRDS-01-3";
    public static final String PRDS_01_4 = "PRDS-01-4";
    public static final String PRDS_02 = "PRDS-02";
    public static final String PRDS_06 = "PRDS-06";
    public static final String PRDS_07 = "PRDS-07";

    /**
     * PRD and PRDS are distinct families, just as READ_03 is distinct from the READS codes.
     */
    public static final String PRD_03 = "PRD-03";
    public static final String PRD_04 = "PRD-04";

    public static final String PSN_05 = "PSN-05";

    public static final String READS_01 = "READS-01";
    public static final String READS_01_1 = "READS-01-1";
    public static final String READS_01_2 = "READS-01-2";
    public static final String READS_02 = "READS-02";
    public static final String READS_02_1 = "READS-02-1";
    public static final String READS_02_3 = "READS-02-3";
    public static final String READS_05 = "READS-05";
    public static final String READS_06 = "READS-06";
    public static final String READS_07 = "READS-07";
    public static final String READS_08 = "READS-08";
    public static final String READS_09 = "READS-09";
    public static final String READS_10 = "READS-10";
    public static final String READS_11 = "READS-11";
    public static final String READS_12 = "READS-12";

    public static final String READ_03 = "READ-03";

    public static final String SCH_01 = "SCH-01";
    public static final String SCH_02 = "SCH-02";

    /**
     * Style numbers are sparse, and each constant's name repeats its number exactly.
     */
    public static final String STYLE_05 = "STYLE-05";
    public static final String STYLE_06 = "STYLE-06";
    public static final String STYLE_40 = "STYLE-40";
    public static final String STYLE_41 = "STYLE-41";
    public static final String STYLE_44 = "STYLE-44";
    public static final String STYLE_78 = "STYLE-78";
    public static final String STYLE_79 = "STYLE-79";
    public static final String STYLE_81 = "STYLE-81";
    public static final String STYLE_82 = "STYLE-82";

    /* broadcasts of the old customer screens */
    public static final String CHANGE_FRAGMENT = "com.dalronia.saleshelper.CHANGE_FRAGMENT";
    /**
     * These actions carry a package prefix that differs from this class's package. Senders and
     * receivers must use these same strings for a broadcast to be delivered.
     */
    public static final String UPDATE_TITLE_BTN = "com.dalronia.saleshelper.UPDATE_TITLE_BTN";
    public static final String CHANGE_NUM = "com.dalronia.saleshelper.CHANGE_NUM";
    /**
     * Reuses UrlConfig's audio-added action, so a receiver registered for either name gets the
     * same broadcast.
     */
    public static final String CHANGE_AUDIO = UrlConfig.ACTION_AUDIO_ADDED;

    /** Folder of saved pictures. */
    public static final String IMAGEPATH = UrlConfig.IMAGE_DIR;
    /** Registration source of the old sign-up screen. */
    public static final String CHANNEL_NAME = "android";

    /* SDK keys (placeholders, as the other SDK keys) */
    public static final String ALIBCKEY = "YOUR_ALIBC_KEY";
    /**
     * The share keys are copied from ApiConfig, so this class and ApiConfig hold the same values.
     */
    public static final String SHARE_WEIXIN_KEY = ApiConfig.WX_APP_ID;
    public static final String SHARE_WEIXIN_PWD = ApiConfig.WX_APP_SECRET;
    public static final String SHARE_QQ_KEY = ApiConfig.QQ_APP_ID;
    public static final String SHARE_QQ_PWD = ApiConfig.QQ_APP_KEY;

    /**
     * The class holds only static members and cannot be instantiated.
     */
    private Constant() {
    }
}
