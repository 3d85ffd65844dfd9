/*
 * Shows a two-level picker, company type then company, in a full-width popup and reports the
 * confirmed company through a caller callback. initAreaData seeds CompPicker with the type and
 * company names last stored in AppApplication, inflates the layout and attaches one listener to
 * the cancel and confirm buttons. On confirm, the listener takes the type index from
 * AppApplication.getCompIndex and the company index from picker.mTemCityIndex. It sends name,
 * description and code, then stores the type and company names for the next popup.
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

import com.dalronia.carrytreasure.activity.AppApplication;
import com.dalronia.carrytreasure.bean.Comp;
import com.dalronia.carrytreasure.bean.Company;
import com.dalronia.saleshelper.R;

import java.util.List;

import me.jp.wheelview.widget.CompPicker;

public class CompPopView2 extends PopupWindow {
    private View popView;
    private Context mContext;
    private int resId;
    private BackResult result;
    final AppApplication app=AppApplication.getApp();
    public CompPicker picker;
    String comptype="";
    String compname="";
    /**
     * Cancel only dismisses; confirm reports the selection and then dismisses.
     */
    View.OnClickListener listener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.areacancel:
                    dismiss();
                    break;
                case R.id.areaconfir:
                    String type = proList.get(app.getCompIndex()).getTypename();
                    // This local compname shadows the field, so the field keeps the name read at
                    // startup.
                    String compname = proList.get(app.getCompIndex()).getComp().get(picker.mTemCityIndex).getCompname();
                     String compdes = proList.get(app.getCompIndex()).getComp().get(picker.mTemCityIndex).getCompdes();
                    String typecode = proList.get(app.getCompIndex()).getTypecode();
                    String compcode = proList.get(app.getCompIndex()).getComp().get(picker.mTemCityIndex).getCompcode();
                    // The argument order is name, description, code, matching BackResult.
                    result.sendResult(compname, compdes,compcode);
                    // Stored names seed the picker the next time a popup is built.
                    app.setCompType(type);
                    app.setCompName(compname);
                    dismiss();
                    break;
                default:break;
            }
        }
    };

    /**
     * "0" selects the region title; any other value, including null, selects the company title.
     */
    String tag;


    List<Company> proList;

    public CompPopView2(String tag, List<Company> list,int resId,Context context,BackResult result) {
        super(context);
        this.tag=tag;
        proList=list;
        this.resId=resId;
        mContext=context;
        this.result=result;
       initAreaData();
    }

    public void initAreaData(){

        // A null stored value leaves the empty default, which is passed to the picker.
        if(app.getCompType()!=null) {
            comptype = app.getCompType();
        }
        if(app.getCompName()!=null) {
            compname = app.getCompName();
        }

        // The picker is built before the layout is inflated and is then added into areaContent.
        picker = new CompPicker(mContext, proList, comptype, compname);
        popView = LayoutInflater.from(mContext).inflate(resId,null);
        popView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout layout = (LinearLayout)popView.findViewById(R.id.areaContent);
        layout.addView(picker);
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
     * Note the parameter order name, des, code, which differs from CompPopView.BackResults (name,
     * code, des).
     */
    public interface BackResult{
        public void sendResult(String name,String des,String code);
    }
}
