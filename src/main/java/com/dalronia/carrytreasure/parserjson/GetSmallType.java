/*
 * Parses the "prodtype" array of a JSON response into SmallType objects, keeping only the entries
 * that carry a "parrentcode" key.
 */
package com.dalronia.carrytreasure.parserjson;

import com.dalronia.carrytreasure.bean.SmallType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reads the product sub-categories: the "prodtype" entries that name a parent (parrentcode). */
public class GetSmallType {

    private GetSmallType() {
    }

    public static List<SmallType> getJson(String json) {
        List<SmallType> list = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).getJSONArray("prodtype");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // Entries without the key are skipped, but a key holding an empty value is still
                // kept.
                if (!o.has("parrentcode")) continue;
                SmallType type = new SmallType();
                type.setTypecode(o.optString("typecode", ""));
                type.setTypename(o.optString("typename", ""));
                type.setParrentcode(o.optString("parrentcode", ""));
                list.add(type);
            }
        } catch (JSONException e) {
            // Bad JSON or a missing "prodtype" array is only printed, and the list built so far is
            // returned: empty or partial, never null.
            e.printStackTrace();
        }
        return list;
    }
}
