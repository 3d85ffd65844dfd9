/*
 * Builds a vertical row that shows either a time label or a pay countdown next to an amount;
 * tapping the price area animates the row's own height to show or hide a RecyclerView of price
 * detail lines. The constructors read attributes, and onFinishInflate then inflates the child
 * layout and wires the adapter and click handler, which must happen before bind or toggleExpand
 * touch child views. bind resets the row to collapsed and fills its text, countdown and detail
 * data. toggleExpand flips the state, swaps the arrow icon and drives the layout height frame by
 * frame, while onInterceptTouchEvent keeps touches from the children until the animation ends.
 */
package com.dalronia.carrytreasure.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.adapter.version7.PriceDetailAdapter;
import com.dalronia.carrytreasure.bean.version7.CourseBuyItem;
import com.dalronia.saleshelper.R;

import unnamed.RecyclerViewBinder;
import unnamed.StringUtils;
import unnamed.DensityUtil;

/**
 * 价格行，点击价格区域可展开/收起费用明细列表
 */
public class ExpandablePriceView extends LinearLayout implements View.OnClickListener {
    /**
     * Used when the styled attribute for the animation duration is absent.
     */
    public static final int DEFAULT_ANIM_DURATION = 200;
    public RelativeLayout parentLayout;
    public TextView timeText;
    public LinearLayout priceLayout;
    public LinearLayout payLayout;
    public TextView shifuText;
    public MyCountDownView countDownView;
    public OnTickListener tickListener;
    public TextView actualPayText;
    public RecyclerView detailRecyclerView;
    /**
     * Duration in milliseconds, read from index 0 of the styleable in readAttributes.
     */
    public int animDuration;
    public int position;
    public CourseBuyItem buyItem;
    /**
     * 保存所有 item 的展开状态
     */
    public SparseBooleanArray expandStates;
    // 收缩时的高度
    public int collapsedHeight;
    /**
     * Read from index 11 of the styleable, false when absent.
     */
    public boolean boolAttr;
    /**
     * bind sets this to the detail list's height taken before the list is hidden.
     */
    public int detailHeight = 0;
    public PriceDetailAdapter detailAdapter;
    /**
     * True from the start of toggleExpand until onAnimationEnd; onInterceptTouchEvent returns it
     * so children get no touches mid-animation.
     */
    public boolean animating;
    public boolean collapsed = true;
    public OnItemClickListener itemClickListener;
    public OnExpandStateChangeListener expandListener;
    /**
     * When false, dispatchTouchEvent returns false, so neither this view nor its children receive
     * any touch events.
     */
    public boolean touchEnabled = true;
    /**
     * Set by bind and setText and cleared by the next onMeasure, so each of those calls triggers
     * exactly one height correction.
     */
    public boolean needRemeasure = false;

    public ExpandablePriceView(Context context) {
        this(context, null);
    }

