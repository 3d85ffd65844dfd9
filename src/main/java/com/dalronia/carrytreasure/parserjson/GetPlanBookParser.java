/*
 * Turns a plan JSON text into one PlanBook that holds its products, and each product holds its
 * parameters. It returns null when the status is not "0" or when any required field fails to
 * parse, so null is the only failure signal a caller gets. custsex and pageid are the only
 * optional fields. Every parameter field is required.
 */
package com.dalronia.carrytreasure.parserjson;

import com.dalronia.carrytreasure.bean.Params;
import com.dalronia.carrytreasure.bean.PlanBook;
import com.dalronia.carrytreasure.bean.Products;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 方案
 */
public class GetPlanBookParser {
    public static PlanBook getJson(String data) {
        JSONArray array;
        PlanBook planBook = new PlanBook();
        try {
            JSONObject object = new JSONObject(data);
            String status = object.getString("status");
            // Only the string "0" counts as success. Any other status returns null before the rest
            // of the object is read.
            if ("0".equals(status)) {
                planBook.setStatus(status);
                planBook.setAddprodnum(object.getString("addprodnum"));
                planBook.setCustage(object.getString("custage"));
                // custsex is optional. When it is absent, setCustsex is not called.
                if (object.has("custsex")) {
                    planBook.setCustsex(object.getString("custsex"));
                }
                planBook.setMainprodnum(object.getString("mainprodnum"));
                planBook.setPlanid(object.getString("planid"));
                planBook.setPortprodnum(object.getString("portprodnum"));
                // A missing "prods" array throws, and the method returns null, not a PlanBook
                // without products.
                array = object.getJSONArray("prods");
                List<Products> listPd = new ArrayList<Products>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject prodJson = array.getJSONObject(i);
                    Products products = new Products();
                    products.setClasstype(prodJson.getString("classtype"));
                    products.setFee(prodJson.getString("fee"));
                    products.setProdkey(prodJson.getString("prodkey"));
                    products.setProdname(prodJson.getString("prodname"));
                    if (prodJson.has("pageid")) {
                        products.setPageid(prodJson.getString("pageid"));
                    }
                    JSONArray arr = prodJson.getJSONArray("param");

                    List<Params> listPa = new ArrayList<Params>();
                    // Every parameter field is read with getString, so unlike the other parsers
                    // there is no "" fallback. One missing paramrange or paramvalue makes the
                    // whole method return null.
                    for (int j = 0; j < arr.length(); j++) {
                        JSONObject paramJson = arr.getJSONObject(j);
                        Params params = new Params();
                        params.setParamcode(paramJson.getString("paramcode"));
                        params.setParamname(paramJson.getString("paramname"));
                        params.setParamrange(paramJson.getString("paramrange"));
                        params.setParamtype(paramJson.getString("paramtype"));
                        params.setParamvalue(paramJson.getString("paramvalue"));
                        listPa.add(params);
                    }
                    products.setParam(listPa);

                    // The same array is parsed a second time so that param and allparam hold
                    // separate Params objects. Changing a parameter in one list leaves the
                    // matching one in the other list untouched.
                    List<Params> listPa2 = new ArrayList<Params>();
                    for (int j = 0; j < arr.length(); j++) {
                        JSONObject paramJson = arr.getJSONObject(j);
                        Params params = new Params();
                        params.setParamcode(paramJson.getString("paramcode"));
                        params.setParamname(paramJson.getString("paramname"));
                        params.setParamrange(paramJson.getString("paramrange"));
                        params.setParamtype(paramJson.getString("paramtype"));
                        params.setParamvalue(paramJson.getString("paramvalue"));
                        listPa2.add(params);
                    }
                    products.setAllparam(listPa2);
                    listPd.add(products);
                }
                planBook.setProds(listPd);
                // The filled PlanBook is returned only from inside the success branch.
                return planBook;
            } else return null;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is reached only after a JSONException. The partly filled PlanBook is thrown away,
        // and the caller gets null.
        return null;
    }
}
