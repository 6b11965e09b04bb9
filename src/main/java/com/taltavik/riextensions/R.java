package com.taltavik.riextensions;

public final class R {

    public static final class anim {
    }

    public static final class bool {
        public static int boolResource1 = 2131034118;
    }

    public static final class dimen {
    }

    public static final class drawable {
        public static int drawableResource1 = 2131230943;
        public static int drawableResource2 = 2131231108;
    }

    public static final class font {
    }

    public static final class id {
        public static int viewId1 = 2131361884;
        public static int viewId10 = 2131362187;
        public static int viewId11 = 2131362206;
        public static int viewId12 = 2131362222;
        public static int viewId13 = 2131362223;
        public static int viewId14 = 2131362238;
        public static int viewId15 = 2131362261;
        public static int viewId16 = 2131362307;
        public static int viewId17 = 2131362327;
        public static int viewId2 = 2131361885;
        public static int viewId3 = 2131361887;
        public static int viewId4 = 2131361891;
        public static int viewId5 = 2131361906;
        public static int viewId6 = 2131361937;
        public static int viewId7 = 2131361946;
        public static int viewId8 = 2131361981;
        public static int viewId9 = 2131361982;
    }

    public static final class layout {
        public static int layoutResource1 = 2131558441;
        public static int layoutResource10 = 2131558529;
        public static int layoutResource11 = 2131558564;
        public static int layoutResource12 = 2131558567;
        public static int layoutResource2 = 2131558455;
        public static int layoutResource3 = 2131558520;
        public static int layoutResource4 = 2131558521;
        public static int layoutResource5 = 2131558522;
        public static int layoutResource6 = 2131558523;
        public static int layoutResource7 = 2131558524;
        public static int layoutResource8 = 2131558525;
        public static int layoutResource9 = 2131558526;
    }

    public static final class raw {
    }

    public static final class string {
        public static int stringResource1 = 2131755039;
        public static int stringResource2 = 2131755138;
        public static int stringResource3 = 2131755139;
        public static int stringResource4 = 2131755143;
        public static int stringResource5 = 2131755159;
    }

    public static final class style {
    }

    public static final class xml {
        public static int xmlResource1 = 2131951621;
    }
}
