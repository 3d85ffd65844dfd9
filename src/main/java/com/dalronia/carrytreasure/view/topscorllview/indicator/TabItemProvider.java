package com.dalronia.carrytreasure.view.topscorllview.indicator;

import android.view.View;

/** Gives access to the tab views of an indicator. */
public interface TabItemProvider {

    /** Same as {@link Indicator.OnTransitionListener}, under the name the tab pages use. */
    interface OnTransitionTextListener extends Indicator.OnTransitionListener {
    }

    /** The tab view at position, or null when there is none. */
    View getItemView(int position);

    default View getTabView(int position) {
        return getItemView(position);
    }
}
