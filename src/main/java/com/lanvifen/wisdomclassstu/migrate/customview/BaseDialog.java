package com.lanvifen.wisdomclassstu.migrate.customview;

import android.app.Dialog;
import android.content.Context;

/**
 * Subclasses pass the Context the Dialog is built with.
 */
public class BaseDialog extends Dialog {
    protected BaseDialog(Context context) {
        super(context);
    }
}
