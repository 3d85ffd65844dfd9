// Part of the stand-in for the 3D wheel library (the app's org.feezu...wheelview3d.WheelView3D and
// com.jp.wheelview3d; not served by any registry here), under the name the in-source WheelView3D
// imports: what a wheel's decoration knows of the selection.
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public abstract class WheelState extends RecyclerView.ItemDecoration {
    /** The index of the item at the wheel's centre, or -1 before there is one. */
    public int selectedIndex = -1;
}
