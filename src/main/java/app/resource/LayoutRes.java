/*
 * Re-exports the layout ids of the work template screens from the app's generated R class, as int
 * constants with the same names, so code in this package reaches them through LayoutRes alone.
 * Each field is a plain copy of an R.layout id. It names the same resource R does and can be
 * passed anywhere a layout id is taken, such as to an inflater.
 */
package app.resource;

import com.lanvifen.wisdomclassstu.R;

/** Layouts of the work template screens, as the generated R numbers them. */
public final class LayoutRes {
    public static final int item_answer_grid = R.layout.item_answer_grid;
    /**
     * Spelled "protrait" like the R name it copies. The portrait variants below use either
     * "protrait" or "portrait", so the exact suffix has to be matched layout by layout.
     */
    public static final int item_answer_grid_protrait = R.layout.item_answer_grid_protrait;
    public static final int item_choice_grid = R.layout.item_choice_grid;
    public static final int item_choice_grid_portrait = R.layout.item_choice_grid_portrait;
    public static final int item_hw_answer_common_layout = R.layout.item_hw_answer_common_layout;
    public static final int item_read_sentence_landscape = R.layout.item_read_sentence_landscape;
    public static final int widget_dialog_countdown = R.layout.widget_dialog_countdown;
    public static final int widget_dialog_pause = R.layout.widget_dialog_pause;
    public static final int widget_work_mode_selector = R.layout.widget_work_mode_selector;
    public static final int widget_work_pause_button = R.layout.widget_work_pause_button;
    public static final int widget_work_progress = R.layout.widget_work_progress;
    public static final int widget_work_progress_protrait = R.layout.widget_work_progress_protrait;
    public static final int work_container = R.layout.work_container;
    public static final int work_container_protrait = R.layout.work_container_protrait;
    public static final int work_make_sentence = R.layout.work_make_sentence;
    public static final int work_make_sentence_protrait = R.layout.work_make_sentence_protrait;
    public static final int work_pop_mode_menu = R.layout.work_pop_mode_menu;
    public static final int work_read_sentence = R.layout.work_read_sentence;
    public static final int work_read_sentence_protrait = R.layout.work_read_sentence_protrait;
    public static final int work_single_sentence = R.layout.work_single_sentence;
    public static final int work_single_sentence_portrait = R.layout.work_single_sentence_portrait;
    public static final int work_view_mode_combine = R.layout.work_view_mode_combine;
}
