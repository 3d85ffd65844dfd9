package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a tip view is placed relative to the highlighted view. Two placements combine into one
 * list: {@code TopToBottomOfHighlight.INSTANCE.plus(EndToEndOfHighlight.INSTANCE)}.
 */
public abstract class TipConstraint {

    /** Combines this placement with another. */
    public List<TipConstraint> plus(TipConstraint other) {
        List<TipConstraint> list = new ArrayList<>();
        list.add(this);
        list.add(other);
        return list;
    }

    /** Tip below the highlighted view (its top to the highlight's bottom). */
    public static final class TopToBottomOfHighlight extends TipConstraint {
        public static final TopToBottomOfHighlight INSTANCE = new TopToBottomOfHighlight();

        private TopToBottomOfHighlight() {
        }
    }

    /** Tip aligned with the highlighted view's end edge. */
    public static final class EndToEndOfHighlight extends TipConstraint {
        public static final EndToEndOfHighlight INSTANCE = new EndToEndOfHighlight();

        private EndToEndOfHighlight() {
        }
    }
}
