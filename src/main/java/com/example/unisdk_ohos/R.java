package com.example.unisdk_ohos;

public final class R {

    /**
     * 使用到的资源IDs，这里收集了
     * style
     * string
     * layout
     * id
     * drawable
     * dimen
     * color
     * bool
     */
    public static final class style {
        public static final int unisdk_webview_dialog = 0x7f0f0176;

        public static final int NeteaseUniSDK_AlertDialog = 0x7f0f0252;

        public static final int NeteaseUniSDK_AntiAddiction = 0x7f0f0246;

        public static final int NeteaseUniSDK_AntiAddiction_FontTheme = 0x7f0f0247;

        public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H13 = 0x7f0f0248;

        public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H15 = 0x7f0f0249;

        public static final int NeteaseUniSDK_FontTheme = 0x7f0f024a;

        public static final int NeteaseUniSDK_FontTheme_H15 = 0x7f0f024b;

        public static final int NeteaseUniSDK_FontTheme_H16 = 0x7f0f024c;

        public static final int NeteaseUniSDK_Shadow = 0x7f0f024d;

        public static final int NeteaseUniSDK_Shadow_02 = 0x7f0f024e;

        public static final int NeteaseUniSDK_Window = 0x7f0f024f;

        public static final int NeteaseUniSDK_Window_02 = 0x7f0f0250;

        public static final int NeteaseUniSDK_Window_02_Dialog = 0x7f0f0251;

        public static final int NeteaseUniSDK = 0x7f0f0245;

    }

    public static final class string {
        public static final int unisdk_alert_dialog_info = 0x7f0e0074;

        public static final int unisdk_alert_dialog_positive = 0x7f0e0075;

        public static final int unisdk_alert_dialog_tips = 0x7f0e0076;

    }

    public static final class layout {
        public static final int unisdk_alert_dialog_view = 0x7f0c0035;

        public static final int unisdk_webview_progressdialog = 0x7f0c0037;

    }

    public static final class id {
        public static final int progressBar1 = 0x7f09007f;

        public static final int unisdk__alert_btn_divider = 0x7f0900da;

        public static final int unisdk__alert_dialog_footer = 0x7f0900db;

        public static final int unisdk__alert_dialog_selector = 0x7f0900dc;

        public static final int unisdk__alert_message = 0x7f0900dd;

        public static final int unisdk__alert_negative = 0x7f0900de;

        public static final int unisdk__alert_positive = 0x7f0900df;

        public static final int unisdk__alert_title = 0x7f0900e0;

    }

    public static final class drawable {
        public static final int unisdk_alert_dialog__img_bg = 0x7f08007f;

        public static final int unisdk_alert_dialog__negative_btn = 0x7f080080;

        public static final int unisdk_alert_dialog__negative_btn_normal = 0x7f080081;

        public static final int unisdk_alert_dialog__negative_btn_pressed = 0x7f080082;

        public static final int unisdk_alert_dialog__positive_btn = 0x7f080083;

        public static final int unisdk_alert_dialog__positive_btn_normal = 0x7f080084;

        public static final int unisdk_alert_dialog__positive_btn_pressed = 0x7f080085;

        public static final int unisdk_webview_close = 0x7f080086;

    }

    public static final class dimen {
        public static final int unisdk__anti_addiction_dialog_width = 0x7f070079;

        public static final int unisdk__anti_addiction_font_13 = 0x7f07007a;

        public static final int unisdk__anti_addiction_font_15 = 0x7f07007b;

        public static final int unisdk__btn_02_height = 0x7f07007c;

        public static final int unisdk__btn_02_width = 0x7f07007d;

        public static final int unisdk__dialog_content_max_height = 0x7f07007e;

        public static final int unisdk__font_h15 = 0x7f07007f;

        public static final int unisdk__font_h16 = 0x7f070080;

        public static final int unisdk__shadow_btn_02_landscape_height = 0x7f070081;

        public static final int unisdk__space_10 = 0x7f070082;

        public static final int unisdk__space_15 = 0x7f070083;

        public static final int unisdk__space_20 = 0x7f070084;

        public static final int unisdk__space_5 = 0x7f070085;

        public static final int unisdk__space_53 = 0x7f070086;

        public static final int unisdk__space_6 = 0x7f070087;

        public static final int unisdk__space_9 = 0x7f070088;

        public static final int unisdk__window_inner_02_height = 0x7f070089;

        public static final int unisdk__window_inner_02_width = 0x7f07008a;

    }

    public static final class color {
        public static final int unisdk__anti_addiction_font_13 = 0x7f06005b;

        public static final int unisdk__anti_addiction_font_15 = 0x7f06005c;

        public static final int unisdk__font_h15 = 0x7f06005d;

        public static final int unisdk__font_h15_pressed = 0x7f06005e;

        public static final int unisdk__font_h16 = 0x7f06005f;

        public static final int unisdk__transparent = 0x7f060060;

        public static final int unisdk_alert_dialog__selector_font_h15 = 0x7f060061;

    }

    public static final class bool {
        public static final int unisdk__config_landscape = 0x7f050006;

        public static final int unisdk_common_isTablet = 0x7f050007;

    }
}
