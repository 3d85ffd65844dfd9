/*
 * Draws a small animated loading indicator whose look is picked by an integer type code. The view
 * reads the type and colour from layout attributes, builds a matching BaseIndicatorController and
 * binds it back to itself, then delegates every draw to that controller with the view's shared
 * Paint. Animators are built once after the first layout, and the view asks the controller to
 * start, end or cancel them as it attaches, detaches or changes visibility. Changing the type
 * cancels the old controller and builds a new one, reusing the built-animators flag so the
 * replacement is ready at once if layout has already happened.
 */
package com.dalronia.carrytreasure.xrecycleview.progressindicator;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalronia.carrytreasure.xrecycleview.progressindicator.indicator.BaseIndicatorController;
import com.dalronia.saleshelper.R;

import unnamed.BallPulseAnimation;
import unnamed.BaseAnimation;
import unnamed.Indicator0Controller;
import unnamed.Indicator1Controller;
import unnamed.Indicator2Controller;
import unnamed.Indicator3Controller;
import unnamed.Indicator4Controller;
import unnamed.Indicator5Controller;
import unnamed.Indicator6Controller;
import unnamed.Indicator8Controller;
import unnamed.Indicator9Controller;
import unnamed.Indicator10Controller;
import unnamed.Indicator11Controller;
import unnamed.Indicator12Controller;
import unnamed.Indicator14Controller;
import unnamed.Indicator15Controller;
import unnamed.Indicator16Controller;
import unnamed.Indicator17Controller;
import unnamed.Indicator20Controller;
import unnamed.Indicator21Controller;
import unnamed.Indicator22Controller;
import unnamed.Indicator23Controller;
import unnamed.Indicator24Controller;
import unnamed.Indicator25Controller;
import unnamed.Indicator26Controller;
import unnamed.Indicator27Controller;
import unnamed.PulseAnimations;
import unnamed.TripleScaleIndicator;

/**
 * 加载动画
 */
public class AVLoadingIndicatorView extends View {
    /**
     * Type codes accepted by createIndicator; 0 to 27 each have a case there, while 30 has none
     * and falls to the default branch, getting the type 0 controller.
     */
    public static final int INDICATOR_TYPE_21 = 21;
    public static final int INDICATOR_TYPE_22 = 22;
    public static final int INDICATOR_TYPE_23 = 23;
    public static final int INDICATOR_TYPE_24 = 24;
    public static final int INDICATOR_TYPE_25 = 25;
    public static final int INDICATOR_TYPE_26 = 26;
    public static final int INDICATOR_TYPE_27 = 27;
    public static final int INDICATOR_TYPE_30 = 30;
    public static final int INDICATOR_TYPE_0 = 0;
    public static final int INDICATOR_TYPE_1 = 1;
    public static final int INDICATOR_TYPE_2 = 2;
    public static final int INDICATOR_TYPE_3 = 3;
    public static final int INDICATOR_TYPE_4 = 4;
    public static final int INDICATOR_TYPE_5 = 5;
    public static final int INDICATOR_TYPE_6 = 6;
    public static final int INDICATOR_TYPE_7 = 7;
    public static final int INDICATOR_TYPE_8 = 8;
    public static final int INDICATOR_TYPE_9 = 9;
    public static final int INDICATOR_TYPE_10 = 10;
    public static final int INDICATOR_TYPE_11 = 11;
    public static final int INDICATOR_TYPE_12 = 12;
    public static final int INDICATOR_TYPE_13 = 13;
    public static final int INDICATOR_TYPE_14 = 14;
    public static final int INDICATOR_TYPE_15 = 15;
    public static final int INDICATOR_TYPE_16 = 16;
    public static final int INDICATOR_TYPE_17 = 17;
    public static final int INDICATOR_TYPE_18 = 18;
    public static final int INDICATOR_TYPE_19 = 19;
    public static final int INDICATOR_TYPE_20 = 20;
    /**
     * Passed to the controller on every draw, so colour changes made here reach the indicator
     * without rebuilding the controller.
     */
    public Paint paint;
    /**
     * Selected type code, read from attribute index 0 in init and replaced by setIndicatorId.
     */
    public int indicatorId;
    public int indicatorColor;
    /**
     * Current drawing and animation delegate; init creates it, so it is non-null in every method
     * called after construction.
     */
    public BaseIndicatorController indicatorController;
    /**
     * Set on the first layout; tells setIndicatorId whether a replacement controller must build
     * its animators at once or can leave that to onLayout.
     */
    public boolean animatorsInitialized;


