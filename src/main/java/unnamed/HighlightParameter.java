package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of one highlight tip, built with {@code new HighlightParameter.Builder()...build()}.
 */
public class HighlightParameter {
    public int highlightViewId;
    public int tipsLayoutId;
    public RoundedRectShape shape;
    public float horizontalPadding;
    public float verticalPadding;
    public List<TipConstraint> constraints = new ArrayList<>();
    public MarginOffset marginOffset;

    /** Builder. */
    public static class Builder {
        private final HighlightParameter p = new HighlightParameter();

        /** Id of the view to highlight. */
        public Builder setHighlightViewId(int viewId) {
            p.highlightViewId = viewId;
            return this;
        }

        /** Layout of the tip. */
        public Builder setTipsLayoutId(int layoutId) {
            p.tipsLayoutId = layoutId;
            return this;
        }

        /** Shape of the highlight. */
        public Builder setShape(RoundedRectShape shape) {
            p.shape = shape;
            return this;
        }

        /** Horizontal padding of the highlight, px. */
        public Builder setHorizontalPadding(float padding) {
            p.horizontalPadding = padding;
            return this;
        }

        /** Vertical padding of the highlight, px. */
        public Builder setVerticalPadding(float padding) {
            p.verticalPadding = padding;
            return this;
        }

        /** Where the tip goes. */
        public Builder setConstraints(List<TipConstraint> constraints) {
            p.constraints = constraints;
            return this;
        }

        /** Offset of the tip. */
        public Builder setMarginOffset(MarginOffset offset) {
            p.marginOffset = offset;
            return this;
        }

        public HighlightParameter build() {
            return p;
        }
    }
}
