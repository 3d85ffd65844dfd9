/*
 * Handles a retry click by posting a RetryRunnable through a Handler bound to the clicking
 * thread's Looper, so the retry runs after the click returns.
 */
package com.dalronia.carrytreasure.fragment.commonsearch;

import android.os.Handler;
import android.view.View;

public class RetryClickListener implements View.OnClickListener {

    public final SearchRequestCallback callback;


    public RetryClickListener(SearchRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        Handler handler = new Handler();
        handler.post(new RetryRunnable(this));
    }
}
