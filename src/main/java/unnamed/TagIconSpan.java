package unnamed;

import android.content.Context;
import android.graphics.Paint;

/** An inline tag picture centred on the text line, with some space after it. */
public class TagIconSpan extends CenteredImageSpan {

    private int spacing;

    public TagIconSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public TagIconSpan(Context context, android.graphics.Bitmap bitmap) {
        super(context, bitmap);
    }

    /** Space in px between the tag and the text that follows. */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setMargin(int margin) {
        setSpacing(margin);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return super.getSize(paint, text, start, end, fm) + spacing;
    }
}
