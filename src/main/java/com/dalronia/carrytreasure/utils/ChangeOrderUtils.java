package com.dalronia.carrytreasure.utils;

import com.dalronia.carrytreasure.bean.SprdsDetail;

import java.util.ArrayList;
import java.util.List;

/** Groups products by company. */
public class ChangeOrderUtils {

    private ChangeOrderUtils() {
    }

    /**
     * The products grouped by company key, the groups in the order of compOrder and each group
     * in its original order; products of companies not in compOrder come last.
     */
    public static List<SprdsDetail> changeOrder(List<SprdsDetail> list, List<String> compOrder) {
        List<SprdsDetail> result = new ArrayList<>();
        List<SprdsDetail> rest = new ArrayList<>(list);
        for (String comp : compOrder) {
            for (SprdsDetail d : list) {
                if (comp != null && comp.equals(d.getCompkey())) {
                    result.add(d);
                    rest.remove(d);
                }
            }
        }
        result.addAll(rest);
        return result;
    }
}
