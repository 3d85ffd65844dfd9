/*
 * Shows a letter-sorted contact list with sticky letter headers and swipe-to-reveal rows that
 * carry delete and star buttons. updateSortModels loads rows into the base adapter, and its
 * getItem backs every bind. getHeaderId, sectionCharAt and findPositionForLetter all key on the
 * first character of each row's sort letters, which groups rows and decides where dividers show.
 * The swipe delegates share openedLayouts so that, after a row opens, it is the only one recorded.
 * Delete and star taps go by position to an ItemActionListener set through setListener, while
 * tapping a row opens CustomerActivity when the network is up.
 */
package com.dalronia.carrytreasure.adapter.customer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.customer.CustomerActivity;
import com.dalronia.carrytreasure.contactview.BaseAdapter;
import com.dalronia.carrytreasure.contactview.SwipeItemLayout;
import com.dalronia.carrytreasure.sortlistview.SortModel;
import com.dalronia.carrytreasure.view.CircleTextView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ToastUtil;
import unnamed.NetworkUtil;
import unnamed.StickyHeaderAdapter;
import unnamed.UserUtil;
import unnamed.DensityUtils;

public class AllContactAdapter extends BaseAdapter<RecyclerView.ViewHolder> implements StickyHeaderAdapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<SortModel> sortModels;
    /**
     * May stay null; both button handlers check it before calling.
     */
    public ItemActionListener listener;
    /**
     * Holds rows that are swiped open; onSwipeOpened adds to it, while closeOpenedLayouts and
     * onSwipeClosed remove from it.
     */
    public List<SwipeItemLayout> openedLayouts = new ArrayList<>();

    public AllContactAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the row's first sort character as an int, or -1 when the adapter is empty; callers
     * cast the result to char.
     */
    public int sectionCharAt(int position) {
        if (getItemCount() != 0) {
            return getItem(position).getSortLetters().charAt(0);
        } else {
            return -1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
        SwipeItemLayout layout = contactViewHolder.swipeLayout;
        layout.setSwipeAble(true);
        // Keeps openedLayouts in step with the rows: starting to open closes the others, fully
        // opening closes the rest and then records this row, and closing drops it.
        layout.setDelegate(new SwipeItemLayout.Delegate() {
            @Override
            public void onSwipeOpened(@NonNull SwipeItemLayout swipeItemLayout) {
                closeOpenedLayouts();
                openedLayouts.add(swipeItemLayout);
            }

            @Override
            public void onSwipeStartOpen(@NonNull SwipeItemLayout swipeItemLayout) {
                closeOpenedLayouts();
            }

            @Override
            public void onSwipeClosed(@NonNull SwipeItemLayout swipeItemLayout) {
                openedLayouts.remove(swipeItemLayout);
            }
        });
        // Both handlers pass the position captured at bind time; nothing happens when no listener
        // is set.
        contactViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(position);
                }
            }
        });
        contactViewHolder.starButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStarClick(position);
                }
            }
        });
        // findPositionForLetter returns the first row whose upper-cased sort letter equals this
        // row's letter, so the divider is hidden on the first row of each group. With letters A,
        // A, B, both A rows get 0, so only row 0 loses its divider. A lower-case sort letter never
        // matches and gives -1, so its divider stays visible.
        int last = findPositionForLetter((char) sectionCharAt(position));
        if (position == last) {
            contactViewHolder.dividerView.setVisibility(View.GONE);
        } else {
            contactViewHolder.dividerView.setVisibility(View.VISIBLE);
        }
        int vipwidth = 0;
        int ntwidth = DensityUtils.getScreenWidth(context);
        contactViewHolder.lineView.setVisibility(View.VISIBLE);
        contactViewHolder.avatarView.setBackgroundColor(Color.parseColor("#7081ef"));
        contactViewHolder.avatarView.setText(getItem(position).getFirstname());
        contactViewHolder.phoneText.setText(getItem(position).getMobile());
        String name = getItem(position).getName();
        // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the text's natural
        // width; it runs after setText so the width reflects this row's number.
        contactViewHolder.phoneText.measure(0, 0);
        contactViewHolder.nameText.setText(name);
        // Only the exact string "Y" counts as VIP; null or any other value takes the else branch
        // and hides the icon. The star button's label is switched by the same flag.
        if ("Y".equals(getItem(position).getIsvip())) {
            contactViewHolder.vipImage.setVisibility(View.VISIBLE);
            contactViewHolder.vipImage.measure(0, 0);
            vipwidth = contactViewHolder.vipImage.getMeasuredWidth();
            contactViewHolder.starButton.setText("普通客户");
        } else {
            contactViewHolder.starButton.setText("重要客户");
            contactViewHolder.vipImage.setVisibility(View.GONE);
        }
        // The name gets whatever width is left after the VIP icon, the phone text and 120dp are
        // taken from the screen width. For example, 1080 - 48 - 300 - 360 (120dp at density 3) =
        // 372px; without the icon, vipwidth stays 0.
        int namewidth = ntwidth - vipwidth - contactViewHolder.phoneText.getMeasuredWidth() - DensityUtils.dip2px(context, 120.0F);
        contactViewHolder.nameText.setMaxWidth(namewidth);
        // Tapping the row first closes any open swipe. The customer id is looked up by the bound
        // position at click time, so it reflects the data held then.
        contactViewHolder.swipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOpenedLayouts();
                if (NetworkUtil.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, CustomerActivity.class);
                    intent.putExtra("userid", UserUtil.getUserId(context));
                    intent.putExtra("custid", getItem(position).getCustid());
                    context.startActivity(intent);
                } else {
                    ToastUtil.Toast2.show("请检查网络");
                }

            }
        });
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the list built by the last updateSortModels call, or null before the first call.
     */
    public List<SortModel> getSortModels() {
        return sortModels;
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false applies the row's layout params without
        // adding the view to the parent yet.
        View view = LayoutInflater.from(context).inflate(R.layout.all_item_contact, parent, false);
        return new ContactViewHolder(view);
    }

    /**
     * A new list is made on every call, so the size check never clears anything. The base adapter
     * drops the rows it held before the new ones are added.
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
    public long getHeaderId(int position) {
        // Rows that share a first sort character get the same id; for example, 'A' gives 65.
        return (long) getItem(position).getSortLetters().charAt(0);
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
        // The header layout's root must be a TextView for this cast to hold.
        TextView textView = (TextView) holder.itemView;
        textView.setText(String.valueOf(getItem(position).getSortLetters().charAt(0)));
    }

    /**
     * Scans from the top, so each call can cost a full pass over the rows, and each bind makes one
     * call; it returns -1 when no row matches.
     */
    public int findPositionForLetter(char letter) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).getSortLetters().toUpperCase().charAt(0) == letter) {
                return i;
            }
        }
        return -1;
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public SwipeItemLayout swipeLayout;
        public TextView phoneText;
        public TextView deleteButton;
        public TextView starButton;
        public CircleTextView avatarView;
        public TextView lineView;
        public ImageView vipImage;
        public View dividerView;

        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_name);
            phoneText = itemView.findViewById(R.id.item_phone);
            swipeLayout = itemView.findViewById(R.id.item_swipe_layout);
            deleteButton = itemView.findViewById(R.id.item_contact_delete);
            starButton = itemView.findViewById(R.id.item_contact_star);
            avatarView = itemView.findViewById(R.id.imag_avatar);
            lineView = itemView.findViewById(R.id.text_view_line);
            vipImage = (ImageView) itemView.findViewById(R.id.customer_major_img);
            dividerView = itemView.findViewById(R.id.line_list);
        }
    }

    /**
     * Closes every recorded row and then empties the list, so later calls do not close them again.
     */
    public void closeOpenedLayouts() {
        for (SwipeItemLayout layout : openedLayouts) {
            layout.close();
        }
        openedLayouts.clear();
    }

    /**
     * Receives the adapter position that was bound when the button was tapped; the adapter does
     * not change its own data here.
     */
    public interface ItemActionListener {
        void onDeleteClick(int position);

        void onStarClick(int position);
    }
}
