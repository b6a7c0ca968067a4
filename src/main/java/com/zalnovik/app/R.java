package com.zalnovik.app;

public final class R {

    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_fg = 0x7f020003;
        public static int ic_stat = 0x7f020004;
        public static int bg_card = 0x7f020001;
        public static int bg_list_item = 0x7f020002;
        public static int bg_button_secondary = 0x7f020000;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f050000;
    }

    public static final class color {
        private color() {
        }

        public static int bg = 0x7f010001;
        public static int card = 0x7f010002;
        public static int card_stroke = 0x7f010003;
        public static int accent = 0x7f010000;
        public static int text_primary = 0x7f010006;
        public static int text_muted = 0x7f010005;
        public static int icon_bg = 0x7f010004;
    }

    public static final class id {
        private id() {
        }

        public static int status_text = 0x7f030004;
        public static int status_detail = 0x7f030003;
        public static int connect_button = 0x7f030000;
        public static int tunnel_list = 0x7f030005;
        public static int empty_text = 0x7f030001;
        public static int import_button = 0x7f030002;
        public static int tunnel_name = 0x7f030006;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_main = 0x7f040000;
        public static int item_tunnel = 0x7f040001;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f060000;
        public static int tagline = 0x7f06001d;
        public static int label_tunnels = 0x7f060013;
        public static int btn_import = 0x7f060003;
        public static int btn_connect = 0x7f060001;
        public static int btn_disconnect = 0x7f060002;
        public static int status_disconnected = 0x7f06001c;
        public static int status_connected = 0x7f060018;
        public static int status_detail_up = 0x7f06001b;
        public static int status_detail_idle = 0x7f060019;
        public static int status_detail_selected = 0x7f06001a;
        public static int no_tunnel_selected = 0x7f060015;
        public static int delete = 0x7f060005;
        public static int cancel = 0x7f060004;
        public static int ok = 0x7f060016;
        public static int delete_title = 0x7f060007;
        public static int delete_message = 0x7f060006;
        public static int import_ok = 0x7f060012;
        public static int error_title = 0x7f060010;
        public static int error_no_peer = 0x7f06000d;
        public static int error_connect = 0x7f06000a;
        public static int error_disconnect = 0x7f06000b;
        public static int error_reason_unknown = 0x7f06000f;
        public static int error_import = 0x7f06000c;
        public static int error_bad_config = 0x7f060009;
        public static int error_open_file = 0x7f06000e;
        public static int error_too_large = 0x7f060011;
        public static int no_file_picker = 0x7f060014;
        public static int vpn_permission_denied = 0x7f06001e;
        public static int empty_list = 0x7f060008;
        public static int privacy_note = 0x7f060017;
    }

    public static final class style {
        private style() {
        }

        public static int AppTheme = 0x7f070000;
    }
}
