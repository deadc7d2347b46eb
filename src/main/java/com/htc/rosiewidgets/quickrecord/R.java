package com.htc.rosiewidgets.quickrecord;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int red=0x7f040002;
        public static final int totaltransparent=0x7f040000;
        public static final int white=0x7f040001;
    }
    public static final class dimen {
        public static final int recordicon_marginLeft=0x7f050000;
        public static final int recordicon_marginTop=0x7f050001;
        public static final int recordstatus_height=0x7f050007;
        public static final int recordstatus_marginBottom=0x7f050005;
        public static final int recordstatus_textsize=0x7f050006;
        public static final int recordtime_marginLeft=0x7f050002;
        public static final int recordtime_marginTop=0x7f050003;
        public static final int recordtime_textsize=0x7f050004;
    }
    public static final class drawable {
        public static final int common_label=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int records_on_00=0x7f020002;
        public static final int records_on_01=0x7f020003;
        public static final int records_on_02=0x7f020004;
        public static final int records_on_03=0x7f020005;
        public static final int records_on_04=0x7f020006;
        public static final int records_on_05=0x7f020007;
        public static final int records_on_06=0x7f020008;
        public static final int records_on_07=0x7f020009;
        public static final int records_on_08=0x7f02000a;
        public static final int records_on_09=0x7f02000b;
        public static final int records_on_10=0x7f02000c;
        public static final int records_on_11=0x7f02000d;
        public static final int records_on_12=0x7f02000e;
        public static final int records_on_13=0x7f02000f;
        public static final int records_on_14=0x7f020010;
        public static final int records_on_15=0x7f020011;
        public static final int records_on_16=0x7f020012;
        public static final int records_on_17=0x7f020013;
        public static final int records_on_18=0x7f020014;
        public static final int records_on_19=0x7f020015;
        public static final int records_on_20=0x7f020016;
        public static final int records_press=0x7f020017;
        public static final int records_rest=0x7f020018;
        public static final int recordstatus=0x7f020019;
        public static final int stat_notify_record=0x7f02001a;
    }
    public static final class id {
        public static final int recordicon=0x7f080000;
        public static final int recordstatus=0x7f080002;
        public static final int recordtime=0x7f080001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int ap_version_id=0x7f060011;
        public static final int app_name=0x7f060000;
        public static final int company=0x7f06000e;
        public static final int error_phone_storage_access=0x7f060008;
        public static final int error_phone_storage_unavailable=0x7f060005;
        public static final int error_recorder_service=0x7f060009;
        public static final int error_sd_card_missing=0x7f060002;
        public static final int error_sd_card_unavailable=0x7f060004;
        public static final int error_sdcard_access=0x7f060007;
        public static final int error_sdcard_unmount=0x7f060003;
        public static final int error_start_fail_unknow=0x7f06000a;
        public static final int error_storage_is_full=0x7f060006;
        public static final int home_widget_plugins=0x7f06000f;
        public static final int htc_private_app=0x7f060010;
        public static final int ok=0x7f06000d;
        public static final int record_save=0x7f060001;
        public static final int Recording=0x7f06000c;
        public static final int Record=0x7f06000b;
    }
    public static final class style {
        public static final int LabelText=0x7f070000;
    }
}
