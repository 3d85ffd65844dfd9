/*
 * Callbacks fired when a wheel view starts or finishes scrolling.
 */
package unnamed;

import com.dalronia.carrytreasure.pickerview.wheel.WheelView;

public interface WheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