    /**
     * With no AttributeSet, every attribute read in init is absent, so the defaults apply: type 0
     * and white.
     */
    public AVLoadingIndicatorView(Context context) {
        super(context);
        init(null, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    /**
     * defStyleRes goes only to the superclass; init receives just the attribute set and
     * defStyleAttr.
     */
    @TargetApi(21)
    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr);
    }

    /**
     * Maps indicatorId to a new controller instance; any code without a case, such as 30 or a
     * negative number, gets the type 0 controller. Only binding happens here: the new instance has
     * no animator list until initAnimators runs.
     */
    public final void createIndicator() {
        switch (this.indicatorId) {
            case INDICATOR_TYPE_0:
                 this.indicatorController = new Indicator0Controller();
                break;
            case INDICATOR_TYPE_1:
                 this.indicatorController = new Indicator1Controller();
                break;
            case INDICATOR_TYPE_2:
                 this.indicatorController = new Indicator2Controller();
                break;
            case INDICATOR_TYPE_3:
                 this.indicatorController = new Indicator3Controller();
                break;
            case INDICATOR_TYPE_4:
                 this.indicatorController = new Indicator4Controller();
                break;
            case INDICATOR_TYPE_5:
                 this.indicatorController = new Indicator5Controller();
                break;
            case INDICATOR_TYPE_6:
                 this.indicatorController = new Indicator6Controller();
                break;
            case INDICATOR_TYPE_7:
                 this.indicatorController = new TripleScaleIndicator();
                break;
            case INDICATOR_TYPE_8:
                 this.indicatorController = new Indicator8Controller();
                break;
            case INDICATOR_TYPE_9:
                 this.indicatorController = new Indicator9Controller();
                break;
            case INDICATOR_TYPE_10:
                 this.indicatorController = new Indicator10Controller();
                break;
            case INDICATOR_TYPE_11:
                 this.indicatorController = new Indicator11Controller();
                break;
            case INDICATOR_TYPE_12:
                 this.indicatorController = new Indicator12Controller();
                break;
            case INDICATOR_TYPE_13:
                 this.indicatorController = new BaseAnimation();
                break;
            case INDICATOR_TYPE_14:
                 this.indicatorController = new Indicator14Controller();
                break;
            case INDICATOR_TYPE_15:
                 this.indicatorController = new Indicator15Controller();
                break;
            case INDICATOR_TYPE_16:
                 this.indicatorController = new Indicator16Controller();
                break;
            case INDICATOR_TYPE_17:
                 this.indicatorController = new Indicator17Controller();
                break;
            case INDICATOR_TYPE_18:
                this.indicatorController = new BallPulseAnimation();
                break;
            case INDICATOR_TYPE_19:
                this.indicatorController = new PulseAnimations();
                break;
            case INDICATOR_TYPE_20:
                this.indicatorController = new Indicator20Controller();
                break;
            case INDICATOR_TYPE_21:
                this.indicatorController = new Indicator21Controller();
                break;
            case INDICATOR_TYPE_22:
                this.indicatorController = new Indicator22Controller();
                break;
            case INDICATOR_TYPE_23:
                this.indicatorController = new Indicator23Controller();
                break;
            case INDICATOR_TYPE_24:
                this.indicatorController = new Indicator24Controller();
                break;
            case INDICATOR_TYPE_25:
                this.indicatorController = new Indicator25Controller();
                break;
            case INDICATOR_TYPE_26:
                this.indicatorController = new Indicator26Controller();
                break;
            case INDICATOR_TYPE_27:
                this.indicatorController = new Indicator27Controller();
                break;
            default:
                this.indicatorController = new Indicator0Controller();
                break;
        }
        // Binding must come before any draw or animator build, because the controller reads the
        // view size and posts invalidations through this view.
        this.indicatorController.setView(this);
    }

