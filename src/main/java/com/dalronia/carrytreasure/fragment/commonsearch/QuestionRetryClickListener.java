/*
 * Retry button of the question search: a click queues a QuestionRetryRunnable that reloads through
 * this listener's callback.
 */
package com.dalronia.carrytreasure.fragment.commonsearch;

import android.os.Handler;
import android.view.View;

public class QuestionRetryClickListener implements View.OnClickListener {
    public final SearchQuestionCallback callback;

    public QuestionRetryClickListener(SearchQuestionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Posted to this thread's looper, so the reload runs after the click returns.
        new Handler().post(new QuestionRetryRunnable(this));
    }
}
