package unnamed;

/** A range known by where it starts (StartComparator sorts by it). */
public interface RangeItem {
    int getStart();
}
