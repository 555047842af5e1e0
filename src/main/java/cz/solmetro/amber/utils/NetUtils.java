/*
 * Reports whether the device has an active network that is connected or still connecting, as seen
 * by the ConnectivityManager system service.
 */
package cz.solmetro.amber.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetUtils {
    private NetUtils() {
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        // A missing service and a missing active network both lead to false.
        if(connMgr != null) {
            networkInfo = connMgr.getActiveNetworkInfo();
            if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }
}
