/*
 * Reads collected products from "collectedprods" into Prods beans with class type, key, name and
 * tags. All four keys are required, and a JSONException returns the entries read before it.
 */
package com.dalronia.carrytreasure.parserjson;

import com.dalronia.carrytreasure.bean.Prods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCollectionParser {
    /**
     * 解析收藏的产品json
     */
    public static List<Prods> getJson(String json){
        List<Prods> list = new ArrayList<Prods>();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray arrayprodtype = root.getJSONArray("collectedprods");
            JSONObject objprodtype;
            Prods prods;
            for (int i=0;i<arrayprodtype.length();i++){
                //循环一级数据
                objprodtype = arrayprodtype.getJSONObject(i);
                prods = new Prods();
                //获取属性
                prods.setClasstype(objprodtype.getString("classtype"));
                prods.setProdkey(objprodtype.getString("prodkey"));
                prods.setProdname(objprodtype.getString("prodname"));
                // Tags are stored as the raw string from the response, without splitting.
                prods.setProdtags(objprodtype.getString("prodtags"));
                list.add(prods);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
