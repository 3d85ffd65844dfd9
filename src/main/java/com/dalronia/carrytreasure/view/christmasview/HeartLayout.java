/*
 * Spawns floating icon or tinted heart views and passes each to a DefaultHeartAnimator, which is
 * rebuilt from styled attributes before every heart. addBurst turns a count into pending beats on
 * a static HeartTicker. The ticker reposts itself through the layout and sends beat messages to a
 * static HeartHandler, which calls addHeart. The ticker and handler are shared by all instances
 * until releaseHandler clears them; stopTicking only drops pending beats. centerX is set in
 * onMeasure, so hearts added before the first measure use zero.
 */
package com.dalronia.carrytreasure.view.christmasview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalronia.saleshelper.R;

import java.lang.ref.WeakReference;
import java.util.Random;

public class HeartLayout extends RelativeLayout implements View.OnClickListener{
    public Bitmap likeBitmap;
    /**
     * Static and shared; created by the first addBurst on any instance.
     */
    public static HeartHandler sHandler;
    public static HeartTicker sTicker;

    public BaseHeartAnimator animator;
    public HeartClickValidator listener;
    public AttributeSet attrs = null;
    public int style = 0;

    public int bitmapHeight, bitmapWidth;
    public int measuredHeight, measuredWidth;
    public int centerX,offsetX;
    public int bottomOffset;
    public Random random = new Random();
    public long previousTapTime;
    public long lastTapTime;
    /**
     * addHeart picks one of these five at random.
     */
    public static int[] iconIds = new int[]{
            (R.mipmap.courselive_chirstmas_flower),
            (R.mipmap.courselive_chirstmas_dianzan),
            (R.mipmap.courselive_chirstmas_smile),
            (R.mipmap.courselive_chirstmas_gift),
            (R.mipmap.courselive_chirstmas_taoxin)};
    /**
     * Upper bounds for 1 through 10 digits, used by digitCount.
     */
    public static final int[] digitLimits = {
            9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999,
            Integer.MAX_VALUE
    };

    public HeartLayout(Context context) {
        super(context);
        initBitmaps(context);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        initBitmaps(context);
    }

