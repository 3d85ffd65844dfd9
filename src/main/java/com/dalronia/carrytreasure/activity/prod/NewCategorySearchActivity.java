/*
 * Hosts a ValuePicker and configures it from the fragment's arguments and from the host activity's
 * intent. When no "entry" argument is given, it restores an earlier selection from the arguments:
 * source, left key, top-right key and name, type list, show flag and a JSON array. In that case
 * the page layout is bound before initialising; with an entry, it is bound after. applyArguments
 * replays the same restore on a picker that already exists.
 */
package com.dalronia.carrytreasure.activity.prod;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.dalronia.carrytreasure.view.stickygridheaders.ValuePicker;
import com.dalronia.saleshelper.R;

import unnamed.StringUtils;

public class NewCategorySearchActivity extends Fragment implements View.OnClickListener {

    public View rootView;
    public ValuePicker valuePicker;
    public String entryKey;
    public String fromSource = "";
    public String jsonArrayStr = "";
    public String leftKey = "";
    public String rightTopKey = "";
    public String rightTopName = "";
    public String typeListStr = "";
    public String showFlag = "Y";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_categorysearch, null);
        RelativeLayout mainRLayout = rootView.findViewById(R.id.rl_main);
        valuePicker =  rootView.findViewById(R.id.vpTest);
        if (getArguments() != null) {
            Bundle bunde = getArguments();
            entryKey = bunde.getString("entry");
            // 没有 entry 时按参数恢复选择状态
            if (StringUtils.isEmpty(entryKey)) {
                // Each of these keys must hold a String, or the cast throws ClassCastException;
                // "jsonarray" is parsed with fastjson's JSON.parseArray before it is handed to the
                // picker.
                fromSource = (String) bunde.get("from");
                leftKey = (String) bunde.get("left");
                jsonArrayStr = (String) bunde.get("jsonarray");
                rightTopName = (String) bunde.get("rightTopName");
                rightTopKey = (String) bunde.get("righttop");
                typeListStr = (String) bunde.get("typelistStr");
                showFlag = bunde.getString("show");
                valuePicker.setFrom(fromSource);
                valuePicker.setShow(showFlag);
                valuePicker.restoreSelection(leftKey, rightTopKey, typeListStr, rightTopName, JSON.parseArray(jsonArrayStr));
            }

        }
        valuePicker.setButtonOnClickListener(this);
        // Order matters: in restore mode the layout is bound with 0 before initialize, while with
        // an entry key it is bound with 5 after initialize, further below.
        if (StringUtils.isEmpty(entryKey)) {
            valuePicker.bindPageLayout(mainRLayout, 0);
        }
        // The left and right preselections come from the host activity's SELECTED_LEFT and
        // SELECTED_RIGHT extras, not from the fragment arguments. They are set in both modes
        // before initialize.
        Intent intentBundle = getActivity().getIntent();
        String selectedLeft = intentBundle.getStringExtra("SELECTED_LEFT");
        String selectedRight = intentBundle.getStringExtra("SELECTED_RIGHT");
        valuePicker.setLeftValue(selectedLeft);
        valuePicker.setRightValue(selectedRight);
        valuePicker.initialize();
        if (!StringUtils.isEmpty(entryKey)) {
            valuePicker.bindPageLayout(mainRLayout, 5);
        }
        return rootView;
    }

    /**
     * Call only after onCreateView has run, since it uses valuePicker; a null bundle does nothing.
     * Unlike onCreateView, it neither checks "entry" nor calls initialize or bindPageLayout again.
     */
    public void applyArguments(Bundle bunde) {
        if (bunde != null) {
            fromSource = (String) bunde.get("from");
            leftKey = (String) bunde.get("left");
            jsonArrayStr = (String) bunde.get("jsonarray");
            rightTopName = (String) bunde.get("rightTopName");
            rightTopKey = (String) bunde.get("righttop");
            typeListStr = (String) bunde.get("typelistStr");
            showFlag = bunde.getString("show");
            valuePicker.setFrom(fromSource);
            valuePicker.setShow(showFlag);
            valuePicker.restoreSelection(leftKey, rightTopKey, typeListStr, rightTopName, JSON.parseArray(jsonArrayStr));
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
