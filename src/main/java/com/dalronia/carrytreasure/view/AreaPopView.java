/*
 * Shows a province-and-city wheel picker in a full-width popup and reports the confirmed pair
 * through a caller callback. The constructor stores the province list, the layout id and the
 * callback, then calls initAreaData. initAreaData seeds the picker with the last province and city
 * names kept in AppApplication, inflates the layout and wires the cancel and confirm buttons. On
 * confirm, the listener reads the province index from AppApplication and the city index from the
 * picker. It sends the joined name and both codes, writes the names back to AppApplication for the
 * next popup, and dismisses.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalronia.carrytreasure.activity.AppApplication;
import com.dalronia.carrytreasure.bean.City;
import com.dalronia.carrytreasure.bean.Province;
import com.dalronia.saleshelper.R;

import java.util.List;

import me.jp.wheelview.widget.CityPicker;

public class AreaPopView extends PopupWindow {
    private View popView;
    private Context mContext;
    private int resId;
    private BackResults result;
    final AppApplication app=AppApplication.getApp();
    public CityPicker picker;
    /**
     * Shared by the cancel and confirm buttons. Cancel only dismisses.
     */
    View.OnClickListener listener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.areacancel:
                    dismiss();
                    break;
                case R.id.areaconfir:
                    // Any exception during the lookups, such as an index past the end of either
                    // list, dismisses the popup and shows an error toast instead of calling the
                    // callback.
                    try {
                        // The province index comes from AppApplication.getCurrentIndex, while the
                        // city index comes from picker.mTemCityIndex.
                        String proName = proList.get(app.getCurrentIndex()).getCityname();
                        String cityName = proList.get(app.getCurrentIndex()).getList().get(picker.mTemCityIndex).getCityname();
                        String proCode = proList.get(app.getCurrentIndex()).getCitycode();
                        String cityCode = proList.get(app.getCurrentIndex()).getList().get(picker.mTemCityIndex).getCitycode();
                        // The area text is province, a hyphen, then city; province A and city B
                        // give A-B. The callback runs before the names are stored in
                        // AppApplication.
                        result.sendResult(proName + "-" + cityName, proCode, cityCode);
                        app.setProvince(proName);
                        app.setCity(cityName);
                        dismiss();
                    }catch (Exception e){
                        dismiss();
                     Toast.makeText(mContext,"出错了",Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:break;
            }
        }
    };

    /**
     * "0" selects the region title; any other value, including null, selects the company title.
     */
    String tag;

    /**
     * These stay empty when AppApplication holds no stored name, and the picker receives the empty
     * strings.
     */
    private String province="";
    private String city="";
    List<Province> proList;

    public AreaPopView(String tag,List<Province> list,int resId,Context context,BackResults result) {
        super(context);
        this.tag=tag;
        proList=list;
        this.resId=resId;
        mContext=context;
        this.result=result;
       // All views and listeners are ready once the constructor returns, so the caller can show
       // the popup right away.
       initAreaData();
    }

    public void initAreaData(){

        if(app.getProvince()!=null) {
            province = app.getProvince();
        }
        if(app.getCity()!=null) {
            city = app.getCity();
        }

        // The picker is built before the layout, then added into the areaContent container.
        picker = new CityPicker(mContext, proList, province, city);
        popView = LayoutInflater.from(mContext).inflate(resId,null);
        popView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout layout = (LinearLayout)popView.findViewById(R.id.areaContent);
        layout.addView(picker);
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focusable lets the popup receive touches and key events ahead of the screen behind it.
        setFocusable(true);

        TextView cancel=(TextView)popView.findViewById(R.id.areacancel);
        TextView confir=(TextView)popView.findViewById(R.id.areaconfir);
        TextView title=(TextView)popView.findViewById(R.id.popTitle);
        if("0".equals(tag)){
            title.setText("地区选择");
        }else{
            title.setText("公司选择");
        }
        cancel.setOnClickListener(listener);
        confir.setOnClickListener(listener);
    }

    /**
     * Receives the joined province-city text, the province code and the city code.
     */
    public interface BackResults{
        public void sendResult(String area,String acode,String citycode);
    }
}
