/*
 * Holds the fields of a message for a client app and has only setters. The field names match the
 * keys that the tests read from the JSON message carried by the client broadcast.
 */
package com.meizu.compaign.service.net.data;

/**
 * 发给客户端的通知消息
 */
public class NotificationBean {
    private long compaignId;
    private String title;
    private String subTitle;
    private String intentUri;
    /**
     * Starts true, so a message means show unless setShow(false) is called; in the tests a due
     * hide event yields show=false.
     */
    private boolean show = true;

    public void setCompaignId(long compaignId) {
        this.compaignId = compaignId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setIntentUri(String intentUri) {
        this.intentUri = intentUri;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
