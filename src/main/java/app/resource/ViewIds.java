/*
 * Holds named int identifiers as static final fields, with no methods, for code that needs to look
 * up numbered items by name. Most values are written in the declaration and so are compile-time
 * constants. These are inlined wherever they are used and are valid as switch case labels. About
 * half the names carrying the shorter prefixes, such as hw_, rvitem_, tv_, wc_, wms_ and wss_, are
 * instead blank finals. Their values are supplied once in the static block, which runs on first
 * initialization of the class. Callers read both kinds the same way, but only the constants can
 * appear in case labels or annotations.
 */
package app.resource;

/**
 * Nothing here is mutable, and no state is shared beyond the fields themselves. Reading a
 * blank-final field triggers class initialization. Reading an inline constant does not, because
 * its value is already compiled into the reader.
 */
public final class ViewIds {
    /**
     * In the listing, values rise as names go down: this one is 2131296267, and the next is
     * 2131296268. A gap appears later, from 2131296299 to action_bar at 2131296301.
     */
    public static final int accessibility_action_clickable_span = 2131296267;
    /**
     * The custom action names are ordered as text, not as numbers, so _0 is 2131296268, _1 is
     * 2131296269 and _10 is 2131296270. Likewise _2 is 2131296280, twelve above _0. Code must not
     * compute one of these from another by adding the index in the name.
     */
    public static final int accessibility_custom_action_0 = 2131296268;
    public static final int accessibility_custom_action_1 = 2131296269;
    public static final int accessibility_custom_action_10 = 2131296270;
    public static final int accessibility_custom_action_11 = 2131296271;
    public static final int accessibility_custom_action_12 = 2131296272;
    public static final int accessibility_custom_action_13 = 2131296273;
    public static final int accessibility_custom_action_14 = 2131296274;
    public static final int accessibility_custom_action_15 = 2131296275;
    public static final int accessibility_custom_action_16 = 2131296276;
    public static final int accessibility_custom_action_17 = 2131296277;
    public static final int accessibility_custom_action_18 = 2131296278;
    public static final int accessibility_custom_action_19 = 2131296279;
    public static final int accessibility_custom_action_2 = 2131296280;
    public static final int accessibility_custom_action_20 = 2131296281;
    public static final int accessibility_custom_action_21 = 2131296282;
    public static final int accessibility_custom_action_22 = 2131296283;
    public static final int accessibility_custom_action_23 = 2131296284;
    public static final int accessibility_custom_action_24 = 2131296285;
    public static final int accessibility_custom_action_25 = 2131296286;
    public static final int accessibility_custom_action_26 = 2131296287;
    public static final int accessibility_custom_action_27 = 2131296288;
    public static final int accessibility_custom_action_28 = 2131296289;
    public static final int accessibility_custom_action_29 = 2131296290;
    public static final int accessibility_custom_action_3 = 2131296291;
    public static final int accessibility_custom_action_30 = 2131296292;
    public static final int accessibility_custom_action_31 = 2131296293;
    public static final int accessibility_custom_action_4 = 2131296294;
    public static final int accessibility_custom_action_5 = 2131296295;
    public static final int accessibility_custom_action_6 = 2131296296;
    public static final int accessibility_custom_action_7 = 2131296297;
    public static final int accessibility_custom_action_8 = 2131296298;
    public static final int accessibility_custom_action_9 = 2131296299;
    public static final int action_bar = 2131296301;
    public static final int action_bar_activity_content = 2131296302;
    public static final int action_bar_container = 2131296303;
    public static final int action_bar_root = 2131296304;
    public static final int action_bar_spinner = 2131296305;
    public static final int action_bar_subtitle = 2131296306;
    public static final int action_bar_title = 2131296307;
    public static final int action_container = 2131296308;
    public static final int action_context_bar = 2131296309;
    public static final int action_divider = 2131296310;
    public static final int action_image = 2131296311;
    public static final int action_menu_divider = 2131296312;
    public static final int action_menu_presenter = 2131296313;
    public static final int action_mode_bar = 2131296314;
    public static final int action_mode_bar_stub = 2131296315;
    public static final int action_mode_close_button = 2131296316;
    public static final int action_text = 2131296317;
    public static final int actions = 2131296318;
    public static final int activity_chooser_view_content = 2131296320;
    public static final int add = 2131296321;
    public static final int alertTitle = 2131296325;
    public static final int async = 2131296347;
    public static final int blocking = 2131296361;
    public static final int bottom = 2131296362;
    public static final int buttonPanel = 2131296370;
    public static final int checkbox = 2131296382;
    public static final int checked = 2131296383;
    public static final int chronometer = 2131296391;
    public static final int confirm_dialog_tv_content = 2131296412;
    public static final int content = 2131296415;
    public static final int contentPanel = 2131296416;
    public static final int custom = 2131296422;
    public static final int customPanel = 2131296423;
    public static final int decor_content_parent = 2131296431;
    public static final int default_activity_button = 2131296432;
    public static final int dialog_button = 2131296441;
    /**
     * Blank final, set to 2131296446 in the static block. That lies between dialog_button at
     * 2131296441 and edit_query at 2131296464.
     */
    public static final int dialog_pause_btn_continue;
    public static final int edit_query = 2131296464;
    public static final int end = 2131296465;
    public static final int expand_activities_button = 2131296472;
    public static final int expanded_menu = 2131296473;
    public static final int forever = 2131296507;
    public static final int fragment_container_view_tag = 2131296508;
    public static final int gone = 2131296511;
    public static final int group_divider = 2131296513;
    public static final int home = 2131296532;
    /**
     * From here through hw_record, the hw_ fields are blank finals, except hw_mode_switch_iv. That
     * field is an inline constant, 2131296549, sitting between hw_mode_ll at 2131296548 and
     * hw_mode_switch_tv at 2131296550. Of this run, only hw_mode_switch_iv may be used directly as
     * a case label.
     */
    public static final int hw_interrupt_iv;
    public static final int hw_mode_error_correction_v;
    public static final int hw_mode_fast_read_v;
    public static final int hw_mode_lead_read_v;
    public static final int hw_mode_ll;
    public static final int hw_mode_switch_iv = 2131296549;
    public static final int hw_mode_switch_tv;
    public static final int hw_play_o;
    public static final int hw_play_r;
    /**
     * The name is used exactly as declared. It holds 2131296557 from the static block, immediately
     * after hw_play_r at 2131296556.
     */
    public static final int hw_pop_layou;
    public static final int hw_record;
    public static final int hw_text_bottom = 2131296564;
    public static final int hw_text_role_tv = 2131296567;
    public static final int hw_vip_hint_iv = 2131296569;
    public static final int icon = 2131296581;
    public static final int icon_group = 2131296583;
    public static final int image = 2131296587;
    public static final int include_common = 2131296595;
    public static final int info = 2131296597;
    public static final int invisible = 2131296598;
    public static final int italic = 2131296599;
    public static final int item_bg_ll = 2131296600;
    public static final int item_line;
    public static final int item_selected_iv;
    public static final int item_title_tv;
    /**
     * Inline constant 2131296612, between the blank finals item_title_tv at 2131296611 and
     * item_vip_tv at 2131296613. Constant and blank-final fields are interleaved here by value,
     * not grouped by kind.
     */
    public static final int item_touch_helper_previous_elevation = 2131296612;
    public static final int item_vip_tv;
    public static final int iv_en;
    public static final int iv_en_zh;
    public static final int iv_head;
    public static final int iv_show;
    public static final int iv_show_content;
    public static final int iv_show_number;
    public static final int left = 2131296638;
    public static final int line1 = 2131296642;
    public static final int line3 = 2131296643;
    public static final int listMode = 2131296644;
    public static final int list_item = 2131296646;
    public static final int ll_botom;
    /**
     * Inline constant 2131296658. The neighbouring ll_botom at 2131296654 and ll_type at
     * 2131296661 are blank finals set in the static block.
     */
    public static final int ll_play = 2131296658;
    public static final int ll_type;
    public static final int message = 2131296731;
    public static final int multiply = 2131296737;
    public static final int none = 2131296745;
    public static final int normal = 2131296746;
    public static final int notification_background = 2131296747;
    public static final int notification_main_column = 2131296748;
    public static final int notification_main_column_container = 2131296749;
    public static final int off = 2131296750;
    public static final int on = 2131296752;
    public static final int packed = 2131296766;
    public static final int parent = 2131296768;
    public static final int parentPanel = 2131296769;
    public static final int pb_show;
    public static final int percent = 2131296773;
    public static final int progress_circular = 2131296800;
    public static final int progress_horizontal = 2131296801;
    public static final int radio = 2131296808;
    public static final int right = 2131296851;
    public static final int right_icon = 2131296853;
    public static final int right_side = 2131296854;
    public static final int rl_en_zh;
    public static final int rsl_rv_main = 2131296862;
    /**
     * All fourteen rvitem_ fields from here to rvitem_wpv are blank finals with consecutive
     * values, 2131296863 through 2131296876. They are bracketed by two constants: rsl_rv_main at
     * 2131296862 and rviten_tv_word at 2131296877.
     */
    public static final int rvitem_answer_tv_content;
    public static final int rvitem_choice_tv_content;
    public static final int rvitem_dpv;
    public static final int rvitem_iv_play_origin;
    public static final int rvitem_layout_addition;
    public static final int rvitem_layout_operation;
    public static final int rvitem_rl_playo;
    public static final int rvitem_rl_playr;
    public static final int rvitem_rl_record;
    public static final int rvitem_tv_origin;
    public static final int rvitem_tv_origin_zh;
    public static final int rvitem_tv_score;
    public static final int rvitem_tv_score_temp;
    public static final int rvitem_wpv;
    /**
     * The name is used as declared, differing from the rvitem_ prefix above. It is an inline
     * constant, 2131296877, one past rvitem_wpv.
     */
    public static final int rviten_tv_word = 2131296877;
    public static final int screen = 2131296882;
    public static final int scrollIndicatorDown = 2131296884;
    public static final int scrollIndicatorUp = 2131296885;
    public static final int scrollView = 2131296886;
    public static final int search_badge = 2131296889;
    public static final int search_bar = 2131296890;
    public static final int search_button = 2131296891;
    public static final int search_close_btn = 2131296892;
    public static final int search_edit_frame = 2131296894;
    public static final int search_go_btn = 2131296895;
    public static final int search_mag_icon = 2131296896;
    public static final int search_plate = 2131296897;
    public static final int search_src_text = 2131296902;
    public static final int search_voice_btn = 2131296910;
    public static final int select_dialog_listview = 2131296912;
    public static final int shortcut = 2131296945;
    public static final int spacer = 2131296955;
    public static final int split_action_bar = 2131296956;
    public static final int spread = 2131296957;
    public static final int spread_inside = 2131296958;
    public static final int src_atop = 2131296959;
    public static final int src_in = 2131296960;
    public static final int src_over = 2131296961;
    public static final int start = 2131296964;
    public static final int submenuarrow = 2131296968;
    public static final int submit_area = 2131296969;
    public static final int tabMode = 2131296974;
    public static final int tag_accessibility_actions = 2131296979;
    public static final int tag_accessibility_clickable_spans = 2131296980;
    public static final int tag_accessibility_heading = 2131296981;
    public static final int tag_accessibility_pane_title = 2131296982;
    public static final int tag_screen_reader_focusable = 2131296983;
    public static final int tag_transition_group = 2131296984;
    public static final int tag_unhandled_key_event_manager = 2131296985;
    public static final int tag_unhandled_key_listeners = 2131296986;
    /**
     * Blank final at 2131296987, while test_anim_root below is a constant at 2131296988 and
     * test_target_rect is a blank final at 2131296989.
     */
    public static final int test_anim_rect;
    public static final int test_anim_root = 2131296988;
    public static final int test_target_rect;
    public static final int text = 2131296990;
    public static final int text2 = 2131296991;
    public static final int textSpacerNoButtons = 2131296992;
    public static final int textSpacerNoTitle = 2131296993;
    public static final int time = 2131297005;
    public static final int title = 2131297006;
    public static final int titleDividerNoCustom = 2131297007;
    public static final int title_template = 2131297019;
    public static final int top = 2131297048;
    public static final int topPanel = 2131297049;
    public static final int tutor_goread_tv = 2131297061;
    /**
     * The tv_ fields through tv_tip2 are all blank finals, running from 2131297065 to 2131297099
     * with gaps. For example, tv_all_progress is 2131297066 and tv_content jumps to 2131297077.
     */
    public static final int tv_all_passes;
    public static final int tv_all_progress;
    public static final int tv_content;
    public static final int tv_correction;
    public static final int tv_error_correction;
    public static final int tv_pre_passes;
    public static final int tv_progress;
    public static final int tv_reading;
    public static final int tv_require_number;
    public static final int tv_spead_reading;
    public static final int tv_tip1;
    public static final int tv_tip2;
    public static final int unchecked = 2131297109;
    public static final int uniform = 2131297110;
    public static final int up = 2131297114;
    public static final int view_hw_change_pause_in = 2131297157;
    public static final int view_hw_text_ppr;
    public static final int visible_removing_fragment_view_tag = 2131297162;
    /**
     * Of the wc_ fields, only wc_layout_title is an inline constant, 2131297170. The others take
     * 2131297166 through 2131297173 from the static block, skipping that value.
     */
    public static final int wc_btn_mode_selector;
    public static final int wc_btn_pause;
    public static final int wc_iv_back;
    public static final int wc_layout;
    public static final int wc_layout_title = 2131297170;
    public static final int wc_progress_title;
    public static final int wc_tv_complete;
    public static final int wc_tv_title;
    /**
     * wms_grid_answer, wms_grid_choices and wms_tv_example are blank finals, at 2131297203,
     * 2131297204 and 2131297205. wms_tv_question is an inline constant at 2131297206.
     */
    public static final int wms_grid_answer;
    public static final int wms_grid_choices;
    public static final int wms_tv_example;
    public static final int wms_tv_question = 2131297206;
    public static final int wrap = 2131297208;
    public static final int wrap_content = 2131297209;
    /**
     * wrs_rv and the six wss_ fields are blank finals with consecutive values from 2131297210 to
     * 2131297216. They follow wrap_content at 2131297209.
     */
    public static final int wrs_rv;
    public static final int wss_cpv;
    public static final int wss_dpv;
    public static final int wss_tv_score;
    public static final int wss_tv_score_temp;
    public static final int wss_tv_text;
    public static final int wss_wpv;

