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
    /**
     * Keeps only top-level types: any entry that has a parrentcode key, spelled as the server
     * sends it, is skipped.
     */
    public static List<BigType> getJson (String json){
        List<BigType> list = new ArrayList<BigType>();
        try {
            JSONObject obj1 = new JSONObject(json);
            JSONArray obj2 = obj1.getJSONArray("prodtype");
            JSONObject obj3;
            BigType type;
            for (int i=0;i<obj2.length();i++){
                obj3 = obj2.getJSONObject(i);
                if (!obj3.has("parrentcode")) {
                    type = new BigType();
                    type.setTypecode(obj3.getString("typecode"));
                    type.setTypename(obj3.getString("typename"));
                    list.add(type);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
