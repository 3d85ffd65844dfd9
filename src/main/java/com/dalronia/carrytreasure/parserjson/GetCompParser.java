/*
 * Builds a flat list of companies from the "comp" array, setting any of the four fields to an
 * empty string when its key is absent, so a missing field does not end parsing. No grouping by
 * type is done here, unlike getCompParser in GetCityParser. A JSONException returns the companies
 * read before it.
 */
package com.dalronia.carrytreasure.parserjson;

import com.dalronia.carrytreasure.bean.Comp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取公司列表
 */
public class GetCompParser {
    public static List<Comp> getParser(String json){
        List<Comp> comps = new ArrayList<Comp>();
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray array = obj.getJSONArray("comp");
            JSONObject objcomp;
            Comp comp;
            for (int i=0;i<array.length();i++){
                objcomp = array.getJSONObject(i);
                comp = new Comp();
                //检测可能出现查找不到的key
                if (objcomp.has("compcode"))
                    comp.setCompcode(objcomp.getString("compcode"));
                else
                    comp.setCompcode("");
                if (objcomp.has("compdes"))
                    comp.setCompdes(objcomp.getString("compdes"));
                else
                    comp.setCompdes("");
                if (objcomp.has("compname"))
                    comp.setCompname(objcomp.getString("compname"));
                else
                    comp.setCompname("");
                if (objcomp.has("typecode"))
                    comp.setTypecode(objcomp.getString("typecode"));
                else
                    comp.setTypecode("");
                // Every element becomes a Comp, even one with none of the keys, whose fields are
                // then all "".
                comps.add(comp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return comps;
    }
}
