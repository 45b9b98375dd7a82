/*
 * Provides two executors: a single background thread for disk work and, through
 * getNetworkExecutor, an executor that posts runnables to the main looper's Handler. CacheManager
 * runs database tasks on the first and delivers its callbacks through the second, so those
 * callbacks run on the UI thread.
 */
package com.lanvifen.ekwplugins.sysinfo;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

    /**
     * A single thread, so disk tasks run one at a time in the order they were submitted.
     */
    private final Executor diskExecutor;

    private final Executor networkExecutor;

    // 第二个参数未被保存，回调执行器为主线程执行器
    private AppExecutors(Executor diskExecutor, Executor networkExecutor,
                         Executor mainThreadExecutor) {
        this.diskExecutor = diskExecutor;
        this.networkExecutor = mainThreadExecutor;
    }

    public Executor getDiskExecutor() {
        return diskExecutor;
    }

    public Executor getNetworkExecutor() {
        return networkExecutor;
    }

    public AppExecutors(boolean needMain) {
        this(Executors.newSingleThreadExecutor(),
                needMain ? Executors.newFixedThreadPool(3) : null,
                new MainThreadExecutor());
    }

    private static class MainThreadExecutor implements Executor {
        private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable runnable) {
            // post queues the runnable on the main thread's message queue and returns at once, so
            // execute never runs the task on the calling thread.
            mainThreadHandler.post(runnable);
        }
    }
}
