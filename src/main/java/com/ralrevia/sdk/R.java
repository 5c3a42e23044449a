package com.ralrevia.sdk;

public final class R {
    public static final class anim {
        public static final int unipay_anim_in_from_left = 2131034128;
        public static final int unipay_anim_in_from_right = 2131034129;
        public static final int unipay_anim_out_to_left = 2131034130;
        public static final int unipay_anim_out_to_right = 2131034131;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130837677;
        public static final int unipay_pic_load = 2130837709;
        public static final int unipay_pic_tipsbg_thin = 2130837710;
    }
    public static final class id {
        public static final int unipay_id_LoadingTxt = 2131624317;
        public static final int unipay_id_ProgressDialog = 2131624315;
        public static final int unipay_id_WebView = 2131624314;
        public static final int unipay_progress = 2131624316;
        public static final int webView = 2131624267;
    }
    public static final class layout {
        public static final int activity_pay_h5_sample = 2130968623;
        public static final int unipay_layout_activity_web = 2130968662;
        public static final int unipay_layout_activity_web_x5 = 2130968663;
        public static final int unipay_layout_loadding = 2130968664;
    }
    public static final class string {
        public static final int app_name = 2131230830;
    }
    public static final class style {
        public static final int unipay_text = 2131362189;
        public static final int unipay_toast = 2131362190;
    }
}
