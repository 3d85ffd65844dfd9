package com.dalronia.carrytreasure.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the JSON options of the older customer requests. */
public class NetworkPackageUtils {

    private NetworkPackageUtils() {
    }

    private static String build(String userid, String searchText) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid", userid == null ? "" : userid);
            if (searchText != null) obj.put("search", searchText);
        } catch (JSONException e) {
            // put never fails for string values
        }
        return obj.toString();
    }

    /** {"userid"}: the option of requests that only name the user. */
    public static String generateUserid(String userid) {
        return build(userid, null);
    }

    /** The customer list of the user (CST-01-1). */
    public static String generateCST_01_1(String userid) {
        return build(userid, null);
    }

    /** The customer event reminders of the user (CST-05-1). */
    public static String generateCST_05_1(String userid) {
        return build(userid, null);
    }

    /** Customers whose name matches the typed text (CST-01-5). */
    public static String generateSearchList(String userid, String text) {
        return build(userid, text == null ? "" : text);
    }
}
