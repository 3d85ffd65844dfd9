/*
 * Turns the "advlist" array of a JSON response into Advlist beans, joining relative picture and
 * link paths to the banner base URL. Any JSONException, such as a missing key in one entry, stops
 * parsing and returns the entries built before it, which may be an empty list.
 */
package com.dalronia.carrytreasure.parserjson;

import com.dalronia.carrytreasure.bean.Advlist;
import com.dalronia.carrytreasure.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdvlistParser {
    public static List<Advlist> getJson (String json){
        List<Advlist> list = new ArrayList<Advlist>();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray advArray = root.getJSONArray("advlist");
            JSONObject advJson;
            for (int i=0;i<advArray.length();i++){
                advJson = advArray.getJSONObject(i);
                Advlist ad = new Advlist();
                ad.setAdvcode(advJson.getString("advcode"));
                ad.setAdvname(advJson.getString("advname"));
                if(advJson.getString("desurl") != null) {
                    // Links that already start with "http" are kept as they are; any other value,
                    // for example "page/1", becomes the banner base URL followed by "page/1".
                    if (advJson.getString("desurl").startsWith("http")) {
                        ad.setDesurl(advJson.getString("desurl"));
                    } else {
                        ad.setDesurl(Constant.getBANNERURL() + advJson.getString("desurl"));
                    }
                }
                // The picture path is always prefixed, with no "http" check like the one used for
                // desurl.
                ad.setPicurl(Constant.getBANNERURL() + advJson.getString("picurl"));
               list.add(ad);
            }
        } catch (JSONException e) {
                e.printStackTrace();
        }
        return list;
    }
}
