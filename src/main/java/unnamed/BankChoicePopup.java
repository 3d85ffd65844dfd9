package unnamed;

import android.content.Context;

import com.dalronia.carrytreasure.bean.ParamConditionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet to pick one text from a list (bank, team size, years in trade, ...), the current
 * one highlighted; see {@link PopupView}. The pick reaches {@link ChoiceCallback#onChoice} as its
 * first argument (the other three, used by the area pickers, are empty).
 */
public class BankChoicePopup extends PopupView {

    public interface ChoiceCallback {
        void onChoice(String value, String name, String code, String areaCode);
    }

    public BankChoicePopup(String title, String current, List<String> options, int layoutRes, Context activity,
                           final ChoiceCallback callback) {
        super(title, 0, toBeans(options, current), layoutRes, activity, (PopupView.OnSelectListener) (value, position) -> {
            if (callback != null) {
                callback.onChoice(value, "", "", "");
            }
        }, null);
    }

    private static List<ParamConditionBean> toBeans(List<String> options, String current) {
        List<ParamConditionBean> beans = new ArrayList<>();
        if (options != null) {
            for (String option : options) {
                ParamConditionBean bean = new ParamConditionBean();
                bean.setName(option);
                bean.setIsselect(option != null && option.equals(current) ? "Y" : "N");
                beans.add(bean);
            }
        }
        return beans;
    }
}
