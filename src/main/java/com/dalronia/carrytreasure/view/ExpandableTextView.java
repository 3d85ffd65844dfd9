package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text that shows its first few lines and opens to the full text when tapped (a second tap
 * folds it again). The list folds a row's text before reusing it.
 */
public class ExpandableTextView extends AppCompatTextView {
    private static final int COLLAPSED_LINES = 4;
    private boolean expanded;
    private boolean expandEnabled = true;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(v -> {
            if (!expandEnabled) return;
            expanded = !expanded;
            setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        });
    }

    /** With false, taps no longer open the text: it stays folded. */
    public void setExpandEnabled(boolean enabled) {
        expandEnabled = enabled;
        if (!enabled) setCloseBeforText(-1);
    }

    /** Shows the text of the list row at position, folded. */
    public void setContent(CharSequence text, int position) {
        setCloseBeforText(position);
        setText(text);
    }

    /** Folds the text of the list row at position. */
    public void setCloseBeforText(int position) {
        expanded = false;
        setMaxLines(COLLAPSED_LINES);
    }
}
