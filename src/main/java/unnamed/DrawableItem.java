/*
 * Supplies an item's label and its normal and selected drawable resource ids.
 */
package unnamed;

import androidx.annotation.DrawableRes;

public interface DrawableItem {
    String getLabel();
    @DrawableRes int getIconRes();
    @DrawableRes int getSelectedIconRes();
}
