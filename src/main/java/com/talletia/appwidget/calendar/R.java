package com.talletia.appwidget.calendar;

public final class R {
    public static final class array {
        public static final int availability=0x7f050006;
        public static final int calendar_month_string_array=0x7f050015;
        public static final int change_response_labels=0x7f05000d;
        public static final int chn_fes_string_array=0x7f050013;
        public static final int chn_hol_string_array=0x7f050014;
        public static final int delete_repeating_labels=0x7f05000b;
        public static final int delete_repeating_labels_no_selected=0x7f05000c;
        public static final int di_zhi_string_array=0x7f05000f;
        public static final int lunar_num_string_array=0x7f050011;
        public static final int ordinal_labels=0x7f050008;
        public static final int preferences_alert_type_labels=0x7f050004;
        public static final int preferences_alert_type_values=0x7f050005;
        public static final int preferences_default_reminder_labels=0x7f050002;
        public static final int preferences_default_reminder_values=0x7f050003;
        public static final int reminder_minutes_labels=0x7f050000;
        public static final int reminder_minutes_values=0x7f050001;
        public static final int response_labels1=0x7f050009;
        public static final int response_labels2=0x7f05000a;
        public static final int special_lunar_string_array=0x7f050010;
        public static final int term_string_array=0x7f050012;
        public static final int tian_gan_string_array=0x7f05000e;
        public static final int visibility=0x7f050007;
    }
    public static final class attr {
        public static final int bitmapHeight=0x7f010001;
        public static final int bitmapMarginTop=0x7f010003;
        public static final int bitmapWidth=0x7f010000;
        public static final int cellHeight=0x7f010005;
        public static final int cellWidth=0x7f010004;
        public static final int scheduleWidth=0x7f01000c;
        public static final int screenWidth=0x7f010002;
        public static final int textsize_date=0x7f01000e;
        public static final int textsize_lunar=0x7f01000d;
        public static final int xOffset=0x7f010006;
        public static final int xoffset1=0x7f010007;
        public static final int xoffset2=0x7f010008;
        public static final int yOffset_lunar=0x7f01000b;
        public static final int yoffset=0x7f010009;
        public static final int yoffset_china=0x7f01000a;
    }
    public static final class color {
        public static final int calendar_date_text_color=0x7f060000;
        public static final int calendar_line_text_color=0x7f06000a;
        public static final int calendar_lunar_holiday_text_color=0x7f060009;
        public static final int calendar_lunar_sunday_color=0x7f060008;
        public static final int calendar_lunar_text_color=0x7f060007;
        public static final int calendar_month_text_color=0x7f060005;
        public static final int calendar_pageturn_bg_color=0x7f06000b;
        public static final int calendar_pre_month_text_color=0x7f060006;
        public static final int calendar_schedule_text_color=0x7f060004;
        public static final int calendar_sunday_text_color=0x7f060003;
        public static final int calendar_today_date_color=0x7f06000c;
        public static final int calendar_today_lunar_color=0x7f06000d;
        public static final int calendar_today_text_color=0x7f060001;
        public static final int calendar_week_text_color=0x7f060002;
    }
    public static final class drawable {
        public static final int calendar=0x7f020000;
        public static final int calendar_date_bg=0x7f020001;
        public static final int calendar_date_click=0x7f020002;
        public static final int calendar_date_gray=0x7f020003;
        public static final int calendar_date_normal=0x7f020004;
        public static final int calendar_ic_today=0x7f020005;
        public static final int calendar_schday=0x7f020006;
        public static final int calendar_schedule_bg=0x7f020007;
        public static final int calendar_separator=0x7f020008;
        public static final int calendar_today=0x7f020009;
        public static final int calendar_today_normal=0x7f02000a;
        public static final int calendar_today_pressed=0x7f02000b;
        public static final int calendar_triangle=0x7f02000c;
        public static final int calendar_widget_bg=0x7f02000d;
        public static final int date_bg_disable=0x7f02000e;
        public static final int ic_today=0x7f02000f;
        public static final int widget_land_bg=0x7f020010;
    }
    public static final class id {
        public static final int calendar=0x7f090000;
        public static final int calendar_ic_today=0x7f090006;
        public static final int calendar_ic_today_text=0x7f090007;
        public static final int calendar_today_separator=0x7f090004;
        public static final int calendar_today_view=0x7f090005;
        public static final int calendar_week_fri=0x7f09000f;
        public static final int calendar_week_mon=0x7f09000b;
        public static final int calendar_week_sat=0x7f090010;
        public static final int calendar_week_sun=0x7f09000a;
        public static final int calendar_week_thu=0x7f09000e;
        public static final int calendar_week_tue=0x7f09000c;
        public static final int calendar_week_wed=0x7f09000d;
        public static final int imageview=0x7f09001a;
        public static final int typeb_calendar_bg=0x7f090008;
        public static final int typeb_calendar_date=0x7f090002;
        public static final int typeb_calendar_loading=0x7f090019;
        public static final int typeb_calendar_main_layout=0x7f090011;
        public static final int typeb_calendar_schedule_layout=0x7f090012;
        public static final int typeb_calendar_schedule_time=0x7f090013;
        public static final int typeb_calendar_schedule_time2=0x7f090016;
        public static final int typeb_calendar_schedule_title=0x7f090015;
        public static final int typeb_calendar_schedule_title2=0x7f090018;
        public static final int typeb_calendar_triangle=0x7f090014;
        public static final int typeb_calendar_triangle2=0x7f090017;
        public static final int typeb_calendar_week=0x7f090009;
        public static final int typeb_calendar_widget=0x7f090001;
        public static final int typeb_calendar_year_and_month=0x7f090003;
    }
    public static final class integer {
        public static final int calendar_aniamtion_kind=0x7f070000;
        public static final int calendar_line_offset_1=0x7f070001;
        public static final int calendar_line_offset_2=0x7f070002;
    }
    public static final class layout {
        public static final int example_appwidget=0x7f030000;
        public static final int typeb_calendar_widget=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int calendar_widget_today=0x7f08000e;
        public static final int day=0x7f080002;
        public static final int default_theme_package=0x7f080010;
        public static final int hello=0x7f080012;
        public static final int month=0x7f080001;
        public static final int month_text=0x7f080006;
        public static final int more_schedule=0x7f080004;
        public static final int no_schedule=0x7f080003;
        public static final int week_fri=0x7f08000c;
        public static final int week_mon=0x7f080008;
        public static final int week_sat=0x7f08000d;
        public static final int week_sun=0x7f080007;
        public static final int week_thu=0x7f08000b;
        public static final int week_tue=0x7f080009;
        public static final int week_wed=0x7f08000a;
        public static final int widget_land_text=0x7f08000f;
        public static final int widget_loading=0x7f080005;
        public static final int year=0x7f080011;
    }
    public static final class styleable {
        public static final int[] Calendar={
            0x7f010000,0x7f010001,0x7f010002,0x7f010003,
            0x7f010004,0x7f010005,0x7f010006,0x7f010007,
            0x7f010008,0x7f010009,0x7f01000a,0x7f01000b,
            0x7f01000c,0x7f01000d,0x7f01000e
        };
        public static final int Calendar_bitmapHeight=1;
        public static final int Calendar_bitmapMarginTop=3;
        public static final int Calendar_bitmapWidth=0;
        public static final int Calendar_cellHeight=5;
        public static final int Calendar_cellWidth=4;
        public static final int Calendar_scheduleWidth=12;
        public static final int Calendar_screenWidth=2;
        public static final int Calendar_textsize_date=14;
        public static final int Calendar_textsize_lunar=13;
        public static final int Calendar_xOffset=6;
        public static final int Calendar_xoffset1=7;
        public static final int Calendar_xoffset2=8;
        public static final int Calendar_yOffset_lunar=11;
        public static final int Calendar_yoffset=9;
        public static final int Calendar_yoffset_china=10;
    }
    public static final class xml {
        public static final int widget_provider=0x7f040000;
    }
}
