/*
 * Holds a table of named int constants in the nested StringIds class, with no methods. Most fields
 * get their value in the declaration. Six are blank finals set in a static initializer, which
 * changes how the compiler treats them. Entries are listed in name order, and their values rise in
 * that same order across the whole table.
 */
package com.zaltatro.cx.common.res.strings;

public final  class Resources2 {

    /**
     * Only static fields, so a value is read as StringIds.name without any instance.
     */
    public static final class StringIds{
        /**
         * Fields initialised in their declaration are constant expressions, so javac copies their
         * values into every class that uses them; after changing one here, code that reads it must
         * be recompiled to see the new value.
         */
        public static final int abc_action_bar_home_description = 2131755022;
        public static final int abc_action_bar_up_description = 2131755023;
        public static final int abc_action_menu_overflow_description = 2131755024;
        public static final int abc_action_mode_done = 2131755025;
        public static final int abc_activity_chooser_view_see_all = 2131755026;
        public static final int abc_activitychooserview_choose_application = 2131755027;
        public static final int abc_capital_off = 2131755028;
        public static final int abc_capital_on = 2131755029;
        public static final int abc_font_family_body_1_material = 2131755030;
        public static final int abc_font_family_body_2_material = 2131755031;
        public static final int abc_font_family_button_material = 2131755032;
        public static final int abc_font_family_caption_material = 2131755033;
        public static final int abc_font_family_display_1_material = 2131755034;
        public static final int abc_font_family_display_2_material = 2131755035;
        public static final int abc_font_family_display_3_material = 2131755036;
        public static final int abc_font_family_display_4_material = 2131755037;
        public static final int abc_font_family_headline_material = 2131755038;
        public static final int abc_font_family_menu_material = 2131755039;
        public static final int abc_font_family_subhead_material = 2131755040;
        public static final int abc_font_family_title_material = 2131755041;
        public static final int abc_menu_alt_shortcut_label = 2131755042;
        public static final int abc_menu_ctrl_shortcut_label = 2131755043;
        public static final int abc_menu_delete_shortcut_label = 2131755044;
        public static final int abc_menu_enter_shortcut_label = 2131755045;
        public static final int abc_menu_function_shortcut_label = 2131755046;
        public static final int abc_menu_meta_shortcut_label = 2131755047;
        public static final int abc_menu_shift_shortcut_label = 2131755048;
        public static final int abc_menu_space_shortcut_label = 2131755049;
        public static final int abc_menu_sym_shortcut_label = 2131755050;
        public static final int abc_prepend_shortcut_label = 2131755051;
        public static final int abc_search_hint = 2131755052;
        public static final int abc_searchview_description_clear = 2131755053;
        public static final int abc_searchview_description_query = 2131755054;
        public static final int abc_searchview_description_search = 2131755055;
        public static final int abc_searchview_description_submit = 2131755056;
        public static final int abc_searchview_description_voice = 2131755057;
        public static final int abc_shareactionprovider_share_with = 2131755058;
        public static final int abc_shareactionprovider_share_with_application = 2131755059;
        public static final int abc_toolbar_collapse_description = 2131755060;
        /**
         * app_name stands alone between the abc and c_buoycircle groups, and its value lies
         * between theirs, which keeps the table ascending.
         */
        public static final int app_name = 2131755102;
        /**
         * The c_buoycircle entries take consecutive values, one higher on each line.
         */
        public static final int c_buoycircle_abort = 2131755115;
        public static final int c_buoycircle_abort_message = 2131755116;
        public static final int c_buoycircle_appmarket_name = 2131755117;
        public static final int c_buoycircle_auto_hide_notice = 2131755118;
        public static final int c_buoycircle_cancel = 2131755119;
        public static final int c_buoycircle_check_failure = 2131755120;
        public static final int c_buoycircle_checking = 2131755121;
        public static final int c_buoycircle_confirm = 2131755122;
        public static final int c_buoycircle_download_failure = 2131755123;
        public static final int c_buoycircle_download_no_space = 2131755124;
        public static final int c_buoycircle_download_retry = 2131755125;
        public static final int c_buoycircle_downloading_loading = 2131755126;
        public static final int c_buoycircle_floatwindow_click_fail_toast = 2131755127;
        public static final int c_buoycircle_hide_guide_btn_cancel = 2131755128;
        public static final int c_buoycircle_hide_guide_btn_confirm = 2131755129;
        public static final int c_buoycircle_hide_guide_content_nosensor = 2131755130;
        public static final int c_buoycircle_hide_guide_content_sensor = 2131755131;
        public static final int c_buoycircle_hide_guide_noremind = 2131755132;
        public static final int c_buoycircle_hide_guide_title = 2131755133;
        public static final int c_buoycircle_install = 2131755134;
        public static final int c_buoycircle_no = 2131755135;
        public static final int c_buoycircle_retry = 2131755136;
        public static final int c_buoycircle_update_message_new = 2131755137;
        /**
         * The hms values also rise line by line in name order.
         */
        public static final int hms_abort = 2131755316;
        public static final int hms_abort_message = 2131755317;
        public static final int hms_bindfaildlg_message = 2131755319;
        public static final int hms_bindfaildlg_title = 2131755320;
        public static final int hms_cancel = 2131755321;
        public static final int hms_check_failure = 2131755322;
        public static final int hms_check_no_update = 2131755323;
        public static final int hms_checking = 2131755324;
        public static final int hms_confirm = 2131755325;
        public static final int hms_download_failure = 2131755326;
        public static final int hms_download_no_space = 2131755327;
        public static final int hms_download_retry = 2131755328;
        public static final int hms_downloading = 2131755329;
        public static final int hms_downloading_loading = 2131755330;
        public static final int hms_downloading_new = 2131755331;
        public static final int hms_game_login_notice = 2131755332;
        public static final int hms_gamebox_name = 2131755333;
        public static final int hms_install = 2131755334;
        public static final int hms_install_message = 2131755335;
        public static final int hms_push_channel = 2131755336;
        public static final int hms_push_google = 2131755337;
        public static final int hms_push_vmall = 2131755338;
        public static final int hms_retry = 2131755339;
        public static final int hms_update = 2131755340;
        public static final int hms_update_continue = 2131755341;
        public static final int hms_update_message = 2131755342;
        public static final int hms_update_message_new = 2131755343;
        public static final int hms_update_nettype = 2131755344;
        public static final int hms_update_title = 2131755345;

