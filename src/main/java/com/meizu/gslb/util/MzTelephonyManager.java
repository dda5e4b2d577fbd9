/*
 * Queries the data-connection state and SIM operator code for one SIM slot by calling
 * per-subscription TelephonyManager methods through reflection. The constructor resolves the slot
 * to a subscription id once, and every later query uses that id. Integer.MIN_VALUE marks that no
 * id was found, so queries then report not connected or null.
 */
package com.meizu.gslb.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 获取运营商信息
 */
public class MzTelephonyManager {
    private static final int SLOT_ID_1 = 0;
    private static final int SLOT_ID_2 = 1;
    private int mSubId;
    private TelephonyManager mTm;

    public MzTelephonyManager(Context context, SimPosition simPosition) {
        mTm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        // Any position other than FIRST, including null, maps to the second slot (index 1).
        mSubId = slotIdToSubId(SimPosition.FIRST.equals(simPosition) ? SLOT_ID_1 : SLOT_ID_2);
    }
    
    public static enum SimPosition {
        FIRST,
        SECOND
    };
    
    /**
     * 判断sim卡是否已连接
     * @return 是否连接
     */
    public boolean isSimConnected() {
        int connectedState = TelephonyManager.DATA_DISCONNECTED;

        if (mSubId == Integer.MIN_VALUE) {
            return false;
        }

        try {
            // Any reflection failure counts as not connected instead of propagating to the caller.
            connectedState = (int)ReflectHelper.invoke(mTm, "getDataState", new Class[]{int.class}, new Object[]{mSubId});
        } catch (Exception e) {
            GslbLog.e("isSimConnected error");
            e.printStackTrace();
            return false;
        }
        
        // CONNECTING counts as connected, so a link that is still being set up is treated as
        // usable.
        return connectedState == TelephonyManager.DATA_CONNECTING || connectedState == TelephonyManager.DATA_CONNECTED;
    }
    
    /**
     * 获取sim卡运营商代码
     * @return sim卡运营商代码
     */
    public String getSimOpCode() {
        try {
            if (mSubId != Integer.MIN_VALUE) {
                return (String)ReflectHelper.invoke(mTm, "getSimOperator", new Class[]{int.class}, new Object[]{mSubId});
            }
        } catch (Exception e) {
            GslbLog.e("getSimOpCode error");
            e.printStackTrace();
        }
        
        return null;
    }
    
    private int slotIdToSubId(int slotId) {
        try {
            int[] subIds =
                    (int[])ReflectHelper.invokeStatic("android.telephony.SubscriptionManager", "getSubId",new Class[]{int.class},new Object[]{slotId});
            if (subIds != null && subIds.length > 0) {
                // Only the first subscription id for the slot is used.
                return subIds[0];
            }
        } catch (Exception e) {
            GslbLog.w("slotIdToSubId error");
        }
        
        return Integer.MIN_VALUE;
    }
    
}
