package com.lanvifen.wisdomclassstu.migrate.customview;

import android.app.Dialog;

/**
 * Subclasses get a Dialog built with a null Context.
 */
public class BaseDialog extends Dialog {
    protected BaseDialog() {
        super(null);
    }
}
