package org.cocos2dx.javascript.toolkit;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppKits {

    /**
     * @return whether the app holds the permission
     */
    public static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Writes the bytes to dir/name.
     * @return true on success, false when the write fails
     */
    public static boolean writeFile(String dir, String name, byte[] bytes) {
        File file = new File(dir, name);
        // mkdirs' result is ignored: a directory that can't be made shows up as the IOException
        // below, giving false.
        file.getParentFile().mkdirs();
        // An existing file is truncated and overwritten, not appended to.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
