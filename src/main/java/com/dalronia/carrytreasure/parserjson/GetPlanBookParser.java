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
    /**
     * Returns null both for a non-"0" status and for any JSONException. A missing "status" key
     * throws, so it also yields null.
     */
    public static PlanBook getJson(String data) {
        JSONArray array;
        PlanBook planBook = new PlanBook();
        try {
            JSONObject object = new JSONObject(data);
            String status = object.getString("status");
            if ("0".equals(status)) {
                planBook.setStatus(status);
                planBook.setAddprodnum(object.getString("addprodnum"));
                planBook.setCustage(object.getString("custage"));
                // Only custsex and each product's pageid are optional. Every other field is
                // required.
                if (object.has("custsex")) {
                    planBook.setCustsex(object.getString("custsex"));
                }
                planBook.setMainprodnum(object.getString("mainprodnum"));
                planBook.setPlanid(object.getString("planid"));
                planBook.setPortprodnum(object.getString("portprodnum"));
                array = object.getJSONArray("prods");
                List<Products> listPd = new ArrayList<Products>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj1 = array.getJSONObject(i);
                    Products products = new Products();
                    products.setClasstype(obj1.getString("classtype"));
                    products.setFee(obj1.getString("fee"));
                    products.setProdkey(obj1.getString("prodkey"));
                    products.setProdname(obj1.getString("prodname"));
                    if (obj1.has("pageid")) {
                        products.setPageid(obj1.getString("pageid"));
                    }
                    JSONArray arr = obj1.getJSONArray("param");

                    List<Params> listPa = new ArrayList<Params>();
                    for (int j = 0; j < arr.length(); j++) {
                        JSONObject obj2 = arr.getJSONObject(j);
                        Params params = new Params();
                        params.setParamcode(obj2.getString("paramcode"));
                        params.setParamname(obj2.getString("paramname"));
                        // paramrange and paramvalue have no fallback here, so a JSON null or
                        // absent value throws and the whole plan returns null.
                        params.setParamrange(obj2.getString("paramrange"));
                        params.setParamtype(obj2.getString("paramtype"));
                        params.setParamvalue(obj2.getString("paramvalue"));
                        listPa.add(params);
                    }
                    products.setParam(listPa);

                    // Builds a second, independent set of Params from the same array for allparam.
                    // Changes made to param entries then do not show in allparam.
                    List<Params> listPa2 = new ArrayList<Params>();
                    for (int j = 0; j < arr.length(); j++) {
                        JSONObject obj2 = arr.getJSONObject(j);
                        Params params = new Params();
                        params.setParamcode(obj2.getString("paramcode"));
                        params.setParamname(obj2.getString("paramname"));
                        params.setParamrange(obj2.getString("paramrange"));
                        params.setParamtype(obj2.getString("paramtype"));
                        params.setParamvalue(obj2.getString("paramvalue"));
                        listPa2.add(params);
                    }
                    products.setAllparam(listPa2);
                    listPd.add(products);
                }
                planBook.setProds(listPd);
                return planBook;
            } else return null;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
