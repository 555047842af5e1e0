/*
 * Keeps request codes for runtime permission requests and checks whether the camera and location
 * permissions are granted to the calling process or to the app itself.
 */
package cz.solmetro.amber.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
    /**
     * Request codes that come back in the permission result, where they tell the requests apart.
     */
    public static int PERMISSIONS_REQUEST_CAMERA = 2;
    public static int PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 3;
    public static int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 4;


    public static boolean checkCameraPermission(Context context){
        boolean result = (context.checkCallingOrSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        return result;
    }

    public static boolean checkLocatonPermission(Context context){
        boolean result1 = (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        boolean result2 = (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        // Location counts as granted only when both coarse and fine location are granted.
        return result1 && result2;
    }

}
