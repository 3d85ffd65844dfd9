/*
 * Creates a DefaultContextConfig for the context, applies the given source to it, and returns it.
 */
package unnamed;

import android.content.Context;

public final class ConfigFactory {
    public static ContextConfig createConfig(Context context, ConfigSource source) {
        ContextConfig config = new DefaultContextConfig(context);
        config.apply(source);
        return config;
    }
}
