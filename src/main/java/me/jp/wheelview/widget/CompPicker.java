/*
 * Shows a company-type wheel and a company wheel that move together, filled from the Company list
 * passed to the four-argument constructor. Each type's name is a key to the names of its
 * companies. The constructor builds that map and the type list, then calls onFinishInflate
 * directly to inflate the shared city_picker layout, set the starting items and attach the
 * listeners. Changing the type refills the company wheel and resets its index. The chosen type
 * index is also passed to the application object through setCompIndex.
 */
package me.jp.wheelview.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jp.wheelview.WheelView;
import com.dalronia.carrytreasure.activity.AppApplication;
import com.dalronia.carrytreasure.bean.Company;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 代码中使用的公司类型与公司联动控件，需要手动填充公司数据
 */
public class CompPicker extends LinearLayout {

    private static final int REFRESH_VIEW = 0x01;

    /**
     * 公司类型picker
     */
    private WheelView mCompanyPicker;

    /**
     * 公司picker
     */
    private WheelView mCityPicker;


    /**
     * Tracks the currently selected type, so re-selecting the same entry is ignored.
     */
    public int mCurrCompanyIndex = 0;

    /**
     * Index of the company last handled; starts at the default company (0 if that name is not
     * found) and is reset to 0 whenever the type changes.
     */
    public int mTemCityIndex = 0;

    /**
     * 公司类型数据
     */
    private ArrayList<String> mCompanyList = new ArrayList<String>();

    /**
     * 各类型下的公司数据
     */
    private HashMap<String, List<String>> mCitysMap = new HashMap<String, List<String>>();

    /**
     * Default type and company names; an empty type starts both wheels on their first item.
     */
    String comptype = "";
    String compname = "";
    private List<Company> list = new ArrayList<Company>();
    /**
     * Application-wide object that receives the selected type index through setCompIndex.
     */
    final AppApplication app = AppApplication.getApp();



    /**
     * The map and type list are built before onFinishInflate runs, because it reads both to fill
     * the wheels.
     */
    public CompPicker(Context context,List<Company> list,String comptype,String compname) {
        super(context, null);
        this.list = list;
        this.comptype = comptype;
        this.compname = compname;
        getAllCityMap();
        getAreaInfo();
        onFinishInflate();
    }

    /**
     * This path gets no types, so the list stays empty and no map is built.
     */
    public CompPicker(Context context) {
        super(context);
        getAllCityMap();
        getAreaInfo();
        getAllCityMap();
    }

    private void getAreaInfo() {
        // Rebuilds the type-name list that backs the type wheel.
        mCompanyList = getCompanys();
    }


    /**
     * Type names follow list order, so wheel position i is list entry i; the type listener relies
     * on this when it calls mCompanyList.get(id).
     */
    public ArrayList<String> getCompanys() {
        ArrayList<String> CompanyList;
        CompanyList = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            CompanyList.add(list.get(i).getTypename());
        }
        return CompanyList;
    }

    private void getAllCityMap() {
        // A repeated type name keeps only the last entry's companies in the map.
        for (int i = 0; i < list.size(); i++) {
            mCitysMap.put(list.get(i).getTypename(),
                    getCityList(i));
        }
    }

    /**
     * 获取该类型下的公司
     */
    public List<String> getCityList(int index) {
        // index must be a valid position in list; company names keep the type's own order.
        List<String> city = new ArrayList<String>();
        for (int i = 0; i < list.get(index).getComp().size(); i++) {
            city.add(list.get(index).getComp().get(i).getCompname());
        }
        return city;
    }

    /**
     * CompanyStr must be a type name in the map; a new list is returned so the stored one is not
     * shared with the wheel.
     */
    public ArrayList<String> getCitysByCompany(String CompanyStr) {
        List<String> list = mCitysMap.get(CompanyStr);
        ArrayList<String> arrList = new ArrayList<String>();

        for (String citys : list) {
            arrList.add(citys);
        }
        return arrList;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Reuses the city_picker layout; its province and city wheels act as the type and company
        // wheels.
        LayoutInflater.from(getContext()).inflate(R.layout.city_picker, this);
        mCompanyPicker = (WheelView) findViewById(R.id.province);
        mCityPicker = (WheelView) findViewById(R.id.city);

        // 设置WheelView的默认值
        if ("".equals(comptype)) {
            // Needs at least one type, since the first type name is read to fill the company
            // wheel.
            mCompanyPicker.setData(mCompanyList);
            mCompanyPicker.setDefault(0);
            String defaultCompany = mCompanyList.get(0);
            mCityPicker.setData(getCitysByCompany(defaultCompany));
            mCityPicker.setDefault(0);
        }else {
            // comptype must be in mCompanyList, or indexOf gives -1 and get(-1) fails. With types
            // [X, Y] and comptype "Y", index 1 is set as the wheel default, stored, and passed to
            // setCompIndex.
            mCompanyPicker.setData(mCompanyList);
            mCompanyPicker.setDefault(mCompanyList.indexOf(comptype));
            mCurrCompanyIndex = mCompanyList.indexOf(comptype);
            app.setCompIndex(mCompanyList.indexOf(comptype));
            String defaultCompany = mCompanyList.get(mCompanyList.indexOf(comptype));
            mCityPicker.setData(getCitysByCompany(defaultCompany));
            mCityPicker.setDefault(getCitysByCompany(defaultCompany).indexOf(compname));
            // A company name not found gives indexOf = -1, which Math.max stores as 0.
            mTemCityIndex = Math.max(0, getCitysByCompany(defaultCompany).indexOf(compname));
        }

        // picker 的滚动选择监听
        mCompanyPicker.setOnSelectListener(new WheelView.OnSelectListener() {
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
                if (mCurrCompanyIndex == id){

                    return;
                }else {
                    mCurrCompanyIndex = id;
                     }

                // Sends the new type index to the application object before the company refill is
                // attempted.
                app.setCompIndex(mCurrCompanyIndex);

                // 获取当前类型下对应的公司
                String selectCompany = mCompanyPicker.getSelectedText();
                if (selectCompany == null || selectCompany.equals("")){
                    return;
                }
                // Looks up companies by wheel position rather than by the selected text.
                ArrayList<String> citys = getCitysByCompany(mCompanyList.get(id));
                // A type with no companies leaves the company wheel showing the previous type's
                // list.
                if (citys.size() == 0){
                    return;
                }
                mCityPicker.setData(citys);
                // With the index back at 0, a later stop on the first company counts as no change.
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

                if (text == null || text.equals("")){
                    return;
                }
                // Skips stops at the index already stored, so repeated stops on the same company
                // do nothing.
                if (mTemCityIndex == id){
                    return;
                }else{
                    mTemCityIndex = id;
                }

                // 获取当前选中的公司
                String selectCity = mCityPicker.getSelectedText();
                if (selectCity == null || selectCity.equals("")){
                    return;
                }

                // For example, with 3 companies and a stop at id 4, the wheel is moved to index 2,
                // the last company.
                int lastIndex = Integer.valueOf(mCityPicker.getListSize());
                if (id > lastIndex){
                    mCityPicker.setDefault(lastIndex-1);
                }

            }
        });
    }


}
