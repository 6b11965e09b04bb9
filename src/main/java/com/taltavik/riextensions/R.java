package com.taltavik.riextensions;

/**
 * The extensions' resources live in the game's package; entries added here take the ids that aapt gives them there.
 */
public final class R {

    public static final class anim {
    }

    public static final class bool {
        public static int a = com.taltavik.majormilitia.R.bool.a;
        public static int boolResource1 = 2131034118;
    }

    public static final class dimen {
    }

    public static final class drawable {
        public static int ta_noti_icon = com.taltavik.majormilitia.R.drawable.ta_noti_icon;
        public static int ta_noti_large_icon = com.taltavik.majormilitia.R.drawable.ta_noti_large_icon;
        public static int drawableResource1 = 2131230943;
        public static int drawableResource2 = 2131231108;
    }

    public static final class font {
    }

    public static final class id {
        public static int asset_background = com.taltavik.majormilitia.R.id.asset_background;
        public static int asset_content = com.taltavik.majormilitia.R.id.asset_content;
        public static int asset_title = com.taltavik.majormilitia.R.id.asset_title;
        public static int banner_image = com.taltavik.majormilitia.R.id.banner_image;
        public static int custom_background = com.taltavik.majormilitia.R.id.custom_background;
        public static int custom_game_icon = com.taltavik.majormilitia.R.id.custom_game_icon;
        public static int custom_icon = com.taltavik.majormilitia.R.id.custom_icon;
        public static int custom_message = com.taltavik.majormilitia.R.id.custom_message;
        public static int custom_root = com.taltavik.majormilitia.R.id.custom_root;
        public static int custom_title = com.taltavik.majormilitia.R.id.custom_title;
        public static int e = com.taltavik.majormilitia.R.id.e;
        public static int j = com.taltavik.majormilitia.R.id.j;
        public static int l = com.taltavik.majormilitia.R.id.l;
        public static int m = com.taltavik.majormilitia.R.id.m;
        public static int p = com.taltavik.majormilitia.R.id.p;
        public static int privacy_web_view = com.taltavik.majormilitia.R.id.privacy_web_view;
        public static int webView = com.taltavik.majormilitia.R.id.webView;
        public static int web_view = com.taltavik.majormilitia.R.id.web_view;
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
        public static int activity_server_side_ad_web_view = com.taltavik.majormilitia.R.layout.activity_server_side_ad_web_view;
        public static int activity_web_view = com.taltavik.majormilitia.R.layout.activity_web_view;
        public static int asset_notification_compact = com.taltavik.majormilitia.R.layout.asset_notification_compact;
        public static int asset_notification_normal = com.taltavik.majormilitia.R.layout.asset_notification_normal;
        public static int b = com.taltavik.majormilitia.R.layout.progress_dialog_box;
        public static int banner_notification = com.taltavik.majormilitia.R.layout.banner_notification;
        public static int banner_notification_compact = com.taltavik.majormilitia.R.layout.banner_notification_compact;
        public static int banner_notification_expanded = com.taltavik.majormilitia.R.layout.banner_notification_expanded;
        public static int custom_style_compact = com.taltavik.majormilitia.R.layout.custom_style_compact;
        public static int custom_style_expanded = com.taltavik.majormilitia.R.layout.custom_style_expanded;
        public static int custom_style_single = com.taltavik.majormilitia.R.layout.custom_style_single;
        public static int privacy_dialog = com.taltavik.majormilitia.R.layout.privacy_dialog;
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
        public static int applovin_sdk_key = com.taltavik.majormilitia.R.string.applovin_sdk_key;
        public static int facebook_app_id = com.taltavik.majormilitia.R.string.facebook_app_id;
        public static int facebook_client_token = com.taltavik.majormilitia.R.string.facebook_client_token;
        public static int fb_login_protocol_scheme = com.taltavik.majormilitia.R.string.fb_login_protocol_scheme;
        public static int web_client_id = com.taltavik.majormilitia.R.string.web_client_id;
        public static int stringResource1 = 2131755039;
        public static int stringResource2 = 2131755138;
        public static int stringResource3 = 2131755139;
        public static int stringResource4 = 2131755143;
        public static int stringResource5 = 2131755159;
    }

    public static final class style {
    }

    public static final class xml {
        public static int remote_config_defaults = com.taltavik.majormilitia.R.xml.remote_config_defaults;
        public static int xmlResource1 = 2131951621;
    }
}
