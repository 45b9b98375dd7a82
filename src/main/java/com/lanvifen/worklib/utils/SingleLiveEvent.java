package com.lanvifen.worklib.utils;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {


    private final AtomicBoolean pending = new AtomicBoolean(false);


    @MainThread
    @Override
    public void setValue(@Nullable T value) {
        // The flag is set before the value is handed to the superclass. The method is meant for
        // main-thread calls only.
        pending.set(true);
        super.setValue(value);
    }
}
