/*
 * Reads the int meta-data value compaign_sdk_version from a package's application entry. It
 * returns -1 when the package is missing, when it has no meta-data bundle, or when the key is
 * absent.
 */
package com.meizu.compaign.service.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class CompaignSdkVersionUtils {
    /**
     * @return 应用在 meta-data compaign_sdk_version 中声明的活动 SDK 版本, 没有或未安装返回 -1
     */
    public static int getPackageSdkVersionCode(Context context, String packageName) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            // metaData is null when the application declares no meta-data at all, so it is checked
            // before getInt.
            return metaData == null ? -1 : metaData.getInt("compaign_sdk_version", -1);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
