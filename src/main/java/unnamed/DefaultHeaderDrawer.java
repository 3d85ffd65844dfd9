package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a header at its rectangle. When the list clips to its padding the header is clipped to
 * the padded area too, so it never draws over the padding.
 */
public class DefaultHeaderDrawer implements HeaderDrawer {

    public DefaultHeaderDrawer(OrientationHelper orientationHelper) {
    }

    @Override
    public void drawHeader(RecyclerView parent, Canvas canvas, View header, Rect offset) {
        canvas.save();
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager != null && manager.getClipToPadding()) {
            canvas.clipRect(parent.getPaddingLeft(), parent.getPaddingTop(),
                    parent.getWidth() - parent.getPaddingRight(), parent.getHeight() - parent.getPaddingBottom());
        }
        canvas.translate(offset.left, offset.top);
        header.draw(canvas);
        canvas.restore();
    }
}
