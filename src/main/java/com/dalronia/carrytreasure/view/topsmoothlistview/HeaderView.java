/*
 * Inflates a header layout with a title and six filter toggles (all, record, gift, car, plan,
 * other), each made of a count label, a checkbox and a surrounding layout, and keeps their
 * selection in two parallel arrays. A click on a checkbox or its layout only stores the position
 * in selectedIndex and passes it to the registered OnFilterClickListener; checkbox state changes
 * only when updateFilter is called with a position. updateFilter flips one flag, redraws that
 * checkbox, rebuilds indexs from the flags and turns the all toggle on only when all five single
 * filters are on. setIndexs works the other way, deriving flags and images from an indexs array
 * the caller supplies, and setCount fills the six count labels.
 */
package com.dalronia.carrytreasure.view.topsmoothlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.bean.customer.MeituanTopHeaderBean;
import com.dalronia.saleshelper.R;

//美团样式的顶部筛选头部
public class HeaderView extends LinearLayout implements View.OnClickListener {

    public TextView allCountText; //全部数量

    public TextView recordCountText;//记录数量

    public TextView giftCountText;//赠险数量

    public TextView carCountText; //车险数量

    public TextView planCountText; //计划书数量

    public TextView otherCountText; //其他数量

    public CheckBox allCheckBox; //全部的点击框

    public CheckBox recordCheckBox;

    public CheckBox giftCheckBox;

    public CheckBox carCheckBox;

    public CheckBox planCheckBox;

    public CheckBox otherCheckBox;

    public TextView titleText; //标题

    public LinearLayout allLayout; //全部

    public LinearLayout recordLayout; //记录

    public LinearLayout carLayout; //车险

    public LinearLayout planLayout; //计划书

    public LinearLayout otherLayout; //其他

    public LinearLayout giftLayout; //赠险

    public LinearLayout majorTitleLayout; //标题栏

    /**
     * Selection flags by position: 0 is the all toggle, 1 record, 2 gift, 3 car, 4 plan, 5 other.
     * The toggle methods index up to 5, so any replacement array needs at least six entries.
     */
    public boolean isSelectCheck[] = new boolean[]{false, false, false, false, false, false};

    /**
     * One slot per single filter, offset by one from isSelectCheck, so indexs[0] pairs with
     * isSelectCheck[1]. Here 0 means selected and any other value means not selected, which is how
     * setIndexs reads it.
     */
    public int indexs[] = {0, 0, 0, 0, 0};

    /**
     * Only written by setStickyTop; nothing in this class reads it.
     */
    public boolean isStickyTop = false;

    public Context context;

    /**
     * Stays -1 until the first handled click, then holds the position last sent to the listener.
     */
    public int selectedIndex = -1; // 当前选中的索引

    // 定义监听器接口
    public interface OnFilterClickListener {
        /**
         * Receives the tapped filter's position from 0 to 5, the same numbering that updateFilter
         * accepts.
         */
        void onFilterClick(int position);
    }

    /**
     * Null until setOnFilterClickListener is called; until then clicks still update selectedIndex
     * but are reported nowhere.
     */
    public OnFilterClickListener listener;

