/*
 * Shows a list of picture URLs full screen in a ViewPager over a black background, with an
 * "n/total" counter. The static start methods build an Intent through intent(), which drops null
 * items and clamps the position, and onCreate reads those extras back. Each page is an ImageView
 * loaded by Glide. A tap finishes the activity, and DragToClose moves the picture down with the
 * finger while fading root's background, finishing the activity when the drag is released past a
 * quarter of root's height. Passing land requests landscape orientation.
 */
package com.dalronia.carrytreasure.dragimageviewlib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import unnamed.DragImageItem;

/**
 * Full-screen picture viewer: swipe between the pictures, tap to close, or drag a picture down
 * to close. Opened with {@link #startWithElement} (grows out of the tapped thumbnail) or
 * {@link #startWithoutElement}; "land" shows it in landscape.
 */
public class DragImageViewer extends AppCompatActivity {
    /**
     * Keys written by intent() and read back in onCreate; both sides must use the same constants.
     */
    private static final String EXTRA_URLS = "drag_image_urls";
    private static final String EXTRA_POSITION = "drag_image_position";
    private static final String EXTRA_LAND = "drag_image_land";

    public static void startWithElement(Activity activity, List<? extends DragImageItem> items,
                                        int position, View originView) {
        startWithElement(activity, items, position, originView, false);
    }

    /** One picture on its own. */
    public static void startWithElement(Activity activity, DragImageItem item, int position, View originView) {
        startWithElement(activity, java.util.Collections.singletonList(item), position, originView, false);
    }

    public static void startWithElement(Activity activity, List<? extends DragImageItem> items,
                                        int position, View originView, boolean land) {
        Intent intent = intent(activity, items, position, land);
        if (intent == null) return;
        // The scale-up animation needs an origin with a size; a null or zero-width origin falls
        // back to a plain start.
        if (originView != null && originView.getWidth() > 0) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(
                    originView, 0, 0, originView.getWidth(), originView.getHeight());
            activity.startActivity(intent, options.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    public static void startWithoutElement(Activity activity, List<? extends DragImageItem> items,
                                           int position) {
        startWithoutElement(activity, items, position, false);
    }

    public static void startWithoutElement(Activity activity, List<? extends DragImageItem> items,
                                           int position, boolean land) {
        Intent intent = intent(activity, items, position, land);
        // A null intent (no activity, no items or only null items) starts nothing.
        if (intent != null) activity.startActivity(intent);
    }

    /** Null when there is nothing to show. */
    private static Intent intent(Activity activity, List<? extends DragImageItem> items,
                                 int position, boolean land) {
        if (activity == null || items == null) return null;
        ArrayList<String> urls = new ArrayList<>();
        for (DragImageItem item : items) {
            // Null items are skipped, so the URL list can be shorter than items and position
            // indexes this shorter list.
            if (item != null) urls.add(item.getDragImageUrl());
        }
        if (urls.isEmpty()) return null;
        Intent intent = new Intent(activity, DragImageViewer.class);
        intent.putStringArrayListExtra(EXTRA_URLS, urls);
        // Clamped into range: with 3 URLs, position 5 becomes 2 and -1 becomes 0.
        intent.putExtra(EXTRA_POSITION, Math.max(0, Math.min(position, urls.size() - 1)));
        intent.putExtra(EXTRA_LAND, land);
        return intent;
    }

    private FrameLayout root;
    private TextView indexText;
    private List<String> urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        urls = intent.getStringArrayListExtra(EXTRA_URLS);
        // A missing extra leaves an empty list, so the adapter has no pages and the counter stays
        // hidden.
        if (urls == null) urls = new ArrayList<>();
        int position = intent.getIntExtra(EXTRA_POSITION, 0);
        if (intent.getBooleanExtra(EXTRA_LAND, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // The view tree is built in code: the pager fills root, and indexText sits 24dp above the
        // bottom.
        root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new ImagePagerAdapter());
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        indexText = new TextView(this);
        indexText.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Multiplying by density turns 24dp into pixels, e.g. 72 px at density 3.
        lp.bottomMargin = (int) (24 * getResources().getDisplayMetrics().density);
        root.addView(indexText, lp);
        setContentView(root);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // showIndex is also called directly because for position 0 the current item does not
        // change and no selection callback follows.
        pager.setCurrentItem(position, false);
        showIndex(position);
    }

    private void showIndex(int position) {
        // The counter is hidden for a single picture; the text is 1-based, so position 0 of 3
        // shows "1/3".
        indexText.setVisibility(urls.size() > 1 ? View.VISIBLE : View.GONE);
        indexText.setText((position + 1) + "/" + urls.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page object is the ImageView itself, so an identity check suffices.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Glide is bound to the activity, so loads follow its lifecycle.
            Glide.with(DragImageViewer.this).load(urls.get(position)).into(image);
            image.setOnClickListener(v -> finish());
            image.setOnTouchListener(new DragToClose());
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /** Moves the picture with a downward drag and closes the viewer past a quarter screen. */
    private class DragToClose implements View.OnTouchListener {
        /**
         * Per-page gesture state: raw screen coordinates of the down point and whether this
         * gesture has become a close drag.
         */
        private float downX;
        private float downY;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    dragging = false;
                    // Down is not consumed, so the view's own handling still runs and a tap
                    // without a drag reaches the click listener.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dy = event.getRawY() - downY;
                    float dx = event.getRawX() - downX;
                    // A drag starts only when the finger moves down more than 24 px and at least
                    // twice as far down as sideways: dy 30 with dx 10 starts one, dy 30 with dx 20
                    // does not. The parent is then told not to intercept, so the pager does not
                    // take the gesture as a page swipe.
                    if (!dragging && dy > 24 && dy > Math.abs(dx) * 2) {
                        dragging = true;
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (dragging) {
                        // Upward movement is clamped to 0. Background alpha falls as the drag
                        // grows: in a 2000 px root, dy 500 gives a fraction of 0.25 and alpha 191.
                        v.setTranslationY(Math.max(0, dy));
                        float fraction = Math.min(1f, Math.max(0, dy) / root.getHeight());
                        root.getBackground().setAlpha((int) (255 * (1 - fraction)));
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        dragging = false;
                        // Past a quarter of root's height the viewer closes; otherwise the picture
                        // animates back over 150 ms and the background turns opaque again at once.
                        if (v.getTranslationY() > root.getHeight() / 4f) {
                            finish();
                        } else {
                            v.animate().translationY(0).setDuration(150).start();
                            root.getBackground().setAlpha(255);
                        }
                        return true;
                    }
                    // A gesture that never became a drag is left to the view's normal handling.
                    return false;
                default:
                    return false;
            }
        }
    }
}
