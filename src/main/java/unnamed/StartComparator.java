/*
 * Sorts range items by ascending start; starts 3 and 7 give -4, placing 3 first.
 */
package unnamed;

import java.util.Comparator;

public class StartComparator implements Comparator<RangeItem> {

    @Override
    public int compare(RangeItem p1, RangeItem p2) {

        // 按起点从小到大排序
        return p1.getStart() - p2.getStart();
    }
}
