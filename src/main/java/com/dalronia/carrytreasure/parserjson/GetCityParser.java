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
    /**
     * Builds a two-level tree in which root entries become provinces and all other entries become
     * cities.
     */
    public static List<Province> getParser (String json){
        List<Province> list = new ArrayList<Province>();
        // lists holds each province's city list at the same index as the province in list.
        List<City> li = null;
        List<List<City>> lists = new ArrayList<List<City>>();
        try {
            JSONObject obj1 = new JSONObject(json);
            JSONArray obj2 = obj1.getJSONArray("city");
            JSONObject obj3;
            Province prov;
            City city;
            for (int i=0;i<obj2.length();i++){
                obj3 = obj2.getJSONObject(i);
                prov = new Province();
                //比较父节点是否为根节点，为根级为省  并将他的子节点放在一起。
                if("root".equals(obj3.getString("parentcode"))){
                    prov.setCitycode(obj3.getString("citycode"));
                    prov.setCityname(obj3.getString("cityname"));
                    prov.setParentcode(obj3.getString("parentcode"));
                    li = new ArrayList<City>();
                    prov.setList(li);
                    list.add(prov);
                    lists.add(li);
                }else{
                    // After a match the city goes into the matching province's list.
                    // Duplicate province codes would add the same city more than once.
                    for (int m=0;m<list.size();m++) {
                        Province p = list.get(m);
                        if (obj3.getString("parentcode").equals(p.getCitycode())) {
                            city = new City();
                            city.setCitycode(obj3.getString("citycode"));
                            city.setCityname(obj3.getString("cityname"));
                            city.setParentcode(obj3.getString("parentcode"));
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
     * If comp is missing the categories are still returned, but with empty company lists.
     */
    public static List<Company> getCompParser(String json){
        List<Company> list = new ArrayList<Company>();
        try {
            JSONObject obj1 = new JSONObject(json);
            JSONArray obj2 = obj1.getJSONArray("comptype");
            JSONObject obj4;
            JSONObject obj5;
            Company com;
            Comp comp;
            //获取公司的类别
            for (int i=0;i<obj2.length();i++){
                obj4 = obj2.getJSONObject(i);
                com = new Company();
                com.setTypecode(obj4.getString("typecode"));
                com.setTypename(obj4.getString("typename"));
                List<Comp> listcomp = new ArrayList<Comp>();
                com.setComp(listcomp);
                list.add(com);
            }
            JSONArray obj3 = obj1.getJSONArray("comp");
            //根据类型值，获取各个类型下的子公司
            for (int m=0;m<list.size();m++){
                com = list.get(m);
                List<Comp> listcomp = com.getComp();
                for ( int n=0;n<obj3.length();n++){
                    obj5 = obj3.getJSONObject(n);
                    //比较公司的类型值与当前类别的类型值是否相等
                    if (com.getTypecode().equalsIgnoreCase(obj5.getString("typecode"))){
                        comp = new Comp();
                        comp.setCompcode(obj5.getString("compcode"));
                        comp.setCompname(obj5.getString("compname"));
                        //判断是否有公司描述
                        if(obj5.has("compdes"))
                            comp.setCompdes(obj5.getString("compdes"));
                        else
                            comp.setCompdes("");
                        comp.setTypecode(obj5.getString("typecode"));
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
