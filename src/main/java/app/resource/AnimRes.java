/*
 * Holds animation resource identifiers as int constants, for code that refers to animations by
 * these names. Almost all of them are fixed literals; only anim_in and anim_out take their values
 * from the generated R.anim class. Because they are static final ints initialised with literals,
 * those values are compile-time constants copied into every class that uses them.
 */
package app.resource;

import com.lanvifen.wisdomclassstu.R;

/**
 * The class is final and has only static fields, so it serves purely as a namespace.
 */
public final class AnimRes {
    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;
    /**
     * These two follow R.anim, so they carry whatever identifiers the resource build assigns to
     * anim_in and anim_out; the literal fields keep the numbers written here.
     */
    public static final int anim_in = R.anim.anim_in;
    public static final int anim_out = R.anim.anim_out;
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130771984;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130771985;
    public static final int btn_checkbox_to_checked_icon_null_animation = 2130771986;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771987;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130771988;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130771989;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130771990;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130771991;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130771992;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130771993;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130771994;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130771995;
    public static final int fragment_close_enter = 2130772001;
    public static final int fragment_close_exit = 2130772002;
    public static final int fragment_fade_enter = 2130772003;
    public static final int fragment_fade_exit = 2130772004;
    public static final int fragment_fast_out_extra_slow_in = 2130772005;
    public static final int fragment_open_enter = 2130772006;
    public static final int fragment_open_exit = 2130772007;
    public static final int push_bottom_in = 2130772015;
    public static final int push_bottom_out = 2130772016;
}
