/*
 * Describes a notice's target URI and the limits a client app must meet. The error fields say what
 * to offer when those limits are not met; in the tests they end up in the extras that open
 * DialogActivity.
 */
package com.meizu.compaign.service.net.data;

public class UrlBean {
    private String url;
    private String limitPackageName;
    /**
     * In the tests a client whose declared SDK version is 1 fails a limit of 2 and gets a local
     * notification, while version 2 gets the broadcast.
     */
    private int limitSdkVersion;
    private int limitPackageVersion;
    private String errorUrl;
    private String errorMessage;
    private int errorType;

    public String getUrl() {
        return url;
    }

    public String getLimitPackageName() {
        return limitPackageName;
    }

    public int getLimitSdkVersion() {
        return limitSdkVersion;
    }

    public int getLimitPackageVersion() {
        return limitPackageVersion;
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorType() {
        return errorType;
    }
}
