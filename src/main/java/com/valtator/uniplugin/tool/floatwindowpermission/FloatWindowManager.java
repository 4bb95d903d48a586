package com.valtator.uniplugin.tool.floatwindowpermission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限管理：检查能否在其他应用上层显示，没有权限时打开系统的授权页面。
 */
public class FloatWindowManager {
    private static final FloatWindowManager sInstance = new FloatWindowManager();

    public static FloatWindowManager getInstance() {
        return sInstance;
    }

    /**
     * Returns true when the app may draw over other apps. Otherwise it opens the system screen
     * that grants this package the permission and returns false; the caller tries again later.
     */
    public boolean applyFloatWindow(Context context) {
        // Below Android M there is no runtime check, so permission is taken as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        // Needed because the context passed in need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return false;
    }
}
