// Part of the stand-in for the 3D wheel library (com.jp.wheelview3d; not served by any registry
// here), under the name the app's imports give it: a wheel adapter over a list of strings.
package unnamed;

import android.content.Context;

import org.feezu.liuli.timeselector.wheelview3d.ListWheelAdapter;

public class WheelAdapter extends ListWheelAdapter {
    public WheelAdapter(Context context) {
        super();
    }
}
