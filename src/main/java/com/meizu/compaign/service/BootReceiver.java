/*
 * Starts CompaignService when a connectivity change finds an active, available network or when
 * boot completes, and only logs on network loss or shutdown. It keeps no state, so each broadcast
 * is judged on its action alone.
 */
package com.meizu.compaign.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meizu.compaign.service.utils.LogUtils;

public class BootReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, so the null test must
            // run before isAvailable.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                LogUtils.logToFile("BootReceiver","网络打开，启动服务");
                context.startService(new Intent(context, CompaignService.class));
            }else{
                LogUtils.logToFile("BootReceiver","网络关闭");
            }
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            LogUtils.logToFile("BootReceiver","系统开机,启动服务");
            context.startService(new Intent(context, CompaignService.class));
        } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
            LogUtils.logToFile("BootReceiver","系统关机");
        }
    }
}
