/*
 * Shows the text from the "comprule" argument, or an empty string when that argument is absent, in
 * a single text view; getArguments must be non-null or onCreateView throws.
 */
package com.dalronia.carrytreasure.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.dalronia.saleshelper.R;

/**
 * 产品详情中公司规则
 */

public class CompRuleFragment extends Fragment {
    TextView content;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_prodrule,null);
        ViewUtils.inject(this,v);

        content = (TextView)v.findViewById(R.id.ruleContent);
        // The default "" keeps setText from receiving null when the key is missing.
        String cont = getArguments().getString("comprule","");
        content.setText(cont);

        return v;
    }
}
