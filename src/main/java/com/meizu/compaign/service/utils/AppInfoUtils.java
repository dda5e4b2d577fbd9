/*
 * Reads facts about an installed package through PackageManager: its version code, or its icon
 * drawn into a bitmap. Each method returns a sentinel (-1 or null) when the package is not
 * installed.
 */
package com.meizu.compaign.service.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class AppInfoUtils {
    /**
     * @return 应用版本号, 未安装返回 -1
     */
    public static int getPackageVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * @return 应用图标, 未安装返回 null
     */
    public static Bitmap getPackageIcon(Context context, String packageName) {
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
            // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a fixed
            // size. Taking the max with 1 keeps createBitmap from receiving a size of zero or
            // less, which it rejects.
            int width = Math.max(icon.getIntrinsicWidth(), 1);
            int height = Math.max(icon.getIntrinsicHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The bounds must be set before draw; without them the drawable paints into an empty
            // rectangle and the bitmap stays blank.
            icon.setBounds(0, 0, width, height);
            icon.draw(new Canvas(bitmap));
            return bitmap;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
