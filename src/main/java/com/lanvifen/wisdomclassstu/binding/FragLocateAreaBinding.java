/*
 * Connects a LocateAreaViewModel's four observable fields to the default empty-state views of the
 * locate-area layout, and redraws only the parts whose dirty bits are set. The setter and the
 * field-change callback set bits in mDirtyFlags under the object lock and request a rebind.
 * executeBindings then takes and clears those bits, reads each observable again and registers it
 * in its slot, so that later changes to it call onFieldChange. The 0x20 bit set by invalidateAll
 * makes every block run once, and that pass is the only place the click listener is attached. The
 * view model may be null, in which case every read falls back to null and the empty view is
 * hidden.
 */
package com.lanvifen.wisdomclassstu.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.act.login.LocateAreaViewModel;

/**
 * Binds frag_locate_area: the default view (binding_1, laid out like common_view_default) shows the view
 * model's empty image (binding_2), message (binding_3) and button text (binding_4, hidden when null) while
 * emptyVisible is true; its button loads the area picker.
 */
public class FragLocateAreaBinding extends LocateAreaBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The county list goes into slot 5 of the six-slot bindings array by its id; the
        // constructor reads only slots 0 to 4, so this class keeps no field for it.
        sViewsWithIds.put(R.id.locate_area_rv_county, 5);
    }
    @NonNull
    private final View rootLayout;
    @NonNull
    private final View defaultView;
    @NonNull
    private final ImageView defaultIcon;
    @NonNull
    private final TextView defaultLabel;
    @NonNull
    private final TextView defaultButton;
    /**
     * Bits: 0x1 empty message, 0x2 empty image, 0x4 button text, 0x8 empty visible, 0x10 view model
     * set, 0x20 full refresh.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final View.OnClickListener defaultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click before setViewModel, or after it was given null, does nothing.
            if (viewModel != null) {
                viewModel.loadAreas();
            }
        }
    };

    public FragLocateAreaBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Slots 0 to 4 are the root and the four tagged default views, and slot 5 is the county
        // list found by its id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private FragLocateAreaBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four observable slots: 0 empty message, 1 empty image, 2 button text, 3 empty visible.
        super(bindingComponent, root, 4);
        this.rootLayout = (View) bindings[0];
        this.rootLayout.setTag(null);
        this.defaultView = (View) bindings[1];
        this.defaultView.setTag(null);
        this.defaultIcon = (ImageView) bindings[2];
        this.defaultIcon.setTag(null);
        this.defaultLabel = (TextView) bindings[3];
        this.defaultLabel.setTag(null);
        this.defaultButton = (TextView) bindings[4];
        this.defaultButton.setTag(null);
        // invalidateAll runs last, after every view field is assigned, so the first
        // executeBindings pass can touch all of them.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only fieldId 0 from one of the four slots marks a field dirty. For example, slot 2
        // (button text) sets 0x4, which the 0x34 mask picks up. Returning true asks for a rebind.
        if (fieldId == 0 && localFieldId >= 0 && localFieldId < 4) {
            synchronized (this) {
                mDirtyFlags |= (1L << localFieldId);
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable LocateAreaViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x10 is part of every field mask, so a new model makes all four fields be read and
            // registered again against it.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the bits in one locked step means a change that arrives during
            // binding sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LocateAreaViewModel viewModel = this.viewModel;
        // 0x31 is the message bit 0x1 plus the view-model bit 0x10 plus the full-refresh bit 0x20;
        // the masks 0x32, 0x34 and 0x38 follow the same pattern for the other fields.
        if ((dirtyFlags & 0x31L) != 0) {
            ObservableField<String> emptyMessage = viewModel != null ? viewModel.getEmptyMessage() : null;
            // Registering null when there is no model drops the listener on the previous model's
            // field.
            updateRegistration(0, emptyMessage);
            TextViewBindingAdapter.setText(defaultLabel, emptyMessage != null ? emptyMessage.get() : null);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            ObservableField<Integer> emptyImage = viewModel != null ? viewModel.getEmptyImage() : null;
            updateRegistration(1, emptyImage);
            Integer image = emptyImage != null ? emptyImage.get() : null;
            // A null or 0 value clears the icon, because 0 is never a valid resource id.
            if (image != null && image != 0) {
                defaultIcon.setImageResource(image);
            } else {
                defaultIcon.setImageDrawable(null);
            }
        }
        if ((dirtyFlags & 0x34L) != 0) {
            ObservableField<String> buttonText = viewModel != null ? viewModel.getButtonText() : null;
            updateRegistration(2, buttonText);
            String text = buttonText != null ? buttonText.get() : null;
            TextViewBindingAdapter.setText(defaultButton, text);
            // Only null hides the button; an empty string leaves it visible with no text.
            defaultButton.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            ObservableField<Boolean> emptyVisible = viewModel != null ? viewModel.getEmptyVisible() : null;
            updateRegistration(3, emptyVisible);
            // A null field or a null value both count as false, so the empty view stays GONE until
            // the field holds true.
            boolean visible = emptyVisible != null && Boolean.TRUE.equals(emptyVisible.get());
            defaultView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            defaultButton.setOnClickListener(defaultClickListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including the 0x20 bit left by invalidateAll before the first
            // pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigning rather than OR-ing is enough here, because 0x20 alone matches every mask
            // in executeBindings.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }
}
