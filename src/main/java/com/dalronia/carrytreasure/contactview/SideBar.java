/*
 * Draws a column of letters split into equal cells and maps each touch's height to a cell. The
 * letter is reported only when the touched cell changes. The chosen cell is drawn blue and bold,
 * and lifting or cancelling the touch clears it and hides the preview text.
 */
package com.dalronia.carrytreasure.contactview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z index on the right of a contact list. Touching or sliding over a letter reports it
 * to the listener (the list jumps to that section) and shows it large in the given TextView
 * until the finger lifts.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    protected String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int letterColor = Color.parseColor("#666666");
    private int choose = -1;
    private TextView textDialog;
    private OnTouchingLetterChangedListener listener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** The TextView that shows the touched letter large. */
    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setLetterTextColor(int color) {
        letterColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) return;
        int height = getHeight();
        int width = getWidth();
        // Each letter gets an equal slice of the height: 540 px over 27 letters is 20 px per cell,
        // and the text size is the smaller of 16 px and 12 scaled pixels.
        float cell = (float) height / letters.length;
        paint.setTextSize(Math.min(cell * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < letters.length; i++) {
            String letter = letters[i] == null ? "" : letters[i];
            paint.setColor(i == choose ? Color.parseColor("#3399FF") : letterColor);
            paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // Puts the text's vertical centre on the cell's centre; ascent is negative, so
            // subtracting the mean of descent and ascent moves the baseline down.
            float y = cell * i + cell / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(letter, width / 2f, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Scales the touch height to a cell and truncates: y 95 in a 540 px view gives 4.75, so
        // index 4, letter E. Touches past either end fall outside 0..length-1 and are skipped
        // below, except one just above the top, where truncation toward zero yields 0.
        int index = letters.length == 0 ? -1 : (int) (event.getY() / getHeight() * letters.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textDialog != null) textDialog.setVisibility(View.INVISIBLE);
            invalidate();
            return true;
        }
        // Only a change of cell notifies the listener, so sliding within one letter does not
        // repeat the jump.
        if (index >= 0 && index < letters.length && index != choose) {
            choose = index;
            String letter = letters[index];
            if (listener != null) listener.onTouchingLetterChanged(letter);
            if (textDialog != null) {
                textDialog.setText(letter);
                textDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        return true;
    }
}
