/*
 * Shows sorted contacts in a RecyclerView with sticky letter headers and rows that swipe open to
 * reveal delete and star actions. setContacts keeps its own copy in sortModels and also replaces
 * the parent BaseAdapter's items through clear and addAll; every getItem call reads the parent's
 * items. On each bind, a row whose isvip is "Y" or "N" becomes swipeable, and its delegate records
 * open rows in swipeLayouts so that opening one closes the rest. Delete and star taps pass the
 * bound position to ItemActionListener, and a row tap opens CustomerActivity when the network is
 * available.
 */
package com.dalronia.carrytreasure.contactview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.customer.CustomerActivity;
import com.dalronia.carrytreasure.sortlistview.MobilelistInfo;
import com.dalronia.carrytreasure.sortlistview.SortModel;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.NetworkUtil;
import unnamed.StickyHeaderAdapter;
import unnamed.ToastUtil;
import unnamed.UserUtil;

public class ContactAdapter extends BaseAdapter<ContactAdapter.ContactViewHolder> implements StickyHeaderAdapter<RecyclerView.ViewHolder> {
    /**
     * Separate copy of the last list given to setContacts; it is null until then, so getItems and
     * getList return null before the first load.
     */
    public List<SortModel> sortModels;

    public Context context;
    /**
     * Rows whose delegate reported them open; onOpened adds and onClosed removes.
     */
    public List<SwipeItemLayout> swipeLayouts = new ArrayList<>();

    public interface ItemActionListener {
        void onDeleteClick(int position);
        void onStarClick(int position);
    }

    public ItemActionListener itemActionListener;

    public ContactAdapter(Context context) {
        this.context = context;

    }

    /**
     * Static accessors that return the fields unchanged.
     */
    public static List getSwipeLayouts(ContactAdapter adapter) {
        return adapter.swipeLayouts;
    }

    public static Context getContext(ContactAdapter adapter) {
        return adapter.context;
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.itemActionListener = listener;
    }

    public List<SortModel> getItems() {
        return sortModels;
    }

    // The names the customer screens use.
    public List<SortModel> getList() {
        return getItems();
    }

    /**
     * Goes through setContacts, so both sortModels and the parent's items are replaced.
     */
    public void setList(List<SortModel> list) {
        setContacts(list);
    }

