/*
 * A RecyclerView that draws each child as if mounted on a cylinder turning about the vertical
 * axis. init fixes the wheel geometry, and onLayout records the view's size in bounds. On every
 * frame, drawChild uses both to rotate each child by its horizontal distance from the centre. It
 * also pushes the child back along Z, so off-centre items appear to curve away.
 */
package org.feezu.liuli.timeselector.wheelview3d;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.WheelLayoutUtils;

public class WheelRecyclerView extends RecyclerView {

    public Camera camera;
    public Matrix matrix;
    public Rect bounds;

    public int itemCount;
    public int itemSize;
    public float anglePerItem;
    public float radius;

    public WheelRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public WheelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        camera = new Camera();
        matrix = new Matrix();
        bounds = new Rect();

        itemCount = 3;
        itemSize = 60;
        // Spreads 180 degrees over 2*itemCount+1 rows. With itemCount 3 each step is 180/7, about
        // 25.7 degrees.
        anglePerItem = 180f / (itemCount * 2 + 1);
        // The radius is derived from the item size and the angle step. drawChild uses it for both
        // the sideways shift and the depth push, so changing either input reshapes the whole
        // curve.
        radius = (float) WheelLayoutUtils.computeRadius(itemSize, anglePerItem);

        camera.setLocation(0, 0, -8 * 4);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Bounds start at 0, so their centre is in the same local coordinates as the children's
        // left and right edges, which drawChild compares against it.
        bounds.set(0, 0, r - l, b - t);
    }

    // Rotates each child around the Y axis by its horizontal distance from the centre.
    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        float centerX = bounds.exactCenterX();
        float centerY = bounds.exactCenterY();
        float viewX = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()).exactCenterX();
        float offset = viewX - centerX;
        // The angle grows linearly with distance. A child 60 px right of centre, with itemSize 60,
        // turns by one anglePerItem, about 25.7 degrees.
        float rotate = (anglePerItem * offset) / itemSize;
        if (Math.abs(rotate) >= 90) {
            rotate = 90;
        }
        // The child is shifted by offset minus radius*sin(angle), so it lands where an arc of that
        // radius would place it rather than at its flat scroll position. At the centre the shift
        // is 0.
        float scaleX = offset - radius * (float) Math.sin(Math.toRadians(rotate));
        canvas.save();
        canvas.translate(-scaleX, 0);
        camera.save();
        // The depth push is radius*(1-|cos|): 0 at the centre and the full radius at 90 degrees,
        // so items farther out recede.
        float translateZ = (float) (radius * (1 - Math.abs(Math.cos(Math.toRadians(rotate)))));
        camera.translate(0, 0, translateZ);
        camera.rotateY(rotate);
        camera.getMatrix(matrix);
        camera.restore();
        // The pre- and post-translations move the pivot to the child's centre and the view's
        // vertical centre, so the rotation turns the child in place rather than about the canvas
        // origin.
        matrix.preTranslate(-viewX, -centerY);
        matrix.postTranslate(viewX, centerY);
        canvas.concat(matrix);
        boolean ret = super.drawChild(canvas, child, drawingTime);
        // Restoring the canvas here, like restoring the camera above, keeps one child's transform
        // from leaking into the next child drawn.
        canvas.restore();
        return ret;
    }

}
