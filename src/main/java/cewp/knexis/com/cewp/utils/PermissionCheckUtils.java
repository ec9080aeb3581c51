/*
 * Reports whether a runtime permission is held. Below Android 6.0 (API 23) it returns true without
 * checking, since permissions are granted at install.
 */
package cewp.knexis.com.cewp.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionCheckUtils {

    public static boolean hasPermission(Context context, String permission){
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
