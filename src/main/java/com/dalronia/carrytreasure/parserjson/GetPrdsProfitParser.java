/*
 * Turns a JSON text into a list of PrdsProfit beans from its "prodadv" array, but only when
 * "status" is "0". value and detail default to "", and name is required. Any exception is printed
 * and the list built so far is returned, so a failed or non-zero response gives an empty or short
 * list, never null.
 */
package com.dalronia.carrytreasure.parserjson;

import com.dalronia.carrytreasure.bean.PrdsProfit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品收益提示解析
 */
public class GetPrdsProfitParser {
    public static List<PrdsProfit> getPrdsProfitParse(String data) {
        JSONArray arr;
        List<PrdsProfit> list = new ArrayList<PrdsProfit>();
        try {
            JSONObject json = new JSONObject(data);
            String status = json.getString("status");
            // A status other than "0" skips the array entirely and gives an empty list.
            if ("0".equals(status)) {
                arr = json.getJSONArray("prodadv");

                if (arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        PrdsProfit bean = new PrdsProfit();
                        JSONObject object = arr.getJSONObject(i);
                        if (object.has("value")) {
                            bean.setValue(object.getString("value"));
                        } else
                            bean.setValue("");
                        if (object.has("detail")) {
                            bean.setDetail(object.getString("detail"));
                        } else
                            bean.setDetail("");
                        // A missing name throws. The bean is then not added, and the loop stops.
                        bean.setName(object.getString("name"));
                        list.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
