/*
 * Builds the list of top-level product types from the "prodtype" array, keeping only entries that
 * have no "parrentcode" key. On a JSONException the entries built so far are returned.
 */
package com.dalronia.carrytreasure.parserjson;

import com.dalronia.carrytreasure.bean.BigType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  获取保险一级页面
 */
public class GetBigType {
    public static List<BigType> getJson (String json){
        List<BigType> list = new ArrayList<BigType>();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray typeArray = root.getJSONArray("prodtype");
            JSONObject typeJson;
            BigType type;
            for (int i=0;i<typeArray.length();i++){
                typeJson = typeArray.getJSONObject(i);
                // Presence of the key decides, not its value: an entry whose "parrentcode" is an
                // empty string still counts as a child and is skipped.
                if (!typeJson.has("parrentcode")) {
                    type = new BigType();
                    type.setTypecode(typeJson.getString("typecode"));
                    type.setTypename(typeJson.getString("typename"));
                    list.add(type);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
