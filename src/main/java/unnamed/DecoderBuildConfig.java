/*
 * Compile-time constants for the decoder library module: release build type with debug off.
 */
package unnamed;

public final class DecoderBuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.google.android.exoplayer2.decoder";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}
