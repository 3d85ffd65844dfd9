package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalronia.saleshelper.R;

/**
 * The "take a photo / pick from the album / cancel" sheet, shown by the caller at the bottom.
 * The photo and album rows go to {@code listener} (which tells them apart by id and dismisses
 * the sheet); cancel and the area outside just close it.
 */
public class PicPickPopup extends PopupWindow {

    public PicPickPopup(int layoutRes, Context context, View.OnClickListener listener) {
        super(context);
        View content = LayoutInflater.from(context).inflate(layoutRes, null);
        View take = content.findViewById(R.id.dialog_mycard_takePhoto);
        View pick = content.findViewById(R.id.dialog_mycard_pickPhoto);
        View cancel = content.findViewById(R.id.dialog_mycard_cancel);
        if (take != null) {
            take.setOnClickListener(listener);
        }
        if (pick != null) {
            pick.setOnClickListener(listener);
        }
        if (cancel != null) {
            cancel.setOnClickListener(v -> dismiss());
        }
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
