package com.dalronia.carrytreasure.parserjson;

import com.dalronia.carrytreasure.bean.Advlist;
import com.dalronia.carrytreasure.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdvlistParser {
    /**
     * Returns whatever was parsed before a JSONException, and an empty list if the advlist array
     * is missing.
     */
    public static List<Advlist> getJson (String json){
        List<Advlist> list = new ArrayList<Advlist>();
        try {
            JSONObject obj1 = new JSONObject(json);
            JSONArray obj2 = obj1.getJSONArray("advlist");
            JSONObject obj3;
            for (int i=0;i<obj2.length();i++){
                obj3 = obj2.getJSONObject(i);
                Advlist ad = new Advlist();
                ad.setAdvcode(obj3.getString("advcode"));
                ad.setAdvname(obj3.getString("advname"));
                // getString throws rather than returning null for a missing key, so this check
                // never skips; a relative desurl is prefixed with the banner base URL and an
                // absolute one starting with "http" is kept.
                if(obj3.getString("desurl") != null) {
                    if (obj3.getString("desurl").startsWith("http")) {
                        ad.setDesurl(obj3.getString("desurl"));
                    } else {
                        ad.setDesurl(Constant.getBANNERURL() + obj3.getString("desurl"));
                    }
                }
                // picurl always gets the base URL prefix, even when it is already absolute.
                ad.setPicurl(Constant.getBANNERURL() + obj3.getString("picurl"));
               list.add(ad);
            }
        } catch (JSONException e) {
                e.printStackTrace();
        }
        return list;
    }
}
