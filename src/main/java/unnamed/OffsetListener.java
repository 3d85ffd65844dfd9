package unnamed;

import com.dalronia.carrytreasure.xrecycleview.XRecyclerView;

/**
 * A tab page under a collapsing header: the header asks it for its list, so that the list can
 * follow the header's offset.
 */
public interface OffsetListener {

    XRecyclerView getRecyclerView();
}
