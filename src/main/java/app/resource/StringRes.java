package app.resource;

import com.lanvifen.wisdomclassstu.R;

/** Strings of the work template screens, as the generated R numbers them. */
public final class StringRes {
    public static final int correction_error = R.string.correction_error;
    public static final int lingdu_error = R.string.lingdu_error;
    public static final int oral_record_ing = R.string.oral_record_ing;
    public static final int sudu_error = R.string.sudu_error;
}
