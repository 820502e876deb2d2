package com.lorvinia.gesturelock;

public final class R {
    public static final class attr {
        public static final int aspect = 0x7f03002d;
    }
    public static final class string {

        public static final int app_name = 0x7f100026;
        public static final int ts = 0x7f1000b5;
        public static final int tsc = 0x7f1000b7;
        public static final int tscxhz = 0x7f1000ba;
        public static final int tskyhz = 0x7f1000c0;
        public static final int tsmmsrcw = 0x7f1000c2;
        public static final int tsmmszcg = 0x7f1000c3;
        public static final int tsqd = 0x7f1000c4;
        public static final int tsqdtc = 0x7f1000c5;
        public static final int tsqhzndssmm = 0x7f1000c6;
        public static final int tsqsrssmm = 0x7f1000c7;
        public static final int tsqx = 0x7f1000c8;
        public static final int tssrcs = 0x7f1000cd;
        public static final int tszychzmm = 0x7f1000de;
        public static final int lockscreen_access_pattern_cell_added = 0x7f100072;
        public static final int lockscreen_access_pattern_cleared = 0x7f100073;
        public static final int lockscreen_access_pattern_detected = 0x7f100074;
        public static final int lockscreen_access_pattern_start = 0x7f100075;
    }

    public static final class id {
        public static final int button = 0x7f090072;
        public static final int lpv_lock = 0x7f09029d;
        public static final int replse = 0x7f090315;


        public static final int title_text = 0x7f0903b9;
    }

    public static final class layout {
        public static final int frist_activity = 0x7f0b0092;
        public static final int main = 0x7f0b0103;
    }


    public static final class mipmap {

        public static final int indicator_code_lock_drag_direction_green_up_holo = 0x7f0d019c;
        public static final int indicator_code_lock_drag_direction_red_up_holo = 0x7f0d019d;
        public static final int indicator_code_lock_point_area_default_holo = 0x7f0d019e;
        public static final int indicator_code_lock_point_area_green_holo = 0x7f0d019f;
        public static final int indicator_code_lock_point_area_red_holo = 0x7f0d01a0;

        public static final int ic_launcher = 0x7f0d00a9;
        
        public static final int ic_launcher_round = 0x7f0d00aa;
    }

    public static final class styleable {
        public static final int[] LockPatternView = { 0x7f03002d };
        public static final int LockPatternView_aspect = 0;
    }

}
