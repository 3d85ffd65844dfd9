package unnamed;

import android.content.Context;

/** A wheel's items as text (ArrayWheelAdapter). */
public abstract class WheelTextAdapter {

    protected WheelTextAdapter(Context context) {
    }

    public abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();
}
