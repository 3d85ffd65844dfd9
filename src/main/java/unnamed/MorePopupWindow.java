package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

/**
 * Full-screen "more" menu over a dimmed background. Every view with an id in the menu layout
 * reports its clicks to the listener given; a tap on the dimmed area outside the menu closes it.
 */
public class MorePopupWindow extends PopupWindow {
    private final Activity activity;
    private final View.OnClickListener itemsOnClick;
    private final View menuView;

    public MorePopupWindow(Activity activity, int layoutRes, View.OnClickListener itemsOnClick) {
        super(activity);
        this.activity = activity;
        this.itemsOnClick = itemsOnClick;
        this.menuView = LayoutInflater.from(activity).inflate(layoutRes, null);
    }

    /** Puts the menu in the window and wires its items; call once before showAtView. */
    public void initWindow() {
        setContentView(menuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        wireItems(menuView);
        // A tap that lands on the root (the dimmed area, not an item) closes the menu.
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWindow();
            }
        });
    }

    private void wireItems(View view) {
        if (view != menuView && view.getId() != View.NO_ID) {
            view.setOnClickListener(itemsOnClick);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                wireItems(group.getChildAt(i));
            }
        }
    }

    /** Shows the menu over the window of anchor; its content slides up in durationMs. */
    public void showAtView(View anchor, int durationMs) {
        if (activity.isFinishing() || isShowing()) {
            return;
        }
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        if (menuView instanceof ViewGroup && ((ViewGroup) menuView).getChildCount() > 0) {
            TranslateAnimation slide = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
            slide.setDuration(durationMs);
            ((ViewGroup) menuView).getChildAt(0).startAnimation(slide);
        }
    }

    public void dismissWindow() {
        if (isShowing()) {
            dismiss();
        }
    }
}
