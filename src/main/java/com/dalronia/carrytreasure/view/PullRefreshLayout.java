/*
 * Wraps the pull-to-refresh frame so a page sets just one listener. The header is built, attached
 * and configured in the constructor. The handler lets a pull start only when the content is
 * scrolled to its top.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * The home page's pull-to-refresh frame with the app's refresh header. The page's listener runs
 * when the user pulls far enough; the page closes the header with {@link #refreshComplete()}.
 */
public class PullRefreshLayout extends PtrFrameLayout {

    public interface OnPullRefreshListener {
        void onRefresh();
    }

    private final CustomPtrHeader header;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new CustomPtrHeader(context, true);
        setHeaderView(header);
        // The header is both the visible header view and a UI handler, so it follows the pull and
        // refresh states.
        addPtrUIHandler(header);
        header.configureFrame(this);
        // A mostly sideways drag does not start a pull.
        disableWhenHorizontalMove(true);
    }

    public void setOnPullRefreshListener(final OnPullRefreshListener listener) {
        setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A null listener still lets the pull start, but nothing runs.
                if (listener != null) listener.onRefresh();
            }
        });
    }
}
