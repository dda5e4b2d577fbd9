/*
 * Fetches a campaign's notify data over HTTP and turns the JSON body into a NotifyInfoBean with
 * Gson. Any status other than 200, and any exception, is logged through LogUtils and yields null,
 * so callers must treat null as failure.
 */
package com.meizu.compaign.service.net;

import com.google.gson.Gson;
import com.meizu.compaign.service.database.EventRecord;
import com.meizu.compaign.service.net.data.NotifyInfoBean;
import com.meizu.compaign.service.utils.LogUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 活动服务器请求, 服务器地址取系统属性 compaign.server
 */
public class NetworkRequester {
    private static final String TAG = "NetworkRequester";

    public static NotifyInfoBean getNotifyList(EventRecord eventRecord) {
        HttpURLConnection connection = null;
        try {
            // The base address comes from the system property, with a local default when it is
            // unset; the tests point it at a port of their choosing.
            String server = System.getProperty("compaign.server", "http://127.0.0.1:8080");
            connection = (HttpURLConnection) new URL(server + "/notify?compaignId=" + eventRecord.getCompaignId()).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.logToFile(TAG, "请求失败:" + connection.getResponseCode());
                return null;
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                return new Gson().fromJson(reader, NotifyInfoBean.class);
            }
        } catch (Exception e) {
            LogUtils.logToFile(TAG, "请求异常:" + e);
            return null;
        } finally {
            // connection is still null if building the URL or opening it threw, hence the check
            // before disconnecting.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
