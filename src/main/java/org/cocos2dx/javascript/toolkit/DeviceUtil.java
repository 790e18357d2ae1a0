package org.cocos2dx.javascript.toolkit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

public class DeviceUtil {

    /**
     * @return the active connection's type: "wifi", "mobile" or "other"; "none" without one
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is still connecting also counts as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Only the connection type constants are told apart, so ethernet, for one, gives "other".
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }

    /**
     * @return the external storage root's path, null when none is mounted
     */
    public static String getExternalStorageDirectory() {
        // Storage mounted read-only is not MEDIA_MOUNTED, so it gives null too.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * @return the app's own directory on external storage, which the camera and crop apps can
     * write to; the internal one when there is no external storage
     */
    public static String getWritableDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is unavailable.
        return (dir != null ? dir : context.getFilesDir()).getPath();
    }
}