    static {
        // Every blank final declared above has exactly one assignment here; Java rejects the class
        // if one is missing or repeated. The block runs once, when the class is initialized, so no
        // reader can observe these fields before they hold their values. No line reads another
        // field, so the order of the assignments does not matter.
        dialog_pause_btn_continue = 2131296446;
        hw_interrupt_iv = 2131296541;
        hw_mode_error_correction_v = 2131296545;
        hw_mode_fast_read_v = 2131296546;
        hw_mode_lead_read_v = 2131296547;
        hw_mode_ll = 2131296548;
        hw_mode_switch_tv = 2131296550;
        hw_play_o = 2131296555;
        hw_play_r = 2131296556;
        hw_pop_layou = 2131296557;
        hw_record = 2131296562;
        item_line = 2131296603;
        item_selected_iv = 2131296608;
        item_title_tv = 2131296611;
        item_vip_tv = 2131296613;
        iv_en = 2131296615;
        iv_en_zh = 2131296616;
        iv_head = 2131296617;
        iv_show = 2131296620;
        iv_show_content = 2131296621;
        iv_show_number = 2131296622;
        ll_botom = 2131296654;
        ll_type = 2131296661;
        pb_show = 2131296772;
        rl_en_zh = 2131296859;
        rvitem_answer_tv_content = 2131296863;
        rvitem_choice_tv_content = 2131296864;
        rvitem_dpv = 2131296865;
        rvitem_iv_play_origin = 2131296866;
        rvitem_layout_addition = 2131296867;
        rvitem_layout_operation = 2131296868;
        rvitem_rl_playo = 2131296869;
        rvitem_rl_playr = 2131296870;
        rvitem_rl_record = 2131296871;
        rvitem_tv_origin = 2131296872;
        rvitem_tv_origin_zh = 2131296873;
        rvitem_tv_score = 2131296874;
        rvitem_tv_score_temp = 2131296875;
        rvitem_wpv = 2131296876;
        test_anim_rect = 2131296987;
        test_target_rect = 2131296989;
        tv_all_passes = 2131297065;
        tv_all_progress = 2131297066;
        tv_content = 2131297077;
        tv_correction = 2131297078;
        tv_error_correction = 2131297084;
        tv_pre_passes = 2131297090;
        tv_progress = 2131297091;
        tv_reading = 2131297093;
        tv_require_number = 2131297094;
        tv_spead_reading = 2131297097;
        tv_tip1 = 2131297098;
        tv_tip2 = 2131297099;
        view_hw_text_ppr = 2131297158;
        wc_btn_mode_selector = 2131297166;
        wc_btn_pause = 2131297167;
        wc_iv_back = 2131297168;
        wc_layout = 2131297169;
        wc_progress_title = 2131297171;
        wc_tv_complete = 2131297172;
        wc_tv_title = 2131297173;
        wms_grid_answer = 2131297203;
        wms_grid_choices = 2131297204;
        wms_tv_example = 2131297205;
        wrs_rv = 2131297210;
        wss_cpv = 2131297211;
        wss_dpv = 2131297212;
        wss_tv_score = 2131297213;
        wss_tv_score_temp = 2131297214;
        wss_tv_text = 2131297215;
        // Highest value assigned in this class. Every other value in the class is lower.
        wss_wpv = 2131297216;
    }
}
