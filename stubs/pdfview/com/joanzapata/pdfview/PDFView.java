// Stand-in for android-pdfview's com.joanzapata.pdfview.PDFView (not served by any registry here):
// the app only looks the view up in its layout (it shows PDFs through a pager), so this is a plain
// view that layouts can hold.
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PDFView extends View {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
