/*
 * Re-exports the CombineView and WaveProgressView styleable entries of the app's generated R class
 * under the same names. The two int[] fields are attribute sets. Each int field prefixed with one
 * set's name is an index into the TypedArray that obtainStyledAttributes returns for that set. A
 * widget reads its XML attributes by pairing the array with its own indexes.
 */
package app.resource;

import com.lanvifen.wisdomclassstu.R;

/** Styleables of the work template widgets, as the generated R numbers them. */
public final class StyleableRes {
    /**
     * Pass this array to obtainStyledAttributes. The CombineView_ indexes that follow are valid
     * only for the TypedArray it yields.
     */
    public static final int[] CombineView = R.styleable.CombineView;
    public static final int CombineView_item_line = R.styleable.CombineView_item_line;
    public static final int CombineView_item_title = R.styleable.CombineView_item_title;
    /**
     * Attribute set of the wave progress widget. Each WaveProgressView_ index below selects one of
     * its attributes, and CombineView_ indexes must not be used with the array it yields.
     */
    public static final int[] WaveProgressView = R.styleable.WaveProgressView;
    public static final int WaveProgressView_wave_baseline_color = R.styleable.WaveProgressView_wave_baseline_color;
    public static final int WaveProgressView_wave_bottom_text = R.styleable.WaveProgressView_wave_bottom_text;
    public static final int WaveProgressView_wave_bottom_text_color = R.styleable.WaveProgressView_wave_bottom_text_color;
    public static final int WaveProgressView_wave_bottom_text_size = R.styleable.WaveProgressView_wave_bottom_text_size;
    public static final int WaveProgressView_wave_center_drawable = R.styleable.WaveProgressView_wave_center_drawable;
    public static final int WaveProgressView_wave_circle_margin = R.styleable.WaveProgressView_wave_circle_margin;
    public static final int WaveProgressView_wave_color = R.styleable.WaveProgressView_wave_color;
    public static final int WaveProgressView_wave_finished_color = R.styleable.WaveProgressView_wave_finished_color;
    public static final int WaveProgressView_wave_finished_stroke_width = R.styleable.WaveProgressView_wave_finished_stroke_width;
    public static final int WaveProgressView_wave_invalidate_time = R.styleable.WaveProgressView_wave_invalidate_time;
    public static final int WaveProgressView_wave_max = R.styleable.WaveProgressView_wave_max;
    public static final int WaveProgressView_wave_max_num = R.styleable.WaveProgressView_wave_max_num;
    public static final int WaveProgressView_wave_progress = R.styleable.WaveProgressView_wave_progress;
    public static final int WaveProgressView_wave_show_bottom_text = R.styleable.WaveProgressView_wave_show_bottom_text;
    public static final int WaveProgressView_wave_space = R.styleable.WaveProgressView_wave_space;
    public static final int WaveProgressView_wave_starting_degree = R.styleable.WaveProgressView_wave_starting_degree;
    public static final int WaveProgressView_wave_width = R.styleable.WaveProgressView_wave_width;
}
