package cn.galdetix.abase.log;

public final class R {

    public static final class styleable {

        public static final int[] CoordinatorLayout = {
                2130968843,
                2130969138
        };
        public static final int[] CoordinatorLayout_Layout = {
                16842931,
                2130968868,
                2130968869,
                2130968870,
                2130968907,
                2130968919,
                2130968920
        };
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] FontFamily = {
                2130968792,
                2130968793,
                2130968794,
                2130968795,
                2130968796,
                2130968797
        };
        public static final int[] FontFamilyFont = {
                16844082,
                16844083,
                16844095,
                2130968790,
                2130968798,
                2130968799
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755282;
        public static final int TextAppearance_Compat_Notification_Info = 2131755283;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755284;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755285;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755286;
        public static final int TextAppearance_Compat_Notification_Media = 2131755287;
        public static final int TextAppearance_Compat_Notification_Time = 2131755288;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755289;
        public static final int TextAppearance_Compat_Notification_Title = 2131755290;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755291;
        public static final int Widget_Compat_NotificationActionContainer = 2131755418;
        public static final int Widget_Compat_NotificationActionText = 2131755419;
        public static final int Widget_Support_CoordinatorLayout = 2131755431;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131689608;
    }

    public static final class layout {
        public static final int notification_action = 2131427481;
        public static final int notification_action_tombstone = 2131427482;
        public static final int notification_media_action = 2131427483;
        public static final int notification_media_cancel_action = 2131427484;
        public static final int notification_template_big_media = 2131427485;
        public static final int notification_template_big_media_custom = 2131427486;
        public static final int notification_template_big_media_narrow = 2131427487;
        public static final int notification_template_big_media_narrow_custom = 2131427488;
        public static final int notification_template_custom_big = 2131427489;
        public static final int notification_template_icon_group = 2131427490;
        public static final int notification_template_lines_media = 2131427491;
        public static final int notification_template_media = 2131427492;
        public static final int notification_template_media_custom = 2131427493;
        public static final int notification_template_part_chronometer = 2131427494;
        public static final int notification_template_part_time = 2131427495;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361797;
        public static final int status_bar_notification_info_maxnum = 2131361802;
    }

    public static final class id {
        public static final int action0 = 2131296271;
        public static final int action_container = 2131296279;
        public static final int action_divider = 2131296281;
        public static final int action_image = 2131296282;
        public static final int action_text = 2131296288;
        public static final int actions = 2131296289;
        public static final int async = 2131296319;
        public static final int blocking = 2131296332;
        public static final int bottom = 2131296333;
        public static final int cancel_action = 2131296372;
        public static final int chronometer = 2131296383;
        public static final int end = 2131296446;
        public static final int end_padder = 2131296447;
        public static final int forever = 2131296480;
        public static final int icon = 2131296497;
        public static final int icon_group = 2131296498;
        public static final int info = 2131296517;
        public static final int italic = 2131296520;
        public static final int left = 2131296557;
        public static final int line1 = 2131296560;
        public static final int line3 = 2131296562;
        public static final int media_actions = 2131296613;
        public static final int none = 2131296634;
        public static final int normal = 2131296635;
        public static final int notification_background = 2131296636;
        public static final int notification_main_column = 2131296637;
        public static final int notification_main_column_container = 2131296638;
        public static final int right = 2131296690;
        public static final int right_icon = 2131296692;
        public static final int right_side = 2131296693;
        public static final int start = 2131296758;
        public static final int status_bar_latest_event_content = 2131296761;
        public static final int tag_transition_group = 2131296778;
        public static final int text = 2131296779;
        public static final int text2 = 2131296780;
        public static final int time = 2131296788;
        public static final int title = 2131296790;
        public static final int top = 2131296800;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131230990;
        public static final int notification_bg = 2131230992;
        public static final int notification_bg_low = 2131230993;
        public static final int notification_bg_low_normal = 2131230994;
        public static final int notification_bg_low_pressed = 2131230995;
        public static final int notification_bg_normal = 2131230996;
        public static final int notification_bg_normal_pressed = 2131230997;
        public static final int notification_icon_background = 2131230998;
        public static final int notification_template_icon_bg = 2131230999;
        public static final int notification_template_icon_low_bg = 2131231000;
        public static final int notification_tile_bg = 2131231001;
        public static final int notify_panel_notification_icon_bg = 2131231002;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165317;
        public static final int compat_button_inset_vertical_material = 2131165318;
        public static final int compat_button_padding_horizontal_material = 2131165319;
        public static final int compat_button_padding_vertical_material = 2131165320;
        public static final int compat_control_corner_material = 2131165321;
        public static final int notification_action_icon_size = 2131165392;
        public static final int notification_action_text_size = 2131165393;
        public static final int notification_big_circle_margin = 2131165394;
        public static final int notification_content_margin_start = 2131165395;
        public static final int notification_large_icon_height = 2131165396;
        public static final int notification_large_icon_width = 2131165397;
        public static final int notification_main_column_padding_top = 2131165398;
        public static final int notification_media_narrow_margin = 2131165399;
        public static final int notification_right_icon_size = 2131165400;
        public static final int notification_right_side_padding_top = 2131165401;
        public static final int notification_small_icon_background_padding = 2131165402;
        public static final int notification_small_icon_size_as_large = 2131165403;
        public static final int notification_subtext_size = 2131165404;
        public static final int notification_top_pad = 2131165405;
        public static final int notification_top_pad_large_text = 2131165406;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099799;
        public static final int notification_icon_bg_color = 2131099800;
        public static final int notification_material_background_media_default_color = 2131099801;
        public static final int primary_text_default_material_dark = 2131099815;
        public static final int ripple_material_light = 2131099822;
        public static final int secondary_text_default_material_dark = 2131099823;
        public static final int secondary_text_default_material_light = 2131099824;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130968709;
        public static final int font = 2130968790;
        public static final int fontProviderAuthority = 2130968792;
        public static final int fontProviderCerts = 2130968793;
        public static final int fontProviderFetchStrategy = 2130968794;
        public static final int fontProviderFetchTimeout = 2130968795;
        public static final int fontProviderPackage = 2130968796;
        public static final int fontProviderQuery = 2130968797;
        public static final int fontStyle = 2130968798;
        public static final int fontWeight = 2130968799;
        public static final int keylines = 2130968843;
        public static final int layout_anchor = 2130968868;
        public static final int layout_anchorGravity = 2130968869;
        public static final int layout_behavior = 2130968870;
        public static final int layout_dodgeInsetEdges = 2130968907;
        public static final int layout_insetEdge = 2130968919;
        public static final int layout_keyline = 2130968920;
        public static final int statusBarBackground = 2130969138;
    }
}
