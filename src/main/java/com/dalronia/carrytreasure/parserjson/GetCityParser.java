/*
 * Parses two responses into two-level lists: provinces with their cities from one flat "city"
 * array, and company types with their companies from separate "comptype" and "comp" arrays.
 * getParser depends on order, because a city is attached only to provinces already collected
 * earlier in the array. getCompParser reads all types first and then scans every company for each
 * type, so array order does not matter there. Both return whatever was built before a
 * JSONException.
 */
package com.dalronia.carrytreasure.parserjson;

import com.dalronia.carrytreasure.bean.City;
import com.dalronia.carrytreasure.bean.Comp;
import com.dalronia.carrytreasure.bean.Company;
import com.dalronia.carrytreasure.bean.Province;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCityParser {
    public static List<Province> getParser (String json){
        List<Province> list = new ArrayList<Province>();
        // lists holds each province's city list at the same index as the province in list.
        List<City> li = null;
        List<List<City>> lists = new ArrayList<List<City>>();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray cityArray = root.getJSONArray("city");
            JSONObject cityJson;
            Province prov;
            City city;
            for (int i=0;i<cityArray.length();i++){
                cityJson = cityArray.getJSONObject(i);
                // A Province object is created for every row but kept only when the row's parent
                // is "root".
                prov = new Province();
                //比较父节点是否为根节点，为根级为省  并将他的子节点放在一起。
                if("root".equals(cityJson.getString("parentcode"))){
                    prov.setCitycode(cityJson.getString("citycode"));
                    prov.setCityname(cityJson.getString("cityname"));
                    prov.setParentcode(cityJson.getString("parentcode"));
                    // The same list object is stored on the province and in lists, so adding
                    // through lists.get(m) fills the province's own city list.
                    li = new ArrayList<City>();
                    prov.setList(li);
                    list.add(prov);
                    lists.add(li);
                }else{
                    // After a match the city goes into the matching province's list.
                    // Duplicate province codes would add the same city more than once.
                    for (int m=0;m<list.size();m++) {
                        Province p = list.get(m);
                        // Matching is exact and case sensitive, and a city whose parent matches no
                        // earlier province is dropped; for rows [A root, A1 under A, B1 under B, B
                        // root] the result is A with [A1] and B with an empty list.
                        if (cityJson.getString("parentcode").equals(p.getCitycode())) {
                            city = new City();
                            city.setCitycode(cityJson.getString("citycode"));
                            city.setCityname(cityJson.getString("cityname"));
                            city.setParentcode(cityJson.getString("parentcode"));
                            lists.get(m).add(city);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Places each company under every type whose code equals its typecode, ignoring case;
     * companies matching no type are dropped, and the scan costs types times companies lookups.
     */
    public static List<Company> getCompParser(String json){
        List<Company> list = new ArrayList<Company>();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray typeArray = root.getJSONArray("comptype");
            JSONObject typeJson;
            JSONObject compJson;
            Company com;
            Comp comp;
            //获取公司的类别
            for (int i=0;i<typeArray.length();i++){
                typeJson = typeArray.getJSONObject(i);
                com = new Company();
                com.setTypecode(typeJson.getString("typecode"));
                com.setTypename(typeJson.getString("typename"));
                List<Comp> listcomp = new ArrayList<Comp>();
                com.setComp(listcomp);
                list.add(com);
            }
            // Read only after the types are built, so a missing "comp" array returns the types
            // with empty company lists.
            JSONArray compArray = root.getJSONArray("comp");
            //根据类型值，获取各个类型下的子公司
            for (int m=0;m<list.size();m++){
                com = list.get(m);
                List<Comp> listcomp = com.getComp();
                for ( int n=0;n<compArray.length();n++){
                    compJson = compArray.getJSONObject(n);
                    //比较公司的类型值与当前类别的类型值是否相等
                    if (com.getTypecode().equalsIgnoreCase(compJson.getString("typecode"))){
                        comp = new Comp();
                        comp.setCompcode(compJson.getString("compcode"));
                        comp.setCompname(compJson.getString("compname"));
                        //判断是否有公司描述
                        if(compJson.has("compdes"))
                            comp.setCompdes(compJson.getString("compdes"));
                        else
                            comp.setCompdes("");
                        comp.setTypecode(compJson.getString("typecode"));
                        //判断添加公司到列表中
                        listcomp.add(comp);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
