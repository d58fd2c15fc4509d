package com.prilanor.ads.plugins.mintegral;

public final class R {
    public R() {
    }

    public static final class xml {
        public static final int mtg_provider_paths = 2131623939;
        public static final int network_security_config = 2131623941;

        public xml() {
        }
    }

    public static final class style {
        public static final int mintegral_reward_theme = 2131493234;
        public static final int mintegral_transparent_theme = 2131493235;

        public style() {
        }
    }

    public static final class string {
        public static final int mintegral_reward_appdesc = 2130837585;
        public static final int mintegral_reward_apptitle = 2130837586;
        public static final int mintegral_reward_clickable_cta_btntext = 2130837587;
        public static final int mintegral_reward_endcard_ad = 2130837588;
        public static final int mintegral_reward_endcard_vast_notice = 2130837589;
        public static final int mintegral_reward_install = 2130837590;

        public string() {
        }
    }

    public static final class layout {
        public static final int loading_alert = 2131427356;
        public static final int mintegral_interstitial_activity = 2131427357;
        public static final int mintegral_jscommon_authoritylayout = 2131427358;
        public static final int mintegral_nativex_fullbasescreen = 2131427359;
        public static final int mintegral_nativex_fullscreen_top = 2131427360;
        public static final int mintegral_nativex_mtgmediaview = 2131427361;
        public static final int mintegral_nativex_playerview = 2131427362;
        public static final int mintegral_playercommon_player_view = 2131427363;
        public static final int mintegral_reward_activity_video_templete = 2131427364;
        public static final int mintegral_reward_activity_video_templete_transparent = 2131427365;
        public static final int mintegral_reward_clickable_cta = 2131427366;
        public static final int mintegral_reward_endcard_h5 = 2131427367;
        public static final int mintegral_reward_endcard_native_hor = 2131427368;
        public static final int mintegral_reward_endcard_native_land = 2131427369;
        public static final int mintegral_reward_endcard_vast = 2131427370;
        public static final int mintegral_reward_videoview_item = 2131427371;
        public static final int mintegral_video_common_alertview = 2131427372;

        public layout() {
        }
    }

