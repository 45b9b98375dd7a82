package app.resource;

import com.lanvifen.wisdomclassstu.R;

/** Styles of the work template screens, as the generated R numbers them. */
public final class StyleRes {
    public static final int Dialog_Theme = R.style.Dialog_Theme;
}
