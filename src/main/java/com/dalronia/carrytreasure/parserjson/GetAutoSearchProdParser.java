/*
 * Reads the "prods" array of a JSON response into AutoSearchProd beans carrying class type,
 * product key and name. All three keys are required: if one is missing in any entry, or "prods"
 * itself is absent, the exception is printed and the list built up to that entry is returned.
 */
package com.dalronia.carrytreasure.parserjson;

import com.dalronia.carrytreasure.bean.AutoSearchProd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAutoSearchProdParser {
    public static List<AutoSearchProd> getJson (String json){
        List<AutoSearchProd> list = new ArrayList<AutoSearchProd>();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray prodArray = root.getJSONArray("prods");
            JSONObject prodJson;
            AutoSearchProd search;
            // One new bean per array element, kept in response order.
            for (int i=0;i<prodArray.length();i++){
                search = new AutoSearchProd();
                prodJson = prodArray.getJSONObject(i);
                search.setClasstype(prodJson.getString("classtype"));
                search.setProdkey(prodJson.getString("prodkey"));
                search.setProdname(prodJson.getString("prodname"));
                list.add(search);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
