/*
 * Draws a wheel picker's divider lines and item labels on a canvas. Each label comes from the
 * adapter and is styled by whether it is selected. The text paint is shared and reset for each
 * item, and the vertical offset that centers the text is computed once, from the normal text size
 * only.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

public class WheelTextDrawer extends WheelRenderer {

    public final com.jp.wheelview3d.a adapter;
    public final Paint textPaint;
    public final Paint dividerPaint;
    public final int textColor;
    public final int selectedTextColor;
    public final float textSize;
    public final float selectedTextSize;
    public final int dividerThickness;
    public final float baseline;

    public WheelTextDrawer(
            final com.jp.wheelview3d.a adapter,
            final int visibleItems,
            final float x,
            final int textColor,
            final int selectedTextColor,
            final float textSize,
            final float selectedTextSize,
            final int dividerColor,
            final int dividerThickness
    ) {
        super(adapter.c, adapter.b, visibleItems, x);
        this.textColor = textColor;
        this.selectedTextColor = selectedTextColor;
        this.dividerThickness = dividerThickness;
        this.adapter = adapter;
        this.selectedTextSize = selectedTextSize;
        this.textSize = textSize;

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // top is negative and bottom is positive, so this is the distance from the baseline to the
        // center of the glyph box, and subtracting it from the item center centers the text.
        // Example: top -30 and bottom 8 give -11, so the text is drawn 11 pixels below the center.
        baseline = (metrics.bottom + metrics.top) / 2f;

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(dividerColor);
    }

    @Override
    public void drawDividers(Canvas canvas, Rect dividers, boolean horizontal) {
        if (horizontal) {
            // The two lines sit dividerThickness apart, centered in the rect. Example: height 100
            // and thickness 40 give y 30, with lines at top + 30 and bottom - 30.
            float y = ((float) (dividers.height() - dividerThickness)) / 2f;
            canvas.drawLine(dividers.left, dividers.top + y,
                    dividers.right, dividers.top + y, dividerPaint);
            canvas.drawLine(dividers.left, dividers.bottom - y,
                    dividers.right, dividers.bottom - y, dividerPaint);
        } else {
            float x = ((float) (dividers.width() - dividerThickness)) / 2f;
            canvas.drawLine(dividers.left + x, dividers.top,
                    dividers.left + x, dividers.bottom, dividerPaint);
            canvas.drawLine(dividers.right - x, dividers.top,
                    dividers.right - x, dividers.bottom, dividerPaint);
        }
    }

    @Override
    public void drawItem(Canvas canvas, Rect itemRect, int index, int alpha, boolean isSelected, boolean isFirst) {
        String text = adapter.f(index);
        textPaint.setTextSize(isSelected ? selectedTextSize : textSize);
        textPaint.setColor(isSelected ? selectedTextColor : textColor);
        // Alpha is set after the color because setColor also replaces the alpha.
        textPaint.setAlpha(alpha);
        float textWidth = textPaint.measureText(text);
        // A label wider than the item is cut to fit, with an ellipsis at the end.
        if (textWidth > itemRect.width()) {
            text = TextUtils.ellipsize(text, new TextPaint(textPaint),
                    itemRect.width(), TextUtils.TruncateAt.END).toString();
        }
        canvas.drawText(text, itemRect.exactCenterX(),
                itemRect.exactCenterY() - baseline, textPaint);
    }
}
