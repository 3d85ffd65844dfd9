/*
 * Restarts a failed search: resets the fragment's state view to state 0, rewinds to page 0 and
 * reloads with the keyword the failed request used.
 */
package com.dalronia.carrytreasure.fragment.commonsearch;

public class RetryRunnable implements Runnable {

    public final RetryClickListener listener;

    public RetryRunnable(RetryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.fragment.stateView.setViewState(0);
        listener.callback.fragment.pageNum = 0;
        listener.callback.fragment.loadResults(listener.callback.keyword);
    }
}
