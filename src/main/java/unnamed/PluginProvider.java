/*
 * Loads a context's plugins as a list and initializes them.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public interface PluginProvider {
    List<Plugin> loadPlugins(Context context);

    void initPlugins(Context context);
}
