package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A bottom menu: the given layout, full width, shown with showAtLocation(..., Gravity.BOTTOM).
 * Every view of the layout that has an id gets the caller's click listener (which dismisses
 * the menu and acts on the id); a tap outside the menu closes it.
 * <p>
 * The data library form also takes the member's role and where the menu is opened ("parent" =
 * the library root, "folder" = inside a folder): folder entries ("...createfolder",
 * "...deletefolder") are only for managers (roles "01" and "02"), and a folder cannot be deleted
 * from the root.
 */
public class MenuPopupWindow extends PopupWindow {

    public MenuPopupWindow(int layoutRes, Activity activity, View.OnClickListener listener) {
        this(layoutRes, activity, null, null, listener);
    }

    public MenuPopupWindow(int layoutRes, Activity activity, String role, String place,
                           View.OnClickListener listener) {
        super(activity);
        View content = LayoutInflater.from(activity).inflate(layoutRes, null);
        boolean manager = role == null || "01".equals(role) || "02".equals(role);
        bind(content, activity.getResources(), listener, role != null && !manager, "parent".equals(place));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static void bind(View view, Resources res, View.OnClickListener listener, boolean hideFolderItems,
                             boolean atRoot) {
        if (view.getId() != View.NO_ID) {
            String name = entryName(res, view.getId());
            if ((hideFolderItems && name.endsWith("folder")) || (atRoot && name.endsWith("deletefolder"))) {
                view.setVisibility(View.GONE);
            }
            view.setOnClickListener(listener);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bind(group.getChildAt(i), res, listener, hideFolderItems, atRoot);
            }
        }
    }

    private static String entryName(Resources res, int id) {
        try {
            return res.getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }
}
