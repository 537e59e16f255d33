package it.galsatia.stonesandsails;

public final class R {
    private R() {}

    public static final class array {
        public static int com_google_firebase_crashlytics_build_ids_arch=0x7f030000;
        public static int com_google_firebase_crashlytics_build_ids_build_id=0x7f030001;
        public static int com_google_firebase_crashlytics_build_ids_lib=0x7f030002;

        private array() {}
    }

    public static final class drawable {
        public static int background_128_5=0x7f080056;
        public static int icon_notification=0x7f08008b;
        public static int progress_bar=0x7f080098;
        public static int splash_loading_base=0x7f08009b;
        public static int splash_loading_fill=0x7f08009c;
        public static int splash_logo_redbit=0x7f08009d;

        private drawable() {}
    }

    public static final class id {
        public static int apkxLoadingText=0x7f090041;
        public static int background=0x7f090045;
        public static int progressBar=0x7f09009f;
        public static int redBitLogo=0x7f0900a4;
        public static int rootLayout=0x7f0900a8;

        private id() {}
    }

    public static final class layout {
        public static int main=0x7f0c0024;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher=0x7f0d0000;
        public static int ic_launcher_background=0x7f0d0001;
        public static int ic_launcher_foreground=0x7f0d0002;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name=0x7f0e001d;
        public static int button_cancel=0x7f0e001e;
        public static int button_ok=0x7f0e001f;
        public static int com_google_firebase_crashlytics_mapping_file_id=0x7f0e0020;
        public static int default_web_client_id=0x7f0e004f;
        public static int facebook_app_id=0x7f0e0052;
        public static int facebook_client_token=0x7f0e0053;
        public static int fb_login_protocol_scheme=0x7f0e0054;
        public static int firebase_database_url=0x7f0e0058;
        public static int gcm_defaultSenderId=0x7f0e0059;
        public static int google_api_key=0x7f0e005a;
        public static int google_app_id=0x7f0e005b;
        public static int google_crash_reporting_api_key=0x7f0e005c;
        public static int google_storage_bucket=0x7f0e005d;
        public static int permission_dialog_message=0x7f0e0061;
        public static int permission_dialog_title=0x7f0e0062;
        public static int project_id=0x7f0e0063;

        private string() {}
    }

    public static final class style {
        public static int activityTheme=0x7f0f0167;
        public static int rb_progress_bar=0x7f0f0170;

        private style() {}
    }

    public static final class xml {
        public static int backup_scheme=0x7f110001;

        private xml() {}
    }
}
