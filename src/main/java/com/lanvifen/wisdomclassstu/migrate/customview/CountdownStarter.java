package com.lanvifen.wisdomclassstu.migrate.customview;

/**
 * Runnable that starts a 4-second countdown ticking each second for the dialog. z is stored as
 * isShow.
 */
class CountdownStarter implements Runnable {
    final CountdownDialog dialog;

    final boolean isShow;

    CountdownStarter(CountdownDialog dialog, boolean z) {
        this.dialog = dialog;
        this.isShow = z;
    }

    public void run() {
        new CountdownTicker(this, 4000, 1000).start();
    }
}
