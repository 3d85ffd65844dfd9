/*
 * Full-width popup that lists roles as tappable rows, plus a cancel button. Each row shows the
 * role name, a divider that is hidden on the last row, and a check indicator when the name equals
 * selectedRole. The name is shown in red when the role code is empty or null. Tapping a row
 * dismisses the popup, then tells the listener either to delete the stored position or which name
 * and code were chosen.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.bean.zhibo.Live39Info;
import com.dalronia.saleshelper.R;

import java.util.List;

public class InviteGuestPopup extends PopupWindow {
    public Context context;

    public List<Live39Info.RoleList> roles;
    public String selectedRole;
    public int position;
    public OnRoleSelectedListener listener;

    public InviteGuestPopup(Context context, List<Live39Info.RoleList> roles,
                            String selectedRole, int position,
                            OnRoleSelectedListener listener) {
        this.context = context;
        this.roles = roles;
        this.selectedRole = selectedRole;
        this.position = position;
        this.listener = listener;
        // This runs last so that roles, selectedRole and listener are already set. The views are
        // built once here and are not rebuilt if those fields change later.
        initView();
    }

    public final void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.inviteguest_set_pop, null);
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        );
        setContentView(view);
        //这些为了点击非PopupWindow区域，PopupWindow会消失的，如果没有下面的
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);

        LinearLayout group = view.findViewById(R.id.list);

        // An empty role list leaves only the cancel button.
        for (int i = 0; i < roles.size(); i++) {
            final Live39Info.RoleList role = roles.get(i);
            View roleView = LayoutInflater.from(context).inflate(R.layout.inviteguestset_item, null);
            TextView name = roleView.findViewById(com.dalronia.saleshelper.R.id.name);
            TextView line = roleView.findViewById(R.id.line);
            ImageView indicator = roleView.findViewById(R.id.indicator);
            // Example: with three roles, rows 0 and 1 show the divider and row 2 hides it.
            if (i == roles.size() - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            name.setText(role.getRolename());
            // selectedRole must be non-null, since equals is called on it.
            if (selectedRole.equals(role.getRolename())) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.GONE);
            }

            // Only the color differs here; a row without a code is still clickable and still
            // reports a selection.
            if (StringUtils.isEmptyOrNull(role.getRolecode())) {
                name.setTextColor(Color.parseColor("#ff5555"));
            } else {
                name.setTextColor(Color.parseColor("#454545"));
            }

            roleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The shown name is compared with the delete label literal. A match reports
                    // the position given to the constructor, not this row's index i.
                    if ("删除".equals(name.getText().toString())) {
                        listener.onRoleDeleted(position);
                    } else {
                        // Any other row passes its own name and code. In both cases the popup is
                        // dismissed first.
                        listener.onRoleSelected(role.getRolename(), role.getRolecode());
                    }
                }
            });
            group.addView(roleView);
        }

        //取消按钮
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        //取消按钮点击事件
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface OnRoleSelectedListener {
        void onRoleSelected(String rolename, String rolecode);

        void onRoleDeleted(int position);
    }
}
