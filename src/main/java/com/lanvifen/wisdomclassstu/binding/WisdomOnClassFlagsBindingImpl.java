/*
 * Binds the class-flags screen. The title text comes from the FlagRankViewModel's observable title
 * and shows "--" when its value is null. Taps on the left and right frames finish the bound
 * activity. Setters and the title's change callback set bits in mDirtyFlags and request a rebind.
 * executeBindings re-reads the title only when the title, the model or a full refresh is flagged,
 * and it attaches the two click listeners only on a full refresh.
 */
package com.lanvifen.wisdomclassstu.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.act.wisdom.wisdomonclassflags.FlagRankViewModel;
import com.lanvifen.wisdomclassstu.act.wisdom.wisdomonclassflags.WisdomOnClassFlagsAct;
import com.lanvifen.wisdomclassstu.listener.PositionClickListener;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class WisdomOnClassFlagsBindingImpl extends WisdomOnClassFlagsBaseBinding implements PositionClickListener.ItemClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Views found by id fill slots 3 to 5; slots 0 to 2 are the left frame, the title text and
        // the right frame.
        sViewsWithIds.put(R.id.tools_flags_title, 3);
        sViewsWithIds.put(R.id.onclass_flags_indicator, 4);
        sViewsWithIds.put(R.id.onclass_flags_vp, 5);
    }
    @NonNull
    private final FrameLayout leftFrame;
    @NonNull
    private final TextView titleText;
    @NonNull
    private final FrameLayout rightFrame;
    /**
     * Bits: 0x1 title value changed, 0x2 activity replaced, 0x4 view model replaced, 0x8 full
     * refresh. The field is -1 until invalidateAll sets 0x8.
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private final View.OnClickListener rightClickListener;

    @Nullable
    private final View.OnClickListener leftClickListener;

    public WisdomOnClassFlagsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private WisdomOnClassFlagsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (MagicIndicator) bindings[4]
                , (ViewPager) bindings[5]
                , (LinearLayout) bindings[3]
        );
        this.leftFrame = (FrameLayout) bindings[0];
        this.leftFrame.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.rightFrame = (FrameLayout) bindings[2];
        this.rightFrame.setTag(null);
        setRootTag(root);
        // listeners
        rightClickListener = new PositionClickListener(this, 2);
        // The right listener, created just above, reports position 2 and this left one reports 1,
        // which is how onItemClick tells the two apart.
        leftClickListener = new PositionClickListener(this, 1);
        invalidateAll();
    }
    @Override
    public final void onItemClick(int position, View v) {
        // Both positions finish the activity. The field is read at click time, so with no activity
        // set a tap does nothing.
        boolean flag = false;
        switch(position) {
            case 1: {

                flag = (activity != null);
                if (flag) {
                    activity.finish();
                }
                break;
            }
            case 2: {

                flag = (activity != null);
                if (flag) {
                    activity.finish();
                }
                break;
            }        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeTitle((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTitle(ObservableField<String> Title, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }


    @Override
    public void setActivity(@Nullable WisdomOnClassFlagsAct Activity) {
        this.activity = Activity;
        synchronized(this) {
            // No block in executeBindings tests 0x2. The activity is read only when a click
            // arrives, so replacing it needs no view update.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setFlagsViewModel(@Nullable FlagRankViewModel FlagsViewModel) {
        this.flagsViewModel = FlagsViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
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
        FlagRankViewModel flagsViewModel = this.flagsViewModel;
        ObservableField<String> title = null;
        java.lang.String titleAllGetValue = null;
        boolean titleAllGetValueJavaLangObjectNull = false;

        // 0xd is 0x1 | 0x4 | 0x8: a title change, a new model or a full refresh. A new activity
        // (0x2) alone skips this block.
        if ((dirtyFlags & 0xdL) != 0) {



                if (flagsViewModel != null) {
                    // read flagsViewModel.title
                    title = flagsViewModel.getTitle();
                }
                // Keeps the observer on the current model's title field. With no model the slot is
                // unregistered, and the text becomes "--".
                updateRegistration(0, title);


                if (title != null) {
                    // read flagsViewModel.title.get()
                    titleAllGetValue = title.get();
                }


                // read flagsViewModel.title.get() == null
                titleAllGetValueJavaLangObjectNull = (titleAllGetValue == null);
            // In the local copy, 0x20 and 0x10 record which branch of the null test was taken;
            // they are not written back to mDirtyFlags.
            if((dirtyFlags & 0xdL) != 0) {
                if(titleAllGetValueJavaLangObjectNull) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read flagsViewModel.title.get() == null ? "--" : flagsViewModel.title.get()
                titleAllGetValue = ((titleAllGetValueJavaLangObjectNull) ? ("--") : (titleAllGetValue));
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // The listener objects are fixed, so they are attached only when the full-refresh bit
            // is set.
            this.leftFrame.setOnClickListener(leftClickListener);
            this.rightFrame.setOnClickListener(rightClickListener);
        }
        // Example: a null title value gives "--", while an empty string is not null and shows as
        // empty text.
        if ((dirtyFlags & 0xdL) != 0) {

            TextViewBindingAdapter.setText(this.titleText, titleAllGetValue);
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
                // Assigns the flags rather than ORing them: 0x8 alone attaches the listeners, and
                // because 0x8 is inside 0xd it also re-reads the title.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

}
