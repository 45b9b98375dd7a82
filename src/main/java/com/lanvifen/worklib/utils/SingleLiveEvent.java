package com.lanvifen.worklib.utils;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.p;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends p<T> {


    private final AtomicBoolean pending = new AtomicBoolean(false);


    @MainThread
    @Override
    public void j(@Nullable T value) {
        // The flag is set before the value is handed to the superclass. The method is meant for
        // main-thread calls only.
        pending.set(true);
        super.j(value);
    }
}
