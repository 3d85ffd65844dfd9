package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of one highlight tip (obfuscated name kept from the callers), built with
 * {@code new sr1.a()...a()}.
 */
public class sr1 {
    public int highlightViewId;
    public int tipsLayoutId;
    public xm3 shape;
    public float horizontalPadding;
    public float verticalPadding;
    public List<l10> constraints = new ArrayList<>();
    public zg2 marginOffset;

    /** Builder. */
    public static class a {
        private final sr1 p = new sr1();

        /** Id of the view to highlight. */
        public a g(int viewId) {
            p.highlightViewId = viewId;
            return this;
        }

        /** Layout of the tip. */
        public a k(int layoutId) {
            p.tipsLayoutId = layoutId;
            return this;
        }

        /** Shape of the highlight. */
        public a d(xm3 shape) {
            p.shape = shape;
            return this;
        }

        /** Horizontal padding of the highlight, px. */
        public a e(float padding) {
            p.horizontalPadding = padding;
            return this;
        }

        /** Vertical padding of the highlight, px. */
        public a c(float padding) {
            p.verticalPadding = padding;
            return this;
        }

        /** Where the tip goes. */
        public a b(List<l10> constraints) {
            p.constraints = constraints;
            return this;
        }

        /** Offset of the tip. */
        public a h(zg2 offset) {
            p.marginOffset = offset;
            return this;
        }

        public sr1 a() {
            return p;
        }
    }
}
