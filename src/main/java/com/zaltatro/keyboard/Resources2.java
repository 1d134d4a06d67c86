/*
 * Holds fixed integer resource ids, grouped into nested classes by resource kind, that
 * KeyboardUtil uses in place of a generated R class. KeyboardUtil reads Id for view lookups,
 * Layout2.input for the panel, Color2 for its background and Array2 for the keyboard XML of each
 * mode. The values must equal the ids the app's build assigned to those resources; otherwise
 * inflation, colour lookups and findViewById hit the wrong resource or none. Every member is a
 * static final int compile-time constant, so javac copies the values into callers, and changing
 * one requires recompiling them.
 */
package com.zaltatro.keyboard;

/**
 * 键盘模块使用的资源 id
 */
public final class Resources2 {

    /**
     * View ids searched in the panel or the activity. A stale value makes findViewById return
     * null, which causes a NullPointerException for the close icon and top bar lookups.
     */
    public static final class Id {

        /**
         * KeyboardView for the numeric modes and MODE_NUM_ABC; bindKeyboardView casts it to
         * PpKeyBoardView.
         */
        public static final int keyboard_view = 0x7f0906f9;
        /**
         * Top bar of the panel, which adjustLayoutHeights sets to 5.3% of screen height; its
         * parent must be a LinearLayout for that cast.
         */
        public static final int keyboard_view_top_rl = 0x7f0906fb;
        /**
         * KeyboardView for MODE_ABC and MODE_SYMBOL, so switching between these and the numeric
         * modes moves the keyboard to another view.
         */
        public static final int keyboard_view_abc_sym = 0x7f0906fa;
        /**
         * Receives the CloseClickListener, which hides the panel.
         */
        public static final int iv_close = 0x7f090651; // 关闭图标
        /**
         * TextView updated by setTitle; when it is absent, titleView is null and setTitle does
         * nothing.
         */
        public static final int title = 0x7f090ebf;
        public static final int action_divider = 0x7f09004f;
        public static final int right_side = 0x7f090bc3;
        public static final int normal = 0x7f090994;
        public static final int action_container = 0x7f09004d;
        public static final int right_icon = 0x7f090bbd;
        public static final int action_text = 0x7f090056;
        public static final int text2 = 0x7f090e58;
        public static final int chronometer = 0x7f09021d;
        public static final int line3 = 0x7f090788;
        public static final int icon = 0x7f0905aa;
        public static final int text = 0x7f090e52;
        public static final int line1 = 0x7f090786;
        public static final int time = 0x7f090e98;
        public static final int tag_transition_group = 0x7f090e32;
        public static final int tag_unhandled_key_event_manager = 0x7f090e33;
        public static final int tag_unhandled_key_listeners = 0x7f090e34;
        public static final int italic = 0x7f09061a;
        public static final int action_image = 0x7f090050;
        public static final int icon_group = 0x7f0905af;
        public static final int forever = 0x7f0904bd;
        public static final int blocking = 0x7f090148;
        public static final int async = 0x7f0900ea;
        public static final int info = 0x7f090600;
        public static final int notification_main_column_container = 0x7f0909aa;
        public static final int notification_main_column = 0x7f0909a9;
        public static final int notification_background = 0x7f0909a5;
        public static final int actions = 0x7f090057;
    }

    /**
     * Layout ids for inflation.
     */
    public static final class Layout2 {

        public static final int notification_action = 0x7f0c065c;

        public static final int notification_template_icon_group = 0x7f0c066b;
        public static final int notification_template_custom_big = 0x7f0c066a;
        public static final int notification_action_tombstone = 0x7f0c065d;

        public static final int notification_template_part_chronometer = 0x7f0c066f;

        public static final int notification_template_part_time = 0x7f0c0670;
        /**
         * Panel layout inflated once per KeyboardUtil. Its root must be a LinearLayout, and it
         * must contain the close icon and top bar views named in Id.
         */
        public static final int input = 0x7f0c038e;
        public static final int keyboardd_preview = 0x7f0c05dd;
    }

    /**
     * Colour ids resolved through Resources.getColor.
     */
    public static final class Color2 {

        public static final int notification_action_color_filter = 0x7f0601f6;
        public static final int notification_icon_bg_color = 0x7f0601f7;

        public static final int ripple_material_light = 0x7f06023b;
        public static final int secondary_text_default_material_light = 0x7f060247;

