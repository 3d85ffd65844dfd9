/*
 * onCreate checks the extras, then builds the screen in code: a ViewPager with a page counter laid
 * over its bottom edge. An inline PagerAdapter creates a PhotoView for a page only when the pager
 * asks for it and removes that view when the page is dropped. A page-change listener keeps the
 * counter in step, and the counter is also set once by hand for the starting page.
 */
package com.dalronia.carrytreasure.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalronia.carrytreasure.photoview.PhotoView;
import com.dalronia.carrytreasure.photoview.PhotoViewAttacher;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.saleshelper.R;

import unnamed.ImageLoader;

/**
 * Full-screen viewer for the pictures of a news page: extra "imgs" (String[] of picture URLs,
 * relative ones are put under the server address) and "position" (the picture tapped). Each
 * picture can be zoomed; swiping moves between them, a tap closes the viewer.
 */
public class CheckBigPicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] imgs = getIntent().getStringArrayExtra("imgs");
        // With no pictures there is nothing to show, so the viewer closes.
        if (imgs == null || imgs.length == 0) {
            finish();
            return;
        }
        int position = getIntent().getIntExtra("position", 0);
        // An out-of-range position falls back to the first picture: position 5 with 3 pictures
        // opens picture 0.
        if (position < 0 || position >= imgs.length) {
            position = 0;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final TextView counter = new TextView(this);
        counter.setTextColor(Color.WHITE);
        counter.setTextSize(16);
        FrameLayout.LayoutParams counterParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 24 dp converted to pixels: at density 3.0 the margin is 72 px.
        counterParams.bottomMargin = (int) (24 * getResources().getDisplayMetrics().density);
        root.addView(counter, counterParams);
        // A lone picture needs no counter.
        counter.setVisibility(imgs.length > 1 ? View.VISIBLE : View.GONE);
        setContentView(root);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgs.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page key is the PhotoView returned by instantiateItem, so identity
                // comparison is enough.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int index) {
                PhotoView photoView = new PhotoView(CheckBigPicActivity.this);
                // A null entry becomes "", which then turns into the bare server address after the
                // prefix step.
                String url = imgs[index] == null ? "" : imgs[index];
                // "http" also matches "https" URLs, so only relative paths get the prefix.
                if (!url.startsWith("http")) {
                    url = Constant.getBANNERURL() + url;
                }
                ImageLoader.loadImage(url, R.drawable.news_default_img, photoView);
                photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        // A tap closes the whole viewer, not just the zoom.
                        finish();
                    }
                });
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int index, @NonNull Object object) {
                // Removed views are not reused; a new PhotoView is made when the page comes back.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // index starts at 0, so index 2 of 5 shows "3/5".
                counter.setText((index + 1) + "/" + imgs.length);
            }
        });
        pager.setCurrentItem(position);
        // setCurrentItem(0) on a fresh pager does not call onPageSelected, so the starting text is
        // set directly.
        counter.setText((position + 1) + "/" + imgs.length);
    }
}
