/*
 * Returns the operator code of the default SIM through the standard TelephonyManager, or an empty
 * string when the SIM is not ready.
 */
package com.meizu.gslb.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 获取运营商信息
 */
public class SimUtil {
    /**
     * 获取已连接sim卡运营商代码
     * @return 运营商代码
     */
    public static String getConnectedSimOpCode(Context context) {
        // Only SIM readiness is checked here, not the data-connection state.
        return getSimOpCode(context);
    }

    private static String getSimOpCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Absent, locked or otherwise not-ready SIMs all give an empty string instead of null, so
        // callers can compare the result without a null check.
        return manager.getSimState() == TelephonyManager.SIM_STATE_READY ? manager.getSimOperator() : "";
    }
    
    private static String getConnectedSimOpCodeMz(Context context) {
        String simOpCode = null;
        
        MzTelephonyManager mzTelephonyManager = new MzTelephonyManager(context, MzTelephonyManager.SimPosition.FIRST);
        if (mzTelephonyManager.isSimConnected()) {
            simOpCode = mzTelephonyManager.getSimOpCode();
        } else {
            mzTelephonyManager = new MzTelephonyManager(context, MzTelephonyManager.SimPosition.SECOND);
            if (mzTelephonyManager.isSimConnected()) {
                simOpCode = mzTelephonyManager.getSimOpCode();
            }
        }
        return simOpCode;
    }
    
}
