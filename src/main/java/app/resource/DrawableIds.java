/*
 * Holds named int identifiers as static final fields, with no methods, so other code can refer to
 * each value by name instead of by its raw number. Most fields get their value in the declaration,
 * which makes them compile-time constants. A few are declared without a value and assigned once in
 * the static block at the end, which runs when the class is first initialized. Both kinds read the
 * same to callers. However, only the first kind can serve as a switch case label, and only the
 * first kind is copied into the calling class when it is compiled.
 */
package app.resource;

/**
 * Nothing here is mutable and there is no instance state, so every read is a plain static field
 * access. Reading a blank-final field forces class initialization. Reading a field with an inline
 * value does not, because the compiler substitutes the number directly.
 */
public final class DrawableIds {
    /**
     * In the listing, values rise as the names go down, starting here: this is 2131230727 and the
     * next name is 2131230728. The numbers are still chosen one by one, not computed from
     * position. Inserting a name does not shift the others.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
    public static final int abc_action_bar_item_background_material = 2131230728;
    public static final int abc_btn_borderless_material = 2131230729;
    public static final int abc_btn_check_material = 2131230730;
    public static final int abc_btn_check_material_anim = 2131230731;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;
    public static final int abc_btn_colored_material = 2131230734;
    public static final int abc_btn_default_mtrl_shape = 2131230735;
    public static final int abc_btn_radio_material = 2131230736;
    public static final int abc_btn_radio_material_anim = 2131230737;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;
    /**
     * The suffix digits are part of the name only. The value 2131230740 here and 2131230741 on the
     * next line differ by one, regardless of the 00001 and 00012 in the names.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;
    public static final int abc_cab_background_internal_bg = 2131230742;
    public static final int abc_cab_background_top_material = 2131230743;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230744;
    public static final int abc_control_background_material = 2131230745;
    public static final int abc_dialog_material_background = 2131230746;
    public static final int abc_edit_text_material = 2131230747;
    public static final int abc_ic_ab_back_material = 2131230748;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;
    public static final int abc_ic_clear_material = 2131230750;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;
    public static final int abc_ic_go_search_api_material = 2131230752;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;
    public static final int abc_ic_menu_overflow_material = 2131230755;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;
    public static final int abc_ic_search_api_material = 2131230759;
    public static final int abc_ic_star_black_16dp = 2131230760;
    public static final int abc_ic_star_black_36dp = 2131230761;
    public static final int abc_ic_star_black_48dp = 2131230762;
    public static final int abc_ic_star_half_black_16dp = 2131230763;
    public static final int abc_ic_star_half_black_36dp = 2131230764;
    public static final int abc_ic_star_half_black_48dp = 2131230765;
    public static final int abc_ic_voice_search_api_material = 2131230766;
    public static final int abc_item_background_holo_dark = 2131230767;
    public static final int abc_item_background_holo_light = 2131230768;
    public static final int abc_list_divider_material = 2131230769;
    public static final int abc_list_divider_mtrl_alpha = 2131230770;
    public static final int abc_list_focused_holo = 2131230771;
    public static final int abc_list_longpressed_holo = 2131230772;
    public static final int abc_list_pressed_holo_dark = 2131230773;
    public static final int abc_list_pressed_holo_light = 2131230774;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230775;
    public static final int abc_list_selector_background_transition_holo_light = 2131230776;
    public static final int abc_list_selector_disabled_holo_dark = 2131230777;
    public static final int abc_list_selector_disabled_holo_light = 2131230778;
    public static final int abc_list_selector_holo_dark = 2131230779;
    public static final int abc_list_selector_holo_light = 2131230780;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230781;
    public static final int abc_popup_background_mtrl_mult = 2131230782;
    public static final int abc_ratingbar_indicator_material = 2131230783;
    public static final int abc_ratingbar_material = 2131230784;
    public static final int abc_ratingbar_small_material = 2131230785;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230786;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230787;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230788;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230789;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230790;
    public static final int abc_seekbar_thumb_material = 2131230791;
    public static final int abc_seekbar_tick_mark_material = 2131230792;
    public static final int abc_seekbar_track_material = 2131230793;
    public static final int abc_spinner_mtrl_am_alpha = 2131230794;
    public static final int abc_spinner_textfield_background_material = 2131230795;
    public static final int abc_switch_thumb_material = 2131230796;
    public static final int abc_switch_track_mtrl_alpha = 2131230797;
    public static final int abc_tab_indicator_material = 2131230798;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230799;
    public static final int abc_text_cursor_material = 2131230800;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230801;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230802;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230803;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230804;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230805;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230806;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230807;
    public static final int abc_textfield_default_mtrl_alpha = 2131230808;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230809;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230810;
    public static final int abc_textfield_search_material = 2131230811;
    /**
     * After this value, 2131230812, the next number listed is 2131230825 for anim_ic_playing.
     * Numbers in between are not used by any field of this class.
     */
    public static final int abc_vector_test = 2131230812;
    /**
     * Blank final: it gets no value here and takes 2131230825 in the static block. Because it is
     * not a constant expression, it cannot be used as a case label. Code compiled against it reads
     * the field at run time rather than holding a copy of the number.
     */
    public static final int anim_ic_playing;
    public static final int arrow_back_normal = 2131230827;
    public static final int arrow_back_pressed = 2131230828;
    public static final int arrow_back_selector = 2131230829;
    public static final int back_normal = 2131230832;
    public static final int back_select = 2131230833;
    public static final int back_selector = 2131230834;
    public static final int bg_btn_pause = 2131230842;
    public static final int bg_circle_75dp_fff = 2131230847;
    public static final int bg_mode_test = 2131230868;
    public static final int bg_rect_10dp_fff = 2131230879;
    /**
     * This and the next field are blank finals whose values, 2131230880 and 2131230881, come right
     * after bg_rect_10dp_fff at 2131230879. Keeping the static block in step with these
     * declarations preserves that ordering.
     */
    public static final int bg_rect_43dp_f8fafb;
    public static final int bg_rect_43dp_fff;
    public static final int bg_ring_1dp_green = 2131230893;
    public static final int bg_small_score = 2131230901;
    public static final int bg_work_progress_bar = 2131230911;
    public static final int btn_checkbox_checked_mtrl = 2131230987;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230988;
    public static final int btn_checkbox_unchecked_mtrl = 2131230989;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230990;
    public static final int btn_radio_off_mtrl = 2131230991;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230992;
    public static final int btn_radio_on_mtrl = 2131230993;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230994;
    public static final int color_hw_finish_selector = 2131230997;
    public static final int dubing_en = 2131231009;
    public static final int dubing_en_zh = 2131231010;
    public static final int hw_mode_bg = 2131231034;
    public static final int hw_mode_mark = 2131231035;
    public static final int hw_mode_normal = 2131231036;
    public static final int hw_mode_point = 2131231037;
    public static final int hw_mode_press_bg = 2131231038;
    public static final int hw_mode_selector = 2131231039;
    public static final int hw_mode_text_selector = 2131231040;
    public static final int hw_pause_selector = 2131231043;
    public static final int hw_play_r_grey = 2131231045;
    public static final int hw_play_r_normal = 2131231046;
    /**
     * Assigned in the static block, as 2131231047 for this field and 2131231048 for
     * hw_record_normal. They sit just after hw_play_r_normal at 2131231046.
     */
    public static final int hw_record_ing;
    public static final int hw_record_normal;
    /**
     * The three countdown fields are blank finals set to 2131231065, 2131231066 and 2131231067.
     * Only their names carry the 1, 2, 3 order; the values happen to follow it.
     */
    public static final int ic_countdown_1;
    public static final int ic_countdown_2;
    public static final int ic_countdown_3;
    public static final int ic_hw_pause_normal = 2131231088;
    public static final int ic_hw_pause_press = 2131231089;
    public static final int ic_launcher_background = 2131231100;
    public static final int ic_launcher_foreground = 2131231101;
    /**
     * The frames _0 and _1 are constants, 2131231141 and 2131231142, but _2 below is a blank final
     * holding 2131231143. A switch over all three frames would therefore not compile with _2 as a
     * label.
     */
    public static final int ic_playing_anim_0 = 2131231141;
    public static final int ic_playing_anim_1 = 2131231142;
    public static final int ic_playing_anim_2;
    public static final int ic_trangle_up = 2131231198;
    /**
     * Blank finals set in the static block to 2131231213 for this field and 2131231214 for
     * iv_stop_icon. Both are assigned exactly once, as Java requires for a static final without an
     * initializer.
     */
    public static final int iv_play_icon;
    public static final int iv_stop_icon;
    public static final int notification_action_background = 2131231225;
    public static final int notification_bg = 2131231226;
    public static final int notification_bg_low = 2131231227;
    public static final int notification_bg_low_normal = 2131231228;
    public static final int notification_bg_low_pressed = 2131231229;
    public static final int notification_bg_normal = 2131231230;
    public static final int notification_bg_normal_pressed = 2131231231;
    public static final int notification_icon_background = 2131231232;
    public static final int notification_template_icon_bg = 2131231233;
    public static final int notification_template_icon_low_bg = 2131231234;
    public static final int notification_tile_bg = 2131231235;
    public static final int notify_panel_notification_icon_bg = 2131231236;
    public static final int oral_hw_vip = 2131231237;
    public static final int selector_choice_grid_item = 2131231252;
    public static final int tooltip_frame_dark = 2131231270;
    public static final int tooltip_frame_light = 2131231271;

    static {
        // Each blank final declared above must be definitely assigned exactly once here, or the
        // class fails to compile. The block runs once, on first use of the class, before any of
        // these fields can be read. A field left out of this block, or assigned twice, is a
        // compile error rather than a run-time zero.
        anim_ic_playing = 2131230825;
        bg_rect_43dp_f8fafb = 2131230880;
        bg_rect_43dp_fff = 2131230881;
        hw_record_ing = 2131231047;
        hw_record_normal = 2131231048;
        ic_countdown_1 = 2131231065;
        ic_countdown_2 = 2131231066;
        ic_countdown_3 = 2131231067;
        ic_playing_anim_2 = 2131231143;
        iv_play_icon = 2131231213;
        // Last assignment in the block. Its order relative to the other lines does not matter,
        // because no assignment here reads another field.
        iv_stop_icon = 2131231214;
    }
}