    /**
     * Reads type and colour from the styled attributes, configures the shared fill Paint with that
     * colour and anti-aliasing, then creates the controller for the type.
     */
    public final void init(AttributeSet attrs, int defStyle) {

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AVLoadingIndicatorView);

        // index 0: indicator id, index 1: indicator color
        this.indicatorId = a.getInt(0, INDICATOR_TYPE_0);
        this.indicatorColor = a.getColor(1, Color.WHITE);

        // Recycling hands the TypedArray back to the system, so it must not be read after this
        // line.
        a.recycle();

        paint = new Paint();
        paint.setColor(this.indicatorColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // Runs last so the controller is chosen from the indicatorId read above.
        createIndicator();
    }

    /**
     * Chooses a size from a measure spec: EXACTLY returns the spec size, AT_MOST returns the
     * smaller of the default and the spec size, and UNSPECIFIED keeps the default. With a default
     * of 90 px, AT_MOST 60 gives 60 and AT_MOST 200 gives 90.
     */
    public final int measureDimension(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    /**
     * The density is cast to int before multiplying, so fractional densities are truncated: at
     * density 3.0, 30 dp gives 90 px, and at 2.75 it gives 60 px.
     */
    public final int dpToPx(int dp) {
        return dp * (int) (getContext().getResources().getDisplayMetrics().density);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Before the first layout the controller's animator list is null, so this START returns
        // without doing anything.
        this.indicatorController.changeAnimStatus(BaseIndicatorController.AnimStatus.START);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // CANCEL stops running animators where they are, rather than jumping them to their final
        // values as END would.
        this.indicatorController.changeAnimStatus(BaseIndicatorController.AnimStatus.CANCEL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Animators are built only once per view, after layout has given it a size; later layouts
        // skip this.
        if (!animatorsInitialized) {
            animatorsInitialized = true;
            initAnimators();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default of 30 dp per side, used unless the parent fixes a dimension exactly or caps it
        // below that.
        int width = measureDimension(dpToPx(30), widthMeasureSpec);
        int height = measureDimension(dpToPx(30), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void initAnimators() {
        this.indicatorController.initAnimators();
    }

    public void drawIndicator(Canvas canvas) {
        this.indicatorController.drawIndicator(canvas, paint);
    }

    /**
     * Only the shared Paint changes; the controller is kept and the requested redraw picks up the
     * new colour.
     */
    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        this.paint.setColor(color);
        invalidate();
    }

    public void setIndicatorId(int id) {
        this.indicatorId = id;
        // The old controller's animators are cancelled before its reference is replaced, since
        // afterwards nothing here can reach them.
        this.indicatorController.changeAnimStatus(BaseIndicatorController.AnimStatus.CANCEL);
        createIndicator();
        // If layout has not happened yet, onLayout builds the animators instead.
        if (animatorsInitialized) {
            initAnimators();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Acts only on a real change, so repeated calls with the same value neither restart nor
        // end animators. GONE and INVISIBLE end running animators; VISIBLE starts those not
        // already running.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
            if (visibility == GONE || visibility == INVISIBLE) {
                this.indicatorController.changeAnimStatus(BaseIndicatorController.AnimStatus.END);
            } else {
                this.indicatorController.changeAnimStatus(BaseIndicatorController.AnimStatus.START);
            }
        }
    }

    public @interface Indicator {

    }
}
