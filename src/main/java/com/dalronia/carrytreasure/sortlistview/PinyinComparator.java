package com.dalronia.carrytreasure.sortlistview;

import java.util.Comparator;

/**
 * Orders contacts by their index letter: "@" (pinned groups) first, "#" (names not starting with
 * a letter) last, the letters A-Z in between.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        String a = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
        String b = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
        if (a.equals(b)) return 0;
        if ("@".equals(a) || "#".equals(b)) return -1;
        if ("#".equals(a) || "@".equals(b)) return 1;
        return a.compareTo(b);
    }
}
