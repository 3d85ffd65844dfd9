/*
 * Wraps a ViewPager and a row of dot views in a FrameLayout. setBannerData keeps the non-null
 * banners, builds the padded page list, rebuilds the dots and jumps to the first real page. The
 * page listener keeps currentPosition and the lit dot in step and, when a scroll settles on a
 * padding copy, jumps without animation to the matching real page. A main-thread Handler runs
 * autoScrollTask, which is cancelled while the user drags or the view is paused or detached, and
 * is posted again whenever scrolling settles.
 */
package com.dalronia.carrytreasure.view.bannerpager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * A looping banner: the pictures slide by themselves every few seconds, dots under them show
 * which one is on, and a tap reports the banner and its index in the list given. With more than
 * one banner the list is padded with a copy of the last in front and of the first behind, so
 * that it can wrap around.
 */
public class BannerPager extends FrameLayout {

    public interface OnBannerListener {
        void onBannerClick(int position, BannerViewData data);
    }

    private final ViewPager viewPager;
    private final LinearLayout dotLayout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BannerViewData> banners = new ArrayList<>();
    /**
     * Pages as the adapter sees them: for banners A, B, C this holds C, A, B, C, A, so it has
     * banners.size() + 2 entries when there is more than one banner.
     */
    private final List<BannerViewData> pages = new ArrayList<>();
    private OnBannerListener listener;
    private int pageWidth;
    private int pageHeight;
    private long intervalMillis = 3000;
    private boolean autoPlay = true;
    /**
     * Index into pages of the page last selected, not the banner index.
     */
    private int currentPosition;

    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                // Moves one page on and posts itself again; stepping past the last real banner
                // lands on the copy of the first, which the idle handler then swaps for the real
                // one.
                viewPager.setCurrentItem(currentPosition + 1, true);
                handler.postDelayed(this, intervalMillis);
            }
        }
    };

    public BannerPager(Context context) {
        this(context, null);
    }

    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dotLayout = new LinearLayout(context);
        dotLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotParams.bottomMargin = dp(8);
        addView(dotLayout, dotParams);
        viewPager.setAdapter(new BannerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                showDot(realIndex(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE && pages.size() > 1) {
                    // With banners A, B, C, settling on page 0 (the copy of C) jumps to page 3,
                    // the real C, and settling on page 4 (the copy of A) jumps to page 1.
                    if (currentPosition == 0) {
                        viewPager.setCurrentItem(banners.size(), false);
                    } else if (currentPosition == pages.size() - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                    // Every settle restarts the countdown, so a manual swipe gets a full interval
                    // before the next automatic slide.
                    restartAutoPlay();
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // A drag stops the timer so it does not move the page under the finger.
                    handler.removeCallbacks(autoScrollTask);
                }
            }
        });
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private int realIndex(int pagePosition) {
        // Maps a page position back to a banner index: page 0 gives the last banner, the last page
        // gives 0, and other pages subtract 1.
        if (banners.size() <= 1) return 0;
        int index = pagePosition - 1;
        if (index < 0) return banners.size() - 1;
        if (index >= banners.size()) return 0;
        return index;
    }

    /** Size of each picture in pixels (0 keeps the pager's own size). */
    public void setBannerSize(int width, int height) {
        pageWidth = width;
        pageHeight = height;
        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        // Only positive sizes replace the layout params, so 0 keeps whatever the pager had.
        if (width > 0) lp.width = width;
        if (height > 0) lp.height = height;
        viewPager.setLayoutParams(lp);
    }

    public void setSize(int width, int height) {
        setBannerSize(width, height);
    }

    public void setPagerSize(int width, int height) {
        setBannerSize(width, height);
    }

    public void setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
    }

    /** Shows the banners, sliding on every intervalSeconds seconds. */
    public void setBannerData(List<BannerViewData> data, int intervalSeconds) {
        handler.removeCallbacks(autoScrollTask);
        // Intervals below one second become one second: 0 gives 1000ms, 5 gives 5000ms.
        intervalMillis = Math.max(1, intervalSeconds) * 1000L;
        banners.clear();
        pages.clear();
        if (data != null) {
            for (BannerViewData d : data) {
                // Null entries are dropped, so real indices count only the banners kept.
                if (d != null) banners.add(d);
            }
        }
        // Sets realIndex on the caller's objects; the padding copies are the same objects, so a
        // tap on a copy reports the real banner's index.
        for (int i = 0; i < banners.size(); i++) banners.get(i).setRealIndex(i);
        if (banners.size() > 1) {
            pages.add(banners.get(banners.size() - 1));
            pages.addAll(banners);
            pages.add(banners.get(0));
        } else {
            pages.addAll(banners);
        }
        buildDots();
        PagerAdapter adapter = viewPager.getAdapter();
        // The adapter returns POSITION_NONE for every item, so this rebuilds all pages from the
        // new list.
        if (adapter != null) adapter.notifyDataSetChanged();
        // With more than one banner, the first real banner sits at page 1, behind the copy of the
        // last.
        currentPosition = pages.size() > 1 ? 1 : 0;
        viewPager.setCurrentItem(currentPosition, false);
        showDot(0);
        restartAutoPlay();
    }

    public void setData(List<BannerViewData> data, int intervalSeconds) {
        setBannerData(data, intervalSeconds);
    }

    public void setDatas(List<BannerViewData> data, int intervalSeconds) {
        setBannerData(data, intervalSeconds);
    }

    private void buildDots() {
        dotLayout.removeAllViews();
        // A single banner or none gets no dots.
        if (banners.size() <= 1) return;
        for (int i = 0; i < banners.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            dotLayout.addView(dot, lp);
        }
    }

    private void showDot(int index) {
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            // Each dot gets a new oval drawable, white for the selected index and half-transparent
            // white for the others.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == index ? Color.WHITE : Color.parseColor("#80FFFFFF"));
            dotLayout.getChildAt(i).setBackground(circle);
        }
    }

    private void restartAutoPlay() {
        handler.removeCallbacks(autoScrollTask);
        // Posts only when auto play is on and there is more than one page; removing first keeps at
        // most one post pending.
        if (autoPlay && pages.size() > 1) handler.postDelayed(autoScrollTask, intervalMillis);
    }

    public void startAutoPlay() {
        autoPlay = true;
        restartAutoPlay();
    }

    public void stopAutoPlay() {
        autoPlay = false;
        handler.removeCallbacks(autoScrollTask);
    }

    /** Stops sliding while the page is hidden. */
    public void pause() {
        // Leaves autoPlay set, so resume() starts sliding again; after stopAutoPlay, resume()
        // stays still.
        handler.removeCallbacks(autoScrollTask);
    }

    /** Slides again after {@link #pause()}. */
    public void resume() {
        restartAutoPlay();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        // Also set on the inner pager, so the listener sees the touches that the pager receives.
        viewPager.setOnTouchListener(l);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending post so the handler holds no callback into a detached view.
        handler.removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final BannerViewData data = pages.get(position);
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(image).load(data.getBannerpic()).into(image);
            image.setOnClickListener(v -> {
                // Reports the index in the caller's list through realIndex, not the page position.
                if (listener != null) listener.onBannerClick(data.getRealIndex(), data);
            });
            // Uses the size from setBannerSize when it is set, and otherwise fills the pager.
            container.addView(image, new ViewGroup.LayoutParams(
                    pageWidth > 0 ? pageWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                    pageHeight > 0 ? pageHeight : ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
