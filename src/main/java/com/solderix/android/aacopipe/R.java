package com.solderix.android.aacopipe;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int mona=0x7f020001;
    }
    public static final class id {
        public static final int button1=0x7f050002;
        public static final int button2=0x7f050001;
        public static final int button3=0x7f05000c;
        public static final int button4=0x7f05000d;
        public static final int button5=0x7f05000e;
        public static final int editText2=0x7f050003;
        public static final int editText3=0x7f050000;
        public static final int horizontalscrollview1=0x7f050008;
        public static final int lineralayout1=0x7f050007;
        public static final int listView1=0x7f05000a;
        public static final int scrollview1=0x7f050006;
        public static final int textView1=0x7f050009;
        public static final int textView2=0x7f05000b;
        public static final int textView3=0x7f050004;
        public static final int title=0x7f050005;
    }
    public static final class layout {
        public static final int entry=0x7f030000;
        public static final int main=0x7f030001;
        public static final int row_title=0x7f030002;
        public static final int title=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
        public static final int radio0=0x7f040002;
        public static final int radio1=0x7f040003;
        public static final int radio2=0x7f040004;
    }
}
