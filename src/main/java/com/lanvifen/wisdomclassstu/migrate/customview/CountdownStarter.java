package com.lanvifen.wisdomclassstu.migrate.customview;

/**
 * Runnable that starts a 4-second countdown ticking each second for the dialog.
 */
class CountdownStarter implements Runnable {
    final CountdownDialog dialog;

    final boolean isShow;

    CountdownStarter(CountdownDialog dialog, boolean isShow) {
        this.dialog = dialog;
        this.isShow = isShow;
    }

    public void run() {
        new CountdownTicker(this, 4000, 1000).start();
    }
}
