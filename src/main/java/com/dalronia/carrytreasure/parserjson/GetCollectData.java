/*
 * Parses two favourites responses into nested beans. getParser reads "prodlist" into ProdCollect
 * items, each with an "addlist" of add-on products. getCollectParser reads "fvrslist" into
 * PrdsCollect groups, each holding "mainlists" products that carry their own "addlists". Both
 * catch every Exception, so a missing key or wrong type at any depth stops parsing and returns the
 * outer items finished before it, without the one being built. Only "isrequired" is optional.
 */
package com.dalronia.carrytreasure.parserjson;

import com.dalronia.carrytreasure.bean.AddLists;
import com.dalronia.carrytreasure.bean.MainLists;
import com.dalronia.carrytreasure.bean.PrdsCollect;
import com.dalronia.carrytreasure.bean.ProdCollect;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCollectData {
    public static ArrayList<ProdCollect> getParser(String json){
        ArrayList<ProdCollect> prodcollect = new ArrayList<ProdCollect>();
        // Working objects are declared once and overwritten on every pass of the loops below.
        JSONObject obj = null;
        JSONArray arrayprod = null;
        JSONObject objprod = null;
        JSONArray addlists = null;
        JSONObject objaddlist = null;
        try{
            obj = new JSONObject(json);
            arrayprod = obj.getJSONArray("prodlist");
            // An empty array skips the loop and yields an empty list.
            if(arrayprod != null && arrayprod.length() >0){
                for (int i=0;i<arrayprod.length();i++){
                    objprod =  arrayprod.getJSONObject(i);
                    ProdCollect pc = new ProdCollect();
                    pc.setFvskey(objprod.getString("fvskey"));
                    pc.setCompname(objprod.getString("compname"));
                    pc.setProdkey(objprod.getString("prodkey"));
                    pc.setProdname(objprod.getString("prodname"));
                    pc.setCompcolor(objprod.getString("compcolor"));
                    // Required on every product: a product without "addlist" throws before pc is
                    // added, so it and all later products are lost.
                    addlists = objprod.getJSONArray("addlist");
                    ArrayList<AddLists> adplists = new ArrayList<AddLists>();
                    if(addlists != null && addlists.length() >0){
                        for (int j=0;j<addlists.length();j++){
                            objaddlist = addlists.getJSONObject(j);
                            AddLists al = new AddLists();
                            al.setProdkey(objaddlist.getString("prodkey"));
                            al.setProdname(objaddlist.getString("prodname"));
                            // When "isrequired" is absent the setter is not called, so the bean
                            // keeps whatever value it starts with.
                            if(objaddlist.has("isrequired"))
                                al.setIsrequired(objaddlist.getString("isrequired"));
                            adplists.add(al);
                        }
                    }
                    // A new add-on list per product, so no two items share one.
                    pc.setAddlist(adplists);
                    prodcollect.add(pc);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return prodcollect;
    }

    /**
     * Three levels deep: favourite group with its fvskey, then main products, then their add-ons.
     * The add-on key here is the plural "addlists", unlike the singular "addlist" read by
     * getParser.
     */
    public static ArrayList<PrdsCollect> getCollectParser(String json){
        ArrayList<PrdsCollect> collectlist = new ArrayList<PrdsCollect>();
        JSONObject obj = null;
        JSONArray array = null;
        JSONObject objme = null;
        JSONArray arraymain = null;
        JSONObject objmain = null;
        JSONArray arrayadd = null;
        JSONObject objadd = null;
        try{
            obj = new JSONObject(json);
            array = obj.getJSONArray("fvrslist");
            if(array != null && array.length() >0){
                for (int i=0;i<array.length();i++){
                    objme = array.getJSONObject(i);
                    PrdsCollect prd = new PrdsCollect();
                    prd.setFvskey(objme.getString("fvskey"));
                    // "mainlists" is required on each group; a group without it throws and ends
                    // parsing.
                    arraymain = objme.getJSONArray("mainlists");
                    ArrayList<MainLists> mainlists = new ArrayList<MainLists>();
                    if(arraymain != null && arraymain.length() >0){
                        for (int j=0;j<arraymain.length();j++){
                            objmain = arraymain.getJSONObject(j);
                            MainLists main = new MainLists();
                            main.setProdkey(objmain.getString("prodkey"));
                            main.setProdname(objmain.getString("prodname"));
                            main.setCompname(objmain.getString("compname"));
                            main.setCompcolor(objmain.getString("compcolor"));
                            arrayadd = objmain.getJSONArray("addlists");
                            ArrayList<AddLists> addlists = new ArrayList<AddLists>();
                            if(arrayadd != null && arrayadd.length() >0) {
                                for (int k=0;k<arrayadd.length();k++){
                                    objadd = arrayadd.getJSONObject(k);
                                    AddLists add = new AddLists();
                                    add.setProdkey(objadd.getString("prodkey"));
                                    add.setProdname(objadd.getString("prodname"));
                                    if(objadd.has("isrequired"))
                                        add.setIsrequired(objadd.getString("isrequired"));
                                    addlists.add(add);
                                }
                            }
                            // Each main product gets its own add-on list, filled before the
                            // product is added.
                            main.setAddlists(addlists);
                            mainlists.add(main);
                        }
                    }
                    prd.setMainlists(mainlists);
                    // A group is added only after all its main products and their add-ons have
                    // parsed.
                    collectlist.add(prd);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return collectlist;
    }

}
