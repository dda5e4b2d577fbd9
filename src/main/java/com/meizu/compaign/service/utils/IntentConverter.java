package com.meizu.compaign.service.utils;

import android.content.Intent;

import java.net.URISyntaxException;

public class IntentConverter {
    /**
     * intent: 与 #Intent; 格式转为对应 Intent, 其它 uri 转为 VIEW Intent
     */
    public static Intent parseUri(String uri) throws URISyntaxException {
        // A malformed uri throws URISyntaxException to the caller, because nothing is caught here.
        return Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
    }
}
