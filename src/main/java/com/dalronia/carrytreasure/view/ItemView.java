/*
 * Builds a row view by inflating a fixed layout and holding its parts: an icon, a title, a content
 * text or content image, a divider line, a more icon and a switch image. The constructor reads
 * styled attributes once to set text, colors and sizes, and to decide which parts are visible.
 * Afterwards, the setters change single parts, and getContent and getTitle return trimmed text.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalronia.saleshelper.R;

import unnamed.ConfigUrl;
import unnamed.StringUtils;
import unnamed.DensityUtil;
import unnamed.ImageLoader;

public class ItemView extends FrameLayout {
    public RelativeLayout backLayout;
    public ImageView iconImage;
    public TextView titleText;
    public TextView contentText;
    public ImageView contentImage;
    public TextView lineView;
    public ImageView moreIcon;
    public ImageView switchImage;
    //设置Icon
    public boolean showIcon;
    public int titleColor;
    public float titleSize;
    public boolean showContentImage;
    public int contentColor;
    public float contentSize;
    public int hintColor;
    public int maxLines;
    public boolean showLine;
    public boolean showMoreIcon;
    public boolean showSwitch;

    public ItemView(@NonNull Context context) {
        this(context, null);
    }

    public ItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as root attaches the layout first, which the findViewById calls
        // below depend on.
        LayoutInflater.from(context).inflate(R.layout.item_view_layout, this);
        backLayout = findViewById(R.id.rl_item_layout);
        iconImage = findViewById(R.id.iv_item_icon);
        titleText = findViewById(R.id.tv_item_title);
        contentText = findViewById(R.id.tv_item_content);
        contentImage = findViewById(R.id.iv_item_contentImage);
        lineView = findViewById(R.id.line_item);
        moreIcon = findViewById(R.id.iv_item_more);
        switchImage =  findViewById(R.id.iv_item_switch);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
        // The icon drawable is read regardless, but it is only applied when showIcon is set.
        showIcon = ta.getBoolean(10, false);
        Drawable icon = ta.getDrawable(6);
        if(showIcon){
            iconImage.setVisibility(VISIBLE);
            iconImage.setImageDrawable(icon);
        }else {
            iconImage.setVisibility(GONE);
        }
        String title = ta.getString(16);
        // A title color or size of 0 counts as not given, and the checks below then keep the
        // layout's own value.
        titleColor = ta.getColor(15, 0);
        titleSize = ta.getDimension(17, 0);
        showContentImage = ta.getBoolean(11,false);
        String hint = ta.getString(5);
        String content =  ta.getString(1);
        // Content color and size fall back to a color resource and 15 dp, so unlike the title they
        // are normally applied.
        contentColor = ta.getColor(0, getResources().getColor(R.color.font_black));
        contentSize = ta.getDimension(3, DensityUtil.dpToPx(context,15.0F));
        hintColor = ta.getColor(4, getResources().getColor(R.color.font_lightgray));
        // Content text defaults to two lines and is ellipsized at the end.
        maxLines = ta.getInteger(2,2);
        showLine = ta.getBoolean(12,true);
        showMoreIcon = ta.getBoolean(13,true);
        showSwitch = ta.getBoolean(14,false);
        // Only the back layout's horizontal padding is set; fractional pixels are truncated.
        float backleft = ta.getDimension(7,0);
        float backright = ta.getDimension(8,0);
        backLayout.setPadding((int)backleft,0,(int)backright,0);

        if(!TextUtils.isEmpty(title)){
            titleText.setText(title);
        }
        if(titleColor != 0){
            titleText.setTextColor(titleColor);
        }
        if(titleSize != 0){
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }
        // The content image and the content text are shown one at a time; max lines, hint, text,
        // color and size only apply in the text branch.
        if(showContentImage){
            contentText.setVisibility(GONE);
            contentImage.setVisibility(VISIBLE);
        }else {
            contentImage.setVisibility(GONE);
            contentText.setVisibility(VISIBLE);
            contentText.setMaxLines(maxLines);
            contentText.setEllipsize(TextUtils.TruncateAt.END);
            // The hint is only set when there is no content, and its color only when it is
            // non-zero.
            if(TextUtils.isEmpty(content)){
                if(!TextUtils.isEmpty(hint)){
                    contentText.setHint(hint);
                    if(hintColor != 0){
                        contentText.setHintTextColor(hintColor);
                    }
                }
            }else {
                contentText.setText(content);
            }
            if(contentColor != 0){
                contentText.setTextColor(contentColor);
            }
            if(contentSize != 0){
                contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
            }
        }
        if(showLine){
            lineView.setVisibility(VISIBLE);
        }else {
            lineView.setVisibility(GONE);
        }

        if(showMoreIcon){
            moreIcon.setVisibility(VISIBLE);
        }else {
            moreIcon.setVisibility(GONE);
        }

        if(showSwitch){
            switchImage.setVisibility(VISIBLE);
        }else {
            switchImage.setVisibility(GONE);
        }
        ta.recycle();
    }

    public RelativeLayout getBack() {
        return backLayout;
    }

    public ImageView getContentImageView() {
        return contentImage;
    }

    public TextView getContentText() {
        return contentText;
    }

    public TextView getLine() {
        return lineView;
    }

    public ImageView getMoreiconImage() {
        return moreIcon;
    }

    public boolean getShowLine() {
        return showLine;
    }

    /**
     * Returns a trimmed copy of the title text.
     */
    public String getTitle() {
        return titleText.getText().toString().trim();
    }

    public TextView getTitleText() {
        return titleText;
    }

    public void setContent(String content) {
        // Content that StringUtils.isWhitespace reports as whitespace is shown as empty, which
        // lets the hint appear.
        if(StringUtils.isWhitespace(content)){
            content = "";
        }
        contentText.setText(content);
    }

    /**
     * Returns the trimmed text, or "" when StringUtils judges it empty.
     */
    public String getContent() {
        if(StringUtils.isEmptyOrNull(contentText.getText().toString().trim())){
            return "";
        }
        return contentText.getText().toString().trim();
    }

    public void setHint(String hint){
        // A hint that StringUtils judges whitespace leaves the current hint in place.
        if(!StringUtils.isWhitespace(hint)){
            contentText.setHint(hint);
        }
    }

    public void setHintColor(int color){
        // A color of 0 is ignored, matching the constructor's rule.
        if(color != 0){
            contentText.setHintTextColor(color);
        }
    }

    public void setMoreiconLayoutparam(RelativeLayout.LayoutParams params){
        moreIcon.setLayoutParams(params);
    }

    public void setTitleLayoutparam(RelativeLayout.LayoutParams params){
        titleText.setLayoutParams(params);
    }

    /**
     * Keeps showLine in step with the divider's visibility, so getShowLine reflects it.
     */
    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
        if(showLine){
            lineView.setVisibility(VISIBLE);
        }else {
            lineView.setVisibility(GONE);
        }
    }

    /**
     * rid is an image resource id set on the switch image.
     */
    public void setSwitch(int rid) {
        switchImage.setImageResource(rid);
    }

    public void setTitle(String title){
        titleText.setText(title);
    }

    public void setImage(String url){
        // Any url not starting with http is treated as a relative path and prefixed with
        // ConfigUrl.getBaseUrl().
        if(url == null || !url.startsWith("http")){
            url = ConfigUrl.getBaseUrl() + url;
        }
        // The dp values are converted to pixels for the current display before being passed to
        // ImageLoader along with contentImage.
        ImageLoader.loadImage(url,R.color.transparen, DensityUtil.dpToPx(getContext(),4.0F),
                DensityUtil.dpToPx(getContext(),30.0F),DensityUtil.dpToPx(getContext(),30.0F),contentImage);
    }
}
