package com.android.CalendarWidget;

public final class R {
    public static final class array {
        public static final int availability = 2131034118;
        public static final int change_response_labels = 2131034125;
        public static final int chn_fes_string_array = 2131034131;
        public static final int chn_hol_string_array = 2131034132;
        public static final int delete_repeating_labels = 2131034123;
        public static final int delete_repeating_labels_no_selected = 2131034124;
        public static final int di_zhi_string_array = 2131034127;
        public static final int lunar_num_string_array = 2131034129;
        public static final int month_string_array = 2131034133;
        public static final int ordinal_labels = 2131034120;
        public static final int preferences_alert_type_labels = 2131034116;
        public static final int preferences_alert_type_values = 2131034117;
        public static final int preferences_default_reminder_labels = 2131034114;
        public static final int preferences_default_reminder_values = 2131034115;
        public static final int reminder_minutes_labels = 2131034112;
        public static final int reminder_minutes_values = 2131034113;
        public static final int response_labels1 = 2131034121;
        public static final int response_labels2 = 2131034122;
        public static final int special_lunar_string_array = 2131034128;
        public static final int term_string_array = 2131034130;
        public static final int tian_gan_string_array = 2131034126;
        public static final int visibility = 2131034119;
    }

    public static final class attr {
        public static final int bitmapHeight = 2130771969;
        public static final int bitmapMarginTop = 2130771971;
        public static final int bitmapWidth = 2130771968;
        public static final int rectOffset = 2130771972;
        public static final int screenWidth = 2130771970;
    }

    public static final class drawable {
        public static final int calendar = 2130837504;
        public static final int calendar_triangle = 2130837505;
        public static final int typeb_calendar_bg = 2130837506;
        public static final int typeb_calendar_bg2 = 2130837507;
        public static final int typeb_calendar_date_bg = 2130837508;
        public static final int typeb_calendar_date_click = 2130837509;
        public static final int typeb_calendar_date_gray = 2130837510;
        public static final int typeb_calendar_schday = 2130837511;
        public static final int typeb_calendar_today = 2130837512;
    }

    public static final class id {
        public static final int calendar = 2131165184;
        public static final int imageview = 2131165203;
        public static final int typeb_calendar_animation = 2131165187;
        public static final int typeb_calendar_bg = 2131165188;
        public static final int typeb_calendar_date = 2131165189;
        public static final int typeb_calendar_loading = 2131165202;
        public static final int typeb_calendar_main_layout = 2131165195;
        public static final int typeb_calendar_maindates_datelayout_canvus = 2131165185;
        public static final int typeb_calendar_month = 2131165192;
        public static final int typeb_calendar_month_text = 2131165191;
        public static final int typeb_calendar_schedule_layout = 2131165194;
        public static final int typeb_calendar_schedule_time = 2131165196;
        public static final int typeb_calendar_schedule_time2 = 2131165199;
        public static final int typeb_calendar_schedule_title = 2131165198;
        public static final int typeb_calendar_schedule_title2 = 2131165201;
        public static final int typeb_calendar_triangle = 2131165197;
        public static final int typeb_calendar_triangle2 = 2131165200;
        public static final int typeb_calendar_week = 2131165193;
        public static final int typeb_calendar_widget = 2131165186;
        public static final int typeb_calendar_year = 2131165190;
    }

    public static final class layout {
        public static final int example_appwidget = 2130903040;
        public static final int typeb_calendar_datelayout_canvas = 2130903041;
        public static final int typeb_calendar_widget = 2130903042;
    }

    public static final class string {
        public static final int app_name = 2131099648;
        public static final int calendar_name = 2131099662;
        public static final int day = 2131099650;
        public static final int hello = 2131099663;
        public static final int month = 2131099649;
        public static final int month_text = 2131099654;
        public static final int more_schedule = 2131099652;
        public static final int no_schedule = 2131099651;
        public static final int week_fri = 2131099660;
        public static final int week_mon = 2131099656;
        public static final int week_sat = 2131099661;
        public static final int week_sun = 2131099655;
        public static final int week_thu = 2131099659;
        public static final int week_tue = 2131099657;
        public static final int week_wed = 2131099658;
        public static final int widget_loading = 2131099653;
    }

    public static final class styleable {
        public static final int Calendar_bitmapHeight = 1;
        public static final int Calendar_bitmapMarginTop = 3;
        public static final int Calendar_bitmapWidth = 0;
        public static final int Calendar_rectOffset = 4;
        public static final int Calendar_screenWidth = 2;
        public static final int[] Calendar = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972};
    }

    public static final class xml {
        public static final int widget_provider = 2130968576;
    }
}
