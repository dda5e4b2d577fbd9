/*
 * Holds the server's notify response as Gson fills it from JSON keys with the same names: an
 * enabled flag, an update time, and a list of per-package notices, each with a time window. It has
 * only getters.
 */
package com.meizu.compaign.service.net.data;

import java.util.List;

public class NotifyInfoBean {
    private boolean enabled;
    /**
     * In the refresh test this time becomes the happenTime of the type 3 event that remains after
     * the refresh.
     */
    private long updateTime;
    private List<NotifyPackageBean> notifyList;

    public boolean isEnabled() {
        return enabled;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public List<NotifyPackageBean> getNotifyList() {
        return notifyList;
    }

    public static class NotifyPackageBean {
        private String packageName;
        private String title;
        private String summary;
        /** UrlBean 的 JSON 串 */
        private String url;
        /**
         * In the refresh test the notice is broadcast once beginTime has passed, and endTime
         * becomes the happenTime of the stored type 2 event.
         */
        private long beginTime;
        private long endTime;

        public String getPackageName() {
            return packageName;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getUrl() {
            return url;
        }

        public long getBeginTime() {
            return beginTime;
        }

        public long getEndTime() {
            return endTime;
        }
    }
}
