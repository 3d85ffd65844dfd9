/*
 * Holds a fixed version name constant and returns it through getVersion.
 */
package unnamed;

public class Version {

    public final static String VERSION_NAME = "1.1.5.304";

    public static String getVersion() {
        return VERSION_NAME;
    }

}