    public HeartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attrs = attrs;
        this.style = defStyleAttr;
        initBitmaps(context);
    }

    public class HeartHandler extends Handler {
        public static final int MSG_BEAT = 1;
        public WeakReference<HeartLayout> layoutRef;

        public HeartHandler(HeartLayout layout) {
            layoutRef = new WeakReference<HeartLayout>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages are dropped once the referenced layout has been collected.
            if (layoutRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_BEAT:
                    addHeart();
                    break;

                default:
                    break;
            }
        }
    }

    public static HeartHandler getSharedHandler() {
        return sHandler;
    }

    /**
     * 添加心形view，加入此Layout
     */
    public void addHeart() {
        ImageView img = new ImageView(getContext());
        int index = random.nextInt(5);
        img.setImageResource(iconIds[index]);
        initAnimator(attrs, style);
        animator.animate(img, this);
    }

    /**
     * 计算数字长度
     */
    public static int digitCount(int value) {
        int i;
        // Counts digits by finding the first limit not exceeded: 7 gives 1, 42 gives 2, 150 gives
        // 3. Any value of 9 or less, including negatives, gives 1.
        for (i = 0; value > digitLimits[i]; i++) ;
        return i + 1;
    }

    /**
     * 根据点赞数连续添加心形view
     */
    public void addBurst(int count) {
        int startAt;
        if (digitCount(count) == 1) {
            // Beats come from the last one or two digits: 7 gives 7, 123 gives 23, and 200 gives
            // 0, which returns early.
            startAt = count % 10;
        } else {
            startAt = count % 100;
        }
        if (startAt == 0) {
            return;
        }
        lastTapTime = System.currentTimeMillis();
        // Spreads the time since the previous burst (2000 ms the first time) over startAt+15
        // steps. For example, 1500 ms with 23 beats gives 1500/38 = 39 ms.
        long gap = previousTapTime == 0 ? 2000 : lastTapTime - previousTapTime;
        gap /= startAt + 15;
        if (sTicker == null) {
            sTicker = new HeartTicker();
        }
        if (sHandler == null) {
            // Only the first call creates the handler and starts the ticker loop; later calls just
            // add beats.
            sHandler = new HeartHandler(this);
            sHandler.post(sTicker);
        }
        sTicker.schedule(gap, startAt);
        previousTapTime = lastTapTime;
    }

    public class HeartTicker implements Runnable {

        public long interval = 0;
        public int pendingBeats = 0;

        public void schedule(long interval, int beats) {
            this.interval = interval;
            // Beats accumulate across calls, while the interval is replaced by the latest one.
            pendingBeats += beats;

        }

        @Override
        public void run() {
            if (getSharedHandler() == null) {
                return;
            }
            if (pendingBeats > 0) {
                getSharedHandler().sendEmptyMessage(HeartHandler.MSG_BEAT);
                pendingBeats--;
            }
            // Uses the enclosing layout's postDelayed. The loop keeps rescheduling even with no
            // beats pending.
            postDelayed(this, interval);
        }

        public void resetPending() {
            pendingBeats = 0;
        }
    }

    @Override
    public void clearAnimation() {
        // Also removes every child view, not only their animations.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            view.clearAnimation();
        }
        removeAllViews();
    }

    /**
     * 根据颜色,动态tint爱心view
     */
    public void addColoredHeart(int color) {
        HeartView view = new HeartView(getContext());
        view.setColor(color);
        initAnimator(attrs, style);
        animator.animate(view, this);
    }

    public void addCustomHeart(int color, int resIdShape, int resIdBase) {
        HeartView view = new HeartView(getContext());
        view.setColorAndResources(color, resIdShape, resIdBase);
        initAnimator(attrs, style);
        animator.animate(view, this);
    }

    public void stopTicking() {
        if (sTicker != null) {
            sTicker.resetPending();
        }
    }

    public final void initBitmaps(Context context) {
        // The bitmap is decoded only to read its size, then recycled at once.
        likeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.courselive_zan);
        bitmapHeight = likeBitmap.getHeight();
        bitmapWidth = likeBitmap.getWidth();
        // Sets bottomOffset to 20dp plus half the bitmap height.
        bottomOffset = dp2px(getContext(), 20) + bitmapHeight / 2;
        offsetX = bitmapWidth;
        likeBitmap.recycle();
    }

    public final void initAnimator(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HeartLayout, defStyleAttr, 0);

        // Moves offsetX 10 px toward zero on each heart and resets it to centerX once outside
        // ±centerX. From 20 it goes 10, 0, -10, 0, -10, and so on.
        if (offsetX <= centerX && offsetX >= 0) {
            offsetX -= 10;
        } else if (offsetX >= -centerX && offsetX <= 0) {
            offsetX += 10;
        } else {
            offsetX = centerX;
        }
        BaseHeartAnimator.AnimatorConfig config = BaseHeartAnimator.AnimatorConfig.fromTypedArray(a, centerX, bottomOffset, offsetX, bitmapWidth, bitmapHeight);
        animator = new DefaultHeartAnimator(config);
        a.recycle();
    }

    public BaseHeartAnimator getAnimator() {
        return animator;
    }

    public static int dp2px(Context ctx, float dp) {
        // Uses scaledDensity, so the user's font scale also affects the result; adding 0.5 rounds
        // to nearest.
        return (int) (dp * ctx.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public void setOnHearLayoutListener(HeartClickValidator listener) {
        this.listener = listener;
    }

    public void setAnimator(BaseHeartAnimator animator) {
        // Existing children are removed before the animator is replaced.
        clearAnimation();
        this.animator = animator;
    }

    public void releaseHandler() {
        if (sHandler != null) {
            sHandler.removeCallbacks(sTicker);
            sTicker = null;
            sHandler = null;
        }
    }

    @Override
    public void onClick(View v) {
        //判断是否点赞
        if (v.getId()==R.id.img&&listener!=null&&listener.canAddHeart()) {
            addHeart();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        // This is the left edge that centres the bitmap. For example, width 1080 with a 100 px
        // bitmap gives 490.
        centerX = measuredWidth / 2 - bitmapWidth / 2;
    }

    public interface HeartClickValidator {

        boolean canAddHeart();
    }
}
