/*
 * Turns plain option strings into ParamConditionBeans and passes them to PopupView, with 0 as the
 * second argument and null as the last. PopupView's select callback is forwarded to the optional
 * listener.
 */
package unnamed;

import android.content.Context;

import com.dalronia.carrytreasure.bean.ParamConditionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet to pick one of a few options (sex, income), the one at {@code selected}
 * highlighted (-1: none); see {@link PopupView}.
 */
public class OptionPopupWindow extends PopupView {

    public interface OnOptionSelectedListener {
        void onSelected(String option, int position);
    }

    public OptionPopupWindow(String title, int selected, List<String> options, int layoutRes, Context context,
                             final OnOptionSelectedListener listener) {
        // The cast picks PopupView.OnSelectListener as the lambda's target type; with a null
        // listener a pick does nothing here.
        super(title, 0, toBeans(options, selected), layoutRes, context, (PopupView.OnSelectListener) (value, position) -> {
            if (listener != null) {
                listener.onSelected(value, position);
            }
        }, null);
    }

    private static List<ParamConditionBean> toBeans(List<String> options, int selected) {
        List<ParamConditionBean> beans = new ArrayList<>();
        // Null options give an empty list.
        if (options != null) {
            for (int i = 0; i < options.size(); i++) {
                ParamConditionBean bean = new ParamConditionBean();
                bean.setName(options.get(i));
                // Only the index equal to selected gets "Y", e.g. three options with selected 1
                // give N, Y, N; -1 or an out-of-range index marks none.
                bean.setIsselect(i == selected ? "Y" : "N");
                beans.add(bean);
            }
        }
        return beans;
    }
}
