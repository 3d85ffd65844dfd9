/*
 * Animates three vertical lines inside a thin circular outline, with colors and line width read
 * from the MediaViewPro styleable. A ValueAnimator built in initPaint sweeps progress from 0 to
 * maxProgress and back forever, storing each value and invalidating. onSizeChanged caches the
 * padded box and line positions, and onDraw turns progress into each line's top. settingAnimator
 * starts or ends whichever animator is current.
 */
package com.dalronia.carrytreasure.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.dalronia.saleshelper.R;

import unnamed.DensityUtil;

public class MediaViewPro extends View {
	public int updateMessageId = 2222;

	// Rebuilds the animator on each update message and schedules the next one.
	public Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == updateMessageId) {
				initAnimator();
				handler.sendEmptyMessageDelayed(updateMessageId, duration);
			}
			return false;
		}
	});
	public Paint fillPaint;
	public int color, ringColor;
	public Paint ringPaint;

	public float strokeWidth = 5, ringWidth=1, progress;
	public float maxProgress = 100;
	public int contentWidth, contentHeight, halfHeight, bottomY, barInset = 15;

	public float[] barCenters;

	public static final int BAR_COUNT = 3;

	public MediaViewPro(Context context) {
		this(context,null);
	}

	public MediaViewPro(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MediaViewPro(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MediaViewPro);
		color = a.getColor(1,Color.GRAY);
		ringColor = a.getColor(0,Color.GRAY);
		strokeWidth = a.getFloat(2,5);
		a.recycle();
		// Must precede initPaint so the ring paint picks up this converted width rather than the
		// initial 1.
		ringWidth= DensityUtil.dp2px(context,0.5f);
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
		fillPaint = new Paint();
		fillPaint.setColor(color);
		fillPaint.setStrokeWidth(strokeWidth);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);

		ringPaint = new Paint();
		ringPaint.setColor(ringColor);
		ringPaint.setStrokeWidth(ringWidth);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setAntiAlias(true);
		initAnimator();
	}

	public long duration =800;
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = measureDimension(widthMeasureSpec, 0);
		int height = measureDimension(heightMeasureSpec, 1);
		setMeasuredDimension(width, height);
	}

	/**
	 * EXACTLY and AT_MOST both return the offered size, so wrap_content fills whatever the parent
	 * allows; UNSPECIFIED falls back to the suggested minimum width or height, chosen by which (0
	 * means width).
	 */
	public final int measureDimension(int measureSpec, int which) {
		int mode = MeasureSpec.getMode(measureSpec);
		int value = MeasureSpec.getSize(measureSpec);
		switch (mode) {
			case MeasureSpec.EXACTLY:
			case MeasureSpec.AT_MOST:
				return value;
			default:
				return which == 0 ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight();
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		contentWidth = w - getPaddingLeft() - getPaddingRight();
		contentHeight = h - getPaddingTop() - getPaddingBottom();
		halfHeight = contentHeight / 2;
		bottomY = getPaddingTop() + contentHeight;
		// Inset is one tenth of the bottom edge, e.g. bottomY 100 gives 10.
		barInset = bottomY / 10;
		barCenters = new float[BAR_COUNT];
		// Integer division happens before the float conversion, so lines sit at whole quarters:
		// width 203 gives 50 and lines at 50, 100 and 150.
		final float contentPerBar = (contentWidth / 4) ;

		for (int i = 0; i < BAR_COUNT; i++) {
			barCenters[i] = contentPerBar * (i + 1);
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centered at half the width on both axes, with radius half the width less ringWidth, so
		// the ring fits a square view and its stroke stays inside the edge; it is drawn even when
		// the size check below fails.
		canvas.drawCircle(getWidth()/2,getWidth()/2,(getWidth()/2)-ringWidth,ringPaint);
		if (contentWidth == 0 || contentHeight == 0) {
			return;
		}
		for (int a = 0; a < BAR_COUNT; a++) {
			final float lineX = barCenters[a] + getPaddingLeft();
			float lineY;
			// With halfHeight 50, barInset 10 and progress 40, the line tops are 30, 30 and 20.
			switch (a) {
				case 0:
					lineY = halfHeight * ((100 - progress) / 100);
					break;
				case 1:
					lineY = halfHeight * (progress / 100) + barInset;
					break;
				case 2:
					lineY = halfHeight * ((100 - progress) / 100) - barInset;
					break;
				default:
					lineY = halfHeight * (progress / 100);
					break;
			}
			// Each line runs from the bottom content edge up to its top, its thickness set by
			// fillPaint's stroke width.
			canvas.drawLine(lineX,bottomY,lineX,lineY + getPaddingTop(),fillPaint);
		}
	}

	public ValueAnimator animator;

	/**
	 * 设置颜色
	 */
	public void setColor(int color) {
		this.color = color;
		fillPaint.setColor(color);
		invalidate();
	}

	/**
	 * 开启关闭动画效果
	 */
	public void settingAnimator(boolean start) {
		// The animator is created in the constructor and never nulled here, so this always has one
		// to act on.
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