        /**
         * Declared without a value: the static block below must assign each of these exactly once,
         * or the class fails to compile. Because they are not constant expressions, they cannot
         * serve as switch case labels or annotation values, and other classes read them at run
         * time instead of copying them in.
         */
        public static final int mi_push_app_id;
        public static final int mi_push_app_key;
        /**
         * Unlike the mi pair before it and the oppo pair after it, the mz pair is made of plain
         * constants, so the inlining rule above applies to them.
         */
        public static final int mz_push_app_id = 2131755461;
        public static final int mz_push_app_key = 2131755462;
        public static final int oppo_push_app_key;
        public static final int oppo_push_app_secret;
        /**
         * From here to upsdk_updating every field is a constant expression again.
         */
        public static final int push_cat_body = 2131755548;
        public static final int push_cat_head = 2131755549;
        public static final int search_menu_title = 2131755581;
        public static final int status_bar_notification_info_overflow = 2131755616;
        public static final int system_default_channel = 2131755656;
        /**
         * The upsdk entries take consecutive values, one higher on each line.
         */
        public static final int upsdk_app_dl_installing = 2131755736;
        public static final int upsdk_app_download_info_new = 2131755737;
        public static final int upsdk_app_download_installing = 2131755738;
        public static final int upsdk_app_size = 2131755739;
        public static final int upsdk_app_version = 2131755740;
        public static final int upsdk_appstore_install = 2131755741;
        public static final int upsdk_apptouch_store_url = 2131755742;
        public static final int upsdk_cancel = 2131755743;
        public static final int upsdk_checking_update_prompt = 2131755744;
        public static final int upsdk_choice_update = 2131755745;
        public static final int upsdk_connect_server_fail_prompt_toast = 2131755746;
        public static final int upsdk_detail = 2131755747;
        public static final int upsdk_getting_message_fail_prompt_toast = 2131755748;
        public static final int upsdk_install = 2131755749;
        public static final int upsdk_no_available_network_prompt_toast = 2131755750;
        public static final int upsdk_ota_app_name = 2131755751;
        public static final int upsdk_ota_cancel = 2131755752;
        public static final int upsdk_ota_force_cancel_new = 2131755753;
        public static final int upsdk_ota_notify_updatebtn = 2131755754;
        public static final int upsdk_ota_title = 2131755755;
        public static final int upsdk_storage_utils = 2131755756;
        public static final int upsdk_store_url = 2131755757;
        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 2131755758;
        public static final int upsdk_third_app_dl_install_failed = 2131755759;
        public static final int upsdk_third_app_dl_sure_cancel_download = 2131755760;
        public static final int upsdk_update_check_no_new_version = 2131755761;
        public static final int upsdk_updating = 2131755762;

        /**
         * Like the mi and oppo pairs, the vivo pair is blank final and gets its values in the
         * static block.
         */
        public static final int vivo_push_app_id;
        public static final int vivo_push_app_key;

        static {
            // Runs once, when StringIds is initialised, for example on the first read of one of
            // these six fields, since reading a constant field does not trigger initialisation.
            // The values assigned keep the ascending order: the mi pair falls between hms and mz,
            // the oppo pair between mz and push_cat, and the vivo pair after upsdk.
            mi_push_app_id = 2131755419;
            mi_push_app_key = 2131755420;
            oppo_push_app_key = 2131755489;
            oppo_push_app_secret = 2131755490;
            vivo_push_app_id = 2131755793;
            vivo_push_app_key = 2131755794;
        }
    }
}
