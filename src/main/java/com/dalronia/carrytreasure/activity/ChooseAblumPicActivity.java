/*
 * Screen with no layout or logic of its own beyond what BaseActivity provides.
 */
package com.dalronia.carrytreasure.activity;

import android.os.Bundle;

public class ChooseAblumPicActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
