package com.meizu.compaign.service;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_compaign_notification=0x7f020000;
        public static final int ic_status_compaign=0x7f020001;
    }
    public static final class string {
        public static final int app_name=0x7f030000;
    }
    public static final class style {
        public static final int Transparent=0x7f040000;
    }
}
