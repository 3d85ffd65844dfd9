package unnamed;

import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pull-to-refresh handler under its obfuscated name: a(frame, content, header) decides whether a
 * pull may start, a(frame) starts the refresh. Being a PtrHandler, an implementer can be handed
 * to PtrFrameLayout.setPtrHandler.
 */
public interface kt2 extends PtrHandler {
    boolean a(PtrFrameLayout frame, View content, View header);

    void a(PtrFrameLayout frame);

    @Override
    default boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return a(frame, content, header);
    }

    @Override
    default void onRefreshBegin(PtrFrameLayout frame) {
        a(frame);
    }
}
