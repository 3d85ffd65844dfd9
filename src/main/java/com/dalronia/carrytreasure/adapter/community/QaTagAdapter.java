/*
 * Drives a two-section tag grid in a RecyclerView laid out by a GridLayoutManager, where each
 * tag's item type decides both its layout and its behavior: types 1 and 2 are section titles, 3
 * and 4 are movable tags in the first and second section, and any other type is shown gray with no
 * listeners set. Tapping a type 3 or type 4 tag flips its type to the other one. The tap then
 * reports the move to the ItemMoveListener, so the caller can reorder the list, and flies a bitmap
 * copy of the tag toward its new slot. The RecyclerView is captured in onCreateViewHolder, so the
 * click and animation paths rely on at least one holder having been created. Types 3 and 5
 * together count as selected.
 */
package com.dalronia.carrytreasure.adapter.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.bean.Community.QaTagInfo;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ClickUtils;
import unnamed.ItemMoveListener;

public class QaTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Shared with the caller; the adapter itself only changes item types and leaves moving entries
     * to the listener.
     */
    private List<QaTagInfo> tags;
    private Context context;
    private ItemMoveListener listener;
    /**
     * Length of the fly animation in milliseconds.
     */
    private int flyDuration = 360;
    private RecyclerView recyclerView;
    /**
     * Time of the last ACTION_DOWN on any tag; one field serves all rows, and it is reset to 0 on
     * ACTION_UP or ACTION_CANCEL.
     */
    private long lastTouchTime;
    /**
     * Milliseconds a finger must stay down before a move starts a drag.
     */
    public static final long dragDelay = 100;

    public QaTagAdapter(Context context, List<QaTagInfo> tags)
    {
        this.context = context;
        this.tags = tags;
    }

    /**
     * Snapshots the view's drawing cache into a bitmap and adds it to parent as an ImageView. Its
     * x is the view's screen x, and its y is the view's screen y less the RecyclerView's, so it
     * covers the original when parent starts where the RecyclerView does. If the view has zero
     * width and zero height, the returned ImageView is never added to parent.
     */
    private ImageView createDragView(ViewGroup parent, View view)
    {
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        ImageView imageView = new ImageView(view.getContext());

        if (view.getWidth() > 0 || view.getHeight() > 0)
        {
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            imageView.setImageBitmap(bitmap);
            view.setDrawingCacheEnabled(false);
            int[] locations = new int[2];
            view.getLocationOnScreen(locations);
            int[] parentLocations = new int[2];
            recyclerView.getLocationOnScreen(parentLocations);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
            params.setMargins(locations[0], (locations[1]-parentLocations[1]), 0, 0);
            parent.addView(imageView, params);
        }
        return imageView;
    }

    /**
     * Collects items of type 3 or 5 in list order, the same set that getSelectedCount counts.
     */
    public List<QaTagInfo> getSelectedTags()
    {
        List<QaTagInfo> selectedTags = new ArrayList<>();
        for (int i = 0; i < tags.size(); i++)
        {
            QaTagInfo info = tags.get(i);
            if (info.getItemType() == 3 || info.getItemType() == 5)
            {
                selectedTags.add(info);
            }
        }
        return selectedTags;
    }

    @Override
    public int getItemCount()
    {
        return tags.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // The stored item type doubles as the view type, so onCreateViewHolder picks the title
        // layout for 1 and 2 and the tag layout for every other value.
        return tags.get(position).getItemType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The parent handed in is the RecyclerView itself; it is kept for finding target views and
        // for reaching the drag copy's parent.
        recyclerView = (RecyclerView) parent;
        View view;
        if ((viewType == 1) || (viewType == 2))
        {
            view = View.inflate(context, R.layout.item_tag_title_layout, null);
            return new TitleViewHolder(view);
        } else {
            view = View.inflate(context, R.layout.item_tag_layout, null);
            return new TagViewHolder(view);
        }
    }

    public int getSelectedCount()
    {
        int selectCount = 0;
        for (int i = 0; i < tags.size(); i++)
        {
            QaTagInfo info = tags.get(i);
            if (info.getItemType() == 3 || info.getItemType() == 5)
            {
                selectCount++;
            }
        }
        return selectCount;
    }

    // position of the item just before the title of the other channel
    private int findMyChannelEnd()
    {
        for (int i = 0; i < tags.size(); i++)
        {
            if (2 == tags.get(i).getItemType())
            {
                return i - 1;
            }
        }
        // Also yields -1 when the type 2 title sits at index 0, the same value as having no such
        // title.
        return -1;
    }

    /**
     * Index of the first type 4 tag, or -1 when there is none.
     */
    private int findOtherChannelStart()
    {
        for (int i = 0; i < tags.size(); i++)
        {
            if (4 == tags.get(i).getItemType())
            {
                return i;
            }
        }
        return -1;
    }

    private TranslateAnimation createTranslateAnimation(float toXDelta,
                                                        float toYDelta)
    {
        // Starts at the view's own place (0 relative to self) and ends at an absolute pixel
        // offset; fillAfter keeps the copy at the end point until it is removed.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, toXDelta,
                Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, toYDelta);
        animation.setDuration(flyDuration);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Flies a snapshot of view from its spot to (toX, toY), given in the same RecyclerView
     * coordinates as getLeft and getTop, so the offset is the target minus the view's own left and
     * top. The original is hidden during the flight. When the animation ends, the copy is removed
     * from the RecyclerView's parent and the original is shown again.
     */
    private void animateDragView(final View view, int toX, int toY)
    {
        final ViewGroup parent = (ViewGroup) recyclerView.getParent();
        final ImageView dragView = createDragView(parent, view);
        TranslateAnimation animation = createTranslateAnimation(toX - view.getLeft(), toY - view.getTop());
        view.setVisibility(View.INVISIBLE);
        dragView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                parent.removeView(dragView);
                if (view.getVisibility() == View.INVISIBLE)
                {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        final QaTagInfo info = tags.get(position);
        int itemType = getItemViewType(position);
        if (holder instanceof TitleViewHolder)
        {
            ((TitleViewHolder) holder).getTitleText().setText(info.getTagname());
            if (itemType == 1)
            {
                ((TitleViewHolder) holder).getNoticeText().setVisibility(View.VISIBLE);
            } else {
                ((TitleViewHolder) holder).getNoticeText().setVisibility(View.GONE);
            }
        } else {
            ((TagViewHolder) holder).getTagText().setText(info.getTagname());
            if (itemType == 3)
            {
                ((TagViewHolder) holder).getTagText().setTextColor(context.getResources().getColor(R.color.defaultText));
                ((TagViewHolder) holder).getTagText().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps that ClickUtils.isFastClick flags are ignored before anything
                        // changes.
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        int position = findOtherChannelStart();
                        int currentPosition = holder.getAdapterPosition();
                        // A position that is not laid out gives no view, indexOfChild is then
                        // negative, and the tap takes the branch without animation.
                        View targetView = recyclerView.getLayoutManager().findViewByPosition(position);
                        final View currentView = recyclerView.getLayoutManager().findViewByPosition(currentPosition);
                        if (recyclerView.indexOfChild(targetView) >= 0 && position != -1)
                        {
                            int spanSize = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
                            int targetX = targetView.getLeft();
                            int targetY = targetView.getTop();
                            // The count is read before this tag changes type, so it still includes
                            // the tag; e.g. with 4 columns and 5 selected, 5 % 4 == 1, and the end
                            // point is lifted by one tag height.
                            if (getSelectedCount() % spanSize == 1)
                            {
                                targetY -= targetView.getHeight();
                            }
                            // The type changes before the listener runs, so any rebind the
                            // listener causes already sees type 4.
                            info.setItemType(4);
                            if (listener != null)
                            {
                                // Asks for position - 1, the index just before the first type 4
                                // tag.
                                listener.onMoveToOtherChannel(currentPosition, position - 1);
                            }
                            animateDragView(currentView, targetX, targetY);
                        } else {
                            info.setItemType(4);
                            // With no type 4 tag, position becomes tags.size(), so the listener is
                            // asked for the last index.
                            if (position == -1)
                            {
                                position = tags.size();
                            }
                            if (listener != null)
                            {
                                listener.onMoveToOtherChannel(currentPosition, position - 1);
                            }
                        }
                    }
                });
                ((TagViewHolder) holder).getTagText().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null)
                        {
                            listener.onStarDrag(holder);
                        }
                        return true;
                    }
                });
                ((TagViewHolder) holder).getTagText().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // A move that comes more than dragDelay ms after the press starts a drag;
                        // returning false lets click and long-click handling still receive the
                        // events.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                lastTouchTime = System.currentTimeMillis();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                long curTime = System.currentTimeMillis();
                                // e.g. a press at t=1000 and a move at t=1150 give 150 > 100, so
                                // onStarDrag fires, and it fires again on each later move until
                                // the finger lifts.
                                if (curTime - lastTouchTime > dragDelay) {
                                    if (listener != null) {
                                        listener.onStarDrag(holder);
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                lastTouchTime = 0;
                                break;
                        }
                        return false;
                    }
                });
            } else if (itemType == 4)
            {
                ((TagViewHolder) holder).getTagText().setTextColor(context.getResources().getColor(R.color.defaultText));
                ((TagViewHolder) holder).getTagText().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        int position = findMyChannelEnd();
                        int currentPosition = holder.getAdapterPosition();
                        View targetView = recyclerView.getLayoutManager().findViewByPosition(position);
                        final View currentView = recyclerView.getLayoutManager().findViewByPosition(currentPosition);
                        if (recyclerView.indexOfChild(targetView) >= 0 && position != -1)
                        {
                            int spanSize = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
                            // Aims just right of the last tag before the type 2 title, where the
                            // moved tag lands while that row still has room.
                            int targetX = targetView.getLeft() + targetView.getWidth();
                            int targetY = targetView.getTop();

                            // A count divisible by the span means the last row is full; e.g. with
                            // 4 columns and 8 selected, the view at findMyChannelEnd() - 3 starts
                            // that row, and the target becomes its left edge one row lower.
                            if (getSelectedCount() % spanSize == 0)
                            {
                                View lastSelectedItem = recyclerView.getLayoutManager().findViewByPosition(findMyChannelEnd() - spanSize + 1);
                                targetX = lastSelectedItem.getLeft();
                                targetY = lastSelectedItem.getTop() + lastSelectedItem.getHeight();
                            }
                            info.setItemType(3);
                            if (listener != null)
                            {
                                // Asks for position + 1, the index just after the last item before
                                // the type 2 title.
                                listener.onMoveToMyChannel(currentPosition, position + 1);
                            }
                            animateDragView(currentView, targetX, targetY);
                        } else {
                            info.setItemType(3);
                            // With no type 2 title, position becomes 0 and the listener is asked
                            // for index 1.
                            if (position == -1)
                            {
                                position = 0;
                            }
                            if (listener != null)
                            {
                                listener.onMoveToMyChannel(currentPosition, position + 1);
                            }
                        }
                    }
                });
            } else {
                ((TagViewHolder) holder).getTagText().setTextColor(context.getResources().getColor(R.color.light_gray));
            }

        }
    }

    public void setListener(ItemMoveListener listener)
    {
        this.listener = listener;
    }

    /**
     * Title row: the title text plus a notice that is shown only for type 1.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder
    {
        private TextView titleText;
        private TextView noticeText;
        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(com.dalronia.saleshelper.R.id.tv_title);
            noticeText = itemView.findViewById(R.id.tv_title_notice);
        }

        public TextView getTitleText()
        {
            return titleText;
        }

        public TextView getNoticeText()
        {
            return noticeText;
        }
    }

    private class TagViewHolder extends RecyclerView.ViewHolder
    {
        private TextView tagText;
        public TagViewHolder(@NonNull View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.tv_text);
        }

        public TextView getTagText()
        {
            return tagText;
        }
    }
}
