/*
 * Hosts HomeCusFragment in the activity_customercare container and adds it only when no saved
 * state exists.
 */
package com.dalronia.carrytreasure.activity.customer;

import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.fragment.customer.HomeCusFragment;
import com.dalronia.saleshelper.R;

/**
 * 客户管理界面
 */

public class CustomerCareActivity extends BaseActivity {
    public RelativeLayout contentLayout;
    public HomeCusFragment homeFragment;
    /**
     * Holds the transaction used for the first-time add; after a restore it stays null.
     */
    public FragmentTransaction fragmentTransaction;
    public FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customercare);
        contentLayout = (RelativeLayout) findViewById(R.id.activity_customercare);
        fragmentManager = getSupportFragmentManager();
        // A new fragment is added only on first creation; after state restore the restored
        // fragment is reused.
        if (savedInstanceState == null) {
            homeFragment = new HomeCusFragment();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.activity_customercare, homeFragment);
            fragmentTransaction.commit();
        } else {
            // The lookup finds the restored fragment only because it was added under
            // R.id.activity_customercare, the same container id used for contentLayout.
            homeFragment = (HomeCusFragment) fragmentManager.findFragmentById(R.id.activity_customercare);
        }
    }

}
