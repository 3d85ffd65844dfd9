/*
 * Parses the "comp" array of a JSON response into SortModel rows, with the name from "compname"
 * and the code from "compcode", and a missing field read as an empty string.
 */
package com.dalronia.carrytreasure.parserjson;

import com.dalronia.carrytreasure.sortlistview.SortModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reads the company list ("comp": compcode, compname) into sortable rows. */
public class GetSortModelParser {

    private GetSortModelParser() {
    }

    public static List<SortModel> getParser(String json) {
        List<SortModel> list = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).getJSONArray("comp");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                SortModel model = new SortModel();
                model.setName(o.optString("compname", ""));
                model.setCompcode(o.optString("compcode", ""));
                list.add(model);
            }
        } catch (JSONException e) {
            // A parse error is only printed, and the rows read before it are returned, so the list
            // may be empty or partial but is never null.
            e.printStackTrace();
        }
        return list;
    }
}
