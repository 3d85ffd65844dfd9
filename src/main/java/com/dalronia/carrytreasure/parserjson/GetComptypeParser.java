/*
 * Maps the "comptype" array to Comptype beans with code and name, in response order; both keys are
 * required, and a JSONException returns the types read before it. Types come without their
 * companies here, whereas getCompParser in GetCityParser nests the companies under each type.
 */
package com.dalronia.carrytreasure.parserjson;

import com.dalronia.carrytreasure.bean.Comptype;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetComptypeParser {
    public static List<Comptype> getJson (String json){
        List<Comptype> types = new ArrayList<Comptype>();
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray array = obj.getJSONArray("comptype");
            JSONObject objcomp;
            Comptype comptype;
            for (int i=0;i<array.length();i++){
                objcomp = array.getJSONObject(i);
                comptype = new Comptype();
                comptype.setTypecode(objcomp.getString("typecode"));
                comptype.setTypename(objcomp.getString("typename"));
                types.add(comptype);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return types;
    }
}
