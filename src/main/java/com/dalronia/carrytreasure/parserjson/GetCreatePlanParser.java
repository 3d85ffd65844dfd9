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
    /**
     * Three levels of nesting: plan books, then products, then parameters. A missing required key
     * at any level ends parsing and drops that whole book and all later ones.
     */
    public static List<PlanBook> getJson (String json){
        List<PlanBook> list = new ArrayList<PlanBook>();
        try {
            JSONObject obj1 = new JSONObject(json);
            JSONArray obj2 = obj1.getJSONArray("planbooks");
            JSONObject obj3;
            PlanBook books;
            for (int i=0;i<obj2.length();i++){
                books = new PlanBook();
                obj3 = obj2.getJSONObject(i);
                books.setAddprodnum(obj3.getString("addprodnum"));
                books.setCreatetime(obj3.getString("createtime"));
                books.setCustage(obj3.getString("custage"));
                //判断可能出现的空值
                if(obj3.has("custsex"))
                    books.setCustsex(obj3.getString("custsex"));
                else
                    books.setCustsex("");
                // A missing ismostuse defaults to "N", unlike the other optional fields, which
                // default to an empty string.
                if(obj3.has("ismostuse"))
                    books.setIsmostuse(obj3.getString("ismostuse"));
                else
                    books.setIsmostuse("N");
                books.setMainprodnum(obj3.getString("mainprodnum"));
                books.setPlanid(obj3.getString("planid"));
                books.setPortprodnum(obj3.getString("portprodnum"));
                JSONArray obj4 = obj3.getJSONArray("prods");
                JSONObject obj6;
                Products prods;
                List<Products> listPd = new ArrayList<Products>();
                for (int m=0;m<obj4.length();m++){
                    obj6 = obj4.getJSONObject(m);
                    prods = new Products();
                    prods.setClasstype(obj6.getString("classtype"));
                    prods.setFee(obj6.getString("fee"));
                    prods.setProdkey(obj6.getString("prodkey"));
                    prods.setProdname(obj6.getString("prodname"));
                    JSONArray obj5 = obj6.getJSONArray("param");
                    List<Params> listPara = new ArrayList<Params>();
                    JSONObject obj7;
                    Params params;
                    for (int n=0;n<obj5.length();n++){
                        obj7 = obj5.getJSONObject(n);
                        params = new Params();
                        params.setParamcode(obj7.getString("paramcode"));
                        params.setParamname(obj7.getString("paramname"));
                        params.setParamrange(obj7.getString("paramrange"));
                        params.setParamtype(obj7.getString("paramtype"));
                        // paramvalue is optional and defaults to an empty string; paramrange and
                        // paramtype are required.
                        if(obj7.has("paramvalue"))
                            params.setParamvalue(obj7.getString("paramvalue"));
                        else
                            params.setParamvalue("");
                        listPara.add(params);
                    }
                    prods.setParam(listPara);
                    listPd.add(prods);
                }
                books.setProds(listPd);
                list.add(books);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
