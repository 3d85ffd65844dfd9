/*
 * Shared base for heart animators: it holds an AnimatorConfig and a Random, and subclasses
 * implement animate. buildPath gives a two-segment upward cubic Bezier path whose height and
 * sideways sway are randomised. AnimatorConfig.fromTypedArray reads styled attributes by position,
 * falling back to resource defaults.
 */
package com.dalronia.carrytreasure.view.christmasview;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;

import com.dalronia.saleshelper.R;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseHeartAnimator {
    public final AnimatorConfig config;
    public final Random random;
    public int[] directions = new int[]{-1, 1};

    public BaseHeartAnimator(AnimatorConfig config) {
        this.config = config;
        random = new Random();
    }

    public abstract void animate(View child, ViewGroup parent);

    public float randomAngle() {
        int index = random.nextInt(2);
        // Returns -45 or 45 degrees, each with equal chance.
        return directions[index] * 45f;
    }

    /**
     * Starts at (startX, view height minus bottomMargin) and rises bezierLengthY. The first curve
     * ends halfway up at x offsetX+xRand, the second at the top at offsetX+xRand2. For example,
     * t=2, config.length 10, length 3 and a random draw of 5 give 30+30+5 = 65.
     */
    public Path buildPath(AtomicInteger t, View heart, int length) {
        Random rand = random;

        // Random.nextInt throws IllegalArgumentException unless bezierXRand and lengthRand are
        // positive.
        int xRand = rand.nextInt(config.bezierXRand);
        int xRand2 = rand.nextInt(config.bezierXRand);

        int start = heart.getHeight() - config.bottomMargin;

        // Each unit of t raises the path by 15 px.
        int startRandom = t.intValue() * 15;

        int bezierLengthY = startRandom + config.length * length + rand.nextInt(config.lengthRand);


        // bezierFactor must be non-zero. For example, 65 with factor 5 gives control-point offsets
        // of 13.
        int bezierLengthYInner = bezierLengthY / config.bezierFactor;

        int offsetX = config.offsetX;
        Path path = new Path();

        // 1st
        path.moveTo(config.startX, start);
        float cx1 = config.startX;
        float cy1 = start - bezierLengthYInner;
        float cx2 = offsetX + xRand;
        float cy2 = start - bezierLengthY / 2 + bezierLengthYInner;
        float x1 = offsetX + xRand;
        float y1 = start - bezierLengthY / 2;
        path.cubicTo(cx1, cy1, cx2, cy2, x1, y1);

        // 2nd
        path.moveTo(x1, y1);

        float cx3 = offsetX + xRand;
        float cy3 = start - bezierLengthY / 2 - bezierLengthYInner;
        float cx4 = offsetX + xRand2;
        float cy4 = start - bezierLengthY + bezierLengthYInner;
        float x2 = offsetX + xRand2;
        float y2 = start - bezierLengthY;
        path.cubicTo(cx3, cy3, cx4, cy4, x2, y2);
        return path;
    }

    public static class AnimatorConfig {

        public int startX;
        public int bottomMargin;
        public int bezierXRand;
        public int length;
        public int lengthRand;
        public int bezierFactor;
        public int offsetX;

        public int width;
        public int height;

        public int duration;

        /**
         * Attributes are read by index into the TypedArray. startX and bottomMargin fall back to
         * the caller's values, and the others fall back to resource defaults.
         */
        public static AnimatorConfig fromTypedArray(TypedArray a, float centerX, float bottomOffset, int offsetX, int width, int height) {
            AnimatorConfig config = new AnimatorConfig();
            Resources res = a.getResources();
            config.startX = (int) a.getDimension(6, centerX);
            config.bottomMargin = (int) a.getDimension(7, bottomOffset);

            config.bezierXRand = (int) a.getDimension(9, res.getDimensionPixelOffset(R.dimen.heart_anim_bezier_x_rand));
            config.length = (int) a.getDimension(0, res.getDimensionPixelOffset(R.dimen.heart_anim_length));
            config.lengthRand = (int) a.getDimension(1, res.getDimensionPixelOffset(R.dimen.heart_anim_length_rand));
            config.bezierFactor = a.getInteger(3, res.getInteger(R.integer.heart_anim_bezier_factor));

            config.offsetX = offsetX;
            config.width = width;
            config.height = height;
            config.duration = a.getInteger(2, res.getInteger(R.integer.anim_duration));
            return config;
        }
    }
}
