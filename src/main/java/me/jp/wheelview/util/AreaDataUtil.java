/*
 * Turns a list of provinces, each with its own city list, into plain name lists for a picker. It
 * gives the province names in list order and a map from each province name to its city names.
 * setList swaps in a new list and rebuilds the map. The no-argument constructor builds the map
 * from the initially empty list, so lookups by name find nothing until setList has run.
 * getCityList reads the list directly by index, while getCitysByProvince reads the map.
 */
package me.jp.wheelview.util;

import com.dalronia.carrytreasure.bean.Province;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 地区数据逻辑Util类
 */
public class AreaDataUtil {

    /**
     * Empty until setList gives the provinces; setList also builds the city map from them.
     */
    List<Province> list = new ArrayList<Province>();

    /**
     * Keyed by province name; if two provinces share a name, the later one's cities replace the
     * earlier entry.
     */
    private HashMap<String, List<String>> mCitysMap = new HashMap<String, List<String>>();
    List<String> city;

    /**
     * Rebuilds the map from the new list by putting entries over the existing ones; nothing is
     * cleared first.
     */
    public void setList(List<Province> list) {
        this.list = list;
        getAllCityMap();
    }

    public AreaDataUtil() {
        getAllCityMap();
    }

    /**
     * 获取城市
     */
    public List<String> getCityList(int index) {
        // index must be from 0 to list.size()-1; the names keep the order of the province's own
        // city list.
        List<String> city = new ArrayList<String>();
        for (int i = 0; i < list.get(index).getList().size(); i++) {
            city.add(list.get(index).getList().get(i).getCityname());
        }
        return city;
    }

    public ArrayList<String> getProvinces() {
        ArrayList<String> provinceList;
        provinceList = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            provinceList.add(list.get(i).getCityname());
        }
        return provinceList;
    }

    private void getAllCityMap() {
        for (int i = 0; i < list.size(); i++) {
            mCitysMap.put(list.get(i).getCityname(),
                    getCityList(i));
        }
    }

    /**
     * provinceStr must be a key built by getAllCityMap. The result is a new list, so callers can
     * change it without touching the stored map.
     */
    public ArrayList<String> getCitysByProvince(String provinceStr) {

        List<String> list = mCitysMap.get(provinceStr);
        ArrayList<String> arrList = new ArrayList<String>();

        for (String citys : list) {

            arrList.add(citys);
        }

        return arrList;
    }
}
