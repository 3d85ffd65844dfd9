package com.dalronia.carrytreasure.parserjson;

import com.dalronia.carrytreasure.bean.AutoSearchProd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAutoSearchProdParser {
    /**
     * Entries after a malformed one are dropped, because the catch sits outside the loop.
     */
    public static List<AutoSearchProd> getJson (String json){
        List<AutoSearchProd> list = new ArrayList<AutoSearchProd>();
        try {
            JSONObject obj1 = new JSONObject(json);
            JSONArray obj2 = obj1.getJSONArray("prods");
            JSONObject obj3;
            AutoSearchProd search;
            for (int i=0;i<obj2.length();i++){
                search = new AutoSearchProd();
                obj3 = obj2.getJSONObject(i);
                search.setClasstype(obj3.getString("classtype"));
                search.setProdkey(obj3.getString("prodkey"));
                search.setProdname(obj3.getString("prodname"));
                list.add(search);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
