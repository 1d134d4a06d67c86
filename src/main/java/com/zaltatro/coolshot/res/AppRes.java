/*
 * Gathers the resource ids of the 合拍 screens into one nested class per resource kind: colors,
 * drawables, view ids, layouts, strings and one style. Each constant takes its value straight from
 * the same-named field of this package's generated R class. Callers can therefore reach an id
 * through one class, for example AppRes.IdRes.back, instead of importing R. The class holds no
 * state and no methods beyond these constants.
 */
package com.zaltatro.coolshot.res;

/**
 * The resource ids of the 合拍 screens by kind, as the generated R class of this package gives them.
 */
public final class AppRes {

    /**
     * Each name here must match an R.color entry exactly. Removing or renaming the color resource
     * breaks compilation of this line rather than failing at run time.
     */
    public static final class ColorResources {
        public static final int coolshot_grey_text = R.color.coolshot_grey_text;
        public static final int coolshot_page_black_bg = R.color.coolshot_page_black_bg;
        public static final int coolshot_white_text = R.color.coolshot_white_text;
    }

    /**
     * Drawable ids, copied one to one from R.drawable. Adding a drawable to the screens means
     * adding a matching line here if callers go through AppRes.
     */
    public static final class DrawableResources {
        public static final int coolshot_guidance_filter_pic = R.drawable.coolshot_guidance_filter_pic;
        public static final int coolshot_move_icon = R.drawable.coolshot_move_icon;
        public static final int coolshot_mv_addmv_icon = R.drawable.coolshot_mv_addmv_icon;
        public static final int coolshot_mv_playing_pic = R.drawable.coolshot_mv_playing_pic;
        public static final int coolshot_mv_playingkuo_pic = R.drawable.coolshot_mv_playingkuo_pic;
        public static final int coolshot_select_mv_record_btn = R.drawable.coolshot_select_mv_record_btn;
        public static final int coolshot_selectok_icon = R.drawable.coolshot_selectok_icon;
        public static final int coolshot_shape_void_rect = R.drawable.coolshot_shape_void_rect;
    }

    /**
     * View ids from R.id, listed alphabetically. The spelling of each constant must match the id
     * in the layout XML exactly, because the right-hand side is resolved against R at compile
     * time. Some names, such as coolshot_mv_addmv_icon, also appear in DrawableResources. Those
     * are separate R.id and R.drawable values and are not interchangeable.
     */
    public static final class IdRes {
        public static final int agreement = R.id.agreement;
        public static final int agreement_check = R.id.agreement_check;
        public static final int allow_cooperation = R.id.allow_cooperation;
        public static final int back = R.id.back;
        public static final int confirm = R.id.confirm;
        public static final int coolshot_btn_cancel = R.id.coolshot_btn_cancel;
        public static final int coolshot_btn_confirm = R.id.coolshot_btn_confirm;
        public static final int coolshot_btn_error = R.id.coolshot_btn_error;
        public static final int coolshot_btn_titlebar_next = R.id.coolshot_btn_titlebar_next;
        public static final int coolshot_iv_localPlay = R.id.coolshot_iv_localPlay;
        public static final int coolshot_iv_titlebar_back = R.id.coolshot_iv_titlebar_back;
        public static final int coolshot_layout_video = R.id.coolshot_layout_video;
        public static final int coolshot_localVideo = R.id.coolshot_localVideo;
        public static final int coolshot_localplay_seekbar = R.id.coolshot_localplay_seekbar;
        public static final int coolshot_mv_addmv_icon = R.id.coolshot_mv_addmv_icon;
        public static final int coolshot_mv_delete_icon = R.id.coolshot_mv_delete_icon;
        public static final int coolshot_mv_overlay_surface = R.id.coolshot_mv_overlay_surface;
        public static final int coolshot_mv_play_time = R.id.coolshot_mv_play_time;
        public static final int coolshot_mv_record_filter_name = R.id.coolshot_mv_record_filter_name;
        public static final int coolshot_mv_record_filter_toast = R.id.coolshot_mv_record_filter_toast;
        public static final int coolshot_mv_surface = R.id.coolshot_mv_surface;
        public static final int coolshot_mv_unfold_icon = R.id.coolshot_mv_unfold_icon;
        public static final int coolshot_mv_upload_file = R.id.coolshot_mv_upload_file;
        public static final int coolshot_play_seekbar = R.id.coolshot_play_seekbar;
        public static final int coolshot_screen_item_error = R.id.coolshot_screen_item_error;
        public static final int coolshot_screen_item_progress = R.id.coolshot_screen_item_progress;
        public static final int coolshot_tips_content = R.id.coolshot_tips_content;
        public static final int coolshot_tv_endVideoTime = R.id.coolshot_tv_endVideoTime;
        public static final int coolshot_tv_loaclplayPos = R.id.coolshot_tv_loaclplayPos;
        public static final int coolshot_tv_localplayEndPos = R.id.coolshot_tv_localplayEndPos;
        public static final int coolshot_tv_startVideoTime = R.id.coolshot_tv_startVideoTime;
        public static final int coolshot_tv_titlebar_title = R.id.coolshot_tv_titlebar_title;
        public static final int coolshot_video_trimmer = R.id.coolshot_video_trimmer;
        public static final int delete = R.id.delete;
        public static final int delete_topic = R.id.delete_topic;
        public static final int draft = R.id.draft;
        public static final int drag_grid = R.id.drag_grid;
        public static final int drag_hint = R.id.drag_hint;
        public static final int drag_layout = R.id.drag_layout;
        public static final int drag_rl = R.id.drag_rl;
        public static final int img = R.id.img;
        public static final int move = R.id.move;
        public static final int progress = R.id.progress;
        public static final int progress_bar = R.id.progress_bar;
        public static final int protocolLayout = R.id.protocolLayout;
        public static final int publish = R.id.publish;
        public static final int retry = R.id.retry;
        public static final int save_to_album = R.id.save_to_album;
        public static final int volume = R.id.volume;
        public static final int work_preview_control = R.id.work_preview_control;
        public static final int work_title = R.id.work_title;
        public static final int work_topic = R.id.work_topic;
    }