    public static final class id {
        public static final int linescroll = 2131296327;
        public static final int mintegral_fb_mediaview_layout = 2131296333;
        public static final int mintegral_full_animation_content = 2131296334;
        public static final int mintegral_full_animation_player = 2131296335;
        public static final int mintegral_full_iv_close = 2131296336;
        public static final int mintegral_full_pb_loading = 2131296337;
        public static final int mintegral_full_player_parent = 2131296338;
        public static final int mintegral_full_rl_close = 2131296339;
        public static final int mintegral_full_rl_playcontainer = 2131296340;
        public static final int mintegral_full_tv_display_content = 2131296341;
        public static final int mintegral_full_tv_display_description = 2131296342;
        public static final int mintegral_full_tv_display_icon = 2131296343;
        public static final int mintegral_full_tv_display_title = 2131296344;
        public static final int mintegral_full_tv_feeds_star = 2131296345;
        public static final int mintegral_full_tv_install = 2131296346;
        public static final int mintegral_interstitial_iv_close = 2131296347;
        public static final int mintegral_interstitial_pb = 2131296348;
        public static final int mintegral_interstitial_wv = 2131296349;
        public static final int mintegral_iv_adbanner = 2131296350;
        public static final int mintegral_iv_appicon = 2131296351;
        public static final int mintegral_iv_close = 2131296352;
        public static final int mintegral_iv_hottag = 2131296353;
        public static final int mintegral_iv_icon = 2131296354;
        public static final int mintegral_iv_iconbg = 2131296355;
        public static final int mintegral_iv_pause = 2131296356;
        public static final int mintegral_iv_play = 2131296357;
        public static final int mintegral_iv_playend_pic = 2131296358;
        public static final int mintegral_iv_sound = 2131296359;
        public static final int mintegral_iv_sound_animation = 2131296360;
        public static final int mintegral_iv_vastclose = 2131296361;
        public static final int mintegral_iv_vastok = 2131296362;
        public static final int mintegral_jscommon_checkBox = 2131296363;
        public static final int mintegral_jscommon_okbutton = 2131296364;
        public static final int mintegral_jscommon_webcontent = 2131296365;
        public static final int mintegral_ll_bottomlayout = 2131296366;
        public static final int mintegral_ll_loading = 2131296367;
        public static final int mintegral_ll_playerview_container = 2131296368;
        public static final int mintegral_my_big_img = 2131296369;
        public static final int mintegral_native_pb = 2131296370;
        public static final int mintegral_native_rl_root = 2131296371;
        public static final int mintegral_nativex_webview_layout = 2131296372;
        public static final int mintegral_nativex_webview_layout_webview = 2131296373;
        public static final int mintegral_playercommon_ll_loading = 2131296374;
        public static final int mintegral_playercommon_ll_sur_container = 2131296375;
        public static final int mintegral_playercommon_rl_root = 2131296376;
        public static final int mintegral_progress = 2131296377;
        public static final int mintegral_rl_bodycontainer = 2131296378;
        public static final int mintegral_rl_bottomcontainer = 2131296379;
        public static final int mintegral_rl_content = 2131296380;
        public static final int mintegral_rl_mediaview_root = 2131296381;
        public static final int mintegral_rl_playing_close = 2131296382;
        public static final int mintegral_rl_topcontainer = 2131296383;
        public static final int mintegral_sound_switch = 2131296384;
        public static final int mintegral_sv_starlevel = 2131296385;
        public static final int mintegral_textureview = 2131296386;
        public static final int mintegral_tv_adtag = 2131296387;
        public static final int mintegral_tv_appdesc = 2131296388;
        public static final int mintegral_tv_apptitle = 2131296389;
        public static final int mintegral_tv_cta = 2131296390;
        public static final int mintegral_tv_desc = 2131296391;
        public static final int mintegral_tv_install = 2131296392;
        public static final int mintegral_tv_sound = 2131296393;
        public static final int mintegral_tv_vasttag = 2131296394;
        public static final int mintegral_tv_vasttitle = 2131296395;
        public static final int mintegral_vfpv = 2131296396;
        public static final int mintegral_video_common_alertview_cancel_button = 2131296397;
        public static final int mintegral_video_common_alertview_confirm_button = 2131296398;
        public static final int mintegral_video_common_alertview_contentview = 2131296399;
        public static final int mintegral_video_common_alertview_titleview = 2131296400;
        public static final int mintegral_video_templete_container = 2131296401;
        public static final int mintegral_video_templete_progressbar = 2131296402;
        public static final int mintegral_video_templete_videoview = 2131296403;
        public static final int mintegral_video_templete_webview_parent = 2131296404;
        public static final int mintegral_view_bottomline = 2131296405;
        public static final int mintegral_view_cover = 2131296406;
        public static final int mintegral_view_shadow = 2131296407;
        public static final int mintegral_viewgroup_ctaroot = 2131296408;
        public static final int mintegral_windwv_close = 2131296409;
        public static final int mintegral_windwv_content_rl = 2131296410;
        public static final int progressBar = 2131296419;
        public static final int progressBar1 = 2131296420;
        public static final int textView = 2131296458;

        public id() {
        }
    }

