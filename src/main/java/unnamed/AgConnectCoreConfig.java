/*
 * Compile-time build constants for a library module: release build type, empty flavor, debug off,
 * plus a MISSING_VALUE of -1.
 */
package unnamed;

public final class AgConnectCoreConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.huawei.agconnect.core";
    /**
     * Holds the same string as LIBRARY_PACKAGE_NAME.
     */
    @Deprecated
    public static final String DEPRECATED_PACKAGE_NAME = "com.huawei.agconnect.core";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final boolean DEBUG = false;
    public static final int MISSING_VALUE=-1;
    public static final String VERSION_NAME="1.7.3.302";

}
