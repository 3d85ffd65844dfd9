package unnamed;

import com.dalronia.carrytreasure.sortlistview.SortModel;

import java.util.Comparator;

/**
 * Orders list rows by their sort letter: "@" first, "#" (no letter) last, the letters A–Z in
 * between.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel a, SortModel b) {
        String la = a.getSortLetters() == null ? "#" : a.getSortLetters();
        String lb = b.getSortLetters() == null ? "#" : b.getSortLetters();
        if (la.equals(lb)) {
            return 0;
        }
        if ("@".equals(la) || "#".equals(lb)) {
            return -1;
        }
        if ("#".equals(la) || "@".equals(lb)) {
            return 1;
        }
        return la.compareTo(lb);
    }
}
