/*
 * Shows a looping image banner. setData wraps the real list with a copy of the last item in front
 * and a copy of the first item at the end, and the inner adapter builds one ImageView per wrapped
 * entry. The page-change listener maps wrapped ViewPager positions back to real indices for the
 * dots and the scroll callback. When scrolling settles on a padding page, it jumps without
 * animation to the matching real page, so the loop appears endless. Auto play is a Runnable on the
 * handler that steps currentPosition; dragging cancels it and going idle reposts it.
 */
package com.dalronia.carrytreasure.view.bannerpager;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalronia.carrytreasure.view.BorderTextView;
import com.dalronia.carrytreasure.view.PointerViewPager;
import com.dalronia.saleshelper.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.BannerScroller;
import unnamed.ClickUtils;
import unnamed.DensityUtil;
import unnamed.ImageLoader;
import unnamed.Logger;

public class TransformViewPagerFull extends LinearLayout {
    public Context context;
    public PointerViewPager viewPager;
    public LinearLayout dotLayout;

    public BannerPagerAdapter adapter;
    /**
     * The real, unwrapped list; null until the first setData, so every listener checks it before
     * use.
     */
    public List<BannerViewData> banners;
    /**
     * Created on the constructing thread; autoScrollTask is queued here.
     */
    public Handler handler = new Handler();
    // ViewPager中的当前位置（含首尾各多出的一页）
    public int currentPosition = 0;

    // 轮播切换时间
    public int intervalMillis = 5000;
    // 是否自动轮播
    public boolean autoPlay = true;
    // 是否显示小圆点
    public boolean showDots = true;

    /**
     * Null until setData's reflection installs it, which is why the scroll-state listener
     * null-checks it.
     */
    public BannerScroller pagerScroller;
    public OnBannerClickListener bannerListener;
    public OnBannerScrollListener scrollListener;

