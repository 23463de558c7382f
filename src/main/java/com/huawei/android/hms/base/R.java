package com.huawei.android.hms.base;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int emui_color_gray_1 = 2130968628;
        public static final int emui_color_gray_10 = 2130968629;
        public static final int emui_color_gray_7 = 2130968630;
        public static final int upsdk_white = 2130968701;
        public static final int upsdk_blue_text_007dff = 2130968696;
        public static final int upsdk_category_button_select_pressed = 2130968697;
        public static final int upsdk_color_gray_1 = 2130968698;
        public static final int upsdk_color_gray_7 = 2130968700;
        public static final int upsdk_color_gray_10 = 2130968699;
        private color() {
        }

    }

    public static final class dimen {
        public static final int upsdk_margin_l = 2131034247;
        public static final int upsdk_margin_m = 2131034248;
        public static final int upsdk_master_body_2 = 2131034250;
        public static final int upsdk_margin_xs = 2131034249;
        public static final int upsdk_master_subtitle = 2131034251;
        private dimen() {
        }
    }


    public static final class layout {

        public static final int upsdk_ota_update_view = 2131296363;
        public static final int upsdk_app_dl_progress_dialog = 2131296362;
        public static final int hms_download_progress = 2131296325;
        public static final int activity_endisable_service = 2131296284;
        private layout() {
        }
    }

    public static final class id {
        public static final int hms_message_text = 2131165406;
        public static final int hms_progress_bar = 2131165407;
        public static final int hms_progress_text = 2131165408;

        public static final int action = 2131165191;
        public static final int allsize_textview = 2131165225;
        public static final int appsize_textview = 2131165227;
        public static final int cancel_bg = 2131165247;
        public static final int cancel_imageview = 2131165248;
        public static final int content_layout = 2131165272;
        public static final int content_textview = 2131165273;
        public static final int divider = 2131165319;
        public static final int download_info_progress = 2131165321;
        public static final int name_layout = 2131165463;
        public static final int name_textview = 2131165464;
        public static final int scroll_layout = 2131165519;
        public static final int size_layout = 2131165548;
        public static final int version_layout = 2131165619;
        public static final int version_textview = 2131165620;

        public static final int enable_service_text = 2131165323;

        public static final int third_app_dl_progress_text = 2131165584;
        public static final int third_app_dl_progressbar = 2131165585;
        public static final int third_app_warn_text = 2131165586;
        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131558473;
        public static final int hms_confirm = 2131558758;
        public static final int hms_download_retry = 2131558761;
        public static final int hms_check_failure = 2131558755;
        public static final int hms_update = 2131558772;
        public static final int hms_retry = 2131558771;
        public static final int hms_bindfaildlg_title = 2131558753;
        public static final int hms_bindfaildlg_message = 2131558752;
        public static final int hms_update_title = 2131558777;
        public static final int hms_update_message_new = 2131558775;
        public static final int hms_update_message = 2131558774;
        public static final int hms_downloading = 2131558762;
        public static final int hms_install_message = 2131558767;
        public static final int hms_install = 2131558766;
        public static final int hms_checking = 2131558757;
        public static final int hms_update_continue = 2131558773;
        public static final int hms_abort_message = 2131558749;
        public static final int hms_abort = 2131558748;
        public static final int hms_cancel = 2131558754;
        public static final int hms_check_no_update = 2131558756;
        public static final int hms_download_failure = 2131558759;
        public static final int hms_download_no_space = 2131558760;
        public static final int hms_gamebox_name = 2131558765;
        public static final int hms_update_nettype = 2131558776;
        public static final int hms_downloading_loading = 2131558763;
        public static final int hms_downloading_new = 2131558764;

        public static final int hms_base_vmall = 2131558751;
        public static final int hms_base_google = 2131558750;
        public static final int upsdk_cancel = 2131558789;
        public static final int upsdk_storage_utils = 2131558802;
        public static final int upsdk_choice_update = 2131558791;
        public static final int upsdk_install = 2131558795;
        public static final int upsdk_checking_update_prompt = 2131558790;
        public static final int upsdk_detail = 2131558793;
        public static final int upsdk_app_dl_installing = 2131558785;
        public static final int upsdk_app_download_info_new = 2131558786;
        public static final int upsdk_app_size = 2131558787;
        public static final int upsdk_app_version = 2131558788;
        public static final int upsdk_getting_message_fail_prompt_toast = 2131558794;
        public static final int upsdk_connect_server_fail_prompt_toast = 2131558792;
        public static final int upsdk_update_check_no_new_version = 2131558807;
        public static final int upsdk_store_url = 2131558803;
        public static final int upsdk_no_available_network_prompt_toast = 2131558796;
        public static final int upsdk_ota_title = 2131558801;
        public static final int upsdk_ota_notify_updatebtn = 2131558800;
        public static final int upsdk_ota_cancel = 2131558798;
        public static final int upsdk_ota_force_cancel_new = 2131558799;
        public static final int upsdk_ota_app_name = 2131558797;
        public static final int upsdk_updating = 2131558808;
        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 2131558804;
        public static final int upsdk_third_app_dl_install_failed = 2131558805;
        public static final int upsdk_third_app_dl_sure_cancel_download = 2131558806;
        private string() {
        }
    }

    public static final class style {
        public static final int upsdkDlDialog = 2131624317;
        private style() {
        }
    }
    public static final class drawable {
        public static final int upsdk_btn_emphasis_normal_layer = 2131099851;
        public static final int upsdk_cancel_bg = 2131099852;
        public static final int upsdk_cancel_normal = 2131099853;
        public static final int upsdk_cancel_pressed_bg = 2131099855;
        public static final int upsdk_third_download_bg = 2131099856;
        public static final int upsdk_update_all_button = 2131099857;
        private drawable() {
        }
    }
}
