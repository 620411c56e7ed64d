package org.opencv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ball_following=0x7f020000;
        public static final int syreno_name=0x7f020001;
        public static final int ic_syreno_main_image=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int image_start_xml=0x7f020004;
        public static final int main_image=0x7f020005;
        public static final int main_image2=0x7f020006;
        public static final int main_start=0x7f020007;
        public static final int main_start_pressed=0x7f020008;
    }
    public static final class id {
        public static final int buttonNewMAC=0x7f060001;
        public static final int buttonSearchAddress=0x7f060013;
        public static final int button_cancel=0x7f060004;
        public static final int button_scan=0x7f060003;
        public static final int discoverable=0x7f060021;
        public static final int editText1=0x7f060002;
        public static final int imageButtonStart=0x7f06001e;
        public static final int insecure_connect_scan=0x7f060020;
        public static final int macTextView=0x7f060014;
        public static final int new_devices=0x7f06000a;
        public static final int paired_devices=0x7f060009;
        public static final int radioBlue=0x7f060010;
        public static final int radioGreen=0x7f06000f;
        public static final int radioGroup1=0x7f06000c;
        public static final int radioGroup2=0x7f060011;
        public static final int radioGroup3=0x7f060015;
        public static final int radioGroupRobotType=0x7f06001a;
        public static final int radioRed=0x7f06000e;
        public static final int robotTypeServo=0x7f06001d;
        public static final int robotTypeTracked=0x7f06001c;
        public static final int secure_connect_scan=0x7f06001f;
        public static final int seekBar1=0x7f060017;
        public static final int tableRow1=0x7f060005;
        public static final int tableRow2=0x7f060008;
        public static final int tableRow3=0x7f060000;
        public static final int textUserStrings=0x7f06001b;
        public static final int textView1=0x7f06000b;
        public static final int textView2=0x7f06000d;
        public static final int textView3=0x7f060012;
        public static final int textView4=0x7f060016;
        public static final int textView5=0x7f060018;
        public static final int textView6=0x7f060019;
        public static final int title_new_devices=0x7f060007;
        public static final int title_paired_devices=0x7f060006;
    }
    public static final class layout {
        public static final int device_list=0x7f030000;
        public static final int device_name=0x7f030001;
        public static final int main=0x7f030002;
    }
    public static final class menu {
        public static final int option_menu=0x7f050000;
    }
    public static final class string {
        public static final int address1=0x7f040016;
        public static final int address2=0x7f040017;
        public static final int address3=0x7f040018;
        public static final int address4=0x7f040019;
        public static final int address5=0x7f04001a;
        public static final int app_name=0x7f04000c;
        public static final int button_cancel=0x7f040007;
        public static final int button_scan=0x7f040006;
        public static final int colorSelection=0x7f040011;
        public static final int discoverable=0x7f040023;
        public static final int emptyString=0x7f04001d;
        public static final int hello=0x7f04000b;
        public static final int insecure_connect=0x7f040022;
        public static final int macAddressButtonText=0x7f04001c;
        public static final int macAddressHint=0x7f040009;
        public static final int macAddressHintError=0x7f04000a;
        public static final int macAddressNew=0x7f040008;
        public static final int none_found=0x7f040003;
        public static final int none_paired=0x7f040002;
        public static final int radioBlueBall=0x7f04000d;
        public static final int radioGreenBall=0x7f04000f;
        public static final int radioRedBall=0x7f04000e;
        public static final int robotProperties=0x7f040010;
        public static final int robotServo=0x7f040020;
        public static final int robotTracked=0x7f04001f;
        public static final int robotTypes=0x7f04001e;
        public static final int scanning=0x7f040000;
        public static final int secure_connect=0x7f040021;
        public static final int select_device=0x7f040001;
        public static final int startButtonDescription=0x7f04001b;
        public static final int textAddress=0x7f040012;
        public static final int textBallDistortion=0x7f040013;
        public static final int textmax=0x7f040015;
        public static final int textmin=0x7f040014;
        public static final int title_other_devices=0x7f040005;
        public static final int title_paired_devices=0x7f040004;
    }
}
