/*
 * Pushes four values onto an action button row: the button's text and visibility, its click
 * handler, the icon resource and the label text. Each setter stores its value, sets one bit in
 * mDirtyFlags and requests a rebind. executeBindings later takes and clears those bits under the
 * lock and touches only the views whose bits are set. invalidateAll sets a separate bit that every
 * update block accepts, so the constructor's call to it makes the first pass apply all four
 * values.
 */
package com.lanvifen.wisdomclassstu.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lanvifen.wisdomclassstu.util.ViewBindingAdaptersKt;
import com.lanvifen.wisdomclassstu.widgets.EkButton;

public class ActionButtonBindingImpl extends ActionButtonBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final LinearLayout rootLayout;
    /**
     * Bits: 0x1 label, 0x2 icon, 0x4 click handler, 0x8 button text, 0x10 full refresh. The field
     * starts as -1 (every bit) until the constructor's invalidateAll narrows it to 0x10.
     */
    private long mDirtyFlags = -1L;

    public ActionButtonBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The four views of the inflated tree go into an array: index 0 is the root LinearLayout,
        // 1 the icon, 2 the label and 3 the button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ActionButtonBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (EkButton) bindings[3]
                , (ImageView) bindings[1]
                , (TextView) bindings[2]
        );
        // Tags are cleared once the views are found; setRootTag then attaches this binding to the
        // root view.
        this.actionButton.setTag(null);
        this.iconView.setTag(null);
        this.labelView.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    public void setClickHandler(@Nullable View.OnClickListener ClickHandler) {
        this.clickHandler = ClickHandler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setLabelText(@Nullable String LabelText) {
        this.labelText = LabelText;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setIconResource(int IconResource) {
        this.iconResource = IconResource;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setButtonText(@Nullable String ButtonText) {
        this.buttonText = ButtonText;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags in one locked step, so a setter that runs during this
            // pass leaves its bit for the next pass instead of having it wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String labelText = this.labelText;
        int iconResource = this.iconResource;
        View.OnClickListener clickHandler = this.clickHandler;
        java.lang.String buttonText = this.buttonText;
        boolean buttonTextNull = false;
        int actionButtonVISIBILITYVISIBLEActionButtonVISIBILITYGONE = 0;

        // 0x18 means the button text changed or a full refresh was requested. Example:
        // setButtonText(null) sets 0x8, so the button gets null text and View.GONE; any non-null
        // text, even an empty one, gives View.VISIBLE.
        if ((dirtyFlags & 0x18L) != 0) {
                buttonTextNull = (buttonText == null);
            if((dirtyFlags & 0x18L) != 0) {
                if(buttonTextNull) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
                // hide the button when no text is set
                actionButtonVISIBILITYVISIBLEActionButtonVISIBILITYGONE = ((buttonTextNull) ? (View.GONE) : (View.VISIBLE));
        }
        // 0x14 means the click handler changed or a full refresh was requested; a null handler is
        // handed to setOnClickListener unchanged.
        if ((dirtyFlags & 0x14L) != 0) {

            this.actionButton.setOnClickListener(clickHandler);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            TextViewBindingAdapter.setText(this.actionButton, buttonText);
            this.actionButton.setVisibility(actionButtonVISIBILITYVISIBLEActionButtonVISIBILITYGONE);
        }
        // 0x12 means the icon changed or a full refresh was requested; if the icon was never set,
        // setImageRes receives the int default 0.
        if ((dirtyFlags & 0x12L) != 0) {

            ViewBindingAdaptersKt.setImageRes(this.iconView, iconResource);
        }
        if ((dirtyFlags & 0x11L) != 0) {

            TextViewBindingAdapter.setText(this.labelView, labelText);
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
        // Replaces the flags rather than ORing them: 0x10 alone matches every mask in
        // executeBindings, so all views are rewritten.
        synchronized(this) {
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

}
