/*
 * Edits an ordered list of IntroduceBean blocks: type 1 blocks are editable text and type 2 blocks
 * are images. Each row has up, down and delete buttons, and the adapter only forwards these to the
 * DragListener, which is the hosting context. That listener then calls back into onItemMove,
 * removeItem or addItem, which change the shared list and notify only the rows affected. Up and
 * down are enabled from each row's position, so every list change also refreshes the neighbouring
 * rows whose first or last status has changed. Text typed into a focused row is written back into
 * its bean and reported to the hosting activity.
 */
package com.dalronia.carrytreasure.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.zhibo.ZhiboIntroduceActivity;
import com.dalronia.carrytreasure.bean.zhibo.IntroduceBean;
import com.dalronia.saleshelper.R;

import java.util.Collections;
import java.util.List;

import unnamed.DragAdapter;
import unnamed.DragListener;
import unnamed.ImageLoader;
import unnamed.PlayerEventListener;
import unnamed.StringUtils;
import unnamed.ToastUtils;

public class ShareIntroAdapter extends RecyclerView.Adapter<ShareIntroAdapter.ShareIntroViewHolder> implements DragAdapter {
    public Context context;
    public List<IntroduceBean> items;
    public DragListener moveListener;
    public PlayerEventListener itemClickListener;
    /**
     * A maxLength of 0 turns off the length limit for text blocks.
     */
    public int maxLength;

    public static class ShareIntroViewHolder extends RecyclerView.ViewHolder {
        public EditText introEdit;
        public TextView defaultText;
        public RelativeLayout imageContainer;
        public ImageView introImage;
        public ImageView deleteButton;
        public ImageView upButton;
        public ImageView downButton;
        public LinearLayout sortAction;
        public ShareIntroViewHolder(final View itemView) {
            super(itemView);
            introEdit = itemView.findViewById(R.id.edit_intro_text);
            defaultText = itemView.findViewById(R.id.tv_intro_default);
            imageContainer = itemView.findViewById(R.id.rl_intro_image);
            introImage = itemView.findViewById(R.id.iv_intro_image);
            deleteButton = itemView.findViewById(R.id.iv_intro_delete);
            upButton = itemView.findViewById(R.id.iv_intro_up);
            downButton = itemView.findViewById(R.id.iv_intro_down);
            sortAction = itemView.findViewById(R.id.sort_action);
            introEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Asks the parent not to intercept touches while the text box is touched, so
                    // the box can scroll its own text inside the list; returning false still lets
                    // the EditText handle the touch itself.
                    itemView.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }

    }

    public ShareIntroAdapter(Context context, List<IntroduceBean> items, int maxLength) {
        this.context = context;
        this.items = items;
        // The context must implement both DragListener and PlayerEventListener, or these casts
        // throw ClassCastException; text changes also cast it to ZhiboIntroduceActivity.
        this.moveListener = (DragListener)context;
        this.itemClickListener = (PlayerEventListener)context;
        this.maxLength = maxLength;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // The two rows are rebound after the move so their up and down buttons match their new
        // positions; for example, moving row 0 to 1 must disable up on the row that is now first.
        notifyItemChanged(fromPosition);
        notifyItemChanged(toPosition);
        return true;
    }

    /**
     * Public entry points that only delegate to the DragAdapter methods.
     */
    public boolean addItem(IntroduceBean introduceBean) {
        return onItemAdd(introduceBean);
    }

    public boolean removeItem(int position) {
        return onItemRemove(position);
    }

    @Override
    public boolean onItemRemove(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // When the removed row was the last one, the row that is now last is refreshed so its down
        // button turns off: with 4 rows, removing index 3 leaves size 3 and refreshes index 2.
        // This refresh is skipped when only one row remains.
        if (position==items.size() && items.size()>1){
            notifyItemChanged(items.size()-1);
        }
        return true;
    }

