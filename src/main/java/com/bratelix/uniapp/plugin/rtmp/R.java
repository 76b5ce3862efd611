package com.bratelix.uniapp.plugin.rtmp;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int Grey_100 = 2130968576;
        public static final int Grey_200 = 2130968577;
        public static final int Grey_300 = 2130968578;
        public static final int Grey_400 = 2130968579;
        public static final int Grey_50 = 2130968580;
        public static final int Grey_500 = 2130968581;
        public static final int Grey_600 = 2130968582;
        public static final int Grey_700 = 2130968583;
        public static final int Grey_800 = 2130968584;
        public static final int Grey_900 = 2130968585;
        public static final int simple_player_stream_name_normal = 2130968690;
        public static final int simple_player_stream_name_playing = 2130968691;

        private color() {
        }
    }

    public static final class drawable {
        public static final int bg_focal_distance = 2131099735;
        public static final int bg_focal_distance_btn = 2131099736;
        public static final int qcloud_player_icon_audio_vol = 2131099864;
        public static final int qcloud_player_icon_audio_vol_mute = 2131099865;
        public static final int qcloud_player_icon_brightness = 2131099866;
        public static final int selector_living_control_down = 2131099867;
        public static final int selector_living_control_left = 2131099868;
        public static final int selector_living_control_magnify = 2131099869;
        public static final int selector_living_control_right = 2131099870;
        public static final int selector_living_control_shrink = 2131099871;
        public static final int selector_living_control_up = 2131099872;
        public static final int simple_player_arrow_white_24dp = 2131099888;
        public static final int simple_player_bg_normal = 2131099889;
        public static final int simple_player_bg_pressed = 2131099890;
        public static final int simple_player_brightness_6_white_36dp = 2131099891;
        public static final int simple_player_btn = 2131099892;
        public static final int simple_player_center_bg = 2131099893;
        public static final int simple_player_center_pause = 2131099894;
        public static final int simple_player_center_play = 2131099895;
        public static final int simple_player_chevron_left_white_36dp = 2131099896;
        public static final int simple_player_circle_outline_white_36dp = 2131099897;
        public static final int simple_player_control_disabled_holo = 2131099898;
        public static final int simple_player_control_focused_holo = 2131099899;
        public static final int simple_player_control_normal_holo = 2131099900;
        public static final int simple_player_control_pressed_holo = 2131099901;
        public static final int simple_player_control_selector_holo_dark = 2131099902;
        public static final int simple_player_icon_fullscreen_shrink = 2131099903;
        public static final int simple_player_icon_fullscreen_stretch = 2131099904;
        public static final int simple_player_icon_media_pause = 2131099905;
        public static final int simple_player_iv_rotation = 2131099906;
        public static final int simple_player_menu = 2131099907;
        public static final int simple_player_primary_holo = 2131099908;
        public static final int simple_player_progress_horizontal_holo_dark = 2131099909;
        public static final int simple_player_secondary_holo = 2131099910;
        public static final int simple_player_stop_white_24dp = 2131099911;
        public static final int simple_player_track_holo_dark = 2131099912;
        public static final int simple_player_volume_off_white_36dp = 2131099913;
        public static final int simple_player_volume_up_white_36dp = 2131099914;

        private drawable() {
        }
    }

    public static final class id {
        public static final int app_video_box = 2131165224;
        public static final int app_video_brightness = 2131165225;
        public static final int app_video_brightness_box = 2131165226;
        public static final int app_video_brightness_icon = 2131165227;
        public static final int app_video_center = 2131165228;
        public static final int app_video_center_box = 2131165229;
        public static final int app_video_currentTime = 2131165230;
        public static final int app_video_currentTime_full = 2131165231;
        public static final int app_video_currentTime_left = 2131165232;
        public static final int app_video_endTime = 2131165233;
        public static final int app_video_endTime_full = 2131165234;
        public static final int app_video_endTime_left = 2131165235;
        public static final int app_video_fastForward = 2131165236;
        public static final int app_video_fastForward_all = 2131165237;
        public static final int app_video_fastForward_box = 2131165238;
        public static final int app_video_fastForward_target = 2131165239;
        public static final int app_video_finish = 2131165240;
        public static final int app_video_freeTie = 2131165241;
        public static final int app_video_freeTie_icon = 2131165242;
        public static final int app_video_fullscreen = 2131165243;
        public static final int app_video_lift = 2131165244;
        public static final int app_video_loading = 2131165245;
        public static final int app_video_menu = 2131165246;
        public static final int app_video_netTie = 2131165247;
        public static final int app_video_netTie_icon = 2131165248;
        public static final int app_video_play = 2131165249;
        public static final int app_video_process_panl = 2131165250;
        public static final int app_video_replay = 2131165251;
        public static final int app_video_replay_icon = 2131165252;
        public static final int app_video_seekBar = 2131165253;
        public static final int app_video_speed = 2131165254;
        public static final int app_video_status_text = 2131165255;
        public static final int app_video_stream = 2131165256;
        public static final int app_video_title = 2131165257;
        public static final int app_video_top_box = 2131165258;
        public static final int app_video_volume = 2131165259;
        public static final int app_video_volume_box = 2131165260;
        public static final int app_video_volume_icon = 2131165261;
        public static final int btn_magnify = 2131165274;
        public static final int btn_shrink = 2131165275;
        public static final int btn_take_photo = 2131165276;
        public static final int cl_root = 2131165298;
        public static final int direction_control = 2131165362;
        public static final int focal_control = 2131165383;
        public static final int ijk_iv_rotation = 2131165402;
        public static final int iv_bg = 2131165418;
        public static final int iv_down = 2131165420;
        public static final int iv_left = 2131165422;
        public static final int iv_right = 2131165427;
        public static final int iv_trumb = 2131165430;
        public static final int iv_up = 2131165431;
        public static final int ll_bg = 2131165455;
        public static final int ll_bottom_bar = 2131165456;
        public static final int operation_bg = 2131165477;
        public static final int play_icon = 2131165484;
        public static final int rl_layout = 2131165503;
        public static final int simple_player_brightness_controller = 2131165538;
        public static final int simple_player_brightness_controller_container = 2131165539;
        public static final int simple_player_select_stream_container = 2131165540;
        public static final int simple_player_select_streams_list = 2131165541;
        public static final int simple_player_settings_container = 2131165542;
        public static final int simple_player_stream_name = 2131165543;
        public static final int simple_player_volume_controller = 2131165544;
        public static final int simple_player_volume_controller_container = 2131165545;
        public static final int tv_sure = 2131165599;
        public static final int video_view = 2131165607;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_living_player_layout = 2131296288;
        public static final int direction_control_layout = 2131296326;
        public static final int focal_distance_control_layout = 2131296327;
        public static final int simple_player_controlbar = 2131296357;
        public static final int simple_player_list_item = 2131296358;
        public static final int simple_player_topbar = 2131296359;
        public static final int simple_player_touch_gestures = 2131296360;
        public static final int simple_player_view_player = 2131296361;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int icon_living_control_bg = 2131427347;
        public static final int icon_living_control_down = 2131427348;
        public static final int icon_living_control_down_click = 2131427349;
        public static final int icon_living_control_left = 2131427350;
        public static final int icon_living_control_left_click = 2131427351;
        public static final int icon_living_control_magnify = 2131427352;
        public static final int icon_living_control_magnify_click = 2131427353;
        public static final int icon_living_control_right = 2131427354;
        public static final int icon_living_control_right_click = 2131427355;
        public static final int icon_living_control_shrink = 2131427356;
        public static final int icon_living_control_shrink_click = 2131427357;
        public static final int icon_living_control_up = 2131427358;
        public static final int icon_living_control_up_click = 2131427359;
        public static final int icon_living_player = 2131427360;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131558439;
        public static final int can_not_play = 2131558440;
        public static final int giraffe_player_url_empty = 2131558726;
        public static final int not_support = 2131558738;
        public static final int small_problem = 2131558741;

        private string() {
        }
    }

    public static final class style {
        public static final int SeekBarAppTheme = 2131624140;

        private style() {
        }
    }
}
