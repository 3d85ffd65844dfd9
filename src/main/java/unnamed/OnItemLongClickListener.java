package unnamed;

/** The row long-press listener under the name some lists use; see {@link ItemLongClickListener}. */
public interface OnItemLongClickListener extends ItemLongClickListener {
}
