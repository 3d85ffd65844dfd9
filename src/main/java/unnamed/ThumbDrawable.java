package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Seek-bar thumb that shows a text ("01:20 / 05:00") in white on a rounded box. Built as
 * {@code ThumbDrawable.newBuilder().setTextStyle().setTextSize(px).setBoxWidth(px)
 * .setTypeface(tf).build().create(text, color, radius)}.
 */
public class ThumbDrawable extends Drawable {
    private final String text;
    private final int width;
    private final int height;
    private final float radius;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ThumbDrawable(Builder b, String text, int color, int radius) {
        this.text = text == null ? "" : text;
        this.radius = radius;
        textPaint.setColor(b.textColor);
        textPaint.setTextSize(b.textSize);
        textPaint.setTypeface(b.typeface);
        textPaint.setTextAlign(Paint.Align.CENTER);
        boxPaint.setColor(color);
        float textWidth = textPaint.measureText(this.text);
        // The box is at least boxWidth wide and always wide enough for the text.
        this.width = (int) Math.max(b.boxWidth, textWidth + b.textSize);
        this.height = (int) (b.textSize * 1.6f);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        android.graphics.Rect bounds = getBounds();
        RectF box = new RectF(bounds);
        canvas.drawRoundRect(box, radius, radius, boxPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = box.centerY() - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, box.centerX(), baseline, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        boxPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        boxPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int textColor = Color.WHITE;
        private float textSize = 36;
        private int boxWidth;
        private Typeface typeface = Typeface.DEFAULT;

        /** Starts the text settings: white text. */
        public Builder setTextStyle() {
            textColor = Color.WHITE;
            return this;
        }

        /** Text size in px. */
        public Builder setTextSize(int px) {
            textSize = px;
            return this;
        }

        /** Smallest box width in px. */
        public Builder setBoxWidth(int px) {
            boxWidth = px;
            return this;
        }

        public Builder setTypeface(Typeface typeface) {
            this.typeface = typeface == null ? Typeface.DEFAULT : typeface;
            return this;
        }

        /** Ends the settings; create() then makes thumbs with them. */
        public Builder build() {
            return this;
        }

        /** A thumb showing text on a box of color with corner radius (px). */
        public ThumbDrawable create(String text, int color, int radius) {
            return new ThumbDrawable(this, text, color, radius);
        }
    }
}
