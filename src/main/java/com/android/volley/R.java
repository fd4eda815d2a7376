package com.android.volley;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int photo_crop_dim_color = 2131100336;
        public static final int photo_crop_highlight_color = 2131100337;
        public static final int solid_black = 2131100355;

        private color() {
        }
    }

    public static final class dimen {
        public static final int photo_crop_stroke_width = 2131165837;
        public static final int photo_crop_width = 2131165838;
        public static final int photo_preview_size = 2131165839;

        private dimen() {
        }
    }

    public static final class string {
        public static final int auth_failed = 2131820633;
        public static final int generic_error = 2131820820;
        public static final int generic_server_down = 2131820821;
        public static final int generic_server_timeout = 2131820822;
        public static final int no_internet = 2131821005;
        public static final int no_network_connection = 2131821008;
        public static final int parsing_failed = 2131821041;

        private string() {
        }
    }
}
