// Stand-in for the Alibaba (Aliyun) feedback SDK (com.alibaba.sdk.android.feedback, not served): the called
// members only. The feedback page is a plain fragment; the vendor's feedback service is not reached.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.concurrent.Callable;

public class FeedbackAPI {
    private static Application application;
    private static int backIcon;

    private FeedbackAPI() {
    }

    public static void init(Application app, String appKey, String appSecret) {
        application = app;
    }

    /** The icon the feedback page's back button would show. */
    public static void setBackIcon(int iconResId) {
        backIcon = iconResId;
    }

    /** The fragment that shows the feedback page. */
    public static Fragment getFeedbackFragment() {
        return new FeedbackFragment();
    }

    /**
     * Runs success once the feedback page is ready (at once here); if it throws, runs fail (when given).
     */
    public static void setFeedbackFragment(Callable<?> success, Callable<?> fail) {
        try {
            success.call();
        } catch (Exception e) {
            if (fail != null) {
                try {
                    fail.call();
                } catch (Exception ignored) {
                    // nothing more to report to
                }
            }
        }
    }

    /** A plain page standing for the vendor's feedback page. */
    public static class FeedbackFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            view.setGravity(Gravity.CENTER);
            view.setText("意见反馈");
            return view;
        }
    }
}
