/*
 * Shows a circular spinner inside a RelativeLayout. A CircleImageView holding a
 * MaterialProgressDrawable is added on construction, always measured to a fixed density-scaled
 * square and placed using the layout width. startRefreshing scales the circle up and slides it
 * toward originalOffsetTop plus maxDragDistance, and stopRefreshing scales it down. Both end in
 * refreshEndListener, whose branch depends on the refreshing flag set before the animations start.
 * Attaching to and detaching from a window start and stop the spinner, and setScale drives the
 * arrow, rotation and arc from one value.
 */
package com.dalronia.carrytreasure.loadingView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.dalronia.saleshelper.R;

public class LoadingView extends RelativeLayout {

    public static final int CIRCLE_BACKGROUND_COLOR=0xFFFAFAFA;
    public static final int DEFAULT_DRAG_DISTANCE_DP=64;
    public float maxDragDistance=-1;
    public static final int CIRCLE_SIZE_DP=45;
    public CircleImageView circleView;
    public MaterialProgressDrawable progressDrawable;
    public int circleWidth, circleHeight;
    public int currentTargetOffsetTop;
    public int originalOffsetTop;

    public static final float ACCELERATE_FACTOR=2f;
    public int animationDuration;
    public DecelerateInterpolator decelerateInterpolator;

    public LoadingView(Context context) {
        super(context);
        initializeLoader(getContext());
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLoader(getContext());
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initializeLoader(getContext());
    }

    /**
     * 初始化Loader
     */
    public final void initializeLoader(Context context){
        // The circle is created before its size is computed; circleWidth and circleHeight are only
        // read later in onMeasure.
        createCircleView();

        final DisplayMetrics metrics=getResources().getDisplayMetrics();
        // Pixel sizes are dp times density; at density 2.0 the circle is 90 px square and
        // maxDragDistance is 128 px.
        circleWidth = circleHeight = (int)(metrics.density * CIRCLE_SIZE_DP);
        maxDragDistance=metrics.density * DEFAULT_DRAG_DISTANCE_DP;


        // animation config
        animationDuration=getResources().getInteger(android.R.integer.config_mediumAnimTime);
        // A factor of 2 decelerates more strongly than the factor of 1 used by the interpolator's
        // no-argument form.
        decelerateInterpolator=new DecelerateInterpolator(ACCELERATE_FACTOR);
    }

    /**
     * 创建圆圈drawable
     */
    public final void createCircleView(){
        circleView=new CircleImageView(getContext(),
                CIRCLE_BACKGROUND_COLOR,
                22f);
        progressDrawable = new MaterialProgressDrawable(getContext(), this);
        progressDrawable.setBackgroundColor(CIRCLE_BACKGROUND_COLOR);
        circleView.setImageDrawable(progressDrawable);
        progressDrawable.setAlpha(255);
        progressDrawable.setColor(getResources().getColor(R.color.textColor));
        addView(circleView);
    }


