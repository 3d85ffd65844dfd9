/*
 * Shows a heart tinted with a given colour. tintBitmap draws a base bitmap, then draws a
 * colour-filtered shape bitmap centred on top. Decoded bitmaps are cached in static fields shared
 * by all instances, together with the resource ids they came from. setColorAndResources clears a
 * cache entry when an id changes, so the next tint decodes the new resource.
 */
package com.dalronia.carrytreasure.view.christmasview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalronia.saleshelper.R;

public class HeartView extends AppCompatImageView {
    public int shapeResId = R.mipmap.courselive_chirstmas_taoxin;

    public HeartView(Context context) {
        super(context);
    }

    public HeartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int baseResId = R.mipmap.courselive_chirstmas_taoxin;
    public static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG |
            Paint.FILTER_BITMAP_FLAG);
    public static final Canvas canvas = new Canvas();

    /**
     * Static cache shared by every HeartView; a new resource id on one view affects the others.
     */
    public static Bitmap shapeBitmap;
    public static Bitmap baseBitmap;
    /**
     * These remember which resource produced each cached bitmap, so a stale cache can be detected.
     */
    private static Bitmap decodedShape, decodedBase;
    private static int decodedShapeResId, decodedBaseResId;

    public static Bitmap createBitmapSafe(int width, int height) {
        // Returns null on OutOfMemoryError instead of throwing, and tintBitmap passes that null
        // on.
        try {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    public Bitmap tintBitmap(int color) {
        // 确保设置好了资源ID或者Bitmap对象
        if (shapeBitmap == null || (shapeBitmap == decodedShape && decodedShapeResId != shapeResId)) {
            shapeBitmap = decodedShape = BitmapFactory.decodeResource(getResources(), shapeResId);
            decodedShapeResId = shapeResId;
        }
        if (baseBitmap == null || (baseBitmap == decodedBase && decodedBaseResId != baseResId)) {
            baseBitmap = decodedBase = BitmapFactory.decodeResource(getResources(), baseResId);
            decodedBaseResId = baseResId;
        }

        Bitmap shape = shapeBitmap;
        Bitmap bitmap = baseBitmap;

        Bitmap src = createBitmapSafe(bitmap.getWidth(), bitmap.getHeight());
        if (src == null) {
            return null;
        }
        Canvas canvas = new Canvas();
        canvas.setBitmap(src);

        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // SRC_ATOP paints the colour over the shape's pixels while keeping their alpha, so the
        // shape appears as a solid coloured silhouette on the base.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        paint.setColorFilter(filter);
        canvas.drawBitmap(shape, (bitmap.getWidth() - shape.getWidth()) / 2f, (bitmap.getHeight() -
                shape.getHeight()) / 2f, paint);
        paint.setColorFilter(null);
        // Detaches the canvas so src is no longer its drawing target.
        canvas.setBitmap(null);

        return src;
    }

    /**
     * 设置颜色和底色，形状资源
     */
    public void setColorAndResources(int color, int resIdShape, int resIdBase) {
        // 设置颜色的同时也可以设置shape resource 和 底色
        if (resIdShape != shapeResId) {
            // 设置了新的shapeResId 把之前的bitmap重置为空
            shapeBitmap = null;
        }
        // Clearing the base cache forces tintBitmap to decode the new base id.
        if (resIdBase != baseResId) {
            baseBitmap = null;
        }
        shapeResId = resIdShape;
        baseResId = resIdBase;
        // Ids must be assigned before setColor, because tintBitmap reads them.
        setColor(color);
    }

    /**
     * 动态改变颜色
     */
    public void setColor(int color) {
        Bitmap b = tintBitmap(color);
        Drawable drawable = new BitmapDrawable(getResources(), b);
        setImageDrawable(drawable);
    }

    /**
     * 设置背景图
     *
     * @param resid 图片资源
     */
    public void setDrawable(int resid) {
        // Decodes on every call; this path bypasses the static cache.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resid);
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        setImageDrawable(drawable);
    }

}
