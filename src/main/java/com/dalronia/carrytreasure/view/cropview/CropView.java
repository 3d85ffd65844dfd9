/*
 * Crops a picture to a fixed aspect under a frame centred in the view. initialize decodes the
 * picture from the Uri on the calling thread, and the first draw after a load or a size change
 * fits it so it covers the frame. A single matrix maps picture pixels to view pixels; drags and
 * pinches change it, and keepCovered then pulls it back so the frame never shows past the
 * picture's edge. getOutput inverts the same matrix to map the frame back into picture pixels and
 * cut that region out.
 */
package com.dalronia.carrytreasure.view.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.InputStream;

/**
 * Crops a picture to a fixed aspect: the picture can be moved and pinch-zoomed under a frame of
 * the chosen aspect in the middle of the view, and {@link #getOutput()} returns the framed part.
 * Set up with {@code load(uri).withAspect(w, h).initialize(context)}.
 */
public class CropView extends View {

    /** The loading step: the aspect, then initialize to decode and show the picture. */
    public class LoadRequest {
        private final Uri uri;
        private int aspectX = 1;
        private int aspectY = 1;

        LoadRequest(Uri uri) {
            this.uri = uri;
        }

        public LoadRequest withAspect(int x, int y) {
            // Values below 1 become 1, so layoutFrame never divides by zero or flips the frame.
            aspectX = Math.max(1, x);
            aspectY = Math.max(1, y);
            return this;
        }

        public void initialize(Context context) {
            CropView.this.aspectX = aspectX;
            CropView.this.aspectY = aspectY;
            // An unreadable Uri or undecodable data leaves bitmap null, and then nothing is drawn
            // and getOutput returns null.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                bitmap = null;
            }
            // Clearing fitted makes the next draw fit the new picture and aspect, discarding any
            // earlier pan or zoom.
            fitted = false;
            invalidate();
        }
    }

    private final Matrix matrix = new Matrix();
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private int aspectX = 1;
    private int aspectY = 1;
    private boolean fitted;
    private float lastX;
    private float lastY;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.parseColor("#99000000"));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                // A pinch that zooms out too far is scaled back up here, so the smallest zoom is
                // the one that just covers the frame.
                keepCovered();
                invalidate();
                return true;
            }
        });
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(uri);
    }

    private void layoutFrame() {
        float w = getWidth() * 0.9f;
        // The frame is 90% of the view's width unless that is too tall, then 90% of its height. A
        // 1000 by 800 view at 16:9 gives 900 by 506.25; at 1:1, 900 high exceeds 720, so the frame
        // becomes 720 by 720 with its left edge at 140.
        float h = w * aspectY / aspectX;
        if (h > getHeight() * 0.9f) {
            h = getHeight() * 0.9f;
            w = h * aspectX / aspectY;
        }
        frame.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    private void fit() {
        // A view not yet laid out has width 0; fitted then stays false and the next draw tries
        // again.
        if (bitmap == null || getWidth() == 0) return;
        layoutFrame();
        // The larger ratio makes the picture cover the frame on both axes: a 2000 by 1000 picture
        // in a 900 by 506.25 frame takes 0.50625 rather than 0.45 and becomes 1012.5 by 506.25,
        // centred on the frame.
        float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
        fitted = true;
    }

    /** Keeps the frame covered by the picture after a move or a zoom. */
    private void keepCovered() {
        if (bitmap == null) return;
        RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(shown);
        // Scaling up around the frame centre comes first, because the shift below can only close a
        // gap once the picture is at least as large as the frame.
        if (shown.width() < frame.width() || shown.height() < frame.height()) {
            float s = Math.max(frame.width() / shown.width(), frame.height() / shown.height());
            matrix.postScale(s, s, frame.centerX(), frame.centerY());
            shown.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(shown);
        }
        float dx = 0;
        float dy = 0;
        // With the picture at least frame-sized, only one side per axis can leave a gap; if the
        // picture's left edge sits at 100 and the frame's at 50, dx is -50.
        if (shown.left > frame.left) dx = frame.left - shown.left;
        else if (shown.right < frame.right) dx = frame.right - shown.right;
        if (shown.top > frame.top) dy = frame.top - shown.top;
        else if (shown.bottom < frame.bottom) dy = frame.bottom - shown.bottom;
        matrix.postTranslate(dx, dy);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame depends on the view size, so the next draw refits the picture, and any pan or
        // zoom is lost.
        fitted = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        if (!fitted) fit();
        canvas.drawBitmap(bitmap, matrix, null);
        Path mask = new Path();
        // Even-odd filling of the view rectangle plus the frame leaves the frame's inside
        // undarkened, so only the area around it is masked.
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mask.addRect(frame, Path.Direction.CW);
        canvas.drawPath(mask, maskPaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first; panning is skipped while a pinch is in
        // progress or more than one finger is down.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepCovered();
                    invalidate();
                }
                // The last point is updated even when no pan happened, so the picture does not
                // jump when a pinch ends.
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_UP: {
                // The lifted pointer's index is avoided: if pointer 0 lifts, pointer 1 becomes the
                // drag point, otherwise pointer 0.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                return true;
            }
            default:
                return true;
        }
    }

    /** The part of the picture inside the frame, at the picture's own resolution; null before a picture is loaded. */
    public Bitmap getOutput() {
        if (bitmap == null) return null;
        // Fitting here lets a crop be taken before the first draw; before layout the frame is
        // empty, so the result is null.
        if (!fitted) fit();
        Matrix inverse = new Matrix();
        // Inversion fails only for a degenerate matrix, for example one with zero scale.
        if (!matrix.invert(inverse)) return null;
        RectF src = new RectF(frame);
        // With scale 0.5 and offset (50, 100), a frame from (50, 100) to (550, 600) maps back to
        // picture pixels (0, 0) to (1000, 1000).
        inverse.mapRect(src);
        int left = Math.max(0, Math.round(src.left));
        int top = Math.max(0, Math.round(src.top));
        // Rounding can push the region a pixel past the picture, so it is clamped to the bitmap's
        // bounds before createBitmap.
        int width = Math.min(bitmap.getWidth() - left, Math.round(src.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(src.height()));
        if (width <= 0 || height <= 0) return null;
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }
}
