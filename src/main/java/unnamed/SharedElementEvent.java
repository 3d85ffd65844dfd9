package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/** Hands the image list's layout manager to the screen that runs the shared-element transition. */
public class SharedElementEvent {
    private RecyclerView.LayoutManager layoutManager;

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }
}
