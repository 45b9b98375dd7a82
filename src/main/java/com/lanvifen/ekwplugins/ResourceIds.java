/*
 * Holds a flat table of named int constants in one final class, read through the class name by
 * other code. Most are compile-time constants written inline. Nine are blank finals assigned in
 * the static block at the end, and Java treats them differently: the inline values are copied into
 * every class that reads them when that class is compiled, while the nine are read from this class
 * at run time and trigger its static initialization on first access. Values increase down the
 * list, in step with the names' character order, with gaps between some neighbours.
 */
package com.lanvifen.ekwplugins;

/**
 * Every member is static, so the class is used only through its name, and final keeps it from
 * being subclassed.
 */
public final class ResourceIds {
    /**
     * A constant expression: a caller compiled against this value keeps its own copy, so changing
     * the number here does not reach already compiled callers until they are rebuilt. Fields like
     * this may also be used as case labels in a switch.
     */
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
    public static final int again_loading_ll = 2131296322;
    /**
     * Blank final: it has no initializer here and gets its number in the static block, which must
     * assign it exactly once. It is therefore not a constant expression and cannot serve as a
     * switch case label.
     */
    public static final int again_loading_tv;
    /**
     * Same as again_loading_tv: assigned in the static block and read at run time rather than
     * copied into callers.
     */
    public static final int again_loading_view;
    public static final int alertTitle = 2131296325;
    public static final int async = 2131296347;
    public static final int blocking = 2131296361;
    public static final int bottom = 2131296362;
    public static final int buttonPanel = 2131296370;
    public static final int center_layout = 2131296379;
    public static final int checkbox = 2131296382;
    public static final int chronometer = 2131296391;
    /**
     * Blank final set in the static block; its number falls between those of chronometer and
     * contentPanel, so the ascending order holds even though the value is written elsewhere.
     */
    public static final int common_wv;
    public static final int contentPanel = 2131296416;
    public static final int custom = 2131296422;
    public static final int customPanel = 2131296423;
    public static final int decor_content_parent = 2131296431;
    public static final int default_activity_button = 2131296432;
    public static final int edit_parent = 2131296463;
    public static final int edit_query = 2131296464;
    public static final int end = 2131296465;
    public static final int expand_activities_button = 2131296472;
    public static final int expanded_menu = 2131296473;
    public static final int forever = 2131296507;
    public static final int home = 2131296532;
    public static final int icon = 2131296581;
    public static final int icon_group = 2131296583;
    public static final int id_loadingmsg = 2131296584;
    public static final int id_tv_loadingmsg = 2131296585;
    public static final int image = 2131296587;
    public static final int info = 2131296597;
    public static final int italic = 2131296599;
    public static final int left = 2131296638;
    public static final int leftLayout = 2131296640;
    public static final int line1 = 2131296642;
    public static final int line3 = 2131296643;
    public static final int listMode = 2131296644;
    public static final int list_item = 2131296646;
    public static final int loadin_icon_iv = 2131296662;
    /**
     * loading_iv and loading_view are assigned in the static block; their numbers sit between
     * those of loadin_icon_iv and loadingmsg_tv.
     */
    public static final int loading_iv;
    public static final int loading_view;
    public static final int loadingmsg_tv = 2131296666;
    public static final int message = 2131296731;
    public static final int multiply = 2131296737;
    public static final int none = 2131296745;
    public static final int normal = 2131296746;
    public static final int notification_background = 2131296747;
    public static final int notification_main_column = 2131296748;
    public static final int notification_main_column_container = 2131296749;
    public static final int parentPanel = 2131296769;
    public static final int progress_circular = 2131296800;
    public static final int progress_horizontal = 2131296801;
    public static final int radio = 2131296808;
    public static final int right = 2131296851;
    public static final int right_icon = 2131296853;
    public static final int right_side = 2131296854;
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
    public static final int show_dialog_banding_parent = 2131296949;
    public static final int spacer = 2131296955;
    public static final int split_action_bar = 2131296956;
    public static final int src_atop = 2131296959;
    public static final int src_in = 2131296960;
    public static final int src_over = 2131296961;
    public static final int start = 2131296964;
    public static final int submenuarrow = 2131296968;
    public static final int submit_area = 2131296969;
    public static final int tabMode = 2131296974;
    public static final int tag_transition_group = 2131296984;
    public static final int text = 2131296990;
    public static final int text2 = 2131296991;
    public static final int textSpacerNoButtons = 2131296992;
    public static final int textSpacerNoTitle = 2131296993;
    public static final int time = 2131297005;
    public static final int title = 2131297006;
    public static final int titleDividerNoCustom = 2131297007;
    /**
     * title_bg, title_iv_left, title_tv_rigth and title_tv_title are the remaining blank finals;
     * code that reads any of them triggers initialization of this class if it has not yet run.
     */
    public static final int title_bg;
    public static final int title_iv_center = 2131297014;
    public static final int title_iv_left;
    public static final int title_iv_rigth = 2131297016;
    public static final int title_template = 2131297019;
    public static final int title_tv_left = 2131297021;
    public static final int title_tv_rigth;
    public static final int title_tv_title;
    public static final int top = 2131297048;
    public static final int topPanel = 2131297049;
    public static final int uniform = 2131297110;
    public static final int up = 2131297114;
    public static final int vip_confirm_btn = 2131297160;
    public static final int wrap_content = 2131297209;

    static {
        // Runs once when the class is initialized and assigns all nine blank finals declared
        // above; dropping an assignment here is a compile error, because every blank static final
        // must be definitely assigned.
        again_loading_tv = 2131296323;
        again_loading_view = 2131296324;
        common_wv = 2131296411;
        loading_iv = 2131296664;
        loading_view = 2131296665;
        title_bg = 2131297011;
        title_iv_left = 2131297015;
        title_tv_rigth = 2131297022;
        title_tv_title = 2131297023;
    }
}
