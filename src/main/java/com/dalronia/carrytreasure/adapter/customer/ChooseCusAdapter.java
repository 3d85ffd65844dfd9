/*
 * Shows a letter-sorted customer list with sticky letter headers for picking a customer, reusing
 * the contact row layout with swiping turned off and a selection box shown. updateSortModels loads
 * rows into the base adapter, and its getItem backs binds, headers and grouping. Header ids,
 * section letters and divider placement all key on the first character of each row's sort letters.
 * Tapping a row flips that customer's selection flag, redraws the whole list and hands the
 * customer's id, name, phone list, ID number and email to the hosting ChooseCustActivity through
 * backToUp.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.customer.ChooseCustActivity;
import com.dalronia.carrytreasure.contactview.BaseAdapter;
import com.dalronia.carrytreasure.contactview.SwipeItemLayout;
import com.dalronia.carrytreasure.sortlistview.SortModel;
import com.dalronia.carrytreasure.view.CircleTextView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.StickyHeaderAdapter;

public class ChooseCusAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements StickyHeaderAdapter<RecyclerView.ViewHolder> {
    public List<SortModel> sortModels;
    /**
     * Set to the holder passed to each onBindViewHolder call, so it refers to the row bound most
     * recently.
     */
    public ChooseCusHolder currentHolder;
    public Context context;
    public ChooseCusAdapter(Context context){
        this.context=context;
    }
    @Override
    public long getHeaderId(int position) {
        // Rows that share a first sort character get the same id; for example, 'B' gives 66.
        return  (long) getItem(position).getSortLetters().charAt(0);
    }
    /**
     * Returns the row's first sort character as an int, or -1 when the adapter is empty.
     */
    public int sectionCharAt(int position) {
        if(getItemCount()!=0) {
            return getItem(position).getSortLetters().charAt(0);
        }else {
            return -1;
        }
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        currentHolder= (ChooseCusHolder) holder;
        // Swiping is turned off, so the row acts only as a tap target.
        currentHolder.swipeLayout.setSwipeAble(false);
        String str = getItem(position).getName();
      // Names longer than six characters are cut to their first six, so "ABCDEFGH" shows as
      // "ABCDEF"; a null name throws.
      if(str.length()<=6){
          currentHolder.nameText.setText(str);
      }else{
          currentHolder.nameText.setText(""+str.substring(0,6));
      }
        // The divider is hidden only on the first row whose upper-cased sort letter equals this
        // row's letter; a lower-case letter finds no match, and the divider stays visible.
        int last=findPositionForLetter((char) sectionCharAt(position));
        if(position==last){
            currentHolder.dividerView.setVisibility(View.GONE);
        }else{
            currentHolder.dividerView.setVisibility(View.VISIBLE);
        }
        currentHolder.lineView.setVisibility(View.GONE);
        // A selection value of 1 shows the selected drawable; any other value shows the normal
        // one.
        int select=getItem(position).getItemSelect();
        if(select==1){
            currentHolder.selectBox.setBackgroundResource(R.drawable.customer_edit_sel);
        }else{
            currentHolder.selectBox.setBackgroundResource(R.drawable.customer_edit_nor);
        }
        currentHolder.avatarView.setBackgroundColor(Color.parseColor("#7081ef"));
        currentHolder.avatarView.setText(getItem(position).getFirstname());
        currentHolder.phoneText.setText(getItem(position).getMobile());
        currentHolder.selectLayout.setVisibility(View.VISIBLE);
        // A null VIP flag throws here. A value other than "Y" or "N" leaves the icon as the
        // recycled holder had it.
        if(getItem(position).getIsvip().equals("Y")){
            currentHolder.vipImage.setVisibility(View.VISIBLE);
        }else if(getItem(position).getIsvip().equals("N")){
            currentHolder.vipImage.setVisibility(View.GONE);
        }
        // The context must be a ChooseCustActivity, or the cast before backToUp throws.
        currentHolder.swipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is fetched at click time by the position captured at bind. Both
                // branches flip the flag between 0 and 1 and differ only for other values: 2
                // becomes 1 when the box reads checked and 0 otherwise.
                SortModel cus=  getItem(position);
                if(currentHolder.selectBox.isChecked()){
                    if(cus.getItemSelect()!=1){
                        cus.setItemSelect(1);
                    }else{
                        cus.setItemSelect(0);
                    }
                    notifyDataSetChanged();
                }else{
                    if(cus.getItemSelect()!=0){
                        cus.setItemSelect(0);
                    }else{
                        cus.setItemSelect(1);
                    }
                    notifyDataSetChanged();
                }
                ((ChooseCustActivity)context).backToUp(cus.getCustid(),cus.getCustname(),cus.getPhoneList(),cus.getIdcardnum(),cus.getEmail());
        }
        });
    }
    /**
     * Returns the list built by the last updateSortModels call, or null before the first call.
     */
    public List<SortModel> getSortModels() {
        return sortModels;
    }
    @NonNull
    @Override
    public ChooseCusHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same row layout as the contact list; attachToRoot is false, so the parent's
        // layout params apply without attaching the view.
        View view = LayoutInflater.from(context).inflate(R.layout.all_item_contact, parent, false);
        return new ChooseCusHolder(view);
    }
    /**
     * A new list is made each call, so the clear never runs; the base adapter drops the rows it
     * held before the new ones are added.
     */
    public void updateSortModels(List<SortModel> newSortModel) {
        sortModels = new ArrayList<>();
        if (sortModels.size() != 0) {
            sortModels.clear();
        }
        sortModels.addAll(newSortModel);
        clear();
        addAll(newSortModel);
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_header, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the header
        // view.
        return new RecyclerView.ViewHolder(header) {
        };
    }
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        String letter= String.valueOf(getItem(position).getSortLetters().charAt(0));
        // A '%' sort letter is shown as '#' in the header, while getHeaderId still keys on the raw
        // '%'.
        if("%".equals(letter)){
            letter="#";
        }
        textView.setText(letter);
    }
    /**
     * The layout must hold a CheckBox at cust_cb and a LinearLayout at choose_layout, or the typed
     * lookups throw.
     */
    public class ChooseCusHolder extends RecyclerView.ViewHolder {
        public TextView nameText, phoneText, deleteButton, starButton, lineView;
        public SwipeItemLayout swipeLayout;
        public CircleTextView avatarView;
        public CheckBox selectBox;
        public LinearLayout selectLayout;
        public ImageView vipImage;
        public View dividerView;

        public ChooseCusHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_name);
            phoneText = itemView.findViewById(R.id.item_phone);
            swipeLayout = itemView.findViewById(R.id.item_swipe_layout);
            deleteButton = itemView.findViewById(R.id.item_contact_delete);
            starButton = itemView.findViewById(R.id.item_contact_star);
            lineView = itemView.findViewById(R.id.text_view_line);
            avatarView = itemView.findViewById(R.id.imag_avatar);
            selectBox = itemView.findViewById(R.id.cust_cb);
            selectLayout = itemView.findViewById(R.id.choose_layout);
            vipImage = (ImageView) itemView.findViewById(R.id.customer_major_img);
            dividerView = itemView.findViewById(R.id.line_list);
        }
    }
    /**
     * Scans from the top on every bind and returns the first matching index, or -1 when none
     * matches.
     */
    public int findPositionForLetter(char letter) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).getSortLetters().toUpperCase().charAt(0) == letter) {
                return i;
            }
        }
        return -1;
    }
}
