package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Draws a sticky header view at a place worked out by the header manager. */
public interface HeaderDrawer {
    void drawHeader(RecyclerView parent, Canvas canvas, View header, Rect offset);
}
