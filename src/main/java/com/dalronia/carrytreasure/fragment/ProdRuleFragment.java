/*
 * Shows the product rule text passed in the "prodrule" argument, or an empty-state image in place
 * of the scroll view when that argument is missing or empty.
 */
package com.dalronia.carrytreasure.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.dalronia.saleshelper.R;

public class ProdRuleFragment extends Fragment {
    TextView content;
    ImageView kong;
    ScrollView sl;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_prodrule, null);
        ViewUtils.inject(this, v);
        content = (TextView) v.findViewById(R.id.ruleContent);
        kong = (ImageView) v.findViewById(R.id.rule_kong);
        sl = (ScrollView) v.findViewById(R.id.rule_scroll);
        // A missing key falls back to "", so it gets the same empty state as an empty rule;
        // getArguments must not be null here.
        String cont = getArguments().getString("prodrule", "");
        if ("".equals(cont)) {
            kong.setVisibility(View.VISIBLE);
            sl.setVisibility(View.GONE);
        } else {
            content.setText(cont);
        }
        return v;
    }
}
