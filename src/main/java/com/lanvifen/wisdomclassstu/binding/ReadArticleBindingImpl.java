/*
 * Binds the article-reading screen to a ReadArticleViewModel. Four observable values of the model
 * (status text, submit-enabled flag, scoring flag and title text) are forwarded to the included
 * title bar binding. Taps on the control image call onPause on the model. Setters and field-change
 * callbacks only set bits in mDirtyFlags and request a rebind. executeBindings re-reads just the
 * values whose bits are set, pushes them to the title bar and then runs the title bar's own
 * pending bindings; invalidateAll and hasPendingBindings also cover the title bar.
 */
package com.lanvifen.wisdomclassstu.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.act.wisdom.works.readarticle.ReadArticleViewModel;
import com.lanvifen.wisdomclassstu.listener.PositionClickListener;
import com.lanvifen.wisdomclassstu.widgets.HwProgressView;

public class ReadArticleBindingImpl extends ReadArticleBaseBinding implements PositionClickListener.ItemClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The root (slot 0) includes layout_title_bar, whose binding goes into slot 2 of the
        // six-slot array. Slot 1 is the control image, and slots 3 to 5 hold views found by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, new String[]{"layout_title_bar"}, new int[]{2}, new int[]{R.layout.layout_title_bar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rawork_hpv_process, 3);
        sViewsWithIds.put(R.id.rawork_view_controller, 4);
        sViewsWithIds.put(R.id.rawork_rv_work, 5);
    }
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    private final ImageView controlImage;
    /**
     * Bits: 0x1 status text, 0x2 submit-enabled, 0x4 scoring, 0x8 title bar, 0x10 title text, 0x20
     * new view model, 0x40 full refresh. The first five follow observable slots 0 to 4.
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private final View.OnClickListener controlClickListener;

    public ReadArticleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ReadArticleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Five observable slots: 0 status text, 1 submit-enabled, 2 scoring, 3 title bar, 4 title
        // text. onFieldChange dispatches on these indexes.
        super(bindingComponent, root, 5
                , (HwProgressView) bindings[3]
                , (RecyclerView) bindings[5]
                , (FrameLayout) bindings[4]
                , (TitleBarBinding) bindings[2]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.controlImage = (ImageView) bindings[1];
        this.controlImage.setTag(null);
        // The listener created next reports position 1, the only case onItemClick handles.
        setRootTag(root);
        // listeners
        controlClickListener = new PositionClickListener(this, 1);
        invalidateAll();
    }
    @Override
    public final void onItemClick(int position, View v) {
        boolean flag = false;
        switch(position) {
            case 1: {

                // The model is read at click time, so a tap with no model set is ignored.
                flag = (readArticleViewModel != null);
                if (flag) {
                    readArticleViewModel.onPause();
                }
                break;
            }        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Each slot index is registered with a single type in executeBindings: slots 0 and
                // 4 with ObservableField<String>, slots 1 and 2 with ObservableBoolean. That is
                // what these casts rely on.
                return onChangeStatusText((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeSubmitEnabled((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeScoring((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeTitleBar((TitleBarBinding) object, fieldId);
            case 4 :
                return onChangeSubtitleText((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStatusText(ObservableField<String> StatusText, int fieldId) {
        // fieldId 0 is a whole-value change. Each handler sets its own bit and returns true so
        // that a rebind follows.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSubmitEnabled(ObservableBoolean SubmitEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeScoring(ObservableBoolean Scoring, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTitleBar(TitleBarBinding TitleBar, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSubtitleText(ObservableField<String> SubtitleText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }


    @Override
    public void setReadArticleViewModel(@Nullable ReadArticleViewModel ReadArticleViewModel) {
        this.readArticleViewModel = ReadArticleViewModel;
        synchronized(this) {
            // 0x20 is part of every read mask, so a new model makes all four values be re-read and
            // re-registered.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ReadArticleViewModel readArticleViewModel = this.readArticleViewModel;
        ObservableField<String> statusText = null;
        ObservableBoolean submitEnabled = null;
        androidx.databinding.ObservableBoolean scoring = null;
        ObservableField<String> subtitleText = null;
        java.lang.String statusTextAllGetValue = null;
        boolean submitEnabledGet = false;
        java.lang.String subtitleTextAllGetValue = null;
        boolean scoringGet = false;

        // 0x77 joins every bit that feeds a value read: the four value bits, a new model and a
        // full refresh.
        if ((dirtyFlags & 0x77L) != 0) {


            // Example: a status text change calls onFieldChange(0, field, 0), which sets 0x1. Then
            // 0x1 & 0x61 is non-zero while 0x1 & 0x62, 0x64 and 0x70 are all zero, so only the
            // status text is re-read and only setStatusText runs below.
            if ((dirtyFlags & 0x61L) != 0) {

                if (readArticleViewModel != null) {
                    // read readArticleViewModel.statusText
                    statusText = readArticleViewModel.getStatusText();
                }
                // The registration follows the current model's field. A null model unregisters
                // slot 0, and the title bar then gets null status text.
                updateRegistration(0, statusText);


                if (statusText != null) {
                    // read readArticleViewModel.statusText.get()
                    statusTextAllGetValue = statusText.get();
                }
            }
            if ((dirtyFlags & 0x62L) != 0) {

                if (readArticleViewModel != null) {
                    // read readArticleViewModel.submitEnabled
                    submitEnabled = readArticleViewModel.getSubmitEnabled();
                }
                updateRegistration(1, submitEnabled);


                if (submitEnabled != null) {
                    // read readArticleViewModel.submitEnabled.get()
                    submitEnabledGet = submitEnabled.get();
                }
            }
            if ((dirtyFlags & 0x64L) != 0) {

                if (readArticleViewModel != null) {
                    // read readArticleViewModel.scoring
                    scoring = readArticleViewModel.getScoring();
                }
                updateRegistration(2, scoring);


                if (scoring != null) {
                    // read readArticleViewModel.scoring.get()
                    scoringGet = scoring.get();
                }
            }
            // The model's title text occupies slot 4 and feeds the title bar's title.
            if ((dirtyFlags & 0x70L) != 0) {

                if (readArticleViewModel != null) {
                    // read readArticleViewModel.titleText
                    subtitleText = readArticleViewModel.getTitleText();
                }
                updateRegistration(4, subtitleText);


                if (subtitleText != null) {
                    // read readArticleViewModel.titleText.get()
                    subtitleTextAllGetValue = subtitleText.get();
                }
            }
        }
        // The listener object is fixed, so it is attached only on a full refresh.
        if ((dirtyFlags & 0x40L) != 0) {

            this.controlImage.setOnClickListener(controlClickListener);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            this.titleBar.setTitle(subtitleTextAllGetValue);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            this.titleBar.setScoring(scoringGet);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            this.titleBar.setSubmitEnabled(submitEnabledGet);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            this.titleBar.setStatusText(statusTextAllGetValue);
        }
        // Runs the title bar's bindings now, after its values were set above, so they apply in
        // this same pass rather than waiting for the title bar's own rebind.
        executeBindingsOn(titleBar);
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included title bar counts as pending here too.
        if (titleBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x40L;
        }
        // The included title bar is refreshed together with this binding, so a full refresh also
        // covers that layout.
        titleBar.invalidateAll();
        requestRebind();
    }

}
