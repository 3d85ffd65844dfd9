package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The lecturer assessment bar: a track split at the "keep" mark (end of the first part) and the
 * "promote" mark (end of the second), each part filled by its own progress, marker pictures at
 * the two marks, a caption above ("已达成：维持") and the overall progress in percent.
 */
public class MyGradeProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String topText = "";
    private Bitmap keepMarker;
    private Bitmap promoteMarker;
    private int oneEnd;
    private float oneProgress;
    private int twoEnd;
    private float twoProgress;
    private int progress;
    private String keepLabel;
    private int keepLabelColor;
    private String promoteLabel;
    private int promoteLabelColor;

    public MyGradeProgressBar(Context context) {
        this(context, null);
    }

    public MyGradeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#EEEEEE"));
        fillPaint.setColor(Color.parseColor("#ED5514"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTopText(String text) {
        topText = text == null ? "" : text;
        invalidate();
    }

    /** The marker pictures (drawable resources) at the keep and promote marks. */
    public void setMarkers(int keepRes, int promoteRes) {
        keepMarker = BitmapFactory.decodeResource(getResources(), keepRes);
        promoteMarker = BitmapFactory.decodeResource(getResources(), promoteRes);
        invalidate();
    }

    /** The first part: it ends at end (percent of the track) and is filled to progress percent. */
    public void setKeepPart(int end, float progress) {
        oneEnd = end;
        oneProgress = progress;
        invalidate();
    }

    /** The second part: its length (percent of the track) and how much of it is filled. */
    public void setPromotePart(int end, float progress) {
        twoEnd = end;
        twoProgress = progress;
        invalidate();
    }

    /** The caption under the keep mark ("维持(n节)") and its colour ("#RRGGBB"). */
    public void setKeepLabel(String label, String color) {
        keepLabel = label;
        keepLabelColor = Color.parseColor(color);
        invalidate();
    }

    /** The caption under the promote mark ("晋升(n节)") and its colour ("#RRGGBB"). */
    public void setPromoteLabel(String label, String color) {
        promoteLabel = label;
        promoteLabelColor = Color.parseColor(color);
        invalidate();
    }

    /** The overall progress, 0-100. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float textBottom = textPaint.getTextSize() + 2 * density;
        canvas.drawText(topText, 0, textPaint.getTextSize(), textPaint);
        float top = textBottom + 8 * density;
        float bar = 6 * density;
        float width = getWidth();
        rect.set(0, top, width, top + bar);
        canvas.drawRoundRect(rect, bar / 2, bar / 2, trackPaint);
        float oneLen = width * oneEnd / 100f;
        float twoLen = width * twoEnd / 100f;
        rect.set(0, top, oneLen * Math.min(1f, oneProgress / 100f), top + bar);
        canvas.drawRoundRect(rect, bar / 2, bar / 2, fillPaint);
        rect.set(oneLen, top, oneLen + twoLen * Math.min(1f, twoProgress / 100f), top + bar);
        canvas.drawRect(rect, fillPaint);
        if (keepMarker != null) canvas.drawBitmap(keepMarker, oneLen - keepMarker.getWidth() / 2f, top + bar, null);
        if (promoteMarker != null) {
            canvas.drawBitmap(promoteMarker, Math.min(width - promoteMarker.getWidth(), oneLen + twoLen - promoteMarker.getWidth() / 2f), top + bar, null);
        }
        float labelY = top + bar + 14 * density + textPaint.getTextSize();
        int textColor = textPaint.getColor();
        if (keepLabel != null) {
            textPaint.setColor(keepLabelColor);
            float w = textPaint.measureText(keepLabel);
            canvas.drawText(keepLabel, Math.max(0, Math.min(width - w, oneLen - w / 2)), labelY, textPaint);
        }
        if (promoteLabel != null) {
            textPaint.setColor(promoteLabelColor);
            float w = textPaint.measureText(promoteLabel);
            canvas.drawText(promoteLabel, Math.max(0, Math.min(width - w, oneLen + twoLen - w / 2)), labelY, textPaint);
        }
        textPaint.setColor(textColor);
    }
}
