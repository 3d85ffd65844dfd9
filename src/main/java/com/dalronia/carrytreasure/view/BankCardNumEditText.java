/*
 * Keeps the field's text as digits in space-separated groups of four. After every edit, the
 * watcher strips everything but digits, regroups them and writes the result back.
 * getTextWithoutSpace removes the spaces again for use.
 */
package com.dalronia.carrytreasure.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** A bank card number field that shows the digits in groups of four ("6222 0201 ..."). */
public class BankCardNumEditText extends AppCompatEditText {
    /**
     * True only while the watcher rewrites the text. s.replace fires afterTextChanged again, so
     * without it the watcher would re-enter itself.
     */
    private boolean formatting;

    public BankCardNumEditText(Context context) {
        this(context, null);
    }

    public BankCardNumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) return;
                // Also drops the old group spaces, so regrouping always starts from bare digits.
                String digits = s.toString().replaceAll("\\D", "");
                StringBuilder grouped = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    // A space goes before indexes 4, 8, 12 and so on; for example "62220201"
                    // becomes "6222 0201".
                    if (i > 0 && i % 4 == 0) grouped.append(' ');
                    grouped.append(digits.charAt(i));
                }
                // Replacing only when the text differs ends the cycle once the text is already
                // grouped.
                if (!grouped.toString().equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), grouped);
                    formatting = false;
                }
            }
        });
    }

    /** The card number without the group spaces. */
    public String getTextWithoutSpace() {
        // A null text yields "" rather than throwing.
        return getText() == null ? "" : getText().toString().replace(" ", "");
    }
}
