/*
 * Reports whether a string is a literal IPv4 or IPv6 address using the Apache HttpClient address
 * checks, so hostnames return false.
 */
package com.meizu.gslb.util;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Ip地址工具类
 */

public class IpUtils {
    /**
     * 检测字符串是否是ipv4或ipv6
     * @param src 待检测字符串
     * @return 检测结果
     */
    public static boolean isIpAddress(String src) {
        if (InetAddressUtils.isIPv4Address(src) || InetAddressUtils.isIPv6Address(src)) {
            return true;
        }
        return false;
    }
}
