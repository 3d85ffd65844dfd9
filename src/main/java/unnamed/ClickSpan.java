package unnamed;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable stretch of text (a user name, a tag) drawn in the link blue without underline;
 * a tap goes to the given listener. The TextView needs LinkMovementMethod.
 */
public class ClickSpan extends ClickableSpan {

    private final View.OnClickListener listener;

    public ClickSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#4093c6"));
        ds.setUnderlineText(false);
    }
}
