/*
 * Holds int ids keyed by name, laid out so that the values rise by one from field to field in
 * declaration order, starting at ALT = 2131296256 and ending at wss_wpv = 2131297216. Most fields
 * get their value right where they are declared, so they are compile-time constants. About a
 * hundred and ninety are declared without a value and filled in by the static block at the end,
 * each with the number that fits its place in the run. The class keeps no other state and has no
 * methods, so the constants are the whole contract.
 */
package com.lanvifen.wisdomclassstu;

/**
 * Only public static final ints live here, so callers read ids straight off the class, such as
 * WisdomClassViewIds.ALT, and never need an instance. The final modifier rules out subclasses.
 * Because two kinds of field are mixed in, the same id class behaves differently when read from
 * other code. Fields with an initializer are constant variables. Blank finals are assigned once
 * when the class is initialized. Before moving a field between the two kinds, check which callers
 * use it in switch labels or annotations.
 */
public final class WisdomClassViewIds {
    /**
     * The run starts here at 2131296256, and CTRL follows with 2131296257. Fields written with a
     * literal initializer like this are constant variables. Any other class that reads one has the
     * literal copied into its own compiled code. So if the number here changes, those callers keep
     * the old number until they are recompiled too. Reading such a field from another class also
     * does not, by itself, cause this class to be initialized.
     */
    public static final int ALT = 2131296256;
    public static final int CTRL = 2131296257;
    public static final int FUNCTION = 2131296258;
    /**
     * The order follows character codes, not dictionary order. FUNCTION (2131296258) comes before
     * FixedBehind (2131296259) because 'U' is 85 and 'i' is 105, so every upper-case second letter
     * sorts ahead of a lower-case one. A new field slotted in by name therefore has to respect the
     * same byte-wise comparison to keep the values rising.
     */
    public static final int FixedBehind = 2131296259;
    public static final int FixedFront = 2131296260;
    public static final int META = 2131296261;
    public static final int MatchLayout = 2131296262;
    public static final int SHIFT = 2131296263;
    public static final int SYM = 2131296264;
    public static final int Scale = 2131296265;
    public static final int Translate = 2131296266;
    /**
     * This field sits at 2131296267, directly before the custom-action series. Its name shares the
     * accessibility_ prefix, but 'a' in "action" sorts before 'c' in "custom", so it takes the
     * lower number.
     */
    public static final int accessibility_action_clickable_span = 2131296267;
    /**
     * This is the first of thirty-two numbered names, _0 through _31, spread over 2131296268 to
     * 2131296299. They are ordered as strings, not as numbers. So the suffix does not predict the
     * id, and code that needs the id for suffix n cannot compute it as 2131296268 + n.
     */
    public static final int accessibility_custom_action_0 = 2131296268;
    public static final int accessibility_custom_action_1 = 2131296269;
    /**
     * Suffix 10 gets 2131296270, right after suffix 1 at 2131296269. This is because "10" sorts
     * before "2" as text. Suffixes 10 through 19 thus take the ten slots before suffix 2.
     */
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
    /**
     * Suffix 2 lands at 2131296280, eleven places after suffix 0, not two. For a worked case, with
     * suffix n from 0 to 31, adding n to 2131296268 is correct only for n = 0 and n = 1.
     */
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
    /**
     * action0 (2131296300) comes ahead of action_bar (2131296301) because the digit '0' is 48,
     * below the underscore at 95. The same rule places names ending in digits before
     * underscore-joined names throughout the list.
     */
    public static final int action0 = 2131296300;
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
    public static final int activityRoot = 2131296319;
    public static final int activity_chooser_view_content = 2131296320;
    public static final int add = 2131296321;
    public static final int again_loading_ll = 2131296322;
    public static final int again_loading_tv = 2131296323;
    public static final int again_loading_view = 2131296324;
    /**
     * alertTitle (2131296325) comes before the alert_btn_ names because 'T' is 84 and '_' is 95.
     * Upper-case letters after a shared prefix always sort before an underscore.
     */
    public static final int alertTitle = 2131296325;
    /**
     * This is the first blank final in the class. Its value, 2131296326, is set in the static
     * block. That is why the literal numbers jump from alertTitle's 2131296325 to all's
     * 2131296329: the three alert_ fields fill 326, 327 and 328. The compiler rejects the class
     * unless a blank static final is definitely assigned exactly once in a static initializer. So
     * deleting its assignment line, or adding a second one, stops the build.
     */
    public static final int alert_btn_cancel;
    public static final int alert_btn_confirm;
    public static final int alert_tv_dialog;
    /**
     * The literal numbering resumes at 2131296329, just past the three blank alert_ fields.
     * Checking that a literal equals the previous literal plus the count of blank fields in
     * between is a quick way to confirm an edit kept the run intact. Here that is 2131296325 + 3 +
     * 1.
     */
    public static final int all = 2131296329;
    public static final int always = 2131296330;
    /**
     * The answer_race_ fields hold 2131296331 through 2131296344. All but one are blank finals
     * assigned in the static block. Blank finals are not constant expressions. So these ids cannot
     * appear as case labels in a switch or as annotation element values; code comparing against
     * them has to use if/else or equals on the int.
     */
    public static final int answer_race_btn_go;
    public static final int answer_race_iv_bg;
    public static final int answer_race_iv_close;
    public static final int answer_race_iv_wave;
    public static final int answer_race_result_item_iv_avatar;
    public static final int answer_race_result_item_iv_rank;
    /**
     * Among the answer_race_ fields this one alone has a literal, 2131296337, which makes it a
     * constant variable. It can be used in a switch case or an annotation, and its value is copied
     * into callers at compile time. Its neighbours at 2131296336 and 2131296338 are read from this
     * class at run time.
     */
    public static final int answer_race_result_item_root = 2131296337;
    public static final int answer_race_result_item_tv_name;
    public static final int answer_race_rv_result;
    public static final int answer_race_tv_beatNum;
    public static final int answer_race_tv_countdown_hint;
    public static final int answer_race_tv_countdown_time;
    public static final int answer_race_tv_quota;
    public static final int answer_race_tv_title;
    public static final int assigneeListView = 2131296345;
    public static final int assigneeView = 2131296346;
    public static final int async = 2131296347;
    /**
     * The ten audio_res_ fields are blank finals covering 2131296348 to 2131296357. That is why
     * the literal numbers jump from async at 2131296347 to auto at 2131296358. The first read of
     * any of them from outside triggers class initialization, which runs the static block before
     * the value is returned.
     */
    public static final int audio_res_btn_play;
    public static final int audio_res_iv_cover;
    public static final int audio_res_iv_play;
    public static final int audio_res_layout_error;
    public static final int audio_res_pb_play;
    public static final int audio_res_pb_volume;
    public static final int audio_res_tv_name;
    public static final int audio_res_tv_play;
    public static final int audio_res_tv_play_current;
    public static final int audio_res_tv_play_total;
    /**
     * auto resumes the literals at 2131296358, one past audio_res_tv_play_total's 2131296357 set
     * in the static block.
     */
    public static final int auto = 2131296358;
    public static final int barrier = 2131296359;
    public static final int beginning = 2131296360;
    public static final int blocking = 2131296361;
    public static final int bottom = 2131296362;
    public static final int bottomView = 2131296363;
    public static final int bottom_line = 2131296364;
    public static final int bottom_view = 2131296365;
    public static final int botttom_tips_up = 2131296366;
    public static final int btn_camera_capture = 2131296367;
    public static final int btn_camera_confirm = 2131296368;
    public static final int btn_camera_re_capture = 2131296369;
    public static final int buttonPanel = 2131296370;
    public static final int cancelButton = 2131296371;
    public static final int cancel_action = 2131296372;
    public static final int captchaImage = 2131296373;
    public static final int captchaText = 2131296374;
    public static final int captchaView = 2131296375;
    public static final int capturedImage = 2131296376;
    public static final int center = 2131296377;
    public static final int center_horizontal = 2131296378;
    public static final int center_layout = 2131296379;
    public static final int center_vertical = 2131296380;
    public static final int chains = 2131296381;
    public static final int checkbox = 2131296382;
    public static final int checked = 2131296383;
    public static final int checkedImage = 2131296384;
    /**
     * The six choose_ fields (2131296385 to 2131296390) are blank finals. choose_account_ items
     * come before choose_mode_ because 'a' precedes 'm'. Within choose_account_, the _item_ names
     * come before _rv because 'i' is 105 and 'r' is 114.
     */
    public static final int choose_account_item_iv_head;
    public static final int choose_account_item_tv_name;
    public static final int choose_account_item_tv_phone;
    public static final int choose_account_rv;
    public static final int choose_mode_layout_follow;
    public static final int choose_mode_layout_speed;
    public static final int chronometer = 2131296391;
    public static final int class_rank = 2131296392;
    public static final int classmate_status_layout = 2131296393;
    public static final int classmate_status_view_gone = 2131296394;
    public static final int clip_horizontal = 2131296395;
    public static final int clip_vertical = 2131296396;
    public static final int closeTrigger = 2131296397;
    public static final int collapseActionView = 2131296398;
    public static final int column_edit_down_gv = 2131296399;
    public static final int column_edit_up_gv = 2131296400;
    /**
     * common_title_bg and common_title_left (2131296401, 2131296402) are blank.
     * common_title_loading at 2131296403 has a literal, and common_title_right and
     * common_title_text (2131296404, 2131296405) are blank again. A constant and non-constant
     * field can therefore alternate within one name prefix. Check each field's own declaration
     * before relying on it being inlinable.
     */
    public static final int common_title_bg;
    public static final int common_title_left;
    /**
     * This literal, 2131296403, is a constant variable sitting between blank finals. It is valid
     * in a switch case, while the adjacent common_title_left and common_title_right are not.
     */
    public static final int common_title_loading = 2131296403;
    public static final int common_title_right;
    public static final int common_title_text;
    /**
     * These three common_view_default_ ids (2131296406 to 2131296408) and
     * common_webview_loading_iv (2131296409) are blank. common_webview_loading_tv, which follows,
     * carries the literal 2131296410 and is a compile-time constant.
     */
    public static final int common_view_default_btn;
    public static final int common_view_default_iv;
    public static final int common_view_default_tv;
    public static final int common_webview_loading_iv;
    public static final int common_webview_loading_tv = 2131296410;
    public static final int common_wv = 2131296411;
    public static final int confirm_dialog_tv_content = 2131296412;
    public static final int container = 2131296413;
    public static final int container_launcher_component = 2131296414;
    public static final int content = 2131296415;
    public static final int contentPanel = 2131296416;
    public static final int content_sc = 2131296417;
    public static final int coordinator = 2131296418;
    public static final int count_down_bg_iv = 2131296419;
    public static final int count_down_message_tv = 2131296420;
    public static final int countdown_iv = 2131296421;
    public static final int custom = 2131296422;
    public static final int customPanel = 2131296423;
    public static final int custom_scrollView = 2131296424;
    public static final int dataBinding = 2131296425;
    public static final int debug_engine_btn_record = 2131296426;
    public static final int debug_engine_btn_record2 = 2131296427;
    public static final int debug_engine_btn_stop = 2131296428;
    public static final int debug_engine_btn_stop2 = 2131296429;
    public static final int debug_engine_tv_origin = 2131296430;
    public static final int decor_content_parent = 2131296431;
    public static final int default_activity_button = 2131296432;
    /**
     * Both default_hint_ ids, 2131296433 and 2131296434, are assigned in the static block. That
     * explains the step from default_activity_button's 2131296432 to desText's 2131296435.
     */
    public static final int default_hint_iv;
    public static final int default_hint_tv;
    public static final int desText = 2131296435;
    public static final int design_bottom_sheet = 2131296436;
    public static final int design_menu_item_action_area = 2131296437;
    public static final int design_menu_item_action_area_stub = 2131296438;
    public static final int design_menu_item_text = 2131296439;
    public static final int design_navigation_view = 2131296440;
    public static final int dialog_button = 2131296441;
    /**
     * This field is blank and becomes 2131296442. dialog_countdown_tv right after it is a literal
     * 2131296443. A maintainer switching on these two ids can list only the tv one as a case
     * label.
     */
    public static final int dialog_countdown_iv;
    public static final int dialog_countdown_tv = 2131296443;
    public static final int dialog_loading_iv;
    public static final int dialog_loading_tv;
    public static final int dialog_pause_btn_continue = 2131296446;
    /**
     * dialog_pause_btn_continue above is a literal (2131296446), but this field is blank and set
     * to 2131296447. So a switch can name continue as a case, while this one must be tested with
     * an if.
     */
    public static final int dialog_pause_btn_resume;
    /**
     * The five dialog_update_ fields are blank, holding 2131296448 to 2131296452. Under
     * character-code order, dialog_update_layout_ comes before dialog_update_progress, and that
     * before dialog_update_rv_info, matching 'l' < 'p' < 'r'.
     */
    public static final int dialog_update_layout_content;
    public static final int dialog_update_layout_failed;
    public static final int dialog_update_layout_progress;
    public static final int dialog_update_progress;
    public static final int dialog_update_rv_info;
    public static final int dimensions = 2131296453;
    public static final int direct = 2131296454;
    public static final int disableHome = 2131296455;
    public static final int disclaimer_btn_agree = 2131296456;
    public static final int disclaimer_btn_disagree = 2131296457;
    public static final int disclaimer_ll_btn = 2131296458;
    public static final int disclaimer_tv_title = 2131296459;
    public static final int do_no_voice_sll = 2131296460;
    public static final int do_record_ll = 2131296461;
    public static final int drawable = 2131296462;
    public static final int edit_parent = 2131296463;
    public static final int edit_query = 2131296464;
    public static final int end = 2131296465;
    public static final int end_padder = 2131296466;
    public static final int enterAlways = 2131296467;
    public static final int enterAlwaysCollapsed = 2131296468;
    public static final int errorMsg = 2131296469;
    public static final int error_view_refresh_btn = 2131296470;
    public static final int exitUntilCollapsed = 2131296471;
    public static final int expand_activities_button = 2131296472;
    public static final int expanded_menu = 2131296473;
    public static final int eyeprotect_tip_btn_cancel = 2131296474;
    public static final int eyeprotect_tip_btn_confirm = 2131296475;
    public static final int eyeprotect_tip_tv_title = 2131296476;
    public static final int fabButton = 2131296477;
    public static final int failed_default_btn = 2131296478;
    public static final int failed_default_iv = 2131296479;
    public static final int failed_default_tv = 2131296480;
    public static final int feedback_layout_container = 2131296481;
    /**
     * This one blank field takes 2131296482, between feedback_layout_container's literal
     * 2131296481 and fill's literal 2131296483.
     */
    public static final int feedback_layout_root;
    public static final int fill = 2131296483;
    public static final int fill_horizontal = 2131296484;
    public static final int fill_vertical = 2131296485;
    public static final int filled = 2131296486;
    public static final int find_lv = 2131296487;
    public static final int find_sentence_hint_tv = 2131296488;
    public static final int finishButton = 2131296489;
    public static final int finish_msg_view = 2131296490;
    public static final int fixed = 2131296491;
    public static final int fl_photo_content = 2131296492;
    public static final int fl_test_container = 2131296493;
    /**
     * All eleven flag_ fields, from flag_details_item_tv_num to flag_rank_rv (2131296494 to
     * 2131296504), are blank finals. That is why fl_test_container's 2131296493 is followed by
     * float_ball_iv_bg's 2131296505.
     */
    public static final int flag_details_item_tv_num;
    public static final int flag_details_item_tv_time;
    public static final int flag_details_item_tv_type;
    public static final int flag_details_rv;
    public static final int flag_rank_item_bg;
    public static final int flag_rank_item_iv_avatar;
    public static final int flag_rank_item_tv_label;
    public static final int flag_rank_item_tv_name;
    public static final int flag_rank_item_tv_num;
    public static final int flag_rank_item_tv_rank;
    public static final int flag_rank_rv;
    public static final int float_ball_iv_bg = 2131296505;
    public static final int float_ball_tv_anim = 2131296506;
    public static final int forever = 2131296507;
    public static final int fragment_container_view_tag = 2131296508;
    public static final int ghost_view = 2131296509;
    public static final int glide_custom_view_target_tag = 2131296510;
    public static final int gone = 2131296511;
    public static final int grammar_word_hint_tv = 2131296512;
    public static final int group_divider = 2131296513;
    public static final int groups = 2131296514;
    /**
     * The guide_ fields take 2131296515 to 2131296517 from the static block. guide_btn_ sorts
     * before guide_layout_ before guide_vp by their first differing letter.
     */
    public static final int guide_btn_enter;
    public static final int guide_layout_container;
    public static final int guide_vp;
    /**
     * The history_ prefix mixes the two kinds. history_detail_default_hint (2131296518) is blank,
     * the next three history_detail_ literals hold 2131296519 to 2131296521, and then blank fields
     * resume at 2131296522. Code that needs all history_ ids as switch cases cannot get them.
     */
    public static final int history_detail_default_hint;
    public static final int history_detail_item_score = 2131296519;
    public static final int history_detail_item_title = 2131296520;
    public static final int history_detail_root = 2131296521;
    public static final int history_detail_rv;
    public static final int history_detail_tv_date;
    public static final int history_item_iv_arrow;
    public static final int history_item_layout_root;
    public static final int history_item_tv_date;
    public static final int history_item_tv_flags;
    public static final int history_item_tv_status;
    public static final int history_item_tv_title;
    /**
     * This is a literal at 2131296530. It breaks the run of blank history_item_ fields (2131296524
     * to 2131296529) and is followed by the blank history_rv_list at 2131296531.
     */
    public static final int history_layout_default = 2131296530;
    public static final int history_rv_list;
    public static final int home = 2131296532;
    public static final int homeAsUp = 2131296533;
    public static final int homework_parser = 2131296534;
    public static final int hw_all_progress = 2131296535;
    public static final int hw_bottom_rl = 2131296536;
    public static final int hw_bottom_view = 2131296537;
    public static final int hw_dim_iv = 2131296538;
    public static final int hw_example_sentence_tv = 2131296539;
    public static final int hw_finish_tv = 2131296540;
    public static final int hw_interrupt_iv = 2131296541;
    public static final int hw_line = 2131296542;
    public static final int hw_listen_lv = 2131296543;
    /**
     * hw_max is the only blank field among dozens of hw_ literals. It takes 2131296544, filling
     * the slot between hw_listen_lv (2131296543) and hw_mode_error_correction_v (2131296545).
     */
    public static final int hw_max;
    public static final int hw_mode_error_correction_v = 2131296545;
    public static final int hw_mode_fast_read_v = 2131296546;
    public static final int hw_mode_lead_read_v = 2131296547;
    public static final int hw_mode_ll = 2131296548;
    public static final int hw_mode_switch_iv = 2131296549;
    public static final int hw_mode_switch_tv = 2131296550;
    public static final int hw_passage_bottom = 2131296551;
    public static final int hw_passage_lv = 2131296552;
    public static final int hw_pause_continue_tv = 2131296553;
    public static final int hw_pause_exit_tv = 2131296554;
    public static final int hw_play_o = 2131296555;
    public static final int hw_play_r = 2131296556;
    public static final int hw_pop_layou = 2131296557;
    /**
     * hw_progress (2131296558) and hw_progressbar (2131296560) are blank. hw_progress_ll between
     * them is a literal at 2131296559. The order is hw_progress, then hw_progress_ll, then
     * hw_progressbar, because a shorter prefix sorts first and '_' (95) is below 'b' (98).
     */
    public static final int hw_progress;
    public static final int hw_progress_ll = 2131296559;
    public static final int hw_progressbar;
    public static final int hw_re_question_hint_tv = 2131296561;
    public static final int hw_record = 2131296562;
    public static final int hw_speak_lv = 2131296563;
    public static final int hw_text_bottom = 2131296564;
    public static final int hw_text_content_tv = 2131296565;
    public static final int hw_text_content_tv_zh = 2131296566;
    public static final int hw_text_role_tv = 2131296567;
    public static final int hw_text_score_tv = 2131296568;
    public static final int hw_vip_hint_iv = 2131296569;
    public static final int hw_word_iv = 2131296570;
    public static final int hw_word_phonetic_tv = 2131296571;
    public static final int hw_word_rl = 2131296572;
    public static final int hw_word_sentence_exp_tv = 2131296573;
    public static final int hw_word_sentence_pic_ll = 2131296574;
    public static final int hw_word_sentence_tv = 2131296575;
    public static final int hw_word_tv = 2131296576;
    public static final int hw_words_lv = 2131296577;
    public static final int hw_wordscore_tv = 2131296578;
    public static final int hw_wordtranslation_tv = 2131296579;
    public static final int hybird_container = 2131296580;
    public static final int icon = 2131296581;
    public static final int iconImage = 2131296582;
    public static final int icon_group = 2131296583;
    public static final int id_loadingmsg = 2131296584;
    public static final int id_tv_loadingmsg = 2131296585;
    public static final int ifRoom = 2131296586;
    public static final int image = 2131296587;
    public static final int image_bg = 2131296588;
    /**
     * The image_browser_ group holds 2131296589 to 2131296594. Three blank fields come before the
     * literal image_browser_layout_root at 2131296592, and two come after it.
     */
    public static final int image_browser_close;
    public static final int image_browser_cw;
    public static final int image_browser_divider;
    public static final int image_browser_layout_root = 2131296592;
    public static final int image_browser_ucw;
    public static final int image_browser_vp;
    public static final int include_common = 2131296595;
    public static final int indicator_container = 2131296596;
    public static final int info = 2131296597;
    public static final int invisible = 2131296598;
    public static final int italic = 2131296599;
    public static final int item_bg_ll = 2131296600;
    public static final int item_find_iv = 2131296601;
    public static final int item_find_tv = 2131296602;
    public static final int item_line = 2131296603;
    /**
     * These three item_nav_ fields are blank, 2131296604 to 2131296606. That is why item_line's
     * 2131296603 is followed directly by item_score_tv's 2131296607.
     */
    public static final int item_nav_iv_badge;
    public static final int item_nav_iv_icon;
    public static final int item_nav_tv_name;
    public static final int item_score_tv = 2131296607;
    public static final int item_selected_iv = 2131296608;
    public static final int item_sentence_china_tv = 2131296609;
    public static final int item_sentence_fl = 2131296610;
    public static final int item_title_tv = 2131296611;
    public static final int item_touch_helper_previous_elevation = 2131296612;
    public static final int item_vip_tv = 2131296613;
    public static final int iv_camera_back = 2131296614;
    public static final int iv_en = 2131296615;
    public static final int iv_en_zh = 2131296616;
    public static final int iv_head = 2131296617;
    public static final int iv_question_up = 2131296618;
    public static final int iv_score_anim = 2131296619;
    public static final int iv_show = 2131296620;
    public static final int iv_show_content = 2131296621;
    public static final int iv_show_number = 2131296622;
    public static final int iv_title = 2131296623;
    public static final int iv_tools_ppt = 2131296624;
    public static final int iv_volume = 2131296625;
    public static final int judge_ll = 2131296626;
    public static final int labeled = 2131296627;
    public static final int lan_input_btn_cancel = 2131296628;
    public static final int lan_input_btn_connect = 2131296629;
    public static final int lan_input_dialog_root = 2131296630;
    public static final int lan_input_et = 2131296631;
    public static final int lan_input_layout_root = 2131296632;
    public static final int lan_searching_anim_connect = 2131296633;
    public static final int largeLabel = 2131296634;
    public static final int layout_common_work_container = 2131296635;
    public static final int layout_left_navigation_bar = 2131296636;
    public static final int layout_wisdom_score_stars = 2131296637;
    public static final int left = 2131296638;
    public static final int leftImage = 2131296639;
    public static final int leftLayout = 2131296640;
    public static final int line = 2131296641;
    public static final int line1 = 2131296642;
    public static final int line3 = 2131296643;
    public static final int listMode = 2131296644;
    public static final int listView = 2131296645;
    public static final int list_item = 2131296646;
    public static final int live_debug_tv = 2131296647;
    /**
     * All six live_ fields after live_debug_tv are blank, 2131296648 to 2131296653. live_ijk_view
     * precedes live_iv_sync because "ij" sorts before "iv".
     */
    public static final int live_ijk_view;
    public static final int live_iv_sync;
    public static final int live_mask_btn_retry;
    public static final int live_mask_status;
    public static final int live_mask_tv_msg;
    public static final int live_vlc_view;
    public static final int ll_botom = 2131296654;
    public static final int ll_bottom = 2131296655;
    /**
     * A single blank field at 2131296656 sits between the literals ll_bottom (2131296655) and
     * ll_num (2131296657). Because the names are compared letter by letter, ll_botom, ll_bottom
     * and ll_botttom_tips sort in that order.
     */
    public static final int ll_botttom_tips;
    public static final int ll_num = 2131296657;
    public static final int ll_play = 2131296658;
    public static final int ll_read_progress = 2131296659;
    public static final int ll_tab = 2131296660;
    public static final int ll_type = 2131296661;
    public static final int loadin_icon_iv = 2131296662;
    public static final int loadingImageView = 2131296663;
    public static final int loading_iv = 2131296664;
    public static final int loading_view = 2131296665;
    public static final int loadingmsg_tv = 2131296666;
    /**
     * The locate_ prefix runs from 2131296667 to 2131296681. Literals sit only at
     * locate_area_default_view_content (2131296668), locate_result_container (2131296673),
     * locate_school_list_default (2131296677) and locate_school_rv_list (2131296678). The rest are
     * blank and assigned in the static block.
     */
    public static final int locate_area_default_view;
    public static final int locate_area_default_view_content = 2131296668;
    public static final int locate_area_rv_county;
    public static final int locate_city_root;
    public static final int locate_iv_back;
    public static final int locate_iv_location_left;
    public static final int locate_result_container = 2131296673;
    public static final int locate_school_indicator;
    public static final int locate_school_item_tv_label;
    public static final int locate_school_item_tv_title;
    public static final int locate_school_list_default = 2131296677;
    public static final int locate_school_rv_list = 2131296678;
    public static final int locate_school_vp;
    public static final int locate_tv_location;
    public static final int locate_tv_search;
    /**
     * The login_ fields run from 2131296682 to 2131296717. Only three are literals:
     * login_default_root (2131296688), login_iv_bg (2131296694) and login_search_result_divider
     * (2131296711). The other thirty-three are blank finals. Inserting a field anywhere in this
     * stretch would shift both the static block entries and these three literals.
     */
    public static final int login_area_btn_county;
    public static final int login_btn_ekstu_login;
    public static final int login_btn_login;
    public static final int login_cb_show_password;
    public static final int login_default_btn;
    public static final int login_default_iv;
    public static final int login_default_root = 2131296688;
    public static final int login_default_tv;
    public static final int login_et_account;
    public static final int login_et_password;
    public static final int login_fast_fg_root;
    public static final int login_fast_tv_authlogin;
    public static final int login_iv_bg = 2131296694;
    public static final int login_iv_clear_account;
    public static final int login_iv_clear_password;
    public static final int login_layout_root;
    public static final int login_main_indicator;
    public static final int login_real_fg_login;
    public static final int login_real_fg_name;
    public static final int login_real_fg_password;
    public static final int login_real_fg_root;
    public static final int login_real_fg_school;
    public static final int login_real_tv_authlogin;
    public static final int login_search_et_search;
    public static final int login_search_iv_back;
    public static final int login_search_iv_clear;
    public static final int login_search_iv_searching;
    public static final int login_search_layout_default;
    public static final int login_search_layout_root;
    public static final int login_search_result_divider = 2131296711;
    public static final int login_search_rv_history;
    public static final int login_search_rv_result;
    public static final int login_search_srf_result;
    public static final int login_search_tv_hint;
    public static final int login_tv_ekstu_skip;
    public static final int login_tv_title;
    public static final int main_layout_content = 2131296718;
    public static final int main_tab_flags = 2131296719;
    public static final int main_tab_history = 2131296720;
    public static final int main_tab_onclass = 2131296721;
    /**
     * main_tab_user and its three sub-ids (2131296722 to 2131296725) are blank. The three
     * main_tab_ literals above them, 2131296719 to 2131296721, are constants.
     */
    public static final int main_tab_user;
    public static final int main_tab_user_iv_avatar;
    public static final int main_tab_user_iv_badge;
    public static final int main_tab_user_tv_name;
    public static final int masked = 2131296726;
    /**
     * mcv_origin and mcv_record (2131296727, 2131296728) are blank. mcv_record_play after them is
     * the literal 2131296729, and it follows mcv_record as a longer name with the same prefix.
     */
    public static final int mcv_origin;
    public static final int mcv_record;
    public static final int mcv_record_play = 2131296729;
    public static final int media_actions = 2131296730;
    public static final int message = 2131296731;
    public static final int middle = 2131296732;
    public static final int middleText = 2131296733;
    public static final int mini = 2131296734;
    public static final int mtrl_child_content_container = 2131296735;
    public static final int mtrl_internal_children_alpha_tag = 2131296736;
    public static final int multiply = 2131296737;
    public static final int name = 2131296738;
    public static final int nameText = 2131296739;
    public static final int nav_controller_view_tag = 2131296740;
    public static final int nav_user_info = 2131296741;
    public static final int navigation_header_container = 2131296742;
    public static final int never = 2131296743;
    public static final int noclick_iv = 2131296744;
    public static final int none = 2131296745;
    public static final int normal = 2131296746;
    public static final int notification_background = 2131296747;
    public static final int notification_main_column = 2131296748;
    public static final int notification_main_column_container = 2131296749;
    public static final int off = 2131296750;
    public static final int okButton = 2131296751;
    public static final int on = 2131296752;
    public static final int onAttachStateChangeListener = 2131296753;
    public static final int onDateChanged = 2131296754;
    public static final int onclass_flags_indicator = 2131296755;
    public static final int onclass_flags_vp = 2131296756;
    /**
     * All eight option_selector_ fields are blank, holding 2131296757 to 2131296764, between
     * onclass_flags_vp (2131296756) and outline (2131296765).
     */
    public static final int option_selector_item_title;
    public static final int option_selector_rv_root;
    public static final int option_selector_rv_sub1;
    public static final int option_selector_rv_sub2;
    public static final int option_selector_tv_cancel;
    public static final int option_selector_tv_confirm;
    public static final int option_selector_tv_location;
    public static final int option_selector_view_blocker;
    public static final int outline = 2131296765;
    public static final int packed = 2131296766;
    public static final int parallax = 2131296767;
    public static final int parent = 2131296768;
    public static final int parentPanel = 2131296769;
    public static final int parent_matrix = 2131296770;
    public static final int passwordText = 2131296771;
    public static final int pb_show = 2131296772;
    public static final int percent = 2131296773;
    public static final int pic_view_iv_loading = 2131296774;
    public static final int pic_view_layout_error = 2131296775;
    /**
     * pic_view_layout_ucw (2131296776) and pic_view_pv_main (2131296777) are blank. They are
     * flanked by the literals pic_view_layout_error (2131296775) and pic_view_title (2131296778).
     */
    public static final int pic_view_layout_ucw;
    public static final int pic_view_pv_main;
    public static final int pic_view_title = 2131296778;
    public static final int pickerLayout = 2131296779;
    /**
     * The three picture_res_ fields, 2131296780 to 2131296782, come from the static block. The
     * literal numbering jumps from pickerLayout's 2131296779 to pin's 2131296783.
     */
    public static final int picture_res_btn_rotate;
    public static final int picture_res_layout_error;
    public static final int picture_res_photoview;
    public static final int pin = 2131296783;
    public static final int pinImage = 2131296784;
    public static final int pk_bar_layout = 2131296785;
    public static final int pk_msg_layout = 2131296786;
    public static final int pk_msg_view = 2131296787;
    public static final int pk_msg_view_gone = 2131296788;
    public static final int player_surface_frame = 2131296789;
    public static final int popup_snackbar_iv_close = 2131296790;
    public static final int popup_snackbar_layout_root = 2131296791;
    public static final int popup_snackbar_tv_content = 2131296792;
    public static final int priorityPickView = 2131296793;
    public static final int priorityView = 2131296794;
    /**
     * The four privacy_ fields take 2131296795 to 2131296798 from the static block. priorityView
     * is 2131296794 and progressBar is 2131296799.
     */
    public static final int privacy_cb_read_policy;
    public static final int privacy_tv_detail;
    public static final int privacy_tv_start;
    public static final int privacy_view_cb_mask;
    public static final int progressBar = 2131296799;
    public static final int progress_circular = 2131296800;
    public static final int progress_horizontal = 2131296801;
    public static final int progress_name = 2131296802;
    public static final int pushContainer = 2131296803;
    public static final int quickSignIn = 2131296804;
    public static final int race_bar_layout = 2131296805;
    public static final int race_finish_status_layout = 2131296806;
    public static final int race_un_finish_status_layout = 2131296807;
    public static final int radio = 2131296808;
    /**
     * The random_pick_ group spans 2131296809 to 2131296829, and only random_pick_item_root
     * (2131296811) is a literal. The avatar ids are ordered as text. avator1 is 2131296813,
     * avator10 is 2131296814, avator11 is 2131296815 and avator2 is 2131296816. So the id for
     * avatar n cannot be found by adding n to a base.
     */
    public static final int random_pick_item_iv_avatar;
    public static final int random_pick_item_iv_num;
    public static final int random_pick_item_root = 2131296811;
    public static final int random_pick_item_tv_name;
    public static final int random_pick_iv_avator1;
    public static final int random_pick_iv_avator10;
    public static final int random_pick_iv_avator11;
    public static final int random_pick_iv_avator2;
    public static final int random_pick_iv_avator3;
    public static final int random_pick_iv_avator4;
    public static final int random_pick_iv_avator5;
    public static final int random_pick_iv_avator6;
    public static final int random_pick_iv_avator7;
    public static final int random_pick_iv_avator8;
    public static final int random_pick_iv_avator9;
    public static final int random_pick_iv_bg;
    public static final int random_pick_iv_close;
    public static final int random_pick_layout_hint;
    public static final int random_pick_rv_result;
    public static final int random_pick_tv_hint;
    public static final int random_pick_tv_title;
    public static final int rank_ll = 2131296830;
    public static final int rank_viewpager = 2131296831;
    public static final int rank_web_view = 2131296832;
    public static final int rawork_hpv_process = 2131296833;
    /**
     * The four rawork_ fields from rawork_item_tv_origin to rawork_rv_work (2131296834 to
     * 2131296837) are blank. rawork_hpv_process before them (2131296833) and
     * rawork_view_controller after them (2131296838) are literals.
     */
    public static final int rawork_item_tv_origin;
    public static final int rawork_item_tv_score;
    public static final int rawork_item_view_controller;
    public static final int rawork_rv_work;
    public static final int rawork_view_controller = 2131296838;
    public static final int rawork_view_title = 2131296839;
    /**
     * This lone blank field is 2131296840, between rawork_view_title (2131296839) and re_video
     * (2131296841).
     */
    public static final int re_as_title;
    public static final int re_video = 2131296841;
    public static final int ready_collect = 2131296842;
    public static final int ready_iv_volume = 2131296843;
    public static final int ready_tv_hint2 = 2131296844;
    public static final int record_hint_tv = 2131296845;
    public static final int record_lv = 2131296846;
    public static final int red_point = 2131296847;
    public static final int remote_player_surface = 2131296848;
    public static final int remote_player_surface_frame = 2131296849;
    public static final int remote_subtitles_surface = 2131296850;
    public static final int right = 2131296851;
    public static final int rightImage = 2131296852;
    public static final int right_icon = 2131296853;
    public static final int right_side = 2131296854;
    public static final int rl_above = 2131296855;
    public static final int rl_camera_capture = 2131296856;
    public static final int rl_camera_preview = 2131296857;
    public static final int rl_check_photo_title = 2131296858;
    public static final int rl_en_zh = 2131296859;
    public static final int rl_question = 2131296860;
    public static final int root_view = 2131296861;
    public static final int rsl_rv_main = 2131296862;
    public static final int rvitem_answer_tv_content = 2131296863;
    public static final int rvitem_choice_tv_content = 2131296864;
    public static final int rvitem_dpv = 2131296865;
    public static final int rvitem_iv_play_origin = 2131296866;
    public static final int rvitem_layout_addition = 2131296867;
    public static final int rvitem_layout_operation = 2131296868;
    public static final int rvitem_rl_playo = 2131296869;
    public static final int rvitem_rl_playr = 2131296870;
    public static final int rvitem_rl_record = 2131296871;
    public static final int rvitem_tv_origin = 2131296872;
    public static final int rvitem_tv_origin_zh = 2131296873;
    public static final int rvitem_tv_score = 2131296874;
    public static final int rvitem_tv_score_temp = 2131296875;
    public static final int rvitem_wpv = 2131296876;
    public static final int rviten_tv_word = 2131296877;
    public static final int save_image_matrix = 2131296878;
    public static final int save_non_transition_alpha = 2131296879;
    public static final int save_scale_type = 2131296880;
    public static final int scale = 2131296881;
    public static final int screen = 2131296882;
    public static final int scroll = 2131296883;
    public static final int scrollIndicatorDown = 2131296884;
    public static final int scrollIndicatorUp = 2131296885;
    public static final int scrollView = 2131296886;
    public static final int scroll_view = 2131296887;
    public static final int scrollable = 2131296888;
    public static final int search_badge = 2131296889;
    public static final int search_bar = 2131296890;
    public static final int search_button = 2131296891;
    public static final int search_close_btn = 2131296892;
    public static final int search_course_container = 2131296893;
    public static final int search_edit_frame = 2131296894;
    public static final int search_go_btn = 2131296895;
    public static final int search_mag_icon = 2131296896;
    public static final int search_plate = 2131296897;
    /**
     * These four search_ fields (2131296898 to 2131296901) are blank. They fall between
     * search_plate at 2131296897 and search_src_text at 2131296902.
     */
    public static final int search_result_tv_addr;
    public static final int search_result_tv_title;
    public static final int search_school_history_iv_delete;
    public static final int search_school_history_tv_title;
    public static final int search_src_text = 2131296902;
    /**
     * The seven search_tab_ fields take 2131296903 to 2131296909. Within each pair, _lan sorts
     * before _online, so the lan id is always the lower of the two, for example 2131296904 for the
     * iv and 2131296905 for the online iv.
     */
    public static final int search_tab_bg;
    public static final int search_tab_iv_lan;
    public static final int search_tab_iv_online;
    public static final int search_tab_layout_lan;
    public static final int search_tab_layout_online;
    public static final int search_tab_tv_lan;
    public static final int search_tab_tv_online;
    public static final int search_voice_btn = 2131296910;
    public static final int second_find_ll = 2131296911;
    public static final int select_dialog_listview = 2131296912;
    /**
     * The select_env_ pairs follow the same rule as search_tab_: _lan before _online. That gives
     * 2131296913/2131296914 for the iv pair, 2131296915/2131296916 for the layout pair and
     * 2131296917/2131296918 for the tv pair. select_env_tv_title then has the literal 2131296919.
     */
    public static final int select_env_iv_lan;
    public static final int select_env_iv_online;
    public static final int select_env_layout_lan;
    public static final int select_env_layout_online;
    public static final int select_env_tv_lan;
    public static final int select_env_tv_online;
    public static final int select_env_tv_title = 2131296919;
    public static final int select_item_rl = 2131296920;
    public static final int selected = 2131296921;
    public static final int sentence_lv = 2131296922;
    public static final int sentence_tv = 2131296923;
    public static final int setting_bottom_in = 2131296924;
    /**
     * The setting_ fields run from 2131296925 to 2131296940 and mix blanks with literals.
     * setting_btn_logout and the seven setting_item_ ids (2131296925 to 2131296931) are blank,
     * setting_iv_close through setting_rv (2131296932 to 2131296936) are literals,
     * setting_rv_content (2131296937) is blank, and setting_tv_version_name (2131296940) is blank
     * again.
     */
    public static final int setting_btn_logout;
    public static final int setting_item_divider;
    public static final int setting_item_iv_arrow;
    public static final int setting_item_iv_redpoint;
    public static final int setting_item_root;
    public static final int setting_item_tv_content;
    public static final int setting_item_tv_title;
    public static final int setting_iv_close = 2131296932;
    public static final int setting_iv_icon = 2131296933;
    public static final int setting_layout_dialog = 2131296934;
    public static final int setting_layout_root = 2131296935;
    public static final int setting_rv = 2131296936;
    public static final int setting_rv_content;
    public static final int setting_tv_app_name = 2131296938;
    public static final int setting_tv_title = 2131296939;
    public static final int setting_tv_version_name;
    public static final int shape = 2131296941;
    /**
     * The three share_rank_ fields (2131296942 to 2131296944) are blank. They sit between shape
     * (2131296941) and shortcut (2131296945).
     */
    public static final int share_rank_iv_back;
    public static final int share_rank_title_indicator;
    public static final int share_rank_vp;
    public static final int shortcut = 2131296945;
    public static final int showCustom = 2131296946;
    public static final int showHome = 2131296947;
    public static final int showTitle = 2131296948;
    public static final int show_dialog_banding_parent = 2131296949;
    public static final int smallLabel = 2131296950;
    public static final int snackbar_action = 2131296951;
    public static final int snackbar_text = 2131296952;
    public static final int snap = 2131296953;
    public static final int snapMargins = 2131296954;
    public static final int spacer = 2131296955;
    public static final int split_action_bar = 2131296956;
    public static final int spread = 2131296957;
    public static final int spread_inside = 2131296958;
    public static final int src_atop = 2131296959;
    public static final int src_in = 2131296960;
    public static final int src_over = 2131296961;
    /**
     * This field is blank at 2131296962, the one gap between src_over (2131296961) and standard
     * (2131296963).
     */
    public static final int srl_history_refresh;
    public static final int standard = 2131296963;
    public static final int start = 2131296964;
    public static final int status_bar_latest_event_content = 2131296965;
    /**
     * status_bar_view is blank at 2131296966. status_bar_latest_event_content sorts before it,
     * since 'l' precedes 'v', and holds the literal 2131296965.
     */
    public static final int status_bar_view;
    public static final int stretch = 2131296967;
    public static final int submenuarrow = 2131296968;
    public static final int submit_area = 2131296969;
    public static final int subtitles_surface_stub = 2131296970;
    public static final int surface_stub = 2131296971;
    public static final int surface_subtitles = 2131296972;
    public static final int surface_video = 2131296973;
    public static final int tabMode = 2131296974;
    public static final int tab_ll = 2131296975;
    /**
     * This is a blank field at 2131296976, between tab_ll (2131296975) and table (2131296977).
     * "tab_" sorts before "tabl" because '_' (95) is below 'l' (108).
     */
    public static final int tab_rg_root;
    public static final int table = 2131296977;
    public static final int tagCloudView = 2131296978;
    public static final int tag_accessibility_actions = 2131296979;
    public static final int tag_accessibility_clickable_spans = 2131296980;
    public static final int tag_accessibility_heading = 2131296981;
    public static final int tag_accessibility_pane_title = 2131296982;
    public static final int tag_screen_reader_focusable = 2131296983;
    public static final int tag_transition_group = 2131296984;
    public static final int tag_unhandled_key_event_manager = 2131296985;
    public static final int tag_unhandled_key_listeners = 2131296986;
    public static final int test_anim_rect = 2131296987;
    public static final int test_anim_root = 2131296988;
    public static final int test_target_rect = 2131296989;
    public static final int text = 2131296990;
    public static final int text2 = 2131296991;
    public static final int textSpacerNoButtons = 2131296992;
    public static final int textSpacerNoTitle = 2131296993;
    public static final int textStart = 2131296994;
    public static final int textWatcher = 2131296995;
    public static final int text_dim_iv = 2131296996;
    public static final int text_input_password_toggle = 2131296997;
    public static final int text_item = 2131296998;
    public static final int textinput_counter = 2131296999;
    public static final int textinput_error = 2131297000;
    public static final int textinput_helper_text = 2131297001;
    public static final int texture_stub = 2131297002;
    public static final int texture_video = 2131297003;
    public static final int third_record_ll = 2131297004;
    public static final int time = 2131297005;
    public static final int title = 2131297006;
    public static final int titleDividerNoCustom = 2131297007;
    public static final int titleText = 2131297008;
    public static final int title_back = 2131297009;
    public static final int title_bar_shadow_view = 2131297010;
    /**
     * title_bg (2131297011) and title_name (2131297018) are the only blank fields in the title_
     * run. All other title_ ids from 2131297006 to 2131297023 are literals usable as switch cases.
     */
    public static final int title_bg;
    public static final int title_button = 2131297012;
    public static final int title_container = 2131297013;
    public static final int title_iv_center = 2131297014;
    public static final int title_iv_left = 2131297015;
    public static final int title_iv_rigth = 2131297016;
    public static final int title_ll = 2131297017;
    public static final int title_name;
    public static final int title_template = 2131297019;
    public static final int title_text = 2131297020;
    public static final int title_tv_left = 2131297021;
    public static final int title_tv_rigth = 2131297022;
    public static final int title_tv_title = 2131297023;
    public static final int toast_iv_icon = 2131297024;
    public static final int toast_layout_root = 2131297025;
    public static final int toast_tv_content = 2131297026;
    public static final int tools_choose_account_hint = 2131297027;
    public static final int tools_choose_account_title = 2131297028;
    public static final int tools_cl_header = 2131297029;
    public static final int tools_fl_avator = 2131297030;
    public static final int tools_flags_title = 2131297031;
    public static final int tools_iv_alert = 2131297032;
    public static final int tools_iv_icon_ekstu = 2131297033;
    public static final int tools_iv_title = 2131297034;
    public static final int tools_lan_searching_anim = 2131297035;
    public static final int tools_layout_update_content = 2131297036;
    public static final int tools_ll_privacy_content = 2131297037;
    public static final int tools_ll_privacy_detail = 2131297038;
    public static final int tools_locate_area_header = 2131297039;
    public static final int tools_login_hint = 2131297040;
    public static final int tools_search_school_header = 2131297041;
    public static final int tools_search_school_text = 2131297042;
    public static final int tools_setting_title = 2131297043;
    public static final int tools_tv_ekstu_hint = 2131297044;
    public static final int tools_tv_eye_protect = 2131297045;
    public static final int tools_tv_privacy_title = 2131297046;
    public static final int tools_user_modify_hint = 2131297047;
    public static final int top = 2131297048;
    public static final int topPanel = 2131297049;
    public static final int topView = 2131297050;
    public static final int touch_outside = 2131297051;
    public static final int train_chapters_audio_end = 2131297052;
    public static final int train_chapters_audio_start = 2131297053;
    public static final int training_chapters_audio_btn = 2131297054;
    public static final int training_chapters_audio_pb = 2131297055;
    public static final int transition_current_scene = 2131297056;
    public static final int transition_layout_save = 2131297057;
    public static final int transition_position = 2131297058;
    public static final int transition_scene_layoutid_cache = 2131297059;
    public static final int transition_transform = 2131297060;
    public static final int tutor_goread_tv = 2131297061;
    public static final int tv_a = 2131297062;
    public static final int tv_a_content = 2131297063;
    public static final int tv_a_title = 2131297064;
    public static final int tv_all_passes = 2131297065;
    public static final int tv_all_progress = 2131297066;
    public static final int tv_answers = 2131297067;
    public static final int tv_b = 2131297068;
    public static final int tv_b_content = 2131297069;
    public static final int tv_b_title = 2131297070;
    public static final int tv_c = 2131297071;
    public static final int tv_c_content = 2131297072;
    public static final int tv_c_title = 2131297073;
    public static final int tv_camera_cancel = 2131297074;
    public static final int tv_camera_hint = 2131297075;
    public static final int tv_class_rank = 2131297076;
    public static final int tv_content = 2131297077;
    public static final int tv_correction = 2131297078;
    public static final int tv_d = 2131297079;
    public static final int tv_d_content = 2131297080;
    public static final int tv_d_title = 2131297081;
    public static final int tv_end = 2131297082;
    public static final int tv_end_message = 2131297083;
    public static final int tv_error_correction = 2131297084;
    public static final int tv_find_num = 2131297085;
    public static final int tv_hint2 = 2131297086;
    /**
     * tv_info, tv_score and tv_version (2131297087, 2131297095, 2131297102) are isolated blank
     * fields within the tv_ literals. Each one fills exactly one slot in the count.
     */
    public static final int tv_info;
    public static final int tv_month = 2131297088;
    public static final int tv_parse_course = 2131297089;
    public static final int tv_pre_passes = 2131297090;
    public static final int tv_progress = 2131297091;
    public static final int tv_question = 2131297092;
    public static final int tv_reading = 2131297093;
    public static final int tv_require_number = 2131297094;
    public static final int tv_score;
    public static final int tv_semester = 2131297096;
    public static final int tv_spead_reading = 2131297097;
    public static final int tv_tip1 = 2131297098;
    public static final int tv_tip2 = 2131297099;
    public static final int tv_total_num = 2131297100;
    public static final int tv_translation = 2131297101;
    public static final int tv_version;
    public static final int tv_wisdom_score_content = 2131297103;
    public static final int tv_wisdom_score_ok = 2131297104;
    /**
     * These two are blank at 2131297105 and 2131297106. In the sort, "down" precedes "up".
     */
    public static final int tv_wisdom_waiting_class_down;
    public static final int tv_wisdom_waiting_class_up;
    public static final int typeView = 2131297107;
    public static final int un_finish_msg_view = 2131297108;
    public static final int unchecked = 2131297109;
    public static final int uniform = 2131297110;
    public static final int unlabeled = 2131297111;
    public static final int unsupport_work_iv_hint = 2131297112;
    public static final int unsupport_work_tv_hint = 2131297113;
    public static final int up = 2131297114;
    public static final int up_container_ll = 2131297115;
    /**
     * update_btn_cancel and update_btn_confirm (2131297116, 2131297117) are blank.
     * update_dialog_bottom_view after them is the literal 2131297118.
     */
    public static final int update_btn_cancel;
    public static final int update_btn_confirm;
    public static final int update_dialog_bottom_view = 2131297118;
    public static final int useLogo = 2131297119;
    public static final int userFragment = 2131297120;
    /**
     * The seven user_eye_protect_ fields, 2131297121 to 2131297127, are blank finals. They are
     * followed by the literals user_fl_container (2131297128) and user_layout_selector
     * (2131297129), and then the blank user_rv_navigation (2131297130).
     */
    public static final int user_eye_protect_explains_arrow;
    public static final int user_eye_protect_item_explains;
    public static final int user_eye_protect_item_tips;
    public static final int user_eye_protect_layout_tips;
    public static final int user_eye_protect_switch;
    public static final int user_eye_protect_tips_arrow;
    public static final int user_eye_protect_tv_explains;
    public static final int user_fl_container = 2131297128;
    public static final int user_layout_selector = 2131297129;
    public static final int user_rv_navigation;
    public static final int usercenter_item_root = 2131297131;
    public static final int usercenter_iv_arrow = 2131297132;
    public static final int usercenter_iv_avator = 2131297133;
    public static final int usercenter_iv_item_icon = 2131297134;
    public static final int usercenter_rv_info = 2131297135;
    public static final int usercenter_tv_item_content = 2131297136;
    public static final int usercenter_tv_item_name = 2131297137;
    public static final int usercenter_tv_username = 2131297138;
    /**
     * The userinfo_ trio (2131297139 to 2131297141) is blank and sits after the usercenter_
     * literals ending at 2131297138. "userc" sorts before "useri".
     */
    public static final int userinfo_iv_avatar;
    public static final int userinfo_rv_content;
    public static final int userinfo_tv_name;
    public static final int usernameText = 2131297142;
    public static final int value = 2131297143;
    /**
     * All eleven video_res_ fields are blank, 2131297144 to 2131297154. That is why value's
     * literal 2131297143 is followed by view_hw_change_finish_in's 2131297155.
     */
    public static final int video_res_fl_ctrl_volume;
    public static final int video_res_ijkplayer;
    public static final int video_res_iv_ctrl_play;
    public static final int video_res_iv_ctrl_rotate;
    public static final int video_res_iv_ctrl_volume;
    public static final int video_res_layout_ctrl;
    public static final int video_res_layout_error;
    public static final int video_res_pb;
    public static final int video_res_pb_ctrl_volume;
    public static final int video_res_tv_ctrl_progress;
    public static final int video_res_tv_title;
    public static final int view_hw_change_finish_in = 2131297155;
    public static final int view_hw_change_in = 2131297156;
    public static final int view_hw_change_pause_in = 2131297157;
    public static final int view_hw_text_ppr = 2131297158;
    public static final int view_offset_helper = 2131297159;
    public static final int vip_confirm_btn = 2131297160;
    public static final int visible = 2131297161;
    public static final int visible_removing_fragment_view_tag = 2131297162;
    public static final int vp_content = 2131297163;
    /**
     * This is a blank field at 2131297164, between vp_content (2131297163) and vp_question
     * (2131297165).
     */
    public static final int vp_login_container;
    public static final int vp_question = 2131297165;
    public static final int wc_btn_mode_selector = 2131297166;
    public static final int wc_btn_pause = 2131297167;
    public static final int wc_iv_back = 2131297168;
    public static final int wc_layout = 2131297169;
    public static final int wc_layout_title = 2131297170;
    public static final int wc_progress_title = 2131297171;
    public static final int wc_tv_complete = 2131297172;
    public static final int wc_tv_title = 2131297173;
    public static final int webview_base_container = 2131297174;
    /**
     * webview_base_title and the three webview_frag_base_ fields (2131297175 to 2131297178) are
     * blank. The literals webview_base_container (2131297174) and webview_icon_back (2131297179)
     * bracket them.
     */
    public static final int webview_base_title;
    public static final int webview_frag_base_again_loading;
    public static final int webview_frag_base_container;
    public static final int webview_frag_base_loading;
    public static final int webview_icon_back = 2131297179;
    public static final int wisdom_base_webview_container = 2131297180;
    public static final int wisdom_base_webview_root = 2131297181;
    public static final int wisdom_class_container = 2131297182;
    /**
     * The wisdom_ fields from wisdom_hw_passage_lv to wisdom_tv_search_result (2131297183 to
     * 2131297201) are blank, except wisdom_search_lan_tv_failed_hint. The earlier wisdom_base_ and
     * wisdom_class_ fields are literals.
     */
    public static final int wisdom_hw_passage_lv;
    public static final int wisdom_iv_close_result;
    public static final int wisdom_iv_search;
    public static final int wisdom_iv_wave;
    public static final int wisdom_layout_search_result;
    public static final int wisdom_rv_search_result;
    public static final int wisdom_search_lan_btn_failed_retry;
    public static final int wisdom_search_lan_iv_search;
    public static final int wisdom_search_lan_layout_failed;
    /**
     * This literal, 2131297192, is the only constant variable among the wisdom_ fields from
     * 2131297183 onward. Unlike its neighbours, it can be a switch case label.
     */
    public static final int wisdom_search_lan_tv_failed_hint = 2131297192;
    public static final int wisdom_search_lan_tv_hint;
    public static final int wisdom_search_lan_wave_view;
    public static final int wisdom_tv_result_class_name;
    public static final int wisdom_tv_result_enter_class;
    public static final int wisdom_tv_result_label;
    public static final int wisdom_tv_result_tea_name;
    public static final int wisdom_tv_result_title;
    public static final int wisdom_tv_search_hint;
    public static final int wisdom_tv_search_result;
    public static final int withText = 2131297202;
    public static final int wms_grid_answer = 2131297203;
    public static final int wms_grid_choices = 2131297204;
    public static final int wms_tv_example = 2131297205;
    public static final int wms_tv_question = 2131297206;
    public static final int work_res_layout_container = 2131297207;
    public static final int wrap = 2131297208;
    public static final int wrap_content = 2131297209;
    public static final int wrs_rv = 2131297210;
    public static final int wss_cpv = 2131297211;
    public static final int wss_dpv = 2131297212;
    public static final int wss_tv_score = 2131297213;
    public static final int wss_tv_score_temp = 2131297214;
    public static final int wss_tv_text = 2131297215;
    /**
     * wss_wpv holds the highest value here, 2131297216. Integer.MAX_VALUE is 2147483647, so
     * 16186431 further ids could follow before an int overflows. Any field added after this name
     * would take 2131297217 and push nothing else.
     */
    public static final int wss_wpv = 2131297216;

