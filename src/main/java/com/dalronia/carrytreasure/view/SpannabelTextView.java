/*
 * Remembers the clickable span under a finger-down and fires its onClick only if the finger lifts
 * over the same span, consuming that whole gesture. Gestures that start off a span go to the
 * normal TextView handling, so the view's click and long-press still work there.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose clickable spans (mentions, links) react to taps, while taps elsewhere on the
 * text reach the view's own click and long-press listeners (the list rows use both).
 */
public class SpannabelTextView extends AppCompatTextView {
    private ClickableSpan pressed;

    public SpannabelTextView(Context context) {
        super(context);
    }

    public SpannabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpannabelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ClickableSpan spanAt(MotionEvent event) {
        CharSequence text = getText();
        Layout layout = getLayout();
        if (!(text instanceof Spanned) || layout == null) return null;
        // Touch coordinates are moved into the layout's space by removing the total padding and
        // adding the scroll offset.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        // A tap beside a line's text, such as past its end, counts as no span, since
        // getOffsetForHorizontal would otherwise snap to the nearest character.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) return null;
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pressed = spanAt(event);
            // Consuming the down keeps the rest of the gesture here; moves while a span is pressed
            // are swallowed by the final return true of this branch.
            if (pressed != null) return true;
        } else if (pressed != null) {
            if (action == MotionEvent.ACTION_UP) {
                ClickableSpan span = spanAt(event);
                // Dragging off the span before lifting cancels the click.
                if (span == pressed) span.onClick(this);
                pressed = null;
                return true;
            }
            if (action == MotionEvent.ACTION_CANCEL) {
                pressed = null;
                return true;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
