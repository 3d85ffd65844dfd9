package unnamed;

import android.view.View;

/**
 * Tap on a list item: its position, its data and the view that was tapped. Listeners that do
 * not care about the view override the two-argument form, which the three-argument one hands on
 * to. It is an {@link OnItemClickListener}, so it fits the adapters that take one.
 */
public interface ItemClickListener extends OnItemClickListener {

    default void onItemClick(int position, Object data, View view) {
        onItemClick(position, data);
    }

    @Override
    default void onItemClick(int position, Object data) {
    }
}
