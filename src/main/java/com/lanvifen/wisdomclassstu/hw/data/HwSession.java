package com.lanvifen.wisdomclassstu.hw.data;

import com.lanvifen.wisdomclassstu.migrate.base.WisdomBaseActivity;

/** The homework screen now open (set while a WisdomBaseActivity lives; read by the logs). */
public class HwSession {
    public static WisdomBaseActivity current;
}