    public static final class drawable {
        public static final int mintegral_banner_close = 2131230830;
        public static final int mintegral_cm_backward = 2131230831;
        public static final int mintegral_cm_backward_disabled = 2131230832;
        public static final int mintegral_cm_backward_nor = 2131230833;
        public static final int mintegral_cm_backward_selected = 2131230834;
        public static final int mintegral_cm_end_animation = 2131230835;
        public static final int mintegral_cm_exits = 2131230836;
        public static final int mintegral_cm_exits_nor = 2131230837;
        public static final int mintegral_cm_exits_selected = 2131230838;
        public static final int mintegral_cm_forward = 2131230839;
        public static final int mintegral_cm_forward_disabled = 2131230840;
        public static final int mintegral_cm_forward_nor = 2131230841;
        public static final int mintegral_cm_forward_selected = 2131230842;
        public static final int mintegral_cm_head = 2131230843;
        public static final int mintegral_cm_highlight = 2131230844;
        public static final int mintegral_cm_progress = 2131230845;
        public static final int mintegral_cm_refresh = 2131230846;
        public static final int mintegral_cm_refresh_nor = 2131230847;
        public static final int mintegral_cm_refresh_selected = 2131230848;
        public static final int mintegral_cm_tail = 2131230849;
        public static final int mintegral_demo_star_nor = 2131230850;
        public static final int mintegral_demo_star_sel = 2131230851;
        public static final int mintegral_interstitial_close = 2131230852;
        public static final int mintegral_interstitial_over = 2131230853;
        public static final int mintegral_native_bg_loading_camera = 2131230854;
        public static final int mintegral_nativex_close = 2131230855;
        public static final int mintegral_nativex_cta_land_nor = 2131230856;
        public static final int mintegral_nativex_cta_land_pre = 2131230857;
        public static final int mintegral_nativex_cta_por_nor = 2131230858;
        public static final int mintegral_nativex_cta_por_pre = 2131230859;
        public static final int mintegral_nativex_full_land_close = 2131230860;
        public static final int mintegral_nativex_full_protial_close = 2131230861;
        public static final int mintegral_nativex_fullview_background = 2131230862;
        public static final int mintegral_nativex_pause = 2131230863;
        public static final int mintegral_nativex_play = 2131230864;
        public static final int mintegral_nativex_play_bg = 2131230865;
        public static final int mintegral_nativex_play_progress = 2131230866;
        public static final int mintegral_nativex_sound1 = 2131230867;
        public static final int mintegral_nativex_sound2 = 2131230868;
        public static final int mintegral_nativex_sound3 = 2131230869;
        public static final int mintegral_nativex_sound4 = 2131230870;
        public static final int mintegral_nativex_sound5 = 2131230871;
        public static final int mintegral_nativex_sound6 = 2131230872;
        public static final int mintegral_nativex_sound7 = 2131230873;
        public static final int mintegral_nativex_sound8 = 2131230874;
        public static final int mintegral_nativex_sound_animation = 2131230875;
        public static final int mintegral_nativex_sound_bg = 2131230876;
        public static final int mintegral_nativex_sound_close = 2131230877;
        public static final int mintegral_nativex_sound_open = 2131230878;
        public static final int mintegral_reward_activity_ad_end_land_des_rl_hot = 2131230879;
        public static final int mintegral_reward_close = 2131230880;
        public static final int mintegral_reward_end_close_shape_oval = 2131230881;
        public static final int mintegral_reward_end_land_shape = 2131230882;
        public static final int mintegral_reward_end_pager_logo = 2131230883;
        public static final int mintegral_reward_end_shape_oval = 2131230884;
        public static final int mintegral_reward_shape_end_pager = 2131230885;
        public static final int mintegral_reward_shape_progress = 2131230886;
        public static final int mintegral_reward_sound_close = 2131230887;
        public static final int mintegral_reward_sound_open = 2131230888;
        public static final int mintegral_reward_vast_end_close = 2131230889;
        public static final int mintegral_reward_vast_end_ok = 2131230890;
        public static final int mintegral_video_common_alertview_bg = 2131230891;
        public static final int mintegral_video_common_alertview_cancel_bg = 2131230892;
        public static final int mintegral_video_common_alertview_cancel_bg_nor = 2131230893;
        public static final int mintegral_video_common_alertview_cancel_bg_pressed = 2131230894;
        public static final int mintegral_video_common_alertview_confirm_bg = 2131230895;
        public static final int mintegral_video_common_alertview_confirm_bg_nor = 2131230896;
        public static final int mintegral_video_common_alertview_confirm_bg_pressed = 2131230897;
        public static final int mintegral_video_common_full_star = 2131230898;
        public static final int mintegral_video_common_full_while_star = 2131230899;
        public static final int mintegral_video_common_half_star = 2131230900;

