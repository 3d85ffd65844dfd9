/*
 * Keeps one child per state (content, error, empty, loading, center) in a FrameLayout and shows
 * only the child matching viewState. Layout attributes may inflate the four non-content views and
 * choose the starting state; the first other child added through any addView or addViewInLayout
 * overload is recorded as the content view, so a child declared in XML becomes content.
 * onAttachedToWindow demands a content view and applies visibility, after which setViewState
 * switches states. putStateView and its inflating wrappers replace a state's view at runtime,
 * removing the old child first.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.dalronia.saleshelper.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

public class MultiStateView extends FrameLayout {
    public LayoutInflater inflater;
    public static final int STATE_CONTENT = 0;
    public static final int STATE_ERROR = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_LOADING = 3;
    public static final int STATE_CENTER = 4;
    // The same states under the names the screens use.
    public static final int VIEW_STATE_CONTENT = STATE_CONTENT;
    public static final int VIEW_STATE_ERROR = STATE_ERROR;
    public static final int VIEW_STATE_EMPTY = STATE_EMPTY;
    public static final int VIEW_STATE_LOADING = STATE_LOADING;

    public View contentView;
    public View errorView;
    public View emptyView;
    public View loadingView;
    public View centerView;

    /**
     * Starts as STATE_CONTENT and changes only through the layout attribute or setViewState.
     */
    private int viewState = STATE_CONTENT;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewState {
    }

    @Nullable
    public View getView(@ViewState int state) {
        return getViewForState(state);
    }

    /**
     * Null when the state has no view yet or the number matches none of the five constants.
     */
    @Nullable
    public View getViewForState(@ViewState int state) {
        switch (state) {
            case STATE_LOADING:
                return loadingView;
            case STATE_EMPTY:
                return emptyView;
            case STATE_ERROR:
                return errorView;
            case STATE_CONTENT:
                return contentView;
            case STATE_CENTER:
                return centerView;
        }
        return null;
    }

    /**
     * Every add overload runs isContentView first, so a plain child is taken as content while
     * views already held in a state field are added unchanged.
     */
    @Override
    public void addView(View child) {
        if (isContentView(child)) {
            contentView = child;
        }
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        if (isContentView(child)) {
            contentView = child;
        }
        super.addView(child, index);
    }

    /**
     * The same rule covers children added during layout, which bypass addView.
     */
    @Override
    public boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
        if (isContentView(child)) {
            contentView = child;
        }
        return super.addViewInLayout(child, index, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (isContentView(child)) {
            contentView = child;
        }
        super.addView(child, index, params);
    }

    @Override
    public boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        if (isContentView(child)) {
            contentView = child;
        }
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (isContentView(child)) {
            contentView = child;
        }
        super.addView(child, params);
    }

    @Override
    public void addView(View child, int width, int height) {
        if (isContentView(child)) {
            contentView = child;
        }
        super.addView(child, width, height);
    }

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    /**
     * Runs before the framework adds any children declared in XML, so these state views are
     * already in their fields when content arrives.
     */
    public final void initAttributes(AttributeSet attrs) {
        inflater = LayoutInflater.from(getContext());
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MultiStateView);
        // A missing attribute yields -1, so only a supplied layout is inflated. The field is
        // assigned before addView, so isContentView rejects the view and it is never taken for
        // content.
        int loadingViewResId = a.getResourceId(3, -1);
        if (loadingViewResId > -1) {
            loadingView = inflater.inflate(loadingViewResId, this, false);
            ViewGroup.LayoutParams lp = loadingView.getLayoutParams();
            addView(loadingView, lp);
        }

        int emptyViewResId = a.getResourceId(1, -1);
        if (emptyViewResId > -1) {
            emptyView = inflater.inflate(emptyViewResId, this, false);
            ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
            addView(emptyView, lp);
        }

        int errorViewResId = a.getResourceId(2, -1);
        if (errorViewResId > -1) {
            errorView = inflater.inflate(errorViewResId, this, false);
            ViewGroup.LayoutParams lp = errorView.getLayoutParams();
            addView(errorView, lp);
        }

        int centerViewResId = a.getResourceId(0, -1);
        if (centerViewResId > -1) {
            centerView = inflater.inflate(centerViewResId, this, false);
            ViewGroup.LayoutParams lp = centerView.getLayoutParams();
            addView(centerView, lp);
        }

        // Values 0 to 4 select the matching state; any other number leaves viewState at
        // STATE_CONTENT.
        int viewState = a.getInt(4, STATE_CONTENT);
        switch (viewState) {
            case STATE_LOADING:
                this.viewState = STATE_LOADING;
                break;
            case STATE_EMPTY:
                this.viewState = STATE_EMPTY;
                break;
            case STATE_ERROR:
                this.viewState = STATE_ERROR;
                break;
            case STATE_CONTENT:
                this.viewState = STATE_CONTENT;
                break;
            case STATE_CENTER:
                this.viewState = STATE_CENTER;
                break;
        }
        a.recycle();
    }

    /**
     * Once a different view holds the content slot this returns false, so only the first
     * qualifying child becomes content; otherwise it is true unless the view is one of the four
     * state views. With contentView null, a TextView gives true and the loading view false; with
     * contentView set to A, adding A again gives true and B gives false.
     */
    public final boolean isContentView(View view) {
        if (contentView != null && contentView != view)
            return false;

        return view != loadingView
                && view != errorView
                && view != emptyView
                && view != centerView;
    }

    /**
     * Shows the current state's view and sets every other existing state view to GONE; unknown
     * state numbers fall to content. The shown view must exist: requireNonNull throws
     * NullPointerException naming it, e.g. switching to STATE_ERROR with no error view.
     */
    public final void updateViewVisibility() {
        switch (viewState) {
            case STATE_EMPTY:
                Objects.requireNonNull(emptyView, "Empty View");
                emptyView.setVisibility(View.VISIBLE);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
                if (centerView != null) {
                    centerView.setVisibility(View.GONE);
                }
                break;
            case STATE_LOADING:
                Objects.requireNonNull(loadingView, "Loading View");
                loadingView.setVisibility(View.VISIBLE);
                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (centerView != null) {
                    centerView.setVisibility(View.GONE);
                }
                break;
            case STATE_ERROR:
                Objects.requireNonNull(errorView, "Error View");
                errorView.setVisibility(View.VISIBLE);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (centerView != null) {
                    centerView.setVisibility(View.GONE);
                }
                break;
            case STATE_CENTER:
                Objects.requireNonNull(centerView, "center View");
                centerView.setVisibility(View.VISIBLE);
                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                break;
            case STATE_CONTENT:
            default:
                Objects.requireNonNull(contentView, "Content View");
                contentView.setVisibility(View.VISIBLE);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (centerView != null) {
                    centerView.setVisibility(View.GONE);
                }
                break;
        }
    }

    public void inflateStateLayout(@LayoutRes int layoutResId, @ViewState int state) {
        inflateStateView(layoutResId, state, false);
    }

    /**
     * Inflating against this layout without attaching gives the view this FrameLayout's layout
     * params before putStateView adds it; the inflater is created here if not yet set.
     */
    public void inflateStateView(@LayoutRes int layoutResId, @ViewState int state, boolean switchToState) {
        if (inflater == null)
            inflater = LayoutInflater.from(getContext());

        View view = inflater.inflate(layoutResId, this, false);
        putStateView(view, state, switchToState);
    }

    public void setStateView(View view, @ViewState int state) {
        putStateView(view, state, false);
    }

    /**
     * Each field is set before addView, so isContentView accepts the view only for STATE_CONTENT.
     * A state number matching no case adds nothing but still reaches the visibility step.
     */
    public void putStateView(View view, @ViewState int state, boolean switchToState) {
        switch (state) {
            case STATE_CONTENT:
                if (contentView != null)
                    removeView(contentView);

                contentView = view;
                addView(contentView);
                break;
            case STATE_ERROR:
                if (errorView != null)
                    removeView(errorView);

                errorView = view;
                addView(errorView);
                break;
            case STATE_EMPTY:
                if (emptyView != null)
                    removeView(emptyView);

                emptyView = view;
                addView(emptyView);
                break;
            case STATE_LOADING:
                if (loadingView != null)
                    removeView(loadingView);

                loadingView = view;
                addView(loadingView);
                break;
            case STATE_CENTER:
                if (centerView != null)
                    removeView(centerView);

                centerView = view;
                addView(centerView);
                break;
        }

        // With switchToState, setViewState reapplies visibility only when the state differs from
        // the current one. Otherwise a view for a state not shown is hidden, while one for the
        // current state keeps the visibility it was created with.
        if (switchToState) {
            this.setViewState(state);
        } else if (state != viewState) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Attaching without a content view throws IllegalArgumentException, before
        // updateViewVisibility runs.
        if (contentView == null)
            throw new IllegalArgumentException("Content view is not defined");

        updateViewVisibility();
    }

    public @ViewState int getViewState() {
        return viewState;
    }

    /**
     * Setting the current state again does nothing, so visibility is recomputed only on an actual
     * change.
     */
    public void setViewState(@ViewState int state) {
        if (state != viewState) {
            viewState = state;
            updateViewVisibility();
        }
    }
}
