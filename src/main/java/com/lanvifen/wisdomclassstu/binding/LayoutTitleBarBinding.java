/*
 * Applies four plain bound properties (the title, the scoring flag, the submit-enabled flag and
 * the status text) to the title bar's views. Each setter stores its value, sets its dirty bit
 * under the lock and requests a rebind. executeBindings then applies only the flagged values, and
 * the 0x10 bit set by invalidateAll makes it apply all of them. No observable fields are tracked,
 * so changes reach the views only through these setters.
 */
package com.lanvifen.wisdomclassstu.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lanvifen.wisdomclassstu.R;

/**
 * Binds layout_title_bar: binding_1 is the title text, binding_2 the progress shown while scoring, and
 * btn_submit the submit button (its text is the status text, enabled by submitEnabled).
 */
public class LayoutTitleBarBinding extends TitleBarBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The submit button is found by its id into slot 3, and the constructor hands slot 3 to
        // the superclass as btnSubmit.
        sViewsWithIds.put(R.id.btn_submit, 3);
    }
    @NonNull
    private final View rootLayout;
    @NonNull
    private final TextView titleView;
    @NonNull
    private final ProgressBar scoringView;
    /**
     * Bits: 0x1 title, 0x2 scoring, 0x4 submit enabled, 0x8 status text, 0x10 full refresh.
     */
    private long mDirtyFlags = -1L;

    public LayoutTitleBarBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The four slots are 0 the root, 1 the title, 2 the progress bar and 3 the submit button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private LayoutTitleBarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable is ever registered with this binding.
        super(bindingComponent, root, 0, (TextView) bindings[3]);
        this.rootLayout = (View) bindings[0];
        this.rootLayout.setTag(null);
        this.titleView = (TextView) bindings[1];
        this.titleView.setTag(null);
        this.scoringView = (ProgressBar) bindings[2];
        this.scoringView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so there is never a field change to mark.
        return false;
    }

    @Override
    public void setTitle(@Nullable String Title) {
        this.title = Title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public void setScoring(boolean Scoring) {
        // On the next pass, true shows the progress bar and false sets it to GONE, which also
        // removes the space it takes.
        this.scoring = Scoring;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setSubmitEnabled(boolean SubmitEnabled) {
        this.submitEnabled = SubmitEnabled;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setStatusText(@Nullable String StatusText) {
        this.statusText = StatusText;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the bits together keeps a setter call made during binding for
            // the following pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each mask joins one property's bit with 0x10; for example, 0x11 is the title bit 0x1
        // plus the full refresh.
        if ((dirtyFlags & 0x11L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, title);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            this.scoringView.setVisibility(scoring ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            this.btnSubmit.setEnabled(submitEnabled);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            TextViewBindingAdapter.setText(this.btnSubmit, statusText);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x10 alone is part of all four masks, so assigning it is enough to cover every
            // property.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }
}