    /**
     * Layout ids for inflating the screens' activities, fragments, list items, dialogs and the
     * filter popup. Each one mirrors an R.layout entry by name.
     */
    public static final class LayoutRes {
        public static final int coolshot_activity_localvideo_edit = R.layout.coolshot_activity_localvideo_edit;
        public static final int coolshot_activity_video_drag = R.layout.coolshot_activity_video_drag;
        public static final int coolshot_fragment_mv_filter_item = R.layout.coolshot_fragment_mv_filter_item;
        public static final int coolshot_fragment_mv_screen_item = R.layout.coolshot_fragment_mv_screen_item;
        public static final int coolshot_fragment_publish_mv = R.layout.coolshot_fragment_publish_mv;
        public static final int coolshot_layout_drag_item = R.layout.coolshot_layout_drag_item;
        public static final int coolshot_mv_single_tips_dialog = R.layout.coolshot_mv_single_tips_dialog;
        public static final int coolshot_mv_tips_dialog = R.layout.coolshot_mv_tips_dialog;
        public static final int coolshot_overlay_preview_item = R.layout.coolshot_overlay_preview_item;
        public static final int coolshot_popup_select_filter = R.layout.coolshot_popup_select_filter;
    }

    /**
     * String ids keep the resource names as they stand, prefix included. Renaming a string
     * resource means renaming its constant here as well.
     */
    public static final class StringIds {
        public static final int v673_changeorder_ok = R.string.v673_changeorder_ok;
        public static final int v673_previewpage_changeorder = R.string.v673_previewpage_changeorder;
        public static final int v673_previewpage_changevoice = R.string.v673_previewpage_changevoice;
        public static final int v673_previewpage_choosetopic = R.string.v673_previewpage_choosetopic;
        public static final int v673_previewpage_coproduction = R.string.v673_previewpage_coproduction;
        public static final int v673_previewpage_draft = R.string.v673_previewpage_draft;
        public static final int v673_previewpage_fullscreen = R.string.v673_previewpage_fullscreen;
        public static final int v673_previewpage_publish = R.string.v673_previewpage_publish;
        public static final int v673_previewpage_savelocal = R.string.v673_previewpage_savelocal;
        public static final int v673_previewpage_topic = R.string.v673_previewpage_topic;
        public static final int v673_recordpage_delete = R.string.v673_recordpage_delete;
        public static final int v673_recordpage_switchlens = R.string.v673_recordpage_switchlens;
        public static final int v673_recordpage_upload_changelength = R.string.v673_recordpage_upload_changelength;
        public static final int v673_recordpage_upload_next = R.string.v673_recordpage_upload_next;
    }

    /**
     * Style names in R use underscores where the style's XML name has dots. This is the AppCompat
     * dialog theme as merged into this package's R.
     */
    public static final class StyleRes {
        public static final int Theme_AppCompat_Dialog = R.style.Theme_AppCompat_Dialog;
    }
}
