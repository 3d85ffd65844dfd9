/*
 * Retry-button handler that re-runs the VIP customer-list request for the fragment and sales id
 * held by the failed load callback.
 */
package com.dalronia.carrytreasure.fragment.customer;

import android.view.View;

public class CusMajorRetryListener implements View.OnClickListener {
    public final CusMajorLoadCallback loadCallback;

    public CusMajorRetryListener(CusMajorLoadCallback callback) {
        this.loadCallback = callback;
    }

    @Override
    public void onClick(View v) {
        CusMajorFragment.reload(loadCallback.fragment, loadCallback.salesId);
    }
}
