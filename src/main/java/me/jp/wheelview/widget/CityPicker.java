/*
 * Shows a province wheel and a city wheel that move together, filled from the provinces passed to
 * the four-argument constructor. That constructor stores the data and default names, builds the
 * province-name list and the province-to-cities map, then calls onFinishInflate itself to inflate
 * the layout, set the starting items and attach the listeners. The data must be ready before that
 * call, because onFinishInflate reads both the list and the map. When the province changes, the
 * city wheel is refilled and the city index goes back to 0. The chosen province index is also sent
 * to the application object.
 */
package me.jp.wheelview.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jp.wheelview.WheelView;
import com.dalronia.carrytreasure.activity.AppApplication;
import com.dalronia.carrytreasure.bean.Province;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 代码中使用的省市联动控件，需要手动填充地址资源数据
 */
public class CityPicker extends LinearLayout {

    private static final int REFRESH_VIEW = 0x01;

    /**
     * 省picker
     */
    private WheelView mProvincePicker;

    /**
     * 市picker
     */
    private WheelView mCityPicker;


    /**
     * Tracks the currently selected province, so re-selecting the same entry is ignored.
     */
    public int mCurrProvinceIndex = 0;

    /**
     * Index of the city last handled; set from the default city at setup (0 when that name is not
     * found) and reset to 0 whenever the province changes.
     */
    public int mTemCityIndex = 0;

    /**
     * 省数据
     */
    private ArrayList<String> mProvinceList = new ArrayList<String>();

    /**
     * 市数据
     */
    private HashMap<String, List<String>> mCitysMap = new HashMap<String, List<String>>();

    /**
     * Default names passed by the caller; an empty province name starts both wheels on their first
     * item.
     */
    private String province = "";
    private String city = "";
    private List<Province> list = new ArrayList<Province>();
    /**
     * Application-wide object that is given the selected province index whenever it is set or
     * changes.
     */
    final AppApplication app = AppApplication.getApp();

    /**
     * 构造函数
     * @param context 上下文
     * @param list 数据源
     * @param province 默认省份名称
     * @param city 默认城市名称
     */
    public CityPicker(Context context,List<Province> list,String province,String city) {
        super(context, null);
        this.list = list;
        this.province = province;
        this.city = city;
        // The map and province list are filled first because onFinishInflate reads them. It is
        // then called directly so the wheels are inflated and loaded as soon as the data exists.
        getAllCityMap();
        getAreaInfo();
        onFinishInflate();
    }

    /**
     * This path gets no provinces, so the list stays empty and no map is built; use the
     * four-argument constructor.
     */
    public CityPicker(Context context) {
        super(context);
        getAllCityMap();
        getAreaInfo();
        getAllCityMap();
    }

    private void getAreaInfo() {
        // Rebuilds the province-name list that backs the province wheel.
        mProvinceList = getProvinces();
    }


