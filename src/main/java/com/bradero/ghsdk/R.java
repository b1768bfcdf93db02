package com.bradero.ghsdk;

public final class R {
    private R() { }

    public static final class attr {
        private attr() { }

        public static final int adSize = 0x7f030023;
        public static final int adSizes = 0x7f030024;
        public static final int adUnitId = 0x7f030025;
        public static final int buttonSize = 0x7f030068;
        public static final int circleCrop = 0x7f030091;
        public static final int colorScheme = 0x7f0300b0;
        public static final int imageAspectRatio = 0x7f030151;
        public static final int imageAspectRatioAdjust = 0x7f030152;
        public static final int scopeUris = 0x7f0301d2;
    }

    public static final class color {
        private color() { }

        public static final int common_google_signin_btn_text_dark = 0x7f050043;
        public static final int common_google_signin_btn_text_dark_default = 0x7f050044;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f050045;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f050046;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f050047;
        public static final int common_google_signin_btn_text_light = 0x7f050048;
        public static final int common_google_signin_btn_text_light_default = 0x7f050049;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f05004a;
        public static final int common_google_signin_btn_text_light_focused = 0x7f05004b;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f05004c;
    }

    public static final class drawable {
        private drawable() { }

        public static final int common_full_open_on_phone = 0x7f070082;
        public static final int common_google_signin_btn_icon_dark = 0x7f070083;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f070084;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f070085;
        public static final int common_google_signin_btn_icon_light = 0x7f070088;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f070089;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f07008a;
        public static final int common_google_signin_btn_text_dark = 0x7f07008c;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f07008d;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f07008e;
        public static final int common_google_signin_btn_text_light = 0x7f070091;
        public static final int common_google_signin_btn_text_light_focused = 0x7f070092;
        public static final int common_google_signin_btn_text_light_normal = 0x7f070093;
        public static final int ghsdk_abc_ic_clear_mtrl_alpha = 0x7f07009b;
    }

    public static final class id {
        private id() { }

        public static final int adjust_height = 0x7f080040;
        public static final int adjust_width = 0x7f080041;
        public static final int auto = 0x7f080046;
        public static final int dark = 0x7f080074;
        public static final int icon_only = 0x7f080099;
        public static final int light = 0x7f0800a4;
        public static final int none = 0x7f0800cc;
        public static final int standard = 0x7f08010b;
        public static final int wide = 0x7f080139;
    }

    public static final class integer {
        private integer() { }

        public static final int google_play_services_version = 0x7f090008;
    }

    public static final class mipmap {
        private mipmap() { }

        public static final int ic_launcher = 0x7f0c0000;
    }

    public static final class string {
        private string() { }

        public static final int common_google_play_services_enable_button = 0x7f0e003d;
        public static final int common_google_play_services_enable_text = 0x7f0e003e;
        public static final int common_google_play_services_enable_title = 0x7f0e003f;
        public static final int common_google_play_services_install_button = 0x7f0e0040;
        public static final int common_google_play_services_install_text = 0x7f0e0041;
        public static final int common_google_play_services_install_title = 0x7f0e0042;
        public static final int common_google_play_services_notification_ticker = 0x7f0e0044;
        public static final int common_google_play_services_unknown_issue = 0x7f0e0045;
        public static final int common_google_play_services_unsupported_text = 0x7f0e0046;
        public static final int common_google_play_services_update_button = 0x7f0e0047;
        public static final int common_google_play_services_update_text = 0x7f0e0048;
        public static final int common_google_play_services_update_title = 0x7f0e0049;
        public static final int common_google_play_services_updating_text = 0x7f0e004a;
        public static final int common_google_play_services_wear_update_text = 0x7f0e004b;
        public static final int common_open_on_phone = 0x7f0e004c;
        public static final int common_signin_button_text = 0x7f0e004d;
        public static final int common_signin_button_text_long = 0x7f0e004e;
    }

    public static final class style {
        private style() { }

        public static final int Theme_IAPTheme = 0x7f0f0194;
    }

    public static final class styleable {
        private styleable() { }

        public static final int[] AdsAttrs = { 0x7f030023, 0x7f030024, 0x7f030025 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = { 0x7f030091, 0x7f030151, 0x7f030152 };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = { 0x7f030068, 0x7f0300b0, 0x7f0301d2 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
