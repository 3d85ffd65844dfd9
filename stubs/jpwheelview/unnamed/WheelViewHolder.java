// Part of the stand-in for the 3D wheel library (not served by any registry here), under the name
// the in-source WheelRecyclerAdapter imports: the holder of one blank wheel slot.
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class WheelViewHolder extends RecyclerView.ViewHolder {
    public WheelViewHolder(View itemView) {
        super(itemView);
    }
}
