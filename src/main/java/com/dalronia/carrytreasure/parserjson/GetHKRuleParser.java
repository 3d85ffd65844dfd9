/*
 * Returns the "prodrule" entries of a response as HKRules with title, detail and content, but only
 * when status is "0"; any other status gives an empty list. Because every Exception is caught, a
 * missing key in one entry returns the rules read before it.
 */
package com.dalronia.carrytreasure.parserjson;

import com.dalronia.carrytreasure.bean.HKRules;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetHKRuleParser {
    /**
     * detail介绍内容  ； content核保内容
     */
    public static List<HKRules> getHKRuleParse(String data) {
        List<HKRules> hkRuleList = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(data);
            if ("0".equals(obj.getString("status"))) {
                JSONArray arr = obj.getJSONArray("prodrule");
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        HKRules hkRules = new HKRules();
                        JSONObject object = arr.getJSONObject(i);
                        hkRules.setTitle(object.getString("title"));
                        // "detail" and "content" are both required keys; whatever string each
                        // holds, empty included, is what the bean receives.
                        if (!"".equals(object.getString("detail")))
                            hkRules.setDetail(object.getString("detail"));
                        else
                            hkRules.setDetail("");
                        if (!"".equals(object.getString("content")))
                            hkRules.setContent(object.getString("content"));
                        else
                            hkRules.setContent("");

                        // Rules keep the order of the response array.
                        hkRuleList.add(hkRules);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hkRuleList;
    }

}
