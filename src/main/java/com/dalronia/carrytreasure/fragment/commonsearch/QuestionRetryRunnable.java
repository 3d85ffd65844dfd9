/*
 * Re-runs the question search for the callback's keyword: sets the fragment's state view to 0 and
 * resets pageNum, then loads again.
 */
package com.dalronia.carrytreasure.fragment.commonsearch;

public class QuestionRetryRunnable implements Runnable {
    public final QuestionRetryClickListener listener;

    public QuestionRetryRunnable(QuestionRetryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.fragment.stateView.setViewState(0);
        // Set before loadQuestions is called, so the load sees page 0.
        listener.callback.fragment.pageNum = 0;
        listener.callback.fragment.loadQuestions(listener.callback.keyword);
    }
}
