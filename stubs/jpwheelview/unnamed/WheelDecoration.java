// Part of the stand-in for the 3D wheel library (not served by any registry here), under the name
// the in-source WheelView3D imports: draws the items' texts over the wheel's blank slots (the
// centre one in its own colour, the others fading and shrinking with their distance from the
// centre), two dividers around the centre, and keeps selectedIndex on the centre item.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.feezu.liuli.timeselector.wheelview3d.WheelRecyclerAdapter;
import org.feezu.liuli.timeselector.wheelview3d.WheelView3D;

public class WheelDecoration extends WheelState {

    /** Text alignment across the wheel: 1 start, 2 centre, 3 end. */
    private static final int GRAVITY_START = 1;
    private static final int GRAVITY_END = 3;

    private final WheelRecyclerAdapter adapter;
    private final int gravity;
    private final float gravityCoefficient;
    private final int textColor;
    private final int textColorCenter;
    private final float textSize;
    private final int dividerSize;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelDecoration(WheelRecyclerAdapter adapter, int gravity, float gravityCoefficient, int textColor,
                           int textColorCenter, float textSize, int dividerColor, int dividerSize) {
        this.adapter = adapter;
        this.gravity = gravity;
        this.gravityCoefficient = gravityCoefficient;
        this.textColor = textColor;
        this.textColorCenter = textColorCenter;
        this.textSize = textSize;
        this.dividerSize = dividerSize;
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStrokeWidth(1);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        boolean vertical = adapter.orientation != WheelView3D.HORIZONTAL;
        float centre = (vertical ? parent.getHeight() : parent.getWidth()) / 2f;
        int count = adapter.wheelAdapter == null ? 0 : adapter.wheelAdapter.getCount();

        int nearest = -1;
        float nearestDistance = Float.MAX_VALUE;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int index = parent.getChildAdapterPosition(child) - adapter.itemCount;
            if (index < 0 || index >= count) {
                continue; // one of the blank slots before the first or after the last item
            }
            float childCentre = vertical ? (child.getTop() + child.getBottom()) / 2f
                    : (child.getLeft() + child.getRight()) / 2f;
            float distance = Math.abs(childCentre - centre);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = index;
            }
        }
        if (nearest >= 0) {
            selectedIndex = nearest;
        }

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int index = parent.getChildAdapterPosition(child) - adapter.itemCount;
            if (index < 0 || index >= count) {
                continue;
            }
            float childCentre = vertical ? (child.getTop() + child.getBottom()) / 2f
                    : (child.getLeft() + child.getRight()) / 2f;
            // 0 at the centre, 1 one half-wheel away.
            float offset = Math.min(1f, Math.abs(childCentre - centre) / Math.max(1f, centre));
            float fade = 1f - gravityCoefficient * offset;
            textPaint.setTextSize(textSize * Math.max(0.5f, fade));
            textPaint.setColor(index == selectedIndex ? textColorCenter : textColor);
            textPaint.setAlpha(Math.max(40, Math.round(255 * fade)));
            String text = adapter.getItemText(index);
            if (text == null) {
                continue;
            }
            float textWidth = textPaint.measureText(text);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float x;
            float y;
            if (vertical) {
                if (gravity == GRAVITY_START) {
                    x = child.getLeft();
                } else if (gravity == GRAVITY_END) {
                    x = child.getRight() - textWidth;
                } else {
                    x = (child.getLeft() + child.getRight() - textWidth) / 2f;
                }
                y = childCentre - (fm.ascent + fm.descent) / 2f;
            } else {
                x = childCentre - textWidth / 2f;
                y = (child.getTop() + child.getBottom()) / 2f - (fm.ascent + fm.descent) / 2f;
            }
            c.drawText(text, x, y, textPaint);
        }

        float half = dividerSize / 2f;
        if (vertical) {
            c.drawLine(0, centre - half, parent.getWidth(), centre - half, dividerPaint);
            c.drawLine(0, centre + half, parent.getWidth(), centre + half, dividerPaint);
        } else {
            c.drawLine(centre - half, 0, centre - half, parent.getHeight(), dividerPaint);
            c.drawLine(centre + half, 0, centre + half, parent.getHeight(), dividerPaint);
        }
    }
}
