/*
 * Owns the view's image matrix and drives it from touch. onTouch feeds a pinch detector and a
 * gesture detector, each gesture edits suppMatrix, and apply keeps the picture in place and sets
 * baseMatrix times suppMatrix on the view. update must run after the drawable or the size changes,
 * because it recomputes the fit in baseMatrix and clears the zoom. Single taps go to the view-tap
 * and photo-tap listeners.
 */
package com.dalronia.carrytreasure.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import unnamed.PhotoTapHelper;

/**
 * Makes an ImageView zoomable: pinch or double-tap to zoom (1x to 3x), drag to move a zoomed
 * picture; a single tap is reported to the tap listeners.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    /** A tap anywhere on the view, at view coordinates. */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    /**
     * baseMatrix fits the drawable into the view, and suppMatrix holds the user's zoom and pan on
     * top of it.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * drawMatrix holds their product and is reused rather than allocated on each update.
     */
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnViewTapListener viewTapListener;
    private PhotoTapHelper.PhotoTapListener photoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Clamps the new zoom to 1..3, then scales by the ratio still needed: at
                        // zoom 2.5, a pinch factor of 1.5 gives target 3, so the factor is 1.2.
                        float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
                        float factor = target / getScale();
                        suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        apply();
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Returning false at zoom 1 or below leaves a fitted picture unpannable.
                if (getScale() <= 1f) return false;
                suppMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles around the tapped point: above about 1x it zooms back to 1, otherwise to
                // 2, and the small margin treats a zoom just above 1 as fitted.
                float target = getScale() > 1.01f ? 1f : 2f;
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The view listener gets raw view coordinates for any tap. The photo listener
                // fires only for taps inside the drawn picture, given as fractions of its size: a
                // tap 50 px right of the left edge of a 200 px wide picture gives x 0.25.
                if (viewTapListener != null) viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                if (photoTapListener != null) {
                    RectF rect = displayRect();
                    if (rect != null && rect.contains(e.getX(), e.getY())) {
                        photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
                                (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                    }
                }
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public void setOnPhotoTapListener(PhotoTapHelper.PhotoTapListener listener) {
        photoTapListener = listener;
    }

    /** The current zoom, 1 for the picture fitted into the view. */
    public float getScale() {
        // Reads the x scale of suppMatrix alone, so the fit in baseMatrix is not counted; this
        // works because only uniform scales and translations are posted to it.
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Fits the picture into the view again (after a new picture or a size change). */
    public void update() {
        Drawable d = imageView.getDrawable();
        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        // With no drawable, an unsized view or a drawable without intrinsic size, baseMatrix stays
        // the identity.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private RectF displayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) return null;
        // Maps the drawable's intrinsic bounds through baseMatrix and then suppMatrix to get where
        // the picture lands in the view.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(rect);
        return rect;
    }

    /** Keeps a zoomed picture covering the view (no empty borders when panning). */
    private void apply() {
        RectF rect = displayRect();
        if (rect != null) {
            int vw = imageView.getWidth();
            int vh = imageView.getHeight();
            float dx = 0;
            float dy = 0;
            // Each axis is handled alone. A picture narrower than the view is centred: width 300
            // in a 400 view with left 20 shifts by 30. A wider picture is pulled back only when
            // one of its edges leaves a gap.
            if (rect.width() <= vw) dx = (vw - rect.width()) / 2 - rect.left;
            else if (rect.left > 0) dx = -rect.left;
            else if (rect.right < vw) dx = vw - rect.right;
            if (rect.height() <= vh) dy = (vh - rect.height()) / 2 - rect.top;
            else if (rect.top > 0) dy = -rect.top;
            else if (rect.bottom < vh) dy = vh - rect.bottom;
            // The correction goes into suppMatrix, so later gestures start from the corrected
            // position.
            suppMatrix.postTranslate(dx, dy);
        }
        // Runs even without a drawable, so the reset done in update always reaches the view.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see every event, and the event counts as handled if either one used it.
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        // While the picture is zoomed, the parent is told not to intercept, so drags pan the
        // picture instead of going to the parent.
        if (getScale() > 1f && v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled;
    }
}
