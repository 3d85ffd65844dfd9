package unnamed;

import com.dalronia.carrytreasure.bean.team.NodeInfo;
import com.dalronia.carrytreasure.sortlistview.SortModel;

import java.util.Comparator;

/**
 * Orders list rows (contacts, team member nodes) by their sort letter: "@" first, "#" (no
 * letter) last, the letters A–Z in between.
 */
public class PinyinComparator implements Comparator<Object> {

    /** The sort letter of a contact row (SortModel) or of a team member node (NodeInfo). */
    private static String letters(Object row) {
        String l = row instanceof SortModel ? ((SortModel) row).getSortLetters()
                : row instanceof NodeInfo ? ((NodeInfo) row).getSortletters() : null;
        return l == null ? "#" : l;
    }

    @Override
    public int compare(Object a, Object b) {
        String la = letters(a);
        String lb = letters(b);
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
