/*
 * Builds a popup with two linked wheels, one for provinces and one for their cities, from a list
 * of Province beans. The constructor stores its arguments, fills cityMap with each province's city
 * names and then inflates the view, so provinces and layoutId must be set before initCityMap runs.
 * Scrolling the province wheel reloads the city wheel and resets it to the first city. Scrolling
 * the city wheel updates only the city fields. The confirm button hands the current name and code
 * fields to the listener and then dismisses the popup.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jp.wheelview3d.WheelView3D;
import com.dalronia.carrytreasure.bean.City;
import com.dalronia.carrytreasure.bean.Province;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 实现功能：可选地区的popup
 */

public class CityPickerPopup extends PopupWindow {
    public Context context;
    //初始地区
    public String initialProvince = "";
    public String initialCity = "";
    //返回的省份
    public String provinceName = "";
    public String cityName = "";
    public String provinceCode = "";
    public String cityCode = "";
    public List<Province> provinces;
    public int selectedIndex = 0;//当前选中的地区
    public int layoutId = 0;
    /**
     * Maps a province name to its city names, in the same order as that province's City list, so a
     * city wheel index also indexes the City list.
     */
    public ConcurrentHashMap<String, List<String>> cityMap;
    public OnAreaSelectedListener callback;

    public CityPickerPopup(String initialProvince,String initialCity,List<Province> provinces,int layoutId,Context context,OnAreaSelectedListener callback){
        super(context);
        this.initialProvince = initialProvince;
        this.initialCity = initialCity;
        this.provinces = provinces;
        this.layoutId = layoutId;
        this.context = context;
        this.callback = callback;
        cityMap = new ConcurrentHashMap<>();
        initCityMap();
    }

    /**
     * Runs when the province wheel settles on index j. j indexes both Provincedata and provinces,
     * because both were built in the same order.
     */
    private void onProvinceSelected(ArrayList<String> Provincedata,WheelAdapter cityAdapter, WheelView3D cityWheel,int j){
        String province = Provincedata.get(j);
        ArrayList<String> cityNamesOf = getCityNamesOf(province);
        // A province with no cities leaves selectedIndex, the city wheel and every field at the
        // previous choice.
        if (cityNamesOf.size()==0)
            return;
        this.selectedIndex = j;
        cityAdapter.setItems(cityNamesOf);
        cityWheel.setCurrentItem(0);
        provinceName = provinces.get(j).getCityname();
        provinceCode = provinces.get(j).getCitycode();
        List<City> list = provinces.get(j).getList();
        if (null != list && list.size() > 0) {
            cityName = list.get(0).getCityname();
            cityCode = list.get(0).getCitycode();
        } else {
            cityName = "";
            cityCode = "";
        }
    }
    /**
     * j is the city wheel index within the province at selectedIndex.
     */
    private void onCitySelected(ArrayList<String> Provincedata,int j){
        String city = getCityNamesOf(Provincedata.get(selectedIndex)).get(j);
        if(StringUtils.isEmptyOrNull(city)){
            return;
        }
        // The name list and the City list share their order, so j picks the matching bean. For
        // example, j = 2 gives the third city's name and code.
        List<City> list = provinces.get(selectedIndex).getList();
        cityName = list.get(j).getCityname();
        cityCode = list.get(j).getCitycode();
    }

