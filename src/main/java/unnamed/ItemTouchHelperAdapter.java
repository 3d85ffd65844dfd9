package unnamed;

import com.dalronia.carrytreasure.bean.zhibo.IntroduceBean;

/**
 * A list adapter whose rows can be dragged to a new place (see ItemTouchHelperCallback), and
 * optionally removed or added. Each method answers whether the change was made.
 */
public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    default boolean onItemDismiss(int position) {
        return false;
    }

    default boolean onItemRemove(int position) {
        return false;
    }

    default boolean onItemDelete(IntroduceBean bean) {
        return false;
    }

    default boolean onItemAdd(IntroduceBean bean) {
        return false;
    }

    default boolean onIntroduceChanged(IntroduceBean bean) {
        return false;
    }
}
