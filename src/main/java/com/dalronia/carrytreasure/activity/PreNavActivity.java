/*
 * Shows the first-launch guide as three full-screen images in a horizontal ViewPager2, with an
 * action button only on the last page. Tapping that button records in the "new_install"
 * preferences that the guide was seen. It then posts a refresh event, closes the screen and plays
 * a fade transition. When the guide has never been completed, opening it logs an analytics event.
 * Two helpers can scale a drawable to the screen width and crop it vertically to a view's height
 * as the view's background.
 */
package com.dalronia.carrytreasure.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import unnamed.OnItemClickListener;
import unnamed.RefreshEvent2;
import unnamed.ServerApi;

public class PreNavActivity extends BaseActivity{

    public ViewPager2 pager;

	/**
	 * Preferences file "new_install"; the presence of key "800" marks that the guide was finished.
	 */
	public SharedPreferences prefs;
    //滚动图片容器
	public ArrayList<Integer> pageImages;

	/**
	 * Called by the adapter for any page's button, but acts only for the last page, matching the
	 * adapter showing the button only there.
	 */
	private void onPageButtonClick(int position, Object data) {
        if (position == pageImages.size()-1) {
            SharedPreferences.Editor editor = prefs.edit();
            // Stored as false; other code here only tests whether the key exists, not its value.
            editor.putBoolean("800", false);
            editor.apply();
            // The event is posted before finish so subscribers learn that the guide is over while
            // the screen is closing.
            EventBus.getDefault().post(new RefreshEvent2(true,"pushClick"));
            finish();
            // Must follow finish so the guide fades out instead of using the default exit
            // animation.
            overridePendingTransition(R.anim.fade_guidepage, R.anim.hold_guidepage);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prenav);
        //初始化传入的属性
        initParam();
        initViewPager();
	}
    /**
     * 初始化传入的属性
     */
    public void initParam(){
        // The missing-key check runs before the button can write the key, so the event is logged
        // on each opening until the guide is completed.
        prefs = this.getSharedPreferences("new_install", 0);
        if (prefs != null && !prefs.contains("800")){
            ServerApi.logSimpleEvent(this,"7-5-128");
        }
        pager = (ViewPager2) findViewById(R.id.guide_pager);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void initViewPager() {
        // Page order follows list order; the last entry is the page that carries the button.
        pageImages = new ArrayList<>();
        pageImages.add(R.mipmap.guide_01);
        pageImages.add(R.mipmap.guide_02);
        pageImages.add(R.mipmap.guide_03);
        pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        PreNavActivity this_act = this;
        // The listener forwards the page position and its drawable id to onPageButtonClick.
        pager.setAdapter(new MyPagerAdapter(this, pageImages, new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object o) {
                this_act.onPageButtonClick(position, o);
            }
        }));
        pager.setCurrentItem(0);


        CompositePageTransformer transformer = new CompositePageTransformer();
        pager.setPageTransformer(transformer);
    }

	/**
	 * Binds one drawable id per page and reports taps on the page's button layout with that page's
	 * position.
	 */
	public static class MyPagerAdapter extends RecyclerView.Adapter<MyPagerAdapter.PageViewHolder> {

        public Context context;

        public List<Integer> items = new ArrayList<>();
        public OnItemClickListener listener;

        public MyPagerAdapter(Context context, List<Integer> items, OnItemClickListener clickListener) {
            this.context = context;
            this.listener = clickListener;
            // The given list is copied, so later changes to the caller's list do not change the
            // pages.
            this.items.clear();
            this.items.addAll(items);
        }

        @Override
        public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
            holder.imageView.setImageResource(items.get(position));
            // Pages are recycled, so visibility is set explicitly both ways; otherwise a recycled
            // last-page holder could show the button on another page.
            if (position == items.size() - 1) {
                holder.buttonLayout.setVisibility(View.VISIBLE);
            } else {
                holder.buttonLayout.setVisibility(View.GONE);
            }
            // The listener is reset on every bind so it always reports the position currently
            // bound.
            holder.buttonLayout.setOnClickListener(v -> {
                listener.onItemClick(position, items.get(position));
            });
        }

        @Override
        public int getItemCount() {
            // Zero pages when the list is null.
            return items == null ? 0 : items.size();
        }

        @NonNull
        @Override
        public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PageViewHolder(LayoutInflater.from(context).inflate(R.layout.lay5, parent, false));
        }

        public static class PageViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;
            public ImageView actionButton;
            public LinearLayout buttonLayout;

            public PageViewHolder(View root) {
                super(root);
                imageView = root.findViewById(R.id.pre_img03);
                buttonLayout = root.findViewById(R.id.ll_button);
                actionButton = root.findViewById(R.id.guide_02_btn01);
            }
        }
    }

	/**
	 * Crops the bitmap to the view's measured height, centred vertically, and sets it as the
	 * view's background. Returning true lets the pending draw go ahead. Once the source has been
	 * recycled, later calls return true without changing anything.
	 */
	public static boolean fitBitmapToView(Bitmap bmp, View toView, Activity activity) {
		if (bmp.isRecycled()) {
			return true;
		}
		int w = bmp.getWidth();
		int h = toView.getMeasuredHeight();
		// For a 1280-pixel-tall bitmap and a 1000-pixel view, offset is 140 and rows 140 to 1139
		// are kept. A view taller than the bitmap gives a negative offset, clamped to 0, so the
		// whole bitmap is used.
		int offset = (bmp.getHeight() - h) / 2;
		offset = offset < 0 ? 0 : offset;
		Bitmap createBitmap = Bitmap.createBitmap(bmp, 0, offset, w, bmp.getHeight() - 2 * offset);
		// The source is recycled only when a separate bitmap was produced; an uncropped result may
		// be the same object, which must stay usable.
		if (!createBitmap.equals(bmp)) {
			bmp.recycle();
			System.gc();
		}

		Drawable drawable = new BitmapDrawable(activity.getResources(), createBitmap);
		toView.setBackground(drawable);
		return true;
	}

	/**
	 * Decodes a drawable, scales it to the screen width keeping its aspect ratio, then waits for
	 * the view's pre-draw pass, when its height is measured, to crop and apply it.
	 */
	public void scaleImage(Activity activity, View view, int drawableRes) {
		Point point = new Point();
		activity.getWindow().getWindowManager().getDefaultDisplay().getSize(point);
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), drawableRes);
		if (bitmap == null) {
			return;
		}
		// Keeps the aspect ratio: a 1080x1920 image on a 720-pixel-wide screen gets height
		// round(1920 * 720 / 1080) = 1280.
		int height = Math.round(bitmap.getHeight() * point.x * 1.0f / bitmap.getWidth());
		Bitmap bmp = Bitmap.createScaledBitmap(bitmap, point.x, height, false);
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		if (w <= 0 && h <= 0) {
			return;
		}
		// The listener is never removed, so fitBitmapToView runs before every draw of the view.
		view.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				return fitBitmapToView(bmp, view, activity);
			}
		});
	}


}
