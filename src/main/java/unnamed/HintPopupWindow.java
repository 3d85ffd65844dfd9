package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A full-screen confirm popup on a transparent background: the given layout with the message in
 * its message view (pop_hint_msg_content or pop_hint_msg_title, where the layout has one). The
 * caller wires the buttons through getContentView() and shows it with showAtLocation; its
 * pop_hint_btn_cancel view, if any, and the menu key close it. HintPopup is the same popup.
 */
public class HintPopupWindow extends PopupWindow {

    public HintPopupWindow(int layoutRes, Context context) {
        this(layoutRes, context, null);
    }

    public HintPopupWindow(int layoutRes, Context context, CharSequence message) {
        super(context);
        View content = LayoutInflater.from(context).inflate(layoutRes, null);
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        if (message != null) {
            TextView text = find(context, content, "pop_hint_msg_content");
            if (text == null) {
                text = find(context, content, "pop_hint_msg_title");
            }
            if (text != null) {
                text.setText(message);
                text.setVisibility(View.VISIBLE);
            }
        }
        View cancel = find(context, content, "pop_hint_btn_cancel");
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        content.setFocusableInTouchMode(true);
        content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(Context context, View root, String idName) {
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        if (id == 0) {
            return null;
        }
        View v = root.findViewById(id);
        return v instanceof TextView ? (T) v : null;
    }
}
