/*
 * Supplies wheel items from a generic array and shows each one as text: CharSequence items are
 * returned as they are, and any other item goes through toString.
 */
package unnamed;

import android.content.Context;

// Adapter for wheels whose items come from an array.
public class ArrayWheelAdapter <T> extends WheelTextAdapter {
    //Values.
    public T items[];

    // Constructor
    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);

        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Indexes outside 0 to length-1 return null instead of throwing.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if(item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }
    @Override
    public int getItemsCount() {
        // The count follows whatever array items holds right now, because the field is public and
        // can be replaced.
        return items.length;
    }

}
