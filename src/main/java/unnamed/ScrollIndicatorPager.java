package unnamed;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.dalronia.carrytreasure.view.topscorllview.indicator.Indicator;
import com.dalronia.carrytreasure.view.topscorllview.indicator.IndicatorController;

/**
 * A scrolling tab row bound to a ViewPager, under the name some pages use; see
 * {@link IndicatorController}.
 */
public class ScrollIndicatorPager extends IndicatorController {

    /** Pages with a tab view each; see {@link IndicatorController.IndicatorFragmentPagerAdapter}. */
    public abstract static class TabFragmentAdapter extends IndicatorController.IndicatorFragmentPagerAdapter {
        public TabFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
    }

    /** Page callbacks: the page now shown (with the one before), and the pager moving. */
    public interface PageScrollListener {
        default void onPageChanged(int position, int previous) {
        }

        default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }

    public ScrollIndicatorPager(Indicator indicator, ViewPager viewPager) {
        super(indicator, viewPager);
    }

    public void setOnPageScrollListener(final PageScrollListener listener) {
        setOnIndicatorPageChangeListener(listener == null ? null : new Indicator.OnIndicatorPageChangeListener() {
            @Override
            public void onPageSelected(int currentItem, int preItem) {
                listener.onPageChanged(currentItem, preItem);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });
    }
}
