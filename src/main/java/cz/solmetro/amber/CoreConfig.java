/*
 * Static settings shared by the whole process; any code can reassign them at runtime.
 */
package cz.solmetro.amber;

public class CoreConfig {
    public static boolean reuseExistingFilesOnStorage = true;

    public static String syncClientAppModule = "SFA";

    public static int connectionTimeout = 240000;
    public static int socketTimeout = 240000;
}
