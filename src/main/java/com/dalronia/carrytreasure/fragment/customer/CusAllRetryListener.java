/*
 * Retry-button handler that re-runs the customer-list request for the fragment and sales id held
 * by the failed load callback.
 */
package com.dalronia.carrytreasure.fragment.customer;

import android.view.View;

public class CusAllRetryListener implements View.OnClickListener {
    public final CusAllLoadCallback loadCallback;

    public CusAllRetryListener(CusAllLoadCallback callback) {
        this.loadCallback = callback;
    }

    @Override
    public void onClick(View v) {
        CusAllFragment.reload(loadCallback.fragment, loadCallback.salesId);
    }
}