    public final void initCityMap(){
        for (int i = 0; i < provinces.size(); i ++) {
            // When two provinces share a name, only the last one's cities are kept.
            cityMap.put(provinces.get(i).getCityname(), getCityNames(i));
        }
        initView();
    }
    public final List<String> getCityNames(int i) {
        List<String> list = new ArrayList<>();
        for (int j = 0; j < provinces.get(i).getList().size(); j ++) {
            list.add(provinces.get(i).getList().get(j).getCityname());
        }
        return list;
    }
    /**
     * Returns a fresh copy, so an adapter can change its list without touching cityMap. The
     * province must be a key of cityMap.
     */
    public final ArrayList<String> getCityNamesOf(String province) {
        List<String> names = cityMap.get(province);
        ArrayList<String> list = new ArrayList<>();
        list.addAll(names);
        return list;
    }
    public final ArrayList<String> getProvinceNames() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < provinces.size(); i ++) {
            list.add(provinces.get(i).getCityname());
        }
        return list;
    }
    public final void initView(){
        // The view is inflated without a parent, so its layout parameters are set by hand. The
        // layout must contain every id looked up below.
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        view.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        WheelView3D wvProvince = (WheelView3D)view.findViewById(R.id.rpv_province);
        WheelView3D wvCity = (WheelView3D)view.findViewById(R.id.rpv_city);
        final WheelAdapter provinceAdapter = new WheelAdapter(context);
        final WheelAdapter cityAdapter = new WheelAdapter(context);
        wvProvince.setAdapter(provinceAdapter);
        wvCity.setAdapter(cityAdapter);
        final ArrayList<String> cities = this.getProvinceNames();
        provinceAdapter.setItems(cities);
        int current = 0;
        int current2 = 0;
        if (StringUtils.isEmptyOrNull(initialProvince) == true) {
            selectedIndex =  0;
            wvProvince.setCurrentItem(0);
            cityAdapter.setItems(this.getCityNamesOf(cities.get(0)));
            wvCity.setCurrentItem(0);
        } else {
            // An unknown initial province falls back to index 0. For example, a name missing from
            // the list gives indexOf -1, so the first province is shown.
            current = cities.indexOf(initialProvince);

            if (current <0) {
                current = 0;
            }
            selectedIndex = current ;
            wvProvince.setCurrentItem(current);
            final ArrayList<String> cityNames = this.getCityNamesOf(cities.get(current));
            cityAdapter.setItems(cityNames);
            // An initial city that is not in the chosen province selects the first city.
            if (cityNames.indexOf(initialCity) <0) {
                current2 = 0;
            } else{
                current2 = cityNames.indexOf(initialCity);
            }
            wvCity.setCurrentItem(current2);
        }
        //初始化数据
        List<City> list = provinces.get(current).getList();
        // The fields are seeded from the position shown, so confirming without scrolling returns
        // the initial choice. If the province has no cities, the city fields stay empty.
        provinceName = provinces.get(current).getCityname();
        provinceCode = provinces.get(current).getCitycode();
        if (list.size() > 0) {
            cityName = list.get(current2).getCityname();
            cityCode = list.get(current2).getCitycode();
        }
        // Both lambdas capture the same province list and city adapter used above, so each
        // selection maps onto the data on screen.
        wvProvince.setOnItemSelectedListener((index) -> {
            this.onProvinceSelected(cities, cityAdapter, wvCity, index);
        });
        wvCity.setOnItemSelectedListener((index) -> {
            this.onCitySelected(cities, index);
        });
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Color 0 is fully transparent.
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setFocusable(true);
        TextView btn_cancel = view.findViewById(R.id.areacancel);
        TextView btn_comfir = view.findViewById(R.id.areaconfir);
        TextView poptitle = view.findViewById(R.id.popTitle);
        poptitle.setText("地区选择");
        btn_cancel.setOnClickListener(this.clickListener);
        btn_comfir.setOnClickListener(this.clickListener);
    }
    public View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Taps that ClickUtils.isFastClick reports as too fast are ignored.
            if(ClickUtils.isFastClick()){
                return;
            }
            switch (v.getId()) {
                case R.id.areacancel:
                    dismiss();
                    break;
                // Confirm passes the current fields and an empty description, then closes the
                // popup.
                case R.id.areaconfir:
                    //此处调用消息的发送方式
                    callback.onAreaSelected(provinceName,cityName,provinceCode,cityCode,"");
                    dismiss();
                    break;
            }
        }
    };
    /**
     * 当地区选择好后执行的操作接口
     */
    public interface OnAreaSelectedListener {
        void onAreaSelected(String province,String city,String provinceCode,String cityCode,String depict);
    }
}
