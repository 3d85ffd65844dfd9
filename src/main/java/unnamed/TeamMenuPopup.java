package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalronia.saleshelper.R;

/**
 * Bottom menu of a file in the team data library. Every item reports its click to the listener
 * given; "move" (R.id.btn_move) shows only for a team admin (role "1") or the file's uploader.
 * A tap outside the items closes the menu.
 */
public class TeamMenuPopup extends PopupWindow {
    public final String role;
    public final String folderId;
    public final String personId;

    public TeamMenuPopup(int layoutRes, Activity activity, String role, String folderId, String personId,
                         View.OnClickListener itemsOnClick) {
        super(activity);
        this.role = role;
        this.folderId = folderId;
        this.personId = personId;
        View menu = LayoutInflater.from(activity).inflate(layoutRes, null);
        wire(menu, menu, itemsOnClick);
        View move = menu.findViewById(R.id.btn_move);
        if (move != null) {
            boolean owner = !StringUtils.isEmptyOrNull(personId) && personId.equals(AppCacheStore.getUserId());
            move.setVisibility("1".equals(role) || owner ? View.VISIBLE : View.GONE);
        }
        menu.setOnClickListener(v -> dismiss());
        setContentView(menu);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    private static void wire(View root, View view, View.OnClickListener listener) {
        if (view != root && view.getId() != View.NO_ID) {
            view.setOnClickListener(listener);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                wire(root, group.getChildAt(i), listener);
            }
        }
    }
}
