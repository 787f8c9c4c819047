package jp.com.evvalia;

public final class R {
    public static final class anim {
        public static final int translate_open_enter=0x7f040000;
        public static final int translate_open_exit=0x7f040001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int evvalia_x0_y0=0x7f020000;
        public static final int evvalia_x0_y1=0x7f020001;
        public static final int evvalia_x0_y2=0x7f020002;
        public static final int evvalia_x0_y3=0x7f020003;
        public static final int evvalia_x1_y0=0x7f020004;
        public static final int evvalia_x1_y0_booster=0x7f020005;
        public static final int evvalia_x1_y0_trial=0x7f020006;
        public static final int evvalia_x1_y0_trial1=0x7f020007;
        public static final int evvalia_x1_y0_trial2=0x7f020008;
        public static final int evvalia_x1_y0_trial3=0x7f020009;
        public static final int evvalia_x1_y0_trial4=0x7f02000a;
        public static final int evvalia_x1_y1=0x7f02000b;
        public static final int evvalia_x1_y1_accel=0x7f02000c;
        public static final int evvalia_x1_y1_booster=0x7f02000d;
        public static final int evvalia_x1_y1_trial=0x7f02000e;
        public static final int evvalia_x1_y2=0x7f02000f;
        public static final int evvalia_x1_y2_accel=0x7f020010;
        public static final int evvalia_x1_y2_booster=0x7f020011;
        public static final int evvalia_x1_y2_trial=0x7f020012;
        public static final int evvalia_x1_y3=0x7f020013;
        public static final int evvalia_x1_y3_blue=0x7f020014;
        public static final int evvalia_x1_y3_red=0x7f020015;
        public static final int evvalia_x2_y0=0x7f020016;
        public static final int evvalia_x2_y0_trial=0x7f020017;
        public static final int evvalia_x2_y1=0x7f020018;
        public static final int evvalia_x2_y1_trial=0x7f020019;
        public static final int evvalia_x2_y2=0x7f02001a;
        public static final int evvalia_x2_y3=0x7f02001b;
        public static final int evvalia_x2_y3_clutch=0x7f02001c;
        public static final int ic_action_search=0x7f02001d;
        public static final int ic_launcher=0x7f02001e;
        public static final int img_accel=0x7f02001f;
        public static final int img_booster=0x7f020020;
        public static final int img_trial=0x7f020021;
        public static final int md_accel=0x7f020022;
        public static final int md_booster=0x7f020023;
        public static final int md_trial=0x7f020024;
        public static final int memory_accel=0x7f020025;
        public static final int memory_accel_b=0x7f020026;
        public static final int memory_accel_booster=0x7f020027;
        public static final int memory_accel_booster_b=0x7f020028;
        public static final int memory_trial=0x7f020029;
        public static final int memory_trial_b=0x7f02002a;
    }
    public static final class id {
        public static final int DriverLayout=0x7f080001;
        public static final int MemoryLayout=0x7f080012;
        public static final int driver1=0x7f080002;
        public static final int driver2=0x7f080006;
        public static final int driver3=0x7f08000a;
        public static final int driver4=0x7f08000e;
        public static final int driver_0_0=0x7f080003;
        public static final int driver_0_1=0x7f080007;
        public static final int driver_0_2=0x7f08000b;
        public static final int driver_0_3=0x7f08000f;
        public static final int driver_1_0=0x7f080004;
        public static final int driver_1_1=0x7f080008;
        public static final int driver_1_2=0x7f08000c;
        public static final int driver_1_3=0x7f080010;
        public static final int driver_2_0=0x7f080005;
        public static final int driver_2_1=0x7f080009;
        public static final int driver_2_2=0x7f08000d;
        public static final int driver_2_3=0x7f080011;
        public static final int memory_accel=0x7f080013;
        public static final int memory_booster=0x7f080015;
        public static final int memory_set=0x7f080000;
        public static final int memory_trial=0x7f080014;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int call_accel=0x7f050000;
        public static final int call_accelupgrade=0x7f050001;
        public static final int call_trial=0x7f050002;
        public static final int change_accel=0x7f050003;
        public static final int change_booster=0x7f050004;
        public static final int change_trial=0x7f050005;
        public static final int lefthandle_on=0x7f050006;
        public static final int mdrive_do=0x7f050007;
        public static final int mdrive_do_trial=0x7f050008;
        public static final int mdrive_start=0x7f050009;
        public static final int mdrive_start_trial=0x7f05000a;
        public static final int mdrive_triger=0x7f05000b;
        public static final int mdrive_waiting=0x7f05000c;
        public static final int memory_off=0x7f05000d;
        public static final int memory_on=0x7f05000e;
        public static final int waiting=0x7f05000f;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int title_activity_accel_driver=0x7f060001;
    }
    public static final class style {
        public static final int AppTheme=0x7f070000;
        public static final int DialogEffect=0x7f070001;
    }
}