        public drawable() {
        }
    }

    public static final class dimen {
        public static final int mintegral_video_common_alertview_bg_padding = 2131165272;
        public static final int mintegral_video_common_alertview_button_height = 2131165273;
        public static final int mintegral_video_common_alertview_button_margintop = 2131165274;
        public static final int mintegral_video_common_alertview_button_radius = 2131165275;
        public static final int mintegral_video_common_alertview_button_textsize = 2131165276;
        public static final int mintegral_video_common_alertview_button_width = 2131165277;
        public static final int mintegral_video_common_alertview_content_margintop = 2131165278;
        public static final int mintegral_video_common_alertview_content_size = 2131165279;
        public static final int mintegral_video_common_alertview_contentview_maxwidth = 2131165280;
        public static final int mintegral_video_common_alertview_contentview_minwidth = 2131165281;
        public static final int mintegral_video_common_alertview_title_size = 2131165282;

        public dimen() {
        }
    }

    public static final class color {
        public static final int mintegral_interstitial_black = 2131099720;
        public static final int mintegral_interstitial_white = 2131099721;
        public static final int mintegral_nativex_cta_txt_nor = 2131099722;
        public static final int mintegral_nativex_cta_txt_pre = 2131099723;
        public static final int mintegral_nativex_land_cta_bg_nor = 2131099724;
        public static final int mintegral_nativex_por_cta_bg_nor = 2131099725;
        public static final int mintegral_nativex_por_cta_bg_pre = 2131099726;
        public static final int mintegral_nativex_sound_bg = 2131099727;
        public static final int mintegral_reward_black = 2131099728;
        public static final int mintegral_reward_cta_bg = 2131099729;
        public static final int mintegral_reward_desc_textcolor = 2131099730;
        public static final int mintegral_reward_endcard_hor_bg = 2131099731;
        public static final int mintegral_reward_endcard_land_bg = 2131099732;
        public static final int mintegral_reward_endcard_line_bg = 2131099733;
        public static final int mintegral_reward_endcard_vast_bg = 2131099734;
        public static final int mintegral_reward_kiloo_background = 2131099735;
        public static final int mintegral_reward_minicard_bg = 2131099736;
        public static final int mintegral_reward_six_black_transparent = 2131099737;
        public static final int mintegral_reward_title_textcolor = 2131099738;
        public static final int mintegral_reward_white = 2131099739;
        public static final int mintegral_video_common_alertview_bg = 2131099740;
        public static final int mintegral_video_common_alertview_cancel_button_bg_default = 2131099741;
        public static final int mintegral_video_common_alertview_cancel_button_bg_pressed = 2131099742;
        public static final int mintegral_video_common_alertview_cancel_button_textcolor = 2131099743;
        public static final int mintegral_video_common_alertview_confirm_button_bg_default = 2131099744;
        public static final int mintegral_video_common_alertview_confirm_button_bg_pressed = 2131099745;
        public static final int mintegral_video_common_alertview_confirm_button_textcolor = 2131099746;
        public static final int mintegral_video_common_alertview_content_textcolor = 2131099747;
        public static final int mintegral_video_common_alertview_title_textcolor = 2131099748;

        public color() {
        }
    }


    public static final class anim {
        public static final int mintegral_reward_activity_open = 2130903050;
        public static final int mintegral_reward_activity_stay = 2130903051;

        public anim() {
        }
    }
}
