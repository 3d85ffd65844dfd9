package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a tip view is placed relative to the highlighted view (obfuscated name kept from the
 * callers). Two placements combine into one list: {@code l10.b.a.a(l10.f.a)}.
 */
public abstract class l10 {

    /** Combines this placement with another. */
    public List<l10> a(l10 other) {
        List<l10> list = new ArrayList<>();
        list.add(this);
        list.add(other);
        return list;
    }

    /** Tip below the highlighted view (its top to the highlight's bottom). */
    public static final class b extends l10 {
        public static final b a = new b();

        private b() {
        }
    }

    /** Tip aligned with the highlighted view's end edge. */
    public static final class f extends l10 {
        public static final f a = new f();

        private f() {
        }
    }
}