    // Assigned at class initialization, so these ids are not inlined as compile-time constants.
    static {
        // The static block runs once, when the class is first initialized. That happens when
        // outside code first reads any blank field, such as this one, but not when it reads a
        // literal constant, which is already copied into the caller. Assigning 2131296326 here
        // fills the slot between alertTitle (2131296325) and all (2131296329).
        alert_btn_cancel = 2131296326;
        alert_btn_confirm = 2131296327;
        alert_tv_dialog = 2131296328;
        answer_race_btn_go = 2131296331;
        answer_race_iv_bg = 2131296332;
        answer_race_iv_close = 2131296333;
        answer_race_iv_wave = 2131296334;
        answer_race_result_item_iv_avatar = 2131296335;
        answer_race_result_item_iv_rank = 2131296336;
        answer_race_result_item_tv_name = 2131296338;
        answer_race_rv_result = 2131296339;
        answer_race_tv_beatNum = 2131296340;
        answer_race_tv_countdown_hint = 2131296341;
        answer_race_tv_countdown_time = 2131296342;
        answer_race_tv_quota = 2131296343;
        answer_race_tv_title = 2131296344;
        audio_res_btn_play = 2131296348;
        audio_res_iv_cover = 2131296349;
        audio_res_iv_play = 2131296350;
        audio_res_layout_error = 2131296351;
        audio_res_pb_play = 2131296352;
        audio_res_pb_volume = 2131296353;
        audio_res_tv_name = 2131296354;
        audio_res_tv_play = 2131296355;
        audio_res_tv_play_current = 2131296356;
        audio_res_tv_play_total = 2131296357;
        choose_account_item_iv_head = 2131296385;
        choose_account_item_tv_name = 2131296386;
        choose_account_item_tv_phone = 2131296387;
        choose_account_rv = 2131296388;
        choose_mode_layout_follow = 2131296389;
        choose_mode_layout_speed = 2131296390;
        common_title_bg = 2131296401;
        common_title_left = 2131296402;
        common_title_right = 2131296404;
        common_title_text = 2131296405;
        common_view_default_btn = 2131296406;
        common_view_default_iv = 2131296407;
        common_view_default_tv = 2131296408;
        common_webview_loading_iv = 2131296409;
        default_hint_iv = 2131296433;
        default_hint_tv = 2131296434;
        dialog_countdown_iv = 2131296442;
        dialog_loading_iv = 2131296444;
        dialog_loading_tv = 2131296445;
        dialog_pause_btn_resume = 2131296447;
        dialog_update_layout_content = 2131296448;
        dialog_update_layout_failed = 2131296449;
        dialog_update_layout_progress = 2131296450;
        dialog_update_progress = 2131296451;
        dialog_update_rv_info = 2131296452;
        feedback_layout_root = 2131296482;
        flag_details_item_tv_num = 2131296494;
        flag_details_item_tv_time = 2131296495;
        flag_details_item_tv_type = 2131296496;
        flag_details_rv = 2131296497;
        flag_rank_item_bg = 2131296498;
        flag_rank_item_iv_avatar = 2131296499;
        flag_rank_item_tv_label = 2131296500;
        flag_rank_item_tv_name = 2131296501;
        flag_rank_item_tv_num = 2131296502;
        flag_rank_item_tv_rank = 2131296503;
        flag_rank_rv = 2131296504;
        guide_btn_enter = 2131296515;
        guide_layout_container = 2131296516;
        guide_vp = 2131296517;
        history_detail_default_hint = 2131296518;
        history_detail_rv = 2131296522;
        history_detail_tv_date = 2131296523;
        history_item_iv_arrow = 2131296524;
        history_item_layout_root = 2131296525;
        history_item_tv_date = 2131296526;
        history_item_tv_flags = 2131296527;
        history_item_tv_status = 2131296528;
        history_item_tv_title = 2131296529;
        history_rv_list = 2131296531;
        // hw_max receives 2131296544 here, one above hw_listen_lv's literal 2131296543. The
        // assignments in this block keep the same name order as the declarations, so the values
        // climb steadily down the list.
        hw_max = 2131296544;
        hw_progress = 2131296558;
        hw_progressbar = 2131296560;
        image_browser_close = 2131296589;
        image_browser_cw = 2131296590;
        image_browser_divider = 2131296591;
        image_browser_ucw = 2131296593;
        image_browser_vp = 2131296594;
        item_nav_iv_badge = 2131296604;
        item_nav_iv_icon = 2131296605;
        item_nav_tv_name = 2131296606;
        live_ijk_view = 2131296648;
        live_iv_sync = 2131296649;
        live_mask_btn_retry = 2131296650;
        live_mask_status = 2131296651;
        live_mask_tv_msg = 2131296652;
        live_vlc_view = 2131296653;
        ll_botttom_tips = 2131296656;
        locate_area_default_view = 2131296667;
        locate_area_rv_county = 2131296669;
        locate_city_root = 2131296670;
        locate_iv_back = 2131296671;
        locate_iv_location_left = 2131296672;
        locate_school_indicator = 2131296674;
        locate_school_item_tv_label = 2131296675;
        locate_school_item_tv_title = 2131296676;
        locate_school_vp = 2131296679;
        locate_tv_location = 2131296680;
        locate_tv_search = 2131296681;
        login_area_btn_county = 2131296682;
        login_btn_ekstu_login = 2131296683;
        login_btn_login = 2131296684;
        login_cb_show_password = 2131296685;
        login_default_btn = 2131296686;
        login_default_iv = 2131296687;
        login_default_tv = 2131296689;
        login_et_account = 2131296690;
        login_et_password = 2131296691;
        login_fast_fg_root = 2131296692;
        login_fast_tv_authlogin = 2131296693;
        login_iv_clear_account = 2131296695;
        login_iv_clear_password = 2131296696;
        login_layout_root = 2131296697;
        login_main_indicator = 2131296698;
        login_real_fg_login = 2131296699;
        login_real_fg_name = 2131296700;
        login_real_fg_password = 2131296701;
        login_real_fg_root = 2131296702;
        login_real_fg_school = 2131296703;
        login_real_tv_authlogin = 2131296704;
        login_search_et_search = 2131296705;
        login_search_iv_back = 2131296706;
        login_search_iv_clear = 2131296707;
        login_search_iv_searching = 2131296708;
        login_search_layout_default = 2131296709;
        login_search_layout_root = 2131296710;
        login_search_rv_history = 2131296712;
        login_search_rv_result = 2131296713;
        login_search_srf_result = 2131296714;
        login_search_tv_hint = 2131296715;
        login_tv_ekstu_skip = 2131296716;
        login_tv_title = 2131296717;
        main_tab_user = 2131296722;
        main_tab_user_iv_avatar = 2131296723;
        main_tab_user_iv_badge = 2131296724;
        main_tab_user_tv_name = 2131296725;
        mcv_origin = 2131296727;
        mcv_record = 2131296728;
        option_selector_item_title = 2131296757;
        option_selector_rv_root = 2131296758;
        option_selector_rv_sub1 = 2131296759;
        option_selector_rv_sub2 = 2131296760;
        option_selector_tv_cancel = 2131296761;
        option_selector_tv_confirm = 2131296762;
        option_selector_tv_location = 2131296763;
        option_selector_view_blocker = 2131296764;
        pic_view_layout_ucw = 2131296776;
        pic_view_pv_main = 2131296777;
        picture_res_btn_rotate = 2131296780;
        picture_res_layout_error = 2131296781;
        picture_res_photoview = 2131296782;
        privacy_cb_read_policy = 2131296795;
        privacy_tv_detail = 2131296796;
        privacy_tv_start = 2131296797;
        privacy_view_cb_mask = 2131296798;
        random_pick_item_iv_avatar = 2131296809;
        random_pick_item_iv_num = 2131296810;
        random_pick_item_tv_name = 2131296812;
        // random_pick_iv_avator1 gets 2131296813, and avator10 on the next line gets 2131296814.
        // This matches the text ordering used in the field declarations, not numeric suffix order.
        random_pick_iv_avator1 = 2131296813;
        random_pick_iv_avator10 = 2131296814;
        random_pick_iv_avator11 = 2131296815;
        random_pick_iv_avator2 = 2131296816;
        random_pick_iv_avator3 = 2131296817;
        random_pick_iv_avator4 = 2131296818;
        random_pick_iv_avator5 = 2131296819;
        random_pick_iv_avator6 = 2131296820;
        random_pick_iv_avator7 = 2131296821;
        random_pick_iv_avator8 = 2131296822;
        random_pick_iv_avator9 = 2131296823;
        random_pick_iv_bg = 2131296824;
        random_pick_iv_close = 2131296825;
        random_pick_layout_hint = 2131296826;
        random_pick_rv_result = 2131296827;
        random_pick_tv_hint = 2131296828;
        random_pick_tv_title = 2131296829;
        rawork_item_tv_origin = 2131296834;
        rawork_item_tv_score = 2131296835;
        rawork_item_view_controller = 2131296836;
        rawork_rv_work = 2131296837;
        re_as_title = 2131296840;
        search_result_tv_addr = 2131296898;
        search_result_tv_title = 2131296899;
        search_school_history_iv_delete = 2131296900;
        search_school_history_tv_title = 2131296901;
        search_tab_bg = 2131296903;
        search_tab_iv_lan = 2131296904;
        search_tab_iv_online = 2131296905;
        search_tab_layout_lan = 2131296906;
        search_tab_layout_online = 2131296907;
        search_tab_tv_lan = 2131296908;
        search_tab_tv_online = 2131296909;
        select_env_iv_lan = 2131296913;
        select_env_iv_online = 2131296914;
        select_env_layout_lan = 2131296915;
        select_env_layout_online = 2131296916;
        select_env_tv_lan = 2131296917;
        select_env_tv_online = 2131296918;
        setting_btn_logout = 2131296925;
        setting_item_divider = 2131296926;
        setting_item_iv_arrow = 2131296927;
        setting_item_iv_redpoint = 2131296928;
        setting_item_root = 2131296929;
        setting_item_tv_content = 2131296930;
        setting_item_tv_title = 2131296931;
        setting_rv_content = 2131296937;
        setting_tv_version_name = 2131296940;
        share_rank_iv_back = 2131296942;
        share_rank_title_indicator = 2131296943;
        share_rank_vp = 2131296944;
        srl_history_refresh = 2131296962;
        status_bar_view = 2131296966;
        tab_rg_root = 2131296976;
        title_bg = 2131297011;
        title_name = 2131297018;
        tv_info = 2131297087;
        tv_score = 2131297095;
        tv_version = 2131297102;
        tv_wisdom_waiting_class_down = 2131297105;
        tv_wisdom_waiting_class_up = 2131297106;
        update_btn_cancel = 2131297116;
        update_btn_confirm = 2131297117;
        user_eye_protect_explains_arrow = 2131297121;
        user_eye_protect_item_explains = 2131297122;
        user_eye_protect_item_tips = 2131297123;
        user_eye_protect_layout_tips = 2131297124;
        user_eye_protect_switch = 2131297125;
        user_eye_protect_tips_arrow = 2131297126;
        user_eye_protect_tv_explains = 2131297127;
        user_rv_navigation = 2131297130;
        userinfo_iv_avatar = 2131297139;
        userinfo_rv_content = 2131297140;
        userinfo_tv_name = 2131297141;
        video_res_fl_ctrl_volume = 2131297144;
        video_res_ijkplayer = 2131297145;
        video_res_iv_ctrl_play = 2131297146;
        video_res_iv_ctrl_rotate = 2131297147;
        video_res_iv_ctrl_volume = 2131297148;
        video_res_layout_ctrl = 2131297149;
        video_res_layout_error = 2131297150;
        video_res_pb = 2131297151;
        video_res_pb_ctrl_volume = 2131297152;
        video_res_tv_ctrl_progress = 2131297153;
        video_res_tv_title = 2131297154;
        vp_login_container = 2131297164;
        webview_base_title = 2131297175;
        webview_frag_base_again_loading = 2131297176;
        webview_frag_base_container = 2131297177;
        webview_frag_base_loading = 2131297178;
        wisdom_hw_passage_lv = 2131297183;
        wisdom_iv_close_result = 2131297184;
        wisdom_iv_search = 2131297185;
        wisdom_iv_wave = 2131297186;
        wisdom_layout_search_result = 2131297187;
        wisdom_rv_search_result = 2131297188;
        wisdom_search_lan_btn_failed_retry = 2131297189;
        wisdom_search_lan_iv_search = 2131297190;
        wisdom_search_lan_layout_failed = 2131297191;
        wisdom_search_lan_tv_hint = 2131297193;
        wisdom_search_lan_wave_view = 2131297194;
        wisdom_tv_result_class_name = 2131297195;
        wisdom_tv_result_enter_class = 2131297196;
        wisdom_tv_result_label = 2131297197;
        wisdom_tv_result_tea_name = 2131297198;
        wisdom_tv_result_title = 2131297199;
        wisdom_tv_search_hint = 2131297200;
        // This is the last assignment in the block. It gives wisdom_tv_search_result 2131297201,
        // one below withText's literal 2131297202, which closes the final gap in the run.
        wisdom_tv_search_result = 2131297201;
    }
}
