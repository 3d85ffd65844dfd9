/*
 * Shows a letter-sorted list of SortModel customers as RecyclerView rows with sticky letter
 * headers and tap-to-select rows. updateList fills two things: the adapter's own models list and
 * the base adapter's rows. Binding, headers and section lookups read rows through getItem, while
 * isAllSelected and getSelectedItems scan models. A row tap flips that model's itemSelect between
 * 1 and 0 and mirrors the change in the hosting TabCusActivity's newList of customer ids. It then
 * posts a CustomerCountEvent on the default EventBus and redraws every row. Headers and dividers
 * both group rows by the first character of getSortLetters.
 */
package com.dalronia.carrytreasure.adapter.customer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.customer.TabCusActivity;
import com.dalronia.carrytreasure.contactview.BaseAdapter;
import com.dalronia.carrytreasure.contactview.SwipeItemLayout;
import com.dalronia.carrytreasure.sortlistview.SortModel;
import com.dalronia.carrytreasure.view.CircleTextView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import unnamed.CustomerCountEvent;
import unnamed.StickyHeaderAdapter;

public class TabCusAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements StickyHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows and, when it is a TabCusActivity, to reach that activity's newList on a
     * tap.
     */
    public Context context;
    /**
     * Null until updateList runs; getModels and getItems return it as is, and getSelectedItems
     * returns an empty list while it is null.
     */
    public List<SortModel> models;
    /**
     * Holds the holder given to the latest onBindViewHolder call and is reassigned on every bind.
     */
    public ContactViewHolder contactHolder;
    /**
     * Written only by the row click listener.
     */
    public boolean allSelected;

    public TabCusAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns false at the first model whose itemSelect is anything but 1, such as 0; an empty
     * list gives true because the loop never runs.
     */
    public boolean isAllSelected() {
        for (int i = 0; i < getModels().size(); i++) {
            if (getModels().get(i).getItemSelect() != 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first character of the row's sort letters as its char code, e.g. 'B' gives 66,
     * or -1 when the adapter has no rows; onBindViewHolder casts it back to char.
     */
    public int getSectionOf(int index) {
        if (getItemCount() != 0) {
            return getItem(index).getSortLetters().charAt(0);
        } else {
            return -1;
        }
    }

    /**
     * Scans from row 0 and returns the first row whose sort letters start, after upper-casing,
     * with the given letter, or -1 when none does; because the scan starts at the top, the result
     * is the first row of that letter's section.
     */
    public int getPositionForLetter(char letter) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).getSortLetters().toUpperCase().charAt(0) == letter) {
                return i;
            }
        }
        return -1;
    }

    // 更新列表
    public void updateList(List<SortModel> modelList) {
        // models becomes a fresh ArrayList holding the given elements, so adding or removing
        // entries in modelList afterwards leaves models unchanged.
        models = new ArrayList<>();
        if (models.size() != 0) {
            models.clear();
        }
        models.addAll(modelList);
        // The rows the list shows are the base adapter's.
        clear();
        addAll(modelList);
    }

    /**
     * RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass;
     * onBindHeaderViewHolder casts itemView to TextView, so contact_header's root view must be a
     * TextView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView headerTv = (TextView) holder.itemView;
        // Shows the first sort character of the row starting the section; a '%' sort key is
        // displayed as "#".
        String temp = String.valueOf(getItem(position).getSortLetters().charAt(0));
        if ("%".equals(temp)) {
            headerTv.setText("#");
        } else {
            headerTv.setText(temp);
        }
    }

    /**
     * Rows share a header exactly when their sort letters start with the same character, since the
     * char code is the id; a row sorted under "A" gets id 65.
     */
    @Override
    public long getHeaderId(int i) {
        return getItem(i).getSortLetters().charAt(0);
    }

    /**
     * Returns the same list as getModels.
     */
    public List<SortModel> getItems() {
        return getModels();
    }

    public List<SortModel> getModels() {
        return models;
    }

    /**
     * Inflates with the stored context, not the parent's.
     */
    @NotNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_tab_cus_contact, parent, false);
        return new ContactViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, final int position) {
        contactHolder = (ContactViewHolder) holder;
        // Swiping is switched off on every bind; the layout serves only as the tap target.
        contactHolder.swipeLayout.setSwipeAble(false);
        String name = getItem(position).getName();
        // Names longer than six characters are cut to their first six, e.g. "Alexandra" shows as
        // "Alexan".
        if (name.length() <= 6) {
            contactHolder.nameView.setText(name);
        } else {
            contactHolder.nameView.setText("" + name.substring(0, 6));
        }
        // Hides the divider on the first row of each section, found by comparing this position
        // with where its letter's section begins, so no divider sits right under a header.
        if (position == getPositionForLetter((char) getSectionOf(position))) {
            contactHolder.dividerView.setVisibility(View.GONE);
        } else {
            contactHolder.dividerView.setVisibility(View.VISIBLE);
        }
        contactHolder.lineView.setVisibility(View.GONE);
        // Selection is shown by the checkbox's background rather than its checked state:
        // customer_edit_sel for itemSelect 1, customer_edit_nor otherwise.
        if (getItem(position).getItemSelect() == 1) {
            contactHolder.checkBox.setBackgroundResource(R.drawable.customer_edit_sel);
        } else {
            contactHolder.checkBox.setBackgroundResource(R.drawable.customer_edit_nor);
        }
        contactHolder.avatarView.setBackgroundColor(Color.parseColor("#7081ef"));
        contactHolder.avatarView.setText(getItem(position).getFirstname());
        contactHolder.phoneView.setText(getItem(position).getMobile());
        contactHolder.containerLayout.setVisibility(View.VISIBLE);
        //设置VIP的显示
        String isvip = getItem(position).getIsvip();
        // "Y" shows the VIP image and "N" hides it; any other value leaves the visibility the
        // recycled view already had.
        if (isvip.equals("Y")) {
            contactHolder.vipImage.setVisibility(View.VISIBLE);
        } else if (isvip.equals("N")) {
            contactHolder.vipImage.setVisibility(View.GONE);
        }
        // position is captured as final, so the listener acts on the row bound here.
        contactHolder.swipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortModel data = getItem(position);
                // Both branches flip itemSelect. A row at 0 becomes 1 and its custid is added to
                // newList; a row at 1 becomes 0 and its custid is removed. A CustomerCountEvent
                // follows each change, but the newList updates and events run only when context is
                // a TabCusActivity.
                if (contactHolder.checkBox.isChecked()) {
                    if (data.getItemSelect() != 1) {
                        data.setItemSelect(1);
                        if (context instanceof TabCusActivity) {
                            ((TabCusActivity) context).newList.add(getItem(position).getCustid());
                            EventBus.getDefault().post(new CustomerCountEvent(((TabCusActivity) context).newList.size()));
                        }
                    } else {
                        if (context instanceof TabCusActivity) {
                            ((TabCusActivity) context).newList.remove(getItem(position).getCustid());
                            int customerCount = ((TabCusActivity) context).newList.size() - 1;
                            EventBus.getDefault().post(new CustomerCountEvent(customerCount));
                        }
                        data.setItemSelect(0);
                    }
                    // Redraws all rows so every checkbox background follows the new itemSelect
                    // values.
                    notifyDataSetChanged();
                } else {
                    if (data.getItemSelect() != 0) {
                        data.setItemSelect(0);
                        if (context instanceof TabCusActivity) {
                            ((TabCusActivity) context).newList.remove(getItem(position).getCustid());
                            int customerCount = ((TabCusActivity) context).newList.size() - 1;
                            EventBus.getDefault().post(new CustomerCountEvent(customerCount));
                        }
                    } else {
                        data.setItemSelect(1);
                        if (context instanceof TabCusActivity) {
                            ((TabCusActivity) context).newList.add(getItem(position).getCustid());
                            EventBus.getDefault().post(new CustomerCountEvent(((TabCusActivity) context).newList.size()));
                        }
                    }
                    notifyDataSetChanged();
                    allSelected = isAllSelected();
                    allSelected = !allSelected;
                }
            }
        });
    }

    /**
     * Finds each row's child views once when the holder is created, so binding does not search the
     * view tree again.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView phoneView;
        public SwipeItemLayout swipeLayout;
        public TextView deleteView;
        public TextView starView;
        public TextView lineView;
        public CircleTextView avatarView;
        public CheckBox checkBox;
        public LinearLayout containerLayout;
        public ImageView vipImage;
        public View dividerView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            phoneView = (TextView) itemView.findViewById(R.id.item_phone);
            swipeLayout = (SwipeItemLayout) itemView.findViewById(R.id.swipe_layout);
            deleteView = (TextView) itemView.findViewById(R.id.item_contact_delete);
            starView = (TextView) itemView.findViewById(R.id.item_contact_star);
            lineView = (TextView) itemView.findViewById(R.id.text_view_line);
            avatarView = (CircleTextView) itemView.findViewById(R.id.item_text_avatar);
            checkBox = (CheckBox) itemView.findViewById(R.id.myCheck);
            containerLayout = (LinearLayout) itemView.findViewById(R.id.container_layout);
            vipImage = (ImageView) itemView.findViewById(R.id.customer_major_img);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * 获取全选当中的数据
     * @return SelectedItems
     */
    public List<SortModel> getSelectedItems() {
        // Collects, in list order, the models whose itemSelect is 1 into a new list; when models
        // is null the result is empty.
        List<SortModel> lists = new ArrayList<SortModel>();
        try {
            if (getModels() != null) {
                for (int i = 0; i < getModels().size(); i++) {
                    SortModel data = getModels().get(i);
                    if (data.getItemSelect() == 1) {
                        lists.add(data);
                    }
                }
            }
        } catch (Exception e) {
        }
        return lists;
    }

}
