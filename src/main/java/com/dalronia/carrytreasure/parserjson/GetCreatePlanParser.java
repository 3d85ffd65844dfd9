/*
 * Parses the "planbooks" array into PlanBook objects, each holding its products, and each product
 * its parameters, in three nested loops. Counts and the fee are kept as the strings received. Most
 * keys are required; only custsex, ismostuse and paramvalue get defaults. A JSONException anywhere
 * returns the plan books completed earlier and drops the one being built.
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

public class GetCreatePlanParser {
    public static List<PlanBook> getJson (String json){
        List<PlanBook> list = new ArrayList<PlanBook>();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray bookArray = root.getJSONArray("planbooks");
            JSONObject bookJson;
            PlanBook books;
            for (int i=0;i<bookArray.length();i++){
                books = new PlanBook();
                bookJson = bookArray.getJSONObject(i);
                books.setAddprodnum(bookJson.getString("addprodnum"));
                books.setCreatetime(bookJson.getString("createtime"));
                books.setCustage(bookJson.getString("custage"));
                //判断可能出现的空值
                if(bookJson.has("custsex"))
                    books.setCustsex(bookJson.getString("custsex"));
                else
                    books.setCustsex("");
                if(bookJson.has("ismostuse"))
                    books.setIsmostuse(bookJson.getString("ismostuse"));
                else
                    books.setIsmostuse("N");
                books.setMainprodnum(bookJson.getString("mainprodnum"));
                books.setPlanid(bookJson.getString("planid"));
                books.setPortprodnum(bookJson.getString("portprodnum"));
                // "prods" is required on each plan; an empty array gives a plan with an empty
                // product list.
                JSONArray prodArray = bookJson.getJSONArray("prods");
                JSONObject prodJson;
                Products prods;
                // Product and parameter lists are created fresh for each plan and product, so no
                // two beans share a list.
                List<Products> listPd = new ArrayList<Products>();
                for (int m=0;m<prodArray.length();m++){
                    prodJson = prodArray.getJSONObject(m);
                    prods = new Products();
                    prods.setClasstype(prodJson.getString("classtype"));
                    prods.setFee(prodJson.getString("fee"));
                    prods.setProdkey(prodJson.getString("prodkey"));
                    prods.setProdname(prodJson.getString("prodname"));
                    JSONArray paramArray = prodJson.getJSONArray("param");
                    List<Params> listPara = new ArrayList<Params>();
                    JSONObject paramJson;
                    Params params;
                    for (int n=0;n<paramArray.length();n++){
                        paramJson = paramArray.getJSONObject(n);
                        params = new Params();
                        params.setParamcode(paramJson.getString("paramcode"));
                        params.setParamname(paramJson.getString("paramname"));
                        params.setParamrange(paramJson.getString("paramrange"));
                        params.setParamtype(paramJson.getString("paramtype"));
                        // Only paramvalue defaults to ""; code, name, range and type are required.
                        if(paramJson.has("paramvalue"))
                            params.setParamvalue(paramJson.getString("paramvalue"));
                        else
                            params.setParamvalue("");
                        listPara.add(params);
                    }
                    prods.setParam(listPara);
                    listPd.add(prods);
                }
                // A plan is added only after all its products and parameters parse; if the second
                // plan's third product lacks "fee", the result holds just the first plan.
                books.setProds(listPd);
                list.add(books);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
