package unnamed;

import android.view.View;

import com.dalronia.carrytreasure.view.MultiStateView;

/**
 * Wires the error state of a MultiStateView: taps on it (and on the buttons inside it) go to the
 * screen's click listener, which reloads.
 */
public final class StateViewHelper {
    private StateViewHelper() {
    }

    public static void setupStateView(MultiStateView stateView, View.OnClickListener listener) {
        if (stateView == null || listener == null) {
            return;
        }
        View errorView = stateView.getViewForState(MultiStateView.STATE_ERROR);
        if (errorView != null) {
            MultiStateUtil.setClickOnStateView(errorView, listener);
        }
    }
}
