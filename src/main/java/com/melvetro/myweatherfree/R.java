package com.melvetro.myweatherfree;

public final class R {
    public static final class array {
        public static final int myweather_background_names=0x7f040004;
        public static final int myweather_background_prefix=0x7f040005;
        public static final int myweather_def_cond_names=0x7f040000;
        public static final int myweather_def_cond_prefix=0x7f040001;
        public static final int myweather_sensitivitydesc=0x7f040002;
        public static final int myweather_sensitivityval=0x7f040003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int launcher=0x7f020001;
        public static final int moon_full=0x7f020002;
        public static final int rain=0x7f020003;
        public static final int sun=0x7f020004;
    }
    public static final class string {
        public static final int app_label=0x7f050000;
        public static final int myweather_batt_all_summary=0x7f050014;
        public static final int myweather_batt_all_title=0x7f05000b;
        public static final int myweather_battery_summary=0x7f050013;
        public static final int myweather_battery_title=0x7f05000a;
        public static final int myweather_color_settings=0x7f050005;
        public static final int myweather_color_summary=0x7f050012;
        public static final int myweather_color_title=0x7f050009;
        public static final int myweather_desc=0x7f050003;
        public static final int myweather_fixed_summary=0x7f05000f;
        public static final int myweather_fixed_title=0x7f050006;
        public static final int myweather_framerate_summary=0x7f050015;
        public static final int myweather_framerate_title=0x7f05000c;
        public static final int myweather_mess_color_summary=0x7f050017;
        public static final int myweather_mess_color_title=0x7f05000e;
        public static final int myweather_message_summary=0x7f050016;
        public static final int myweather_message_title=0x7f05000d;
        public static final int myweather_more_apps=0x7f050019;
        public static final int myweather_paid_only=0x7f050018;
        public static final int myweather_settings=0x7f050004;
        public static final int myweather_size_summary=0x7f050010;
        public static final int myweather_size_title=0x7f050007;
        public static final int myweather_speed_summary=0x7f050011;
        public static final int myweather_speed_title=0x7f050008;
        public static final int picker_toast=0x7f050002;
        public static final int wallpaper_myweather=0x7f050001;
    }
    public static final class style {
        public static final int Theme_NoBackground=0x7f060000;
    }
    public static final class xml {
        public static final int myweather=0x7f030000;
        public static final int myweather_settings=0x7f030001;
    }
}