    public ExpandablePriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandablePriceView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            return super.dispatchTouchEvent(event);
        }
        return false;
    }

    public final void toggleExpand() {
        // The flag is flipped first so the arrow icon and the target height below both reflect the
        // new state.
        collapsed = !collapsed;
        animating = true;
        updateArrowIcon();
        ValueAnimator valueAnimator;
        if (collapsed) {
            valueAnimator = ValueAnimator.ofInt(getHeight(), collapsedHeight);
        } else {
            // The expanded target is two collapsedHeight units plus 30dp per detail item; with
            // collapsedHeight at 20dp and 3 items that is 40 + 90 = 130dp, converted to pixels.
            valueAnimator = ValueAnimator.ofInt(getHeight(), collapsedHeight * 2 + detailAdapter.getItemCount() * (DensityUtil.dp2px(getContext(), 30.0F)));
        }

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Assumes layout params are already set; each frame writes the height and requests
                // a new layout pass.
                getLayoutParams().height = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The list is shown at the start in both directions, so its content stays visible
                // while a collapse shrinks the row.
                detailRecyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (null != expandListener) {
                    expandListener.onExpandStateChanged(timeText, collapsed);
                }
                // The list is hidden only after a collapse has finished; hiding it earlier would
                // cut the shrinking animation short visually.
                if (collapsed) {
                    detailRecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.setDuration(animDuration);
        valueAnimator.start();
    }

    public final void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater it returns early, and every child view field stays null.
        if (null == inflater) return;
        inflater.inflate(R.layout.item_price_expand_collapse, this);
        timeText = (TextView) findViewById(R.id.buy_item_time);
        parentLayout = findViewById(R.id.layout_parent);
        // 20dp in pixels, used both as the collapsed height and as the unit in the expanded height
        // formula.
        collapsedHeight = DensityUtil.dp2px(getContext(), 20.0F);
        priceLayout = findViewById(R.id.buy_ll_price);
        shifuText = findViewById(R.id.buy_tv_shifu);
        payLayout = findViewById(R.id.ll_pay);
        countDownView = findViewById(R.id.payCountDown);
        actualPayText = findViewById(R.id.buy_tv_actualpay);
        detailRecyclerView = findViewById(R.id.buy_recyclerView_detail);
        detailRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 4dp gap below each detail item.
                outRect.bottom = DensityUtil.dp2px(getContext(), 4.0F);
            }
        });
        detailAdapter = new PriceDetailAdapter(getContext());
        RecyclerViewBinder.initRecyclerView(getContext(), detailRecyclerView, detailAdapter);
        // 为 item 设置点击事件变换展开状态
        priceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty detail list a tap does nothing, so a row with no details never
                // expands.
                if (detailAdapter.getItemCount() > 0)
                    toggleExpand();
            }
        });
    }

    /**
     * 获取时间文字，未初始化时返回空串
     */
    public CharSequence getText() {
        // timeText is null until initViews has run.
        if (null == timeText) {
            return "";
        }
        return timeText.getText();
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        expandStates = new SparseBooleanArray();

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandablePriceView);
        animDuration = ta.getInt(0, DEFAULT_ANIM_DURATION);
        boolAttr = ta.getBoolean(11, false);
        ta.recycle();
        // Goes through the overridden setOrientation, which accepts only vertical.
        setOrientation(VERTICAL);
    }

    /**
     * 强制收起
     */
    public void collapse(int collapsedHeight, int detailHeight) {
        // Setting collapsed to false lets toggleExpand flip it back to true, so the row always
        // animates from its current height down to collapsedHeight, even if it is already
        // collapsed.
        collapsed = false;
        toggleExpand();
    }

    /**
     * 更新展开/收起箭头图标
     */
    public final void updateArrowIcon() {
        Drawable drawable;
        if (collapsed) {
            drawable = ContextCompat.getDrawable(getContext(), R.mipmap.other_topbar_more_nor);
        } else {
            drawable = ContextCompat.getDrawable(getContext(), R.mipmap.other_topbar_more_nor_2);
        }
        if (drawable != null) {
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            actualPayText.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * 为 item 设置数据
     *
     * @param buyItem 绑定的数据实体
     * @param position 绑定的位置
     */
    public void bind(final CourseBuyItem buyItem, int position, final OnTickListener listener) {
        this.buyItem = buyItem;
        this.position = position;
        if (expandStates != null) {
            expandStates.put(position, true);
        }
        // The "实付" label and the amount are changed only when the pay list is non-empty; otherwise
        // both keep their previous state.
        if(buyItem.getPayinfolist()!=null&& buyItem.getPayinfolist().size()>0){
            shifuText.setText("实付");
            actualPayText.setVisibility(VISIBLE);
        }
        // Every bind starts collapsed, whatever state the row had before.
        collapsed = true;
        clearAnimation();
        needRemeasure = true;
        // An obligation of "Y", in any case, shows the pay countdown in place of the time text.
        if ("Y".equalsIgnoreCase(buyItem.getObligation())) {
            payLayout.setVisibility(VISIBLE);
            timeText.setVisibility(GONE);
            try {
                // The failure time is parsed as seconds and multiplied into milliseconds, so "90"
                // gives 90000 ms; a parse or countdown exception is swallowed and the tick
                // listener is not attached.
                countDownView.startCountDown(Long.parseLong(buyItem.getObligationfailuretime()) * 1000, "剩", true, false, false, false, true);
                countDownView.setTickListener(new MyCountDownView.OnCountDownTickListener() {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Ticks go to the listener passed to bind, not to the tickListener field.
                        if (listener != null)
                            listener.onTick(millisUntilFinished);
                    }
                });
            } catch (Exception e) {
            }
        } else {
            payLayout.setVisibility(GONE);
            timeText.setVisibility(VISIBLE);
            timeText.setText(buyItem.getTimetitle());
        }

        actualPayText.setText(" ¥" + StringUtils.formatMoney(buyItem.getPaymoney()));
        if (detailAdapter != null) {
            detailAdapter.setData(buyItem.getPayinfolist());
        }
        // The height is read before the list is set to GONE below.
        detailHeight = detailRecyclerView.getHeight();
        detailRecyclerView.setVisibility(View.GONE);
        // Resets the arrow to the collapsed icon, matching the collapsed flag set above.
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.mipmap.other_topbar_more_nor);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            actualPayText.setCompoundDrawables(null, null, drawable, null);
        }
        // Pins the row to the collapsed height right away instead of waiting for onMeasure.
        getLayoutParams().height = collapsedHeight;
        requestLayout();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Runs only when this view is inflated from XML; a view built in code has no child views
        // until initViews is called.
        initViews();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no pending correction, or when the row is GONE, it measures normally.
        if (!needRemeasure || getVisibility() == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // The flag is cleared first so a later measure pass does not repeat the correction.
        needRemeasure = false;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (collapsed) {
            // Changing the layout params here affects the parent's next measure pass, not the one
            // in progress.
            getLayoutParams().height = collapsedHeight;
        } else {
            // Expanded height is two collapsedHeight units plus the detail list's measured height,
            // e.g. 40dp plus a 100px list.
            getLayoutParams().height = collapsedHeight * 2 + detailRecyclerView.getHeight();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void setOrientation(int orientation) {
        if (HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }


    /**
     * Returning true sends touches to this view instead of its children, for as long as animating
     * is true.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 动画进行中拦截触摸事件
        return animating;
    }

    /**
     * 为 折叠状态改变时 设置回调
     */

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        this.expandListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Marks the height for correction, and hides the whole row when the text is null or empty.
     */
    public void setText(CharSequence text) {
        needRemeasure = true;
        timeText.setText(text);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setTextColor(int color) {
        timeText.setTextColor(color);
    }

    public void setTextSize(float size) {
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTouchEnabled(boolean enable) {
        touchEnabled = enable;
    }

    public void setTickListener(OnTickListener listener) {
        this.tickListener = listener;
    }

    /**
     * Called from onAnimationEnd with the time TextView and the final collapsed flag.
     */
    public interface OnExpandStateChangeListener {
        /**
         * Called when expanded/collapsed animation has changed.
         *
         * @param textView    The time TextView.
         * @param isCollapsed true for collapsed, false for expanded.
         */
        void onExpandStateChanged(TextView textView, boolean isCollapsed);
    }

    public interface OnItemClickListener {
        /**
         * 点击了需要展开收起的条目
         *
         * @param position 条目位置
         */
        void onItemClick(int  position);
    }
    /**
     * Receives the countdown's remaining milliseconds on each tick.
     */
    public interface OnTickListener {
        void onTick(long millisUntilFinished);
    }
}
