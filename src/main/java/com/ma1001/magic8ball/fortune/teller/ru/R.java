package com.ma1001.magic8ball.fortune.teller.ru;

public final class R {
    public static final class array {
        public static final int delay_entries=0x7f070007;
        public static final int gender_values=0x7f070006;
        public static final int responseCategory=0x7f070001;
        public static final int responseOrientation=0x7f070002;
        public static final int responses=0x7f070000;
        public static final int shake_count_values=0x7f070003;
        public static final int threshold_values=0x7f070004;
        public static final int vibrate_time_values=0x7f070005;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f060000;
        public static final int ga_reportUncaughtExceptions=0x7f060001;
        public static final int ga_debug=0x7f060002;
    }
    public static final class color {
        public static final int text_color=0x7f080000;
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int eight_ball=0x7f020001;
        public static final int green=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int snow=0x7f020004;
        public static final int triangle_down=0x7f020005;
        public static final int triangle_up=0x7f020006;
    }
    public static final class id {
        public static final int MessageTextViewDown=0x7f0c0006;
        public static final int MessageTextViewUp=0x7f0c0005;
        public static final int adLayout=0x7f0c000e;
        public static final int gemsLayout=0x7f0c0008;
        public static final int mainLayout=0x7f0c0004;
        public static final int play=0x7f0c0003;
        public static final int preferences=0x7f0c0010;
        public static final int progress1=0x7f0c0009;
        public static final int progress2=0x7f0c000a;
        public static final int progress3=0x7f0c000b;
        public static final int progress4=0x7f0c000c;
        public static final int progress5=0x7f0c000d;
        public static final int scrollView1=0x7f0c0000;
        public static final int shake=0x7f0c000f;
        public static final int simple_preferences=0x7f0c0011;
        public static final int step=0x7f0c0007;
        public static final int textView1=0x7f0c0001;
        public static final int textView3=0x7f0c0002;
    }
    public static final class integer {
        public static final int answer_shake_orientation=0x7f090000;
    }
    public static final class layout {
        public static final int instructions=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class menu {
        public static final int menu=0x7f0b0000;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int shake_me_caption=0x7f050004;
        public static final int press_menu_shake_caption=0x7f050005;
        public static final int answer_shake_caption=0x7f050007;
        public static final int menu_shake_caption=0x7f050006;
        public static final int menu_preferences_caption=0x7f050008;
        public static final int menu_instructions_caption=0x7f050009;
        public static final int preferences_section_title=0x7f05000a;
        public static final int shake_count_id=0x7f05000b;
        public static final int shake_count_title=0x7f05000c;
        public static final int shake_count_summary=0x7f05000d;
        public static final int shake_count_dialogTitle=0x7f05000e;
        public static final int threshold_id=0x7f05000f;
        public static final int threshold_title=0x7f050010;
        public static final int threshold_summary=0x7f050011;
        public static final int threshold_dialogTitle=0x7f050012;
        public static final int vibrate_time_id=0x7f050013;
        public static final int vibrate_time_title=0x7f050014;
        public static final int vibrate_time_summary=0x7f050015;
        public static final int vibrate_time_dialogTitle=0x7f050016;
        public static final int preferences_select_time=0x7f050019;
        public static final int preferences_delay_to_think_summary=0x7f050018;
        public static final int preferences_delay_to_think=0x7f050017;
        public static final int instructions_title=0x7f05001b;
        public static final int instructions=0x7f05001c;
        public static final int is_an_invalid_number=0x7f05001a;
        public static final int start_play=0x7f05001d;
        public static final int name=0x7f05001e;
        public static final int gender=0x7f05001f;
        public static final int gender_man=0x7f050020;
        public static final int gender_woman=0x7f050021;
        public static final int name_dialogTitle=0x7f050023;
        public static final int gender_dialogTitle=0x7f050022;
        public static final int response_type=0x7f050024;
        public static final int response_type_evasive=0x7f050025;
        public static final int response_type_positive=0x7f050026;
        public static final int response_type_negative=0x7f050027;
        public static final int response_type_funny=0x7f050028;
        public static final int apprater_enjoy_rate_app=0x7f050029;
        public static final int apprater_rate_app=0x7f05002a;
        public static final int apprater_remind_later=0x7f05002b;
        public static final int apprater_no_thanks=0x7f05002c;
        public static final int forward=0x7f05002d;
        public static final int ponder_my_answer=0x7f05002e;
        public static final int ga_trackingId=0x7f050000;
        public static final int admob_publisher_id=0x7f050002;
        public static final int leadbolt_banner_id=0x7f050003;
    }
    public static final class style {
        public static final int noTitle=0x7f0a0000;
        public static final int triangle=0x7f0a0001;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