        public static final int color_3c3c3c = 0x7f06010b;

        public static final int keyboard_txt_orange = 0x7f0601a7;
        public static final int keyboard_blackground = 0x7f0601a3;
        public static final int color_d8dbdf = 0x7f06010c;
        /**
         * Background colour applied to the whole panel in initPanel.
         */
        public static final int keyboard_product_list_bac = 0x7f0601a6;
        public static final int color_1a98ff = 0x7f06010a;
        public static final int keyboard_colorPrimary = 0x7f0601a4;
        public static final int keyboard_colorPrimaryDark = 0x7f0601a5;
        public static final int black = 0x7f0600c6;

    }


    /***
     * 键盘布局 xml
     */
    public static final class Array2 {

        // 键盘切换的resource
        public static final int symbols = 0x7f130005;
        /**
         * Ids passed to new Keyboard(context, id): symbols backs MODE_NUM_PLAIN, symbols_finish
         * MODE_NUM_OK, symbols_point MODE_NUM_POINT, symbols_x MODE_NUM_X, symbols_next
         * MODE_NUM_NEXT, this one MODE_ABC, symbols_symbol MODE_SYMBOL and symbols_num_abc
         * MODE_NUM_ABC.
         */
        public static final int symbols_abc = 0x7f130006;
        public static final int symbols_finish = 0x7f130007;
        public static final int symbols_next = 0x7f130008;
        public static final int symbols_num_abc = 0x7f130009;
        public static final int symbols_point = 0x7f13000a;
        public static final int symbols_symbol = 0x7f13000b;
        public static final int symbols_x = 0x7f13000c;
    }

    /***
     * drawable
     */
    public static final class Drawable2 {

        /**
         * Drawable ids, held like the other groups as compile-time constants that stay valid only
         * for the build whose resource table assigned them.
         */
        public static final int btn_keyboard_key = 0x7f0801e8;
        // 键盘替换的具体图片
        public static final int keyboard_pull_press = 0x7f080633;
        public static final int keyboard_abc_special_delete_press = 0x7f080623;
        public static final int keyboard_num_special_delete_press = 0x7f08062d;
        public static final int keyboard_abc_special_space_press = 0x7f080627;
        public static final int keyboard_general_nom = 0x7f080629;
        public static final int keyboard_general_press = 0x7f08062a;
        public static final int keyboard_abc_special_shift_press = 0x7f080625;
        public static final int keyboard_pull_nom = 0x7f080632;
        public static final int btn_keyboard_key_123 = 0x7f0801ea;
        public static final int btn_keyboard_key_space = 0x7f0801f0;
        public static final int btn_keyboard_key_shift = 0x7f0801ef;
        public static final int btn_keyboard_key_delete = 0x7f0801ec;
        public static final int btn_keyboard_key_num_delete = 0x7f0801ed;
        public static final int btn_keyboard_key_pull = 0x7f0801ee;
        public static final int btn_keyboard_key_change = 0x7f0801eb;

        public static final int btn_keyboard_abc_key = 0x7f0801e7;
        public static final int btn_keyboard_key2 = 0x7f0801e9;
        public static final int notification_tile_bg = 0x7f0808bc;
        public static final int notification_bg = 0x7f0808b3;
        public static final int keyboard_arrows_down = 0x7f080628;
        public static final int notification_icon_background = 0x7f0808b9;
        public static final int keyboard_special_nom = 0x7f080634;
        public static final int notification_template_icon_bg = 0x7f0808ba;
        public static final int notification_template_icon_low_bg = 0x7f0808bb;
        public static final int notification_bg_low = 0x7f0808b4;
        public static final int notification_bg_low_pressed = 0x7f0808b6;
        public static final int notification_bg_low_normal = 0x7f0808b5;
        public static final int notify_panel_notification_icon_bg = 0x7f0808bd;
        public static final int keyboard_num_special_delete_nom = 0x7f08062c;
        public static final int notification_bg_normal_pressed = 0x7f0808b8;
        public static final int keyboard_abc_special_delete_nom = 0x7f080622;
        public static final int keyboard_abc_special_shift_nom = 0x7f080624;
        public static final int notification_bg_normal = 0x7f0808b7;
        public static final int keyboard_abc_special_space_nom = 0x7f080626;
        public static final int notification_action_background = 0x7f0808b2;
    }
}
