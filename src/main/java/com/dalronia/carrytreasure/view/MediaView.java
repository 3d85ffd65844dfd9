/*
 * Animates four rounded vertical bars that rise and fall out of step, in one color read from the
 * MediaView styleable. The constructor builds the paint and, through initPaint, a ValueAnimator
 * that sweeps progress from 0 up to maxProgress and back, repeating forever; each frame stores
 * progress and invalidates. onSizeChanged caches the padded box and bar positions, and onDraw
 * turns progress into each bar's top edge. The animator is dropped on detach and rebuilt on
 * attach.
 */
package com.dalronia.carrytreasure.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalronia.saleshelper.R;

public class MediaView extends View {

	public Paint paint;
	public int color;

	public float strokeWidth = 5, progress;
	public float maxProgress = 100;
	public int contentWidth, contentHeight, halfHeight, bottomY, barInset = 15;

	public float[] barCenters;

	public static final int BAR_COUNT = 4;

	public MediaView(Context context) {
		this(context,null);
	}

	public MediaView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MediaView);
		color = a.getColor(0,Color.RED);
		a.recycle();
		initPaint();
	}

	public final void initAnimator(){
		animator = ValueAnimator.ofFloat(0,maxProgress,0);
		animator.setDuration(duration);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				progress = (float) valueAnimator.getAnimatedValue();
				invalidate();
			}
		});
	}

	public final void initPaint() {
		paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		initAnimator();
	}

	public long duration = 500;
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = measureDimension(widthMeasureSpec, 0);
		int height = measureDimension(heightMeasureSpec, 1);
		setMeasuredDimension(width, height);
	}

	/**
	 * Only an EXACTLY spec yields its size; AT_MOST and UNSPECIFIED give 0, so the view has a size
	 * only when its dimensions are fixed by the layout.
	 */
	public final int measureDimension(int measureSpec, int which) {
		int mode = MeasureSpec.getMode(measureSpec);
		int value = MeasureSpec.getSize(measureSpec);
		switch (mode) {
			case MeasureSpec.EXACTLY:
				return value;
			default:
				return 0;
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		contentWidth = w - getPaddingLeft() - getPaddingRight();
		contentHeight = h - getPaddingTop() - getPaddingBottom();
		halfHeight = contentHeight / 2;
		bottomY = getPaddingTop() + contentHeight;
		barInset = bottomY / 12;
		barCenters = new float[BAR_COUNT];
		// Splits the width into eight slots and puts each bar at an odd one: width 200 gives 25,
		// so bars at 25, 75, 125 and 175.
		final float contentPerBar = (contentWidth / 4f) / 2f;

		for (int i = 0; i < BAR_COUNT; i++) {
			barCenters[i] = contentPerBar * (2f * i + 1f);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until onSizeChanged has produced a non-empty box, which also means
		// barCenters has been created.
		if (contentWidth == 0 || contentHeight == 0) {
			return;
		}
		for (int a = 0; a < BAR_COUNT; a++) {
			final float lineX = barCenters[a] + getPaddingLeft();
			float lineY;
			// Each top, measured from the top padding, uses progress or its complement plus a
			// signed inset so neighbours move oppositely; the formulas use a 0-100 scale. With
			// halfHeight 50, barInset 10 and progress 40, bar tops are 30, 20, 20 and 40.
			switch (a) {
				case 0:
					lineY = halfHeight * (progress / 100) + barInset;
					break;
				case 1:
					lineY = halfHeight * ((100 - progress) / 100) - barInset;
					break;
				case 2:
					lineY = halfHeight * (progress / 100);
					break;
				case 3:
					lineY = halfHeight * ((100 - progress) / 100) + barInset;
					break;
				default:
					lineY = halfHeight * (progress / 100);
					break;
			}
			RectF bound = new RectF();
			bound.left = lineX;
			bound.top = lineY + getPaddingTop();
			// The bar starts at its center x, extends strokeWidth to the right and runs down to
			// the bottom content edge.
			bound.right = lineX + strokeWidth;
			bound.bottom = bottomY;
			canvas.drawRoundRect(bound, strokeWidth/2, strokeWidth/2, paint);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (animator == null) {
			initAnimator();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		if (animator != null) {
			// Listeners go first so no late frame invalidates a detached view; nulling lets the
			// next attach build a fresh animator.
			animator.removeAllUpdateListeners();
			animator.cancel();
			animator = null;
		}
		super.onDetachedFromWindow();
	}

	public ValueAnimator animator;

	/**
	 * 设置颜色
	 */
	public void setColor(int color) {
		this.color = color;
		paint.setColor(color);
		invalidate();
	}

	/**
	 * 开启关闭动画效果
	 */
	public void settingAnimator(boolean start) {
		// Needs a non-null animator, which holds after construction and while attached.
		if (start) {
			if (!animator.isRunning()) {
				animator.start();
			}
		} else {
			if (animator.isRunning()) {
				animator.end();
			}
		}
	}
}