    public final void startScaleUpAnimation(Animation.AnimationListener listener){
        circleView.setVisibility(View.VISIBLE);
        // A new animation is built on each call, scaling the circle from 0 to 1 over the system's
        // medium animation time; a null listener is not attached.
        showAnimation=new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                setAnimationProgress(interpolatedTime);
            }
        };
        if(listener!=null)
            showAnimation.setAnimationListener(listener);
        showAnimation.setDuration(animationDuration);
        circleView.clearAnimation();
        circleView.startAnimation(showAnimation);
    }

    private void setAnimationProgress(float progress) {

        // Both axes get the same value so the circle stays round while growing or shrinking.
        ViewCompat.setScaleX(circleView, progress);
        ViewCompat.setScaleY(circleView, progress);
    }

    public Animation showAnimation, hideAnimation;

    private void setTargetOffsetTopAndBottom(int offset) {
        circleView.bringToFront();
        // offsetTopAndBottom moves the view by a delta rather than to a position, so callers pass
        // the difference from the current top, and the resulting top is then recorded.
        circleView.offsetTopAndBottom(offset);
        currentTargetOffsetTop = circleView.getTop();
        invalidate();
    }

    // Moves the circle from fromOffsetTop towards originalOffsetTop + maxDragDistance.
    public final Animation offsetAnimation=new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Interpolates linearly from fromOffsetTop to the target top and turns the result into
            // a delta; for example, from 20 with original 0 and maxDragDistance 128, time 0.5
            // wants top 20 + 54 = 74, so a circle now at 30 moves by 44.
            int targetTop=(int)(originalOffsetTop+maxDragDistance);
            int offset=fromOffsetTop + (int) ((targetTop - fromOffsetTop) * interpolatedTime);
            offset-=circleView.getTop();
            setTargetOffsetTopAndBottom(offset);
        }
    };

    public int fromOffsetTop;

    /**
     *
     * @param to top offset the animation starts from
     * @param listener animation listener
     */
    public final void animateOffsetTo(int to, Animation.AnimationListener listener){
        // Kept in a field because the shared offsetAnimation reads it on every frame.
        fromOffsetTop=to;
        // The single animation object is reused, so it is reset before being configured and
        // started again; with a null listener, any listener set earlier stays attached.
        offsetAnimation.reset();
        offsetAnimation.setDuration(ANIMATE_TO_TRIGGER_DURATON);
        offsetAnimation.setInterpolator(decelerateInterpolator);
        if(listener!=null)
            offsetAnimation.setAnimationListener(listener);
        circleView.clearAnimation();
        circleView.startAnimation(offsetAnimation);
    }


    static final int ANIMATE_TO_TRIGGER_DURATON=200;
    public boolean refreshing=false;

    public void startRefreshing(float scale){
        // Set before any animation starts, because refreshEndListener reads it at the end to
        // decide whether to start the spinner.
        refreshing=true;

        startScaleUpAnimation(null);

        // The slide starts from the circle's last recorded top.
        animateOffsetTo(currentTargetOffsetTop,refreshEndListener);
        // Applies full scale immediately; the running scale-up animation overwrites it on its next
        // frame.
        setAnimationProgress(1f);
    }

    public void stopRefreshing(){
        // Cleared first so refreshEndListener takes the stop-and-hide branch when the scale-down
        // ends.
        refreshing=false;
        startScaleDownAnimation(refreshEndListener);
    }

    public Animation.AnimationListener refreshEndListener=new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // While refreshing, the spinner starts once the animation ends; otherwise it stops and
            // the circle is hidden and reset to zero scale.
            if(refreshing){
                progressDrawable.start();
            }else{
                progressDrawable.stop();
                circleView.setVisibility(GONE);
                ViewCompat.setScaleX(circleView, 0f);
                ViewCompat.setScaleY(circleView, 0f);
            }

            // Recorded on both branches so the next animateOffsetTo starts from where the circle
            // actually is.
            currentTargetOffsetTop=circleView.getTop();
        }


        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public final float shrinkScale=1.2f;

    public final void startScaleDownAnimation(Animation.AnimationListener listener){
        // Shrinks from scale 1 to 0 over a fixed 150 ms; the listener is handed to circleView
        // rather than set on the animation.
        hideAnimation=new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                setAnimationProgress(1 - interpolatedTime);
            }
        };
        hideAnimation.setDuration(150L);
        circleView.setAnimationListener(listener);
        circleView.clearAnimation();
        circleView.startAnimation(hideAnimation);
    }


    public void setScale(float scale) {
            progressDrawable.setArrowEnabled(true);

        // Each value is capped; scale 0.5 gives arrow scale 0.5, rotation 0.5 and an arc trimmed
        // from 0 to 0.4, while scale 2 gives arrow scale 1, rotation 2 and the arc end capped at
        // 0.8.
        progressDrawable.setArrowScale(Math.min(1f, scale));
        progressDrawable.setProgressRotation(scale);

        float strokeStart = scale * .8f;
        progressDrawable.setStartEndTrim(0f, Math.min(0.8f, strokeStart));
    }

    /**
     * 开始和结束转圈动画
     */
    public void setAnimation(int visibility){
        // GONE and INVISIBLE stop the spinner; any other value, such as VISIBLE, starts it with
        // the arrow enabled.
        switch (visibility){
            case View.GONE:
            case View.INVISIBLE:
                progressDrawable.stop();
                break;
            default:
                progressDrawable.start();
                progressDrawable.setArrowEnabled(true);
                break;
        }
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setAnimation(View.VISIBLE);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the drawable's animation when the view leaves the window.
        setAnimation(View.GONE);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final int width=getMeasuredWidth();
        final int childWidth=circleView.getMeasuredWidth();
        // Left and top both use the horizontal inset; for example, width 200 and a 90 px circle
        // give bounds 55, 55, 145, 145.
        final int inset=(width-childWidth)/2;
        circleView.layout(inset,
                inset,
                (childWidth+width)/2,
                width-inset);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The circle is measured at exactly circleWidth by circleHeight whatever space the parent
        // offers.
        circleView.measure(MeasureSpec.makeMeasureSpec(circleWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(circleHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public void setVisibility(int visibility) {
        // The circle gets the same visibility, since refreshEndListener can leave it GONE on its
        // own while this layout is shown.
        circleView.setVisibility(visibility);
        super.setVisibility(visibility);
    }

    public void startSpinner(){
        // Starts or stops the drawable directly, without any scale or offset animation.
        progressDrawable.start();
    }

    public void stopSpinner(){
        progressDrawable.stop();
    }
}
