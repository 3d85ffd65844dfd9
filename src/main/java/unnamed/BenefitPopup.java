/*
 * A full-screen PopupWindow built in code, with no layout resource. A translucent black root fills
 * the window, and a white panel with rounded top corners sits at its bottom holding a title, a
 * message and a button. Taps on the root close the window. The panel consumes its own taps so that
 * only the dimmed area closes it.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The newcomer benefits sheet ("新人锦囊") shown at the bottom of the find page. Its wording
 * depends on whether the user already counts as a newcomer ({@code isNewcomer}). Tapping the
 * dimmed area closes it; the button closes it and is passed on to {@code listener}.
 */
public class BenefitPopup extends PopupWindow {

    public BenefitPopup(Activity activity, boolean isNewcomer, final View.OnClickListener listener) {
        super(activity);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.parseColor("#80000000"));
        // Any tap that reaches the root, meaning outside the panel, closes the sheet.
        root.setOnClickListener(v -> dismiss());

        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = DensityUtil.dp2px(activity, 20f);
        panel.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        float r = DensityUtil.dp2px(activity, 12f);
        // The radii go in pairs starting at the top-left corner: the top two corners are rounded,
        // and the bottom ones stay square where the panel meets the screen edge.
        bg.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        panel.setBackground(bg);
        // Being clickable stops the panel's taps from falling through to the root and closing the
        // sheet.
        panel.setClickable(true);

        TextView title = new TextView(activity);
        title.setText("新人锦囊");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.parseColor("#333333"));
        panel.addView(title);

        TextView message = new TextView(activity);
        message.setText(isNewcomer ? "新人专享福利已为你准备好，快去看看吧" : "完成新人任务，即可领取专属福利");
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        message.setTextColor(Color.parseColor("#666666"));
        message.setPadding(0, DensityUtil.dp2px(activity, 12f), 0, DensityUtil.dp2px(activity, 20f));
        panel.addView(message);

        TextView button = new TextView(activity);
        button.setText("我知道了");
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        GradientDrawable btnBg = new GradientDrawable();
        btnBg.setColor(Color.parseColor("#5952AF"));
        btnBg.setCornerRadius(DensityUtil.dp2px(activity, 20f));
        button.setBackground(btnBg);
        // The sheet is dismissed before the listener runs, so the listener sees it already closed.
        button.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        panel.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(activity, 40f)));

        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        // The popup covers the whole screen, so the dim layer and the bottom-aligned panel reach
        // the edges.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The root view draws the dimming, so the window's own background is made transparent.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