    public HeaderView(Context context) {
        super(context);
        init(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Order matters: bindViews must fill the fields before initSelection draws the checkboxes and
     * bindClickListeners attaches to them. initSelection flips the all flag from false to true, so
     * a new header starts with every filter selected and every indexs slot at 0.
     */
    private void init(Context context) {
        this.context = context;
        View header = LayoutInflater.from(context).inflate(R.layout.header_view, this);
        bindViews(header);
        initSelection();
        bindClickListeners();
    }

    /**
     * Returns the live array, so changes made by the caller show up in later toggles without any
     * redraw.
     */
    public int[] getIndexs() {
        return indexs;
    }

    public boolean[] getIsSelectCheck() {
        return isSelectCheck;
    }

    /**
     * A checkbox and its layout map to the same position. Nothing is redrawn here, so a click with
     * no later updateFilter call leaves the checkboxes unchanged. Views with no case, such as the
     * title bar layout, do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.all_img:
            case R.id.all_layout:
                selectedIndex = 0;
                if (listener != null) listener.onFilterClick(selectedIndex);
                break;

            case R.id.jilu_img:
            case R.id.jilu_layout:
                selectedIndex = 1;
                if (listener != null) listener.onFilterClick(selectedIndex);
                break;

            case R.id.zengxian_img:
            case R.id.zengxian_layout:
                selectedIndex = 2;
                if (listener != null) listener.onFilterClick(selectedIndex);
                break;

            case R.id.car_img:
            case R.id.car_layout:
                selectedIndex = 3;
                if (listener != null) listener.onFilterClick(selectedIndex);
                break;

            case R.id.jihuashu_img:
            case R.id.jihuashu_layout:
                selectedIndex = 4;
                if (listener != null) listener.onFilterClick(selectedIndex);
                break;

            case R.id.other_img:
            case R.id.other_layout:
                selectedIndex = 5;
                if (listener != null) listener.onFilterClick(selectedIndex);
                break;

        }
    }


    /**
     * Copies each bean count into its label in the order all, record, gift, car, plan, other; a
     * null bean throws.
     */
    public void setCount(MeituanTopHeaderBean bean) {
        allCountText.setText(bean.getAllcount());
        recordCountText.setText(bean.getRecordcount());
        giftCountText.setText(bean.getGiftcount());
        carCountText.setText(bean.getCarcount());
        planCountText.setText(bean.getPlancount());
        otherCountText.setText(bean.getOthercount());
    }

    /**
     * Keeps the caller's array by reference and derives flags 1 to 5 and their images from it, one
     * slot at a time. Example: {0, 1, 0, 0, 0} selects record, car, plan and other and clears
     * gift, and the check below then clears the all toggle. An array shorter than five leaves the
     * remaining flags as they were; entries past the fifth are ignored.
     */
    public void setIndexs(int[] indexs) {
        this.indexs = indexs;
        boolean allCheckFlag = false;
        for (int i = 0; i < indexs.length; i++) {
            if (i == 0) {
                if (indexs[i] == 0) {
                    isSelectCheck[i + 1] = true;
                    recordCheckBox.setBackgroundResource(R.mipmap.customer_important_jilu_sel);
                } else {
                    isSelectCheck[i + 1] = false;
                    recordCheckBox.setBackgroundResource(R.mipmap.customer_important_jilu_nor);
                }
            } else if (i == 1) {
                if (indexs[i] == 0) {
                    isSelectCheck[i + 1] = true;
                    giftCheckBox.setBackgroundResource(R.mipmap.customer_important_zengxian_sel);
                } else {
                    isSelectCheck[i + 1] = false;
                    giftCheckBox.setBackgroundResource(R.mipmap.customer_important_zengxian_nor);
                }
            } else if (i == 2) {
                if (indexs[i] == 0) {
                    isSelectCheck[i + 1] = true;
                    carCheckBox.setBackgroundResource(R.mipmap.customer_important_chexian_sel);
                } else {
                    isSelectCheck[i + 1] = false;
                    carCheckBox.setBackgroundResource(R.mipmap.customer_important_chexian_nor);
                }
            } else if (i == 3) {
                if (indexs[i] == 0) {
                    isSelectCheck[i + 1] = true;
                    planCheckBox.setBackgroundResource(R.mipmap.customer_important_jihuashu_sel);
                } else {
                    isSelectCheck[i + 1] = false;
                    planCheckBox.setBackgroundResource(R.mipmap.customer_important_jihuashu_nor);
                }
            } else if (i == 4) {
                if (indexs[i] == 0) {
                    isSelectCheck[i + 1] = true;
                    otherCheckBox.setBackgroundResource(R.mipmap.customer_important_qita_sel);
                } else {
                    isSelectCheck[i + 1] = false;
                    otherCheckBox.setBackgroundResource(R.mipmap.customer_important_qita_nor);
                }
            }

        }
        // The all flag ends up set only if none of the five single flags is off, which is the same
        // rule updateAllState applies.
        for (int i = 1; i < isSelectCheck.length; i++) {
            if (!isSelectCheck[i]) {
                allCheckFlag = true;
            }
        }
        if (allCheckFlag) {
            isSelectCheck[0] = false;
            allCheckBox.setBackgroundResource(R.mipmap.customer_important_all_nor);
        } else {
            isSelectCheck[0] = true;
            allCheckBox.setBackgroundResource(R.mipmap.customer_important_all_sel);
        }

    }

    /**
     * Replaces the flag array without redrawing any checkbox; the backgrounds catch up only when a
     * toggle or setIndexs next runs.
     */
    public void setIsSelectCheck(boolean[] isSelectCheck) {
        this.isSelectCheck = isSelectCheck;
    }

    public void setOnFilterClickListener(OnFilterClickListener listener) {
        this.listener = listener;
    }

    public void setStickyTop(boolean stickyTop) {
        isStickyTop = stickyTop;
    }

    /**
     * The string "$" hides the title instead of being shown; any other value is passed to setText
     * with visibility left unchanged, so a title hidden earlier stays hidden.
     */
    public void setTopTitle(String titleStr) {
        if (!"$".equals(titleStr)) {
            titleText.setText(titleStr);
        } else {
            setVisiable(true);
        }
    }

    /**
     * The flag means hide: true sets GONE and false sets VISIBLE.
     */
    public void setVisiable(boolean isGone) {
        if (isGone) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
        }
    }

    private void initSelection() {
        updateFilter(0);
    }

    /**
     * Each id must exist in header_view; a missing one leaves its field null, and the
     * setOnClickListener calls that follow in init then throw.
     */
    private void bindViews(View header) {
        allCountText = header.findViewById(R.id.allcount_tv);
        allCheckBox = header.findViewById(R.id.all_img);
        allLayout = header.findViewById(R.id.all_layout);
        recordCountText = header.findViewById(R.id.jilu_tv);
        recordCheckBox = header.findViewById(R.id.jilu_img);
        recordLayout = header.findViewById(R.id.jilu_layout);
        giftCountText = header.findViewById(R.id.zengxian_tv);
        giftCheckBox = header.findViewById(R.id.zengxian_img);
        giftLayout = header.findViewById(R.id.zengxian_layout);
        carCountText = header.findViewById(R.id.carxian_tv);
        carCheckBox = header.findViewById(R.id.car_img);
        carLayout = header.findViewById(R.id.car_layout);
        planCountText = header.findViewById(R.id.jihuashu_tv);
        planCheckBox = header.findViewById(R.id.jihuashu_img);
        planLayout = header.findViewById(R.id.jihuashu_layout);
        otherCountText = header.findViewById(R.id.other_tv);
        otherCheckBox = header.findViewById(R.id.other_img);
        otherLayout = header.findViewById(R.id.other_layout);
        majorTitleLayout = header.findViewById(R.id.major_cus_title_layout);
        titleText = header.findViewById(com.dalronia.saleshelper.R.id.tv_title);
    }

    /**
     * Positions outside 0 to 5 match no case and change nothing.
     */
    public void updateFilter(int position) {
        switch (position) {
            case 0:
                toggleAll();
                break;
            case 1:
                toggleRecord();
                break;
            case 2:
                toggleGift();
                break;
            case 3:
                toggleCar();
                break;
            case 4:
                togglePlan();
                break;
            case 5:
                toggleOther();
                break;

        }
    }

    /**
     * Both the layout and the checkbox of each filter are routed to onClick, so tapping either one
     * reports the same position.
     */
    private void bindClickListeners() {
        allLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        carLayout.setOnClickListener(this);
        planLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        allCheckBox.setOnClickListener(this);
        recordCheckBox.setOnClickListener(this);
        giftCheckBox.setOnClickListener(this);
        carCheckBox.setOnClickListener(this);
        planCheckBox.setOnClickListener(this);
        otherCheckBox.setOnClickListener(this);
        majorTitleLayout.setOnClickListener(this);
    }

    /**
     * Flips the all flag, then forces every other flag, every indexs slot and every image to match
     * it. On gives all flags true and indexs 0; off gives all flags false and indexs 1. Any
     * individual choices made earlier are overwritten.
     */
    private void toggleAll() {
        isSelectCheck[0] = !isSelectCheck[0];
        if (isSelectCheck[0]) {
            for (int i = 0; i < indexs.length; i++) {
                indexs[i] = 0;
            }
            for (int i = 0; i < isSelectCheck.length; i++) {
                isSelectCheck[i] = true;
            }

            allCheckBox.setBackgroundResource(R.mipmap.customer_important_all_sel);
            recordCheckBox.setBackgroundResource(R.mipmap.customer_important_jilu_sel);
            giftCheckBox.setBackgroundResource(R.mipmap.customer_important_zengxian_sel);
            carCheckBox.setBackgroundResource(R.mipmap.customer_important_chexian_sel);
            planCheckBox.setBackgroundResource(R.mipmap.customer_important_jihuashu_sel);
            otherCheckBox.setBackgroundResource(R.mipmap.customer_important_qita_sel);
        } else {
            for (int i = 0; i < indexs.length; i++) {
                indexs[i] = 1;
            }
            for (int i = 0; i < isSelectCheck.length; i++) {
                isSelectCheck[i] = false;
            }

            allCheckBox.setBackgroundResource(R.mipmap.customer_important_all_nor);
            recordCheckBox.setBackgroundResource(R.mipmap.customer_important_jilu_nor);
            giftCheckBox.setBackgroundResource(R.mipmap.customer_important_zengxian_nor);
            carCheckBox.setBackgroundResource(R.mipmap.customer_important_chexian_nor);
            planCheckBox.setBackgroundResource(R.mipmap.customer_important_jihuashu_nor);
            otherCheckBox.setBackgroundResource(R.mipmap.customer_important_qita_nor);
        }
    }

    /**
     * Flips the car flag at position 3 and redraws its image, then rebuilds all five indexs slots
     * from flags 1 to 5, writing 0 for selected and 1 for not. Example: starting with everything
     * on, a car tap gives indexs {0, 0, 1, 0, 0} and turns the all toggle off.
     */
    private void toggleCar() {
        isSelectCheck[3] = !isSelectCheck[3];
        if (isSelectCheck[3]) {
            carCheckBox.setBackgroundResource(R.mipmap.customer_important_chexian_sel);
        } else {
            carCheckBox.setBackgroundResource(R.mipmap.customer_important_chexian_nor);
        }
        boolean allCheckFlag = false;
        for (int j = 1; j < isSelectCheck.length; j++) {
            if (!isSelectCheck[j]) {
                allCheckFlag = true;
                indexs[j - 1] = 1;
            } else {
                indexs[j - 1] = 0;
            }
        }
        updateAllState(allCheckFlag);

    }

    /**
     * Follows the same steps as toggleCar for the gift flag at position 2, except that an
     * unselected slot receives its flag position j rather than 1; setIndexs reads any nonzero
     * value as unselected. Example: with only gift off, indexs becomes {0, 2, 0, 0, 0}.
     */
    private void toggleGift() {
        isSelectCheck[2] = !isSelectCheck[2];
        if (isSelectCheck[2]) {
            giftCheckBox.setBackgroundResource(R.mipmap.customer_important_zengxian_sel);
        } else {
            giftCheckBox.setBackgroundResource(R.mipmap.customer_important_zengxian_nor);
        }

        boolean allCheckFlag = false;
        for (int j = 1; j < isSelectCheck.length; j++) {
            if (!isSelectCheck[j]) {
                allCheckFlag = true;
                indexs[j - 1] = j;
            } else {
                indexs[j - 1] = 0;
            }
        }
        updateAllState(allCheckFlag);

    }

    /**
     * Follows the same steps as toggleCar for the record flag at position 1, writing 1 into each
     * unselected slot.
     */
    private void toggleRecord() {
        isSelectCheck[1] = !isSelectCheck[1];
        if (isSelectCheck[1]) {
            recordCheckBox.setBackgroundResource(R.mipmap.customer_important_jilu_sel);
        } else {
            recordCheckBox.setBackgroundResource(R.mipmap.customer_important_jilu_nor);
        }

        boolean allCheckFlag = false;
        for (int j = 1; j < isSelectCheck.length; j++) {
            if (!isSelectCheck[j]) {
                allCheckFlag = true;
                indexs[j - 1] = 1;
            } else {
                indexs[j - 1] = 0;
            }
        }
        updateAllState(allCheckFlag);

    }

    /**
     * Follows the same steps as toggleGift for the other flag at position 5, so unselected slots
     * hold j. Example: with only other off, indexs becomes {0, 0, 0, 0, 5}.
     */
    private void toggleOther() {
        isSelectCheck[5] = !isSelectCheck[5];
        if (isSelectCheck[5]) {
            otherCheckBox.setBackgroundResource(R.mipmap.customer_important_qita_sel);
        } else {
            otherCheckBox.setBackgroundResource(R.mipmap.customer_important_qita_nor);
        }

        boolean allCheckFlag = false;
        for (int j = 1; j < isSelectCheck.length; j++) {
            if (!isSelectCheck[j]) {
                allCheckFlag = true;
                indexs[j - 1] = j;
            } else {
                indexs[j - 1] = 0;
            }
        }
        updateAllState(allCheckFlag);
    }

    /**
     * Follows the same steps for the plan flag at position 4. The loop rewrites all five slots, so
     * a slot that an earlier toggle set to 1 becomes j here if it is still unselected.
     */
    private void togglePlan() {
        isSelectCheck[4] = !isSelectCheck[4];
        if (isSelectCheck[4]) {
            planCheckBox.setBackgroundResource(R.mipmap.customer_important_jihuashu_sel);
        } else {
            planCheckBox.setBackgroundResource(R.mipmap.customer_important_jihuashu_nor);
        }

        boolean allCheckFlag = false;
        for (int j = 1; j < isSelectCheck.length; j++) {
            if (!isSelectCheck[j]) {
                allCheckFlag = true;
                indexs[j - 1] = j;
            } else {
                indexs[j - 1] = 0;
            }
        }
        updateAllState(allCheckFlag);

    }

    /**
     * A true argument means at least one single filter is off, so the all toggle is cleared; false
     * means all five are on, so it is set.
     */
    private void updateAllState(boolean allCheckFlag) {
        if (allCheckFlag) {
            isSelectCheck[0] = false;
            allCheckBox.setBackgroundResource(R.mipmap.customer_important_all_nor);
        } else {
            isSelectCheck[0] = true;
            allCheckBox.setBackgroundResource(R.mipmap.customer_important_all_sel);
        }
    }
}
