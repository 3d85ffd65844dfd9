package unnamed;

/** The draggable-rows adapter contract under the name some adapters use; see {@link ItemTouchHelperAdapter}. */
public interface DragAdapter extends ItemTouchHelperAdapter {
}
