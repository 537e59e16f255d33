package it.galsatia.redbitsdk;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int interstitial_transition_in = 2130771993;
        public static int interstitial_transition_out = 2130771994;
        public static int pulse = 2130771995;
    }

    public static final class color {
        private color() {
        }

        public static int black = 2131099680;
        public static int notification_color_accent = 2131099748;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int icon_notification = 2131230859;
        public static int rb_close = 2131230873;
        public static int splash = 2131230874;
    }

    public static final class id {
        private id() {
        }

        public static int close_button_id = 2131296347;
        public static int imgLogo = 2131296388;
    }

    public static final class layout {
        private layout() {
        }

        public static int splash = 2131492919;
    }

    public static final class string {
        private string() {
        }

        public static int app_id = 2131623963;
        public static int app_misconfigured = 2131623964;
        public static int consent_dialog_button_ok = 2131624010;
        public static int consent_dialog_button_url = 2131624011;
        public static int consent_dialog_text = 2131624012;
        public static int consent_dialog_title = 2131624013;
        public static int default_notification_channel_id = 2131624014;
        public static int email_object = 2131624016;
        public static int email_text = 2131624017;
        public static int feedback_popup_message = 2131624022;
        public static int feedback_popup_title = 2131624023;
        public static int license_failed = 2131624030;
        public static int like_popup_message = 2131624031;
        public static int like_popup_title = 2131624032;
        public static int redBit = 2131624036;
        public static int review_popup_message_1 = 2131624037;
        public static int review_popup_message_2 = 2131624038;
        public static int review_popup_title_1 = 2131624039;
        public static int review_popup_title_2 = 2131624040;
        public static int show_later = 2131624042;
        public static int show_never = 2131624043;
        public static int show_no = 2131624044;
        public static int show_rate = 2131624045;
        public static int show_yes = 2131624046;
        public static int sign_in_failed = 2131624047;
        public static int unknown_error = 2131624049;
    }

    public static final class xml {
        private xml() {
        }

        public static int file_paths = 2131820546;
    }
}
