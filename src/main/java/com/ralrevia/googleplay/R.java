package com.ralrevia.googleplay;

public final class R {
    public static final class drawable {
        public static final int close = 0x7f020072;
        public static final int ic_launcher = 0x7f0200ad;
        public static final int title = 0x7f0200ca;
    }
    public static final class id {
        public static final int closeButton = 0x7f0e017f;
        public static final int titleImage = 0x7f0e017e;
        public static final int webView = 0x7f0e014b;
    }
    public static final class layout {
        public static final int webview = 0x7f040059;
    }
    public static final class string {
        public static final int app_name = 0x7f08006e;
        public static final int close_button = 0x7f080073;
        public static final int title_button = 0x7f08009e;
    }
}
