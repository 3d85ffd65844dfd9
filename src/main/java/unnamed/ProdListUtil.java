package unnamed;

import com.dalronia.carrytreasure.bean.SprdsDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordering of the products shown together on the product detail screen.
 */
public final class ProdListUtil {
    private ProdListUtil() {
    }

    /**
     * Groups the products by company key in the order of compkeys. Inside a group the product
     * prodkey comes first, then main products (classtype "M" or "A"), then the riders; otherwise
     * the incoming order is kept. Products whose company is not in compkeys go last.
     */
    public static List<SprdsDetail> arrange(List<SprdsDetail> details, List<String> compkeys, String prodkey) {
        List<SprdsDetail> result = new ArrayList<>();
        if (details == null) {
            return result;
        }
        List<SprdsDetail> rest = new ArrayList<>(details);
        if (compkeys != null) {
            for (String compkey : compkeys) {
                List<SprdsDetail> group = new ArrayList<>();
                for (SprdsDetail d : rest) {
                    if (compkey != null && compkey.equals(d.getCompkey())) {
                        group.add(d);
                    }
                }
                rest.removeAll(group);
                result.addAll(orderGroup(group, prodkey));
            }
        }
        result.addAll(orderGroup(rest, prodkey));
        return result;
    }

    private static List<SprdsDetail> orderGroup(List<SprdsDetail> group, String prodkey) {
        List<SprdsDetail> first = new ArrayList<>();
        List<SprdsDetail> mains = new ArrayList<>();
        List<SprdsDetail> riders = new ArrayList<>();
        for (SprdsDetail d : group) {
            if (prodkey != null && prodkey.equals(d.getProdkey())) {
                first.add(d);
            } else if ("M".equalsIgnoreCase(d.getClasstype()) || "A".equalsIgnoreCase(d.getClasstype())) {
                mains.add(d);
            } else {
                riders.add(d);
            }
        }
        first.addAll(mains);
        first.addAll(riders);
        return first;
    }
}