    @Override
    public boolean onItemAdd(IntroduceBean introduceBean) {
        // The new row is announced as an insertion and the previous last row is refreshed,
        // because the old last row's down button must become enabled.
        items.add(introduceBean);
        if (items.size()>1) {
            notifyItemChanged(items.size()-2);
            notifyItemInserted(items.size()-1);
        }else{
            // With a single item there is no earlier row to refresh, so the whole list is redrawn.
            notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public void onBindViewHolder(final ShareIntroViewHolder holder, final int position) {
        final IntroduceBean bean = items.get(position);
        // The type must be a numeric string, or parseInt throws NumberFormatException; types other
        // than 1 and 2 change neither the text box nor the image container.
        int type = Integer.parseInt(bean.getType());
        switch (type){
            case 1:
                holder.introEdit.setVisibility(View.VISIBLE);
                holder.imageContainer.setVisibility(View.GONE);
                // The tag records the position this box was bound for, and the watcher below
                // compares against it.
                holder.introEdit.setTag(position);
                if(TextUtils.isEmpty(bean.getContent())) {
                    holder.introEdit.setHint("请输入文字");
                    holder.introEdit.setText("");
                } else {
                    holder.introEdit.setText(bean.getContent());
                }
                //给文本编辑框添加文本监听器，监听文本框的变化
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        //判断EditText的TAG中的位置与当前位置是否一致
                        if ((int)holder.introEdit.getTag() == position) {
                            //只有当EditText有焦点时才更新其值
                            if (holder.introEdit.hasFocus()) {
                                String ss = s.toString();
                                // With maxLength 200, a 205 character text is cut to 200
                                // characters, put back into the box with the cursor at the end,
                                // and followed by a toast; the cut text is not saved to the bean
                                // on this pass.
                                if (maxLength != 0 && ss.length() > maxLength) {
                                    ss = ss.substring(0, maxLength);
                                    holder.introEdit.setText(ss);
                                    holder.introEdit.setSelection(maxLength);
                                    ToastUtils.showToast("内容超过最大字数" + maxLength + "字");
                                } else {
                                    // The bean is looked up by the holder's current adapter
                                    // position rather than by the position captured at bind time.
                                    items.get(holder.getAdapterPosition()).setContent(s.toString());
                                    ((ZhiboIntroduceActivity)context).setDataChange();
                                }
                            }
                        }
                    }
                };
                //添加进EditText
                holder.introEdit.addTextChangedListener(textWatcher);
                break;
            case 2:
                holder.introEdit.setVisibility(View.GONE);
                holder.imageContainer.setVisibility(View.VISIBLE);
                if (StringUtils.isEmptyOrNull(bean.getContent())){
                    holder.defaultText.setVisibility(View.VISIBLE);
                    holder.introImage.setVisibility(View.GONE);
                }else{
                    holder.defaultText.setVisibility(View.GONE);
                    holder.introImage.setVisibility(View.VISIBLE);
                    if (bean.getContent().contains("http")) {
                        ImageLoader.loadImage(bean.getContent(), R.mipmap.zhibo_bg, holder.introImage);
                    }else{
                        ImageLoader.loadImage("file://" + bean.getContent(), R.mipmap.zhibo_bg, holder.introImage);
                    }
                }
                break;
        }

        // Up is disabled on the first row and down on the last row, so a single row has both
        // disabled.
        if (position == 0) {
            holder.upButton.setEnabled(false);
            if (position == items.size() - 1) {
                holder.downButton.setEnabled(false);
            }else{
                holder.downButton.setEnabled(true);
            }
        } else if (position == items.size() - 1) {
            holder.upButton.setEnabled(true);
            holder.downButton.setEnabled(false);
        } else {
            holder.upButton.setEnabled(true);
            holder.downButton.setEnabled(true);
        }

        holder.upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter does not move anything itself: 0 asks the listener for up and 1 for
                // down, and the listener is expected to call onItemMove.
                moveListener.onMoveData(holder,0);
            }
        });
        holder.downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveListener.onMoveData(holder,1);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is likewise left to the listener, which decides whether to call
                // removeItem.
                moveListener.onRemoveData(holder);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bean captured at bind time, not the item now at the holder's
                // position.
                itemClickListener.onItemClick(holder,bean);
            }
        });
    }

    @NonNull
    @Override
    public ShareIntroViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_zhibo_share_intro_layout, viewGroup, false);
        return new ShareIntroViewHolder(view);
    }
}
