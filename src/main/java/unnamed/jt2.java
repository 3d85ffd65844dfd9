package unnamed;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Default pull-to-refresh check under its obfuscated name.
 */
public final class jt2 {
    private jt2() {
    }

    /** True when the content is scrolled to its top, so a pull may start. */
    public static boolean b(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }
}