    /**
     * Names follow list order, so wheel position i is province i; endSelect depends on this when
     * it looks up mProvinceList.get(id).
     */
    public ArrayList<String> getProvinces() {
        ArrayList<String> provinceList;
        provinceList = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            provinceList.add(list.get(i).getCityname());
        }
        return provinceList;
    }

    private void getAllCityMap() {
        // Keys the map by province name; a repeated name keeps only the last province's cities.
        for (int i = 0; i < list.size(); i++) {
            mCitysMap.put(list.get(i).getCityname(),
                    getCityList(i));
        }
    }

    /**
     * 获取城市
     */
    public List<String> getCityList(int index) {
        // index must be a valid position in list; city names keep the province's own order.
        List<String> city = new ArrayList<String>();
        for (int i = 0; i < list.get(index).getList().size(); i++) {
            city.add(list.get(index).getList().get(i).getCityname());
        }
        return city;
    }

    public ArrayList<String> getCitysByProvince(String provinceStr) {
        // provinceStr must be a province name in the map. A new list is returned, so giving it to
        // the wheel leaves the map unchanged.
        List<String> list = mCitysMap.get(provinceStr);
        ArrayList<String> arrList = new ArrayList<String>();

        for (String citys : list) {
            arrList.add(citys);
        }
        return arrList;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Adds the city_picker layout's children to this view; the province and city ids looked up
        // next must exist in it.
        LayoutInflater.from(getContext()).inflate(R.layout.city_picker, this);
        mProvincePicker = (WheelView) findViewById(R.id.province);
        mCityPicker = (WheelView) findViewById(R.id.city);

        // 设置WheelView的默认值
        if ("".equals(province)) {
            // Needs at least one province, since the first province name is read to fill the city
            // wheel.
            mProvincePicker.setData(mProvinceList);
            mProvincePicker.setDefault(0);
            String defaultProvince = mProvinceList.get(0);
            mCityPicker.setData(getCitysByProvince(defaultProvince));
            mCityPicker.setDefault(0);
        }else {
            // province must be in mProvinceList, or indexOf gives -1 and get(-1) fails. For
            // example, with provinces [A, B, C] and province "B", index 1 becomes the wheel
            // default, the app index and mCurrProvinceIndex, and B's cities fill the city wheel.
            mProvincePicker.setData(mProvinceList);
            mProvincePicker.setDefault(mProvinceList.indexOf(province));
            app.setCurrentIndex(mProvinceList.indexOf(province));
            mCurrProvinceIndex = mProvinceList.indexOf(province);
            String defaultProvince = mProvinceList.get(mProvinceList.indexOf(province));
            mCityPicker.setData(getCitysByProvince(defaultProvince));
            mCityPicker.setDefault(getCitysByProvince(defaultProvince).indexOf(city));
            // Math.max turns a missing city (indexOf = -1) into 0 for the stored index.
            mTemCityIndex = Math.max(0, getCitysByProvince(defaultProvince).indexOf(city));
        }

        // picker 的滚动选择监听
        mProvincePicker.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
                // 忽略空文本
                if (text == null || text.equals("")){
                    return;
                }
                // 与当前选中项相同则忽略
                if (mCurrProvinceIndex == id){
                    return;
                }else{
                    mCurrProvinceIndex = id;
                }

                // Sends the new province index to the application object before the city refill,
                // even if that refill is skipped below.
                app.setCurrentIndex(mCurrProvinceIndex);

                // 获取当前省下面对应的市
                String selectProvince = mProvincePicker.getSelectedText();
                if (selectProvince == null || selectProvince.equals("")){
                    return;
                }
                // Looks up cities by wheel position, not by the selected text, which relies on the
                // wheel order matching mProvinceList.
                ArrayList<String> citys = getCitysByProvince(mProvinceList.get(id));
                // A province with no cities leaves the city wheel showing the previous province's
                // cities.
                if (citys.size() == 0){
                    return;
                }
                mCityPicker.setData(citys);
                // Resetting to 0 means a later stop on the first city is treated as no change.
                mTemCityIndex = 0;
                if (citys.size() > 1){
                    mCityPicker.setDefault(0);
                }else{
                    mCityPicker.setDefault(0);
                }
            }
        });

        // picker 的滚动选择监听
        mCityPicker.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {

                // Empty text is ignored before the stored index is touched.
                if (text == null || text.equals("")){
                    return;
                }
                // Same-index stops are ignored; the stored index follows the default city and is
                // reset to 0 when the province changes.
                if (mTemCityIndex == id){
                    return;
                }else{
                    mTemCityIndex = id;
                }

                // 获取当前选中的市
                String selectCity = mCityPicker.getSelectedText();
                if (selectCity == null || selectCity.equals("")){
                    return;
                }

                // Compares the stopped position with the city wheel's list size; for example, with
                // 5 cities and id 6, the wheel is moved to index 4, the last city.
                int lastIndex = Integer.valueOf(mCityPicker.getListSize());
                if (id > lastIndex){
                    mCityPicker.setDefault(lastIndex-1);
                }

            }
        });
    }


}