    // 自动轮播任务
    public Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // No bounds check here: the idle handler snaps back. With 3 banners the wrapped
            // positions are 0..4, so stepping from 3 lands on 4 (copy of the first), and idle then
            // jumps to 1.
            currentPosition++;
            viewPager.setCurrentItem(currentPosition);
            // 继续下一次轮播
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, intervalMillis);
        }
    };

    public TransformViewPagerFull(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public TransformViewPagerFull(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }
    public final void initView() {
        setOrientation(LinearLayout.VERTICAL);
        View v = inflate(context, R.layout.item_transform_viewpager, this);
        viewPager = v.findViewById(R.id.banner);
        dotLayout = v.findViewById(R.id.banner_dot);
        // Width is screen width minus 15dp, and height is 1.069 times that. For example, a 1080 px
        // screen at density 3 gives 1035 by 1106 px.
        int widthPx = DensityUtil.getScreenWidth(context)- DensityUtil.dip2px(context,15);
        int heightPx = (int) (widthPx*1.069f);
        LayoutParams params = new LayoutParams(widthPx, heightPx);
        viewPager.setLayoutParams(params);

        adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);
        // The gap between pages is 10 raw pixels, not dp.
        viewPager.setPageMargin(10);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 换算成真实位置后回调
                if(banners!=null&&banners.size()>0) {
                    // Converts the wrapped index to a real one. With 3 banners, 0 (copy of last)
                    // maps to 2, 1 maps to 0, and 4 (copy of first) maps to 0.
                    int pos = position-1;
                    if(pos>=banners.size()){
                        pos=0;
                    }else if(pos<0){
                        pos=banners.size()-1;
                    }
                    if(scrollListener!=null){
                        scrollListener.onPageScrolled(pos,positionOffset,positionOffsetPixels);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                Logger.log("Transform",""+position);
                // Stores the wrapped index, which autoScrollTask and the idle snap-back both read.
                currentPosition = position;
                //设置底部小点选中状态
                if(banners!=null&&banners.size()>0) {
                    // Applies the same wrapped-to-real mapping as onPageScrolled, so dot i matches
                    // banner i.
                    int newPosition = position-1;
                    if(newPosition>=banners.size()){
                        newPosition=0;
                    }else if(newPosition<0){
                        newPosition=banners.size()-1;
                    }
                    if(showDots){
                        for(int i=0;i<banners.size();i++){
                            if(i==newPosition){
                                // Dots are built only for more than one banner, so this skips the
                                // casts when the dot layout is empty.
                                if(dotLayout.getChildCount()>1){
                                    BorderTextView btv = (BorderTextView) dotLayout.getChildAt(i);
                                    btv.setContentColorResource("#FF963E");
                                }
                            }
                            else {
                                if(dotLayout.getChildCount()>1){
                                    BorderTextView btv = (BorderTextView) dotLayout.getChildAt(i);
                                    btv.setContentColorResource("#F7E1C4");
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if(banners != null&&banners.size()>0) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        // 把当前项改变到所需项（判断当前位置如果为0即第一项就切换到真实的最后一项；反之同理）
                        int targetPosition = currentPosition;
                        // Only the two padding slots move. With 3 banners, position 0 jumps to 3
                        // (real last) and position 4 jumps to 1 (real first).
                        if (currentPosition == 0) {
                            targetPosition = banners.size();
                        } else if (currentPosition >= (banners.size() + 1)) {
                            // 整个轮播列表包括真实的banner控件和 第一个和最后一个各自在前和后多一个布局（所以大一个单位），方便实现循环
                            targetPosition = 1;
                        }else{
                            targetPosition=currentPosition;
                        }
                        if (currentPosition != targetPosition) {
                            // Runs without animation so the switch between two identical-looking
                            // pages is invisible; the resulting onPageSelected updates
                            // currentPosition.
                            viewPager.setCurrentItem(targetPosition, false);
                        }
                        // 重新开始自动轮播
                        if (autoPlay) {
                            handler.removeCallbacks(autoScrollTask);
                            handler.postDelayed(autoScrollTask, intervalMillis);
                        }
                        //设置切换时间
                        if (pagerScroller != null) {
                            // A settled pager goes back to 800 ms slides; drags below use 100 ms.
                            pagerScroller.setScrollDuration(800);
                        }
                    } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        // 拖动时缩短切换时间
                        if (pagerScroller != null) {
                            pagerScroller.setScrollDuration(100);
                        }
                        // 用户手指拖动时,取消自动滚动
                        if (autoPlay) {
                            handler.removeCallbacks(autoScrollTask);
                        }
                    }
                }
            }
        });
    }

    //暂停
    public void pauseAutoScroll(){
        // Only drops the pending task and leaves autoPlay unchanged, so resumeAutoScroll can
        // restart it.
        if (autoPlay) {
            handler.removeCallbacks(autoScrollTask);
        }
    }
    //重新开始自动轮播
    public void resumeAutoScroll(){
        // Does nothing without data, so no task is queued for an empty banner.
        if (autoPlay&&banners!=null&&banners.size()>0) {
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, intervalMillis);
        }
    }

    /**
     * 设置数据
     */
    public void setData(List<BannerViewData> banners, boolean autoPlay, boolean showDots) {
        // On null or empty input, banners is left empty, autoplay stops, the pages and dots are
        // cleared and the method returns.
        this.banners = new ArrayList<>();
        this.autoPlay = autoPlay;
        this.showDots = showDots;
        if (banners==null||banners.size()<=0) {
            handler.removeCallbacks(autoScrollTask);
            dotLayout.removeAllViews();
            adapter.clearImages();
            return;
        }

        // Stamps each item with its original index. The padding entries are these same objects, so
        // a click on a copy reports the real index.
        for(int i=0;i<banners.size();i++){
            BannerViewData b = banners.get(i);
            b.setRealIndex(i);
        }

        this.banners = banners;

        List<BannerViewData> newBanners = new ArrayList<>();
        // 实现轮播效果,首尾各添加一个
        if (banners.size() > 1) {
            // For [A,B,C] the wrapped list is [C,A,B,C,A]. A single banner is not padded.
            newBanners.add(banners.get(banners.size() - 1));// 第一个
            newBanners.addAll(banners);
            newBanners.add(banners.get(0));// 最后一个
        } else {
            newBanners.addAll(banners);
        }

        //底部小圆点
        dotLayout.removeAllViews();

        // Dots are skipped when disabled or when there is only one banner; otherwise the first dot
        // starts highlighted.
        if(!showDots||banners.size()<=1){
            //不需要小圆点或者图片只有一张也不需要圆点
        }else{
            for (int i = 0; i < banners.size(); i++) {
                BorderTextView btv = new BorderTextView(context);
                btv.setContentColorResource("#FF963E");
                btv.setCornerRadus(DensityUtil.dip2px(context,3));
                LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams
                        (DensityUtil.dip2px(context,6),DensityUtil.dip2px(context,6));
                dotParams.rightMargin = DensityUtil.dip2px(context,5);
                dotParams.gravity = Gravity.CENTER;
                btv.setLayoutParams(dotParams);
                if(i==0){
                    btv.setContentColorResource("#FF963E");
                }else{
                    btv.setContentColorResource("#F7E1C4");
                }
                dotLayout.addView(btv);
            }
        }
        // The limit equals the wrapped page count, so every page stays instantiated.
        viewPager.setOffscreenPageLimit(newBanners.size());
        // Replaces all pages; getItemPosition returning POSITION_NONE makes the pager rebuild
        // them.
        adapter.addBanners(newBanners);
        // 清除自动滚动任务
        handler.removeCallbacks(autoScrollTask);

        // Both branches select index 1, the first real item when padded. Only this branch posts
        // the auto-play task.
        if (autoPlay&&banners.size()>1) {
            // 直接跳转到第一个正常位置（+1）
            viewPager.setCurrentItem(1, false);
            handler.postDelayed(autoScrollTask, intervalMillis);
        } else {
            // Without the false flag this selection uses the pager's smooth scroll.
            viewPager.setCurrentItem(1);
        }

        //修改动画轮播时间
        try {
            Field mScroller;
            // Swaps ViewPager's private scroller field for a BannerScroller so slide durations can
            // be set. Any exception is swallowed and the pager keeps scrolling with its previous
            // scroller.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            pagerScroller = new BannerScroller(viewPager.getContext(), new LinearInterpolator());
            mScroller.set(viewPager, pagerScroller);
            //设置切换时间
            pagerScroller.setScrollDuration(1000);
        } catch (Exception e) {
        }

        // 缩放效果
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {

            @Override
            public void transformPage(@NonNull View page, float position) {
                // Shrinks pages vertically by 10% per page of distance from centre: 1.0 at the
                // centre, 0.9 at ±1, 0.8 at ±2.
                float scale = 1 - 0.1f * Math.abs(position);
                page.setScaleY(scale);
            }
        });
    }

    public class BannerPagerAdapter extends PagerAdapter {
        /**
         * Indexed by wrapped position, so its size is the pager's page count.
         */
        public List<ImageView> images = new ArrayList<>();

        public void clearImages() {
            images.clear();
            notifyDataSetChanged();
        }

        public void addBanners(List<BannerViewData> list) {
            images.clear();
            for (BannerViewData viewData : list) {
                ImageView image = new ImageView(context);
                // Images are narrower than the pager: screen width minus 50dp, with height 1.169
                // times that width.
                int widthPx = DensityUtil.getScreenWidth(context)-DensityUtil.dip2px(context,50);
                int heightPx = (int) (widthPx*1.169f);

                image.setLayoutParams(new LayoutParams(widthPx, heightPx));
                ImageLoader.loadImage(viewData.getBannerpic(),R.drawable.team_image_default,widthPx,heightPx,image);
                // Each listener captures its own data object, so the click reports that item's
                // realIndex.
                image.setOnClickListener(v -> onItemClick(viewData, v));
                images.add(image);
            }
            notifyDataSetChanged();
        }

        private void onItemClick(BannerViewData viewData, View v) {
            // Rapid repeat clicks, as judged by ClickUtils, are ignored.
            if (ClickUtils.isFastClick()) {
                return;
            }
            if (bannerListener != null) {
                bannerListener.onBannerClick(viewData.getRealIndex(), viewData);
            }
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = images.get(position);
            // The view is reused as its own key object, which isViewFromObject compares by
            // identity.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Every page is treated as changed, so after notifyDataSetChanged the pager destroys
            // and recreates all pages.
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        // Also attaches the listener to the inner pager, since it receives the touches.
        viewPager.setOnTouchListener(l);
    }

    public void setOnBannerListener(OnBannerClickListener listener) {
        this.bannerListener = listener;
    }

    public interface OnBannerClickListener {
        void onBannerClick(int position, BannerViewData banner);
    }
    public interface OnBannerScrollListener {
        void onPageScrolled(int position,float positionOffset,int positionOffsetPixels);
    }
    public void setOnChangeListener(OnBannerScrollListener listener){
        this.scrollListener = listener;
    }
}
