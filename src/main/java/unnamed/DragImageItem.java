package unnamed;

/** A picture the drag-to-close image viewer can show. */
public interface DragImageItem {
    /** Address of the picture. */
    String getDragImageUrl();
}
