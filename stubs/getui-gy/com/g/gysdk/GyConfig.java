// Stand-in for the Getui one-tap login SDK's com.g.gysdk.GyConfig, built with
// GyConfig.with(context).preLoginUseCache(..).debug(..).callBack(..).build().
package com.g.gysdk;

import android.content.Context;

public class GyConfig {
    private final Context context;
    /**
     * preLoginUseCache and debug are kept but never read in this stub, whereas the SDK acts on
     * them; only the callback is used, by GYManager.init, to report failure.
     */
    private final boolean preLoginUseCache;
    private final boolean debug;
    private final GyCallBack callBack;

    private GyConfig(Builder builder) {
        this.context = builder.context;
        this.preLoginUseCache = builder.preLoginUseCache;
        this.debug = builder.debug;
        this.callBack = builder.callBack;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    GyCallBack getCallBack() {
        return callBack;
    }

    public static class Builder {
        private final Context context;
        private boolean preLoginUseCache;
        private boolean debug;
        private GyCallBack callBack;

        Builder(Context context) {
            this.context = context;
        }

        public Builder preLoginUseCache(boolean useCache) {
            this.preLoginUseCache = useCache;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder callBack(GyCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public GyConfig build() {
            return new GyConfig(this);
        }
    }
}