    /** Closes every swiped-open row, with its animation. */
    public void closeOpenedSwipeItemLayoutWithAnim() {
        // Unlike closeAllSwipeLayouts, this does not clear the list; entries leave only through
        // each row's onClosed callback.
        for (SwipeItemLayout layout : swipeLayouts) {
            layout.close();
        }
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_contact, viewGroup, false);
        return new ContactViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ContactViewHolder holder, final int position) {

        // Holders are recycled, so swipe ability, the delegate and the click listeners are set
        // again on every bind. A null isvip makes the equals call throw a NullPointerException.
        SwipeItemLayout swipeLayout = holder.swipeLayout;

        if (getItem(position).getIsvip().equals("Y")) {
            // 重要客户也开启侧滑+滑动事件
            swipeLayout.setSwipeAble(true);
            // onStartOpen closes every other open row. onOpened closes and clears them again and
            // then adds this row, so after an open the list holds just this one.
            swipeLayout.setDelegate(new SwipeItemLayout.SwipeDelegate() {
                @Override
                public void onOpened(SwipeItemLayout swipeItemLayout) {
                    closeAllSwipeLayouts();
                    swipeLayouts.add(swipeItemLayout);
                }

                @Override
                public void onStartOpen(SwipeItemLayout swipeItemLayout) {
                    closeAllSwipeLayouts();
                }

                @Override
                public void onClosed(SwipeItemLayout swipeItemLayout) {
                    swipeLayouts.remove(swipeItemLayout);
                }
            });

            // The position captured at bind time is what reaches the listener.
            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemActionListener != null) {
                        itemActionListener.onDeleteClick(position);
                    }
                }
            });

            holder.starText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemActionListener != null) {
                        itemActionListener.onStarClick(position);
                    }
                }
            });

        } else if (getItem(position).getIsvip().equals("N")) {
            // 普通客户也开启侧滑+滑动事件
            swipeLayout.setSwipeAble(true);
            swipeLayout.setDelegate(new SwipeItemLayout.SwipeDelegate() {
                @Override
                public void onOpened(SwipeItemLayout swipeItemLayout) {
                    closeAllSwipeLayouts();
                    swipeLayouts.add(swipeItemLayout);
                }

                @Override
                public void onStartOpen(SwipeItemLayout swipeItemLayout) {
                    closeAllSwipeLayouts();
                }

                @Override
                public void onClosed(SwipeItemLayout swipeItemLayout) {
                    swipeLayouts.remove(swipeItemLayout);
                }
            });

            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemActionListener != null) {
                        itemActionListener.onDeleteClick(position);
                    }
                }
            });

            holder.starText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemActionListener != null) {
                        itemActionListener.onStarClick(position);
                    }
                }
            });
        } else {
            // Any isvip other than "Y" or "N" cannot be swiped, and the star label below is left
            // as this holder last showed it.
            swipeLayout.setSwipeAble(false);
        }

        String name = getItem(position).getName();
        // Names longer than 6 characters are cut, e.g. "ABCDEFGH" becomes "ABCDEF...".
        if (name.length() <= 6) {
            holder.nameText.setText(name);
        } else {
            holder.nameText.setText(name.substring(0, 6) + "...");//限制联系人长度
        }
        List<MobilelistInfo> mobilelist = getItem(position).getMobilelist();

        // Each pass overwrites the text, so the last number in the list is shown. An empty list
        // leaves whatever text the recycled holder had.
        for (int i = 0; i < mobilelist.size(); i++) {
            MobilelistInfo phone = mobilelist.get(i);
            holder.phoneText.setText(phone.getMobile());
        }



        // The star action is labelled with the other category: a "Y" row shows "普通客户" and an "N"
        // row shows "重要客户".
        if (getItem(position).getIsvip().equals("Y")) {
            holder.starText.setText("普通客户");
        } else if (getItem(position).getIsvip().equals("N")) {
            holder.starText.setText("重要客户");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open rows are closed first, so a tap never leaves a swiped row open behind the
                // new screen.
                closeAllSwipeLayouts();
                if (NetworkUtil.isNetworkAvailable(context)) {
                    Intent i = new Intent(context, CustomerActivity.class);
                    i.putExtra("userid", UserUtil.getUserId(context));
                    i.putExtra("custid", getItem(position).getCustid());
                    context.startActivity(i);
                } else {
                    ToastUtil.Companion.show("请检查网络");
                }

            }
        });

    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the char code of the first sort letter, e.g. 'A' gives 65, so rows
        // sharing that character share a header. An empty sortLetters throws
        // StringIndexOutOfBoundsException.
        return getItem(position).getSortLetters().charAt(0);
    }

    public void setContacts(List<SortModel> list) {
        // A new list is made on each call, so the list passed in is not itself changed by the
        // adapter.
        sortModels = new ArrayList<>();
        if (sortModels.size() != 0)
            sortModels.clear();
        sortModels.addAll(list);
        clear();
        addAll(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        TextView textView = (TextView) viewholder.itemView;
        // A leading "%" labels the group "重要客户"; any other character is shown as it is.
        String str=String.valueOf(getItem(position).getSortLetters().charAt(0));
        if ("%".equals(str)){
            textView.setText("重要客户");
        }else {
            textView.setText(str);
        }
    }

    /**
     * Linear scan for the first row whose sort letters, upper-cased, start with section; it
     * returns -1 if none does. For example, rows "A", "a", "b" with section 'B' give 2.
     */
    public int getPositionForSection(char section) {
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = getItem(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 同一时间只允许一个item处于展开状态，关闭全部已展开的item
     */
    public void closeAllSwipeLayouts() {
        // Closes each recorded row, then empties the list at once instead of waiting for onClosed.
        for (SwipeItemLayout layout : swipeLayouts) {
            layout.close();
        }
        swipeLayouts.clear();
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView phoneText;
        public SwipeItemLayout swipeLayout;
        public TextView deleteText, starText;
        public LinearLayout customList;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_name);
            phoneText = itemView.findViewById(R.id.item_phone);
            swipeLayout = itemView.findViewById(R.id.swipeLayout);
            deleteText = itemView.findViewById(R.id.item_contact_delete);
            starText = itemView.findViewById(R.id.item_contact_star);
            customList = itemView.findViewById(R.id.lin_customlist);
        }
    }

}
