/*
 * Animates a straight line's paint alpha between two values and draws the line with that paint.
 * The endpoints are stored relative to their midpoint, which is kept in center, so draw places the
 * line around the canvas origin. Each animation frame sets the paint alpha, and startFade resets
 * the range before starting.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.Random;

public class LineFadeAnimation extends Animation {
    /**
     * 端点坐标
     */
    public PointF startPoint, endPoint, center;
    /**
     * 角度
     */
    public float angle;
    /**
     * 起始和结束的透明度
     */
    public float fromAlpha = 1.0f;
    public float toAlpha = 0.4f;
    /**
     * 画笔
     */
    public final Paint paint = new Paint();

    public int color;

    public LineFadeAnimation(int color, PointF start, PointF end, int lineColor, int strokeWidth) {
        this.color = color;
        center = new PointF((start.x + end.x) / 2, (start.y + end.y) / 2);
        this.startPoint = new PointF(start.x - center.x, start.y - center.y);
        this.endPoint = new PointF(end.x - center.x, end.y - center.y);
        this.setColor(lineColor);
        this.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, going from 1.0 to 0.4, at time 0.5 the alpha is 0.7, which gives a paint
        // alpha of 178.
        setAlpha(fromAlpha + (toAlpha - fromAlpha) * interpolatedTime);
    }

    public void setRandomOffset(int offsetRange) {
        Random rd = new Random();
        // Gives a whole number from 1 to offsetRange. offsetRange must be positive, because
        // Random.nextInt rejects a bound of zero or less.
        this.angle = -rd.nextInt(offsetRange) + offsetRange;
    }

    public void startFade(float from, float to) {
        this.fromAlpha = from;
        this.toAlpha = to;
        super.start();
    }

    public void draw(Canvas canvas) {
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
    }

    public void setAlpha(float f) {
        paint.setAlpha((int) (255 * f));
    }

    public void setColor(int color) {
        paint.setColor(color);
    }
    public void setStrokeWidth(int value) {
        paint.setStrokeWidth(value);
    }
}
