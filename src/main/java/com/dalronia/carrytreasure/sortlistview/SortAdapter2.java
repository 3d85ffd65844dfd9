/*
 * Adapts SortModel rows for a lettered customer ListView in which every checkbox change and every
 * row tap ends by passing that row's customer id and name to the hosting ChooseCustActivity
 * through backToUp. The context given to the constructor must therefore be a ChooseCustActivity,
 * or those handlers fail the cast at click time. Selection is each model's itemSelect flag (1 or
 * 0), shared by getView, the handlers and the bulk select methods. Names are shown untrimmed, row
 * taps are wired in every mode, and only the checkbox handler fires OnChangeItemClickListener
 * callbacks. A letter header appears on the first row of each sort-letter group.
 */
package com.dalronia.carrytreasure.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.ChooseCustActivity;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SortAdapter2 extends BaseAdapter implements SectionIndexer {

    /**
     * Flag values matching getView's checks: from == 1 shows the checkbox, chartext == 1 hides
     * headers, and showphone == 1 fills the phone text. They are static and reassignable.
     */
    public static int CHECKBOX_HIDE = 0, CHECKBOX_SHOW = 1, CHAR_TEXT_HIDE = 1, CHAR_TEXT_SHOW = 0, PHONE_SHOW = 1;
    private List<SortModel> list = new ArrayList<>();
    private Context mContext;
    private int from = 0;
    /**
     * Created only by the two-argument constructor; it stays null after the one-argument one.
     */
    Map<String, SortModel> changeItem;
    OnChangeItemClickListener mListener;
    /**
     * True after a checkbox uncheck when some row is still unselected; it is passed to
     * onNorSelectListener.
     */
    boolean itemIsAllSelect;
    private int showphone;
    /**
     * Overwritten on each getView call with the holder of the row being bound.
     */
    ViewHolder viewHolder = null;
    boolean isHide = false;
    private int chartext;

    /**
     * 是否隐藏电话栏
     */
    public void setHideView(boolean isHide) {
        // Only stored; it is applied on the next bind, since no redraw is requested here.
        this.isHide = isHide;
    }


    /**
     * Leaves the list empty and changeItem null until setList supplies rows.
     */
    public SortAdapter2(Context mContext) {
        this.mContext = mContext;
    }

    public SortAdapter2(Context mContext, List<SortModel> list) {
        this.mContext = mContext;
        // Stores the caller's list reference itself, so both sides see the same flag changes.
        this.list = list;
        changeItem = new HashMap<>();
        notifyDataSetChanged();
    }

    /**
     * 全选接口
     */
    public interface OnChangeItemClickListener {
        //当点击列表时选中的各项
        public void onSelectAllListener(List<SortModel> list);

        //当点击列表时不全选中的各项
        public void onNorSelectListener(boolean status, List<SortModel> list);

    }

    /**
     * Unlike the display flags, replacing the listener changes no row content, yet a redraw is
     * still requested.
     */
    public void setOnChangeItemClickListener(OnChangeItemClickListener listener) {
        this.mListener = listener;
        notifyDataSetChanged();
    }

    /**
     * 是否隐藏字母栏
     */
    public void setCharTextHide(int chartext) {
        this.chartext = chartext;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Rows with sort letters "%" recycle in pool 0 and all others in pool 1; getItemViewType
        // must stay within these two values.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        SortModel sortModel = list.get(position);
        return (sortModel.getSortLetters().equals("%") ? 0 : 1);//0重要字母 1正常
    }

    /**
     * 改变item里body的背景状态
     */
    public void getChangeItem(List<SortModel> list) {
        // Toggles each given entry between 1 and 0, leaves any other flag value alone, then
        // redraws once.
        for (SortModel item : list) {
            if (item.getItemSelect() == 1) {
                item.setItemSelect(0);
            } else if (item.getItemSelect() == 0) {
                item.setItemSelect(1);
            }
        }
        notifyDataSetChanged();
    }


    /**
     * fromtype 1代表选择客户界面
     */
    public void setFromType(int type) {
        this.from = type;
        notifyDataSetChanged();
    }

    /**
     * 0不显示
     * 1显示电话
     */
    public void setShowPhone(int showphone) {
        this.showphone = showphone;
        notifyDataSetChanged();
    }

    /**
     * 获取选中的客户的id
     */
    public List<String> getAllSelectUserId() {
        // Ids of rows flagged 1, in list order; the list is empty when none is selected.
        List<String> newList = new ArrayList<>();
        for (SortModel cartResult : list) {
            if (cartResult.getItemSelect() == 1) {
                newList.add(cartResult.getCustid());
            }
        }
        return newList;
    }

    /**
     * 获取选中的客户的信息
     */
    public List<SortModel> getAllSelectCust() {
        List<SortModel> lists = new ArrayList<>();
        for (SortModel cartResult : list) {
            if (cartResult.getItemSelect() == 1) {
                // Each result is a new SortModel holding just the id, name and vip marker.
                SortModel m = new SortModel();
                m.setCustid(cartResult.getCustid());
                m.setCustname(cartResult.getCustname());
                m.setIsvip(cartResult.getIsvip());//标示会员还是非会员
                lists.add(m);
            }
        }
        return lists;
    }

    /**
     * 获取选中的数据
     */
    public List<SortModel> getAllSelect() {
        // Returns the live model objects, not copies.
        List<SortModel> newResult = new ArrayList<>();
        for (SortModel result : list) {
            if (result.getItemSelect() == 1) {
                newResult.add(result);
            }
        }
        return newResult;
    }

    /**
     * 判断数据是否全选
     */
    public boolean isAllSelect() {
        // An empty list yields true; the scan ends at the first row not flagged 1.
        boolean is_all_selete = true;
        for (int i = 0; i < list.size(); i++) {
            SortModel data = list.get(i);
            if (data.getItemSelect() != 1) {
                is_all_selete = false;
                break;
            }
        }
        return is_all_selete;
    }

    /**
     * 全选
     */
    public void setAllSelete(boolean isAllSelete) {
        // Sets every flag to 1 or 0, then requests one redraw.
        for (int i = 0; i < list.size(); i++) {
            SortModel data = list.get(i);
            if (isAllSelete) {
                data.setItemSelect(1);
            } else {
                data.setItemSelect(0);
            }
        }
        // 通知数据集发生改变
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position-based ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        final SortModel mContent = list.get(position);
        // A new row is inflated and its views cached in a holder kept in the view tag; a recycled
        // row reads that holder back.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.sort_item, null);
            viewHolder.item_name = (TextView) view.findViewById(R.id.item_name);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.checkbox_item = (CheckBox) view.findViewById(R.id.checkbox_item);
            viewHolder.line_sort2 = (TextView) view.findViewById(R.id.line_sort2);
            viewHolder.item_phone = (TextView) view.findViewById(R.id.item_phone);
            viewHolder.lin_customlist = (LinearLayout) view.findViewById(R.id.lin_customlist);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Hides the phone field and lets the name fill the row with 15 px of left padding.
        if (isHide) {
            viewHolder.item_phone.setVisibility(View.GONE);
            LinearLayout.LayoutParams item_name_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            viewHolder.item_name.setLayoutParams(item_name_param);
            viewHolder.item_name.setPadding(15, 0, 0, 0);
        }

        // from == 1 swaps the divider for the checkbox; every other value shows the divider.
        if (from == 1) {
            viewHolder.line_sort2.setVisibility(View.GONE);
            viewHolder.checkbox_item.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkbox_item.setVisibility(View.GONE);
            viewHolder.line_sort2.setVisibility(View.VISIBLE);
        }

        // The checkbox background reflects the model flag, not the checkbox's own checked state.
        if (mContent.getItemSelect() == 1) {
            viewHolder.checkbox_item.setBackgroundResource(R.drawable.customer_edit_sel);
        } else {
            viewHolder.checkbox_item.setBackgroundResource(R.drawable.customer_edit_nor);
        }
        /**
         * 点击checkbox事件
         */
        viewHolder.checkbox_item.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The captured position selects the row. Both branches flip the flag
                        // between 1 and 0, and isChecked picks only the callback, which fires
                        // before the redraw. For rows flagged 1,1,0, an uncheck passes true.
                        // Either way, the row's id and name then go to backToUp on the context
                        // cast to ChooseCustActivity.
                        SortModel data = list.get(position);
                        if (isChecked) {
                            if (data.getItemSelect() != 1) {
                                data.setItemSelect(1);
                            } else {
                                data.setItemSelect(0);
                            }

                            if (mListener != null) {
                                mListener.onSelectAllListener(getAllSelect());
                            }
                            // 通知数据集发生改变
                            notifyDataSetChanged();
                        } else {
                            if (data.getItemSelect() != 0) {
                                data.setItemSelect(0);
                            } else {
                                data.setItemSelect(1);
                            }
                            itemIsAllSelect = isAllSelect() ? false : true;
                            if (mListener != null) {
                                mListener.onNorSelectListener(itemIsAllSelect, getAllSelect());
                            }
                            notifyDataSetChanged();
                        }
                        ((ChooseCustActivity) mContext).backToUp(data.getCustid(), data.getCustname());
                    }
                }

        );

        //根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);
        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            // chartext == 1 suppresses even the first row's header; non-first rows are hidden in
            // the else branch below.
            if (chartext == 1) {
                viewHolder.tvLetter.setVisibility(View.GONE);
            } else {
                viewHolder.tvLetter.setVisibility(View.VISIBLE);
            }
            // The "%" group gets a fixed text in place of its letter.
            if (mContent.getSortLetters().equals("%")) {
                viewHolder.tvLetter.setText("重要客户");
            } else {
                viewHolder.tvLetter.setText(mContent.getSortLetters());
            }
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        //显示客户电话
        if (showphone == 1) {
            // With showphone other than 1, the phone text keeps whatever the row last displayed.
            List<MobilelistInfo> mobilelist = mContent.getMobilelist();
            // When there is no usable first mobile number, the phone text is cleared.
            if (mobilelist != null && mobilelist.size() > 0 && mobilelist.get(0) != null && mobilelist.get(0).getMobile() != null)
                viewHolder.item_phone.setText(mobilelist.get(0).getMobile());
            else
                viewHolder.item_phone.setText("");
        }
        // The name is set in full in every mode, with no length limit.
        viewHolder.item_name.setText(mContent.getName());
        // Attached in every mode, even though the checkbox is visible only when from == 1. The
        // checkbox's current checked state picks the branch; each branch flips the flag and
        // redraws without any listener callback. Then the row's id and name go to backToUp.
        viewHolder.lin_customlist.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SortModel data = list.get(position);
                        if (viewHolder.checkbox_item.isChecked()) {
                            if (data.getItemSelect() != 1) {
                                data.setItemSelect(1);
                            } else {
                                data.setItemSelect(0);

                            }
                            // 通知数据集发生改变
                            notifyDataSetChanged();
                        } else {
                            if (data.getItemSelect() != 0) {
                                data.setItemSelect(0);

                            } else {
                                data.setItemSelect(1);
                            }
                            notifyDataSetChanged();
                        }
                        ((ChooseCustActivity) mContext).backToUp(data.getCustid(), data.getCustname());
                    }
                }
        );

        return view;

    }


    /**
     * Caches a row's child views in its tag for reuse on recycling.
     */
    class ViewHolder {
        TextView tvLetter, item_name, item_phone, line_sort2;
        CheckBox checkbox_item;
        LinearLayout lin_customlist;
    }


    /**
     * 获取list
     */
    public List<SortModel> getList() {
        return list;
    }

    /**
     * 设置list
     */
    public void setList(List<SortModel> list) {
        // Swaps in the caller's list reference without copying it, then redraws.
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * 清除list内容
     */
    public void clearList() {
        // Removes entries from the front until the list is empty, which also empties the caller's
        // shared list. No redraw follows.
        if (list.size() != 0) {
            int i = 0;
            while (list.size() > 0) {
                list.remove(list.get(i));
                i--;
                i++;
            }
        }

    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    @Override
    public int getSectionForPosition(int position) {
        // Gives the character code of the row's first sort character (for example, "%" gives 37),
        // or -1 for an empty list.
        int section;
        if (list.size() != 0)
            section = list.get(position).getSortLetters().charAt(0);
        else
            section = -1;

        return section;
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    @Override
    public int getPositionForSection(int section) {
        // Returns the first index whose upper-cased first sort character equals the code, or -1. A
        // row starts a group when this index equals its own position.
        for (int i = 0; i < list.size(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public Object[] getSections() {
        // Returns no section objects; only the position lookups above are used.
        return null;
    }


}
