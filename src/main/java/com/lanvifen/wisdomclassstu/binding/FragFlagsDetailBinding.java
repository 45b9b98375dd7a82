/*
 * Keeps the included default view in step with a FlagRankViewModel. Setting the view model, or a
 * change in one of its three watched observables, sets a bit in mDirtyFlags and asks for a rebind.
 * executeBindings then takes and clears the flags and refreshes only the parts whose bits are set.
 * The list is only handed to the base class; nothing here fills it. Flag access is synchronized
 * because the setter, the field listeners and executeBindings all touch the flags.
 */
package com.lanvifen.wisdomclassstu.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.act.wisdom.wisdomonclassflags.FlagRankViewModel;

/**
 * Binds frag_flags_detail: the list flag_details_rv, and the included default view (common_view_default) that shows
 * the view model's image and empty tip while detailState is -1 (empty or failed).
 */
public class FragFlagsDetailBinding extends FlagsListBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 of the mapped views is the root, slot 1 the included common_view_default and slot
        // 2 flag_details_rv; the 3 matches the count given to mapBindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, new String[]{"common_view_default"}, new int[]{1}, new int[]{R.layout.common_view_default});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.flag_details_rv, 2);
    }
    @NonNull
    private final View rootLayout;
    @NonNull
    private final ActionButtonBaseBinding defaultView;
    /**
     * Bits: 0x1 state, 0x2 image, 0x4 message, 0x8 view model set, 0x10 full refresh.
     */
    private long mDirtyFlags = -1L;

    public FragFlagsDetailBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private FragFlagsDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observable slots: 0 state, 1 image, 2 message.
        super(bindingComponent, root, 3, (RecyclerView) bindings[2]);
        this.rootLayout = (View) bindings[0];
        this.rootLayout.setTag(null);
        this.defaultView = (ActionButtonBaseBinding) bindings[1];
        setContainedBinding(this.defaultView);
        setRootTag(root);
        // Only the full-refresh bit is set, so the first pass fills every part even with no view
        // model: the default view is hidden, icon 0, no text.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only whole-value changes (fieldId 0) of slots 0..2 count, and slot n sets bit 1<<n; an
        // image change in slot 1 sets 0x2. Anything else returns false.
        if (fieldId == 0 && localFieldId >= 0 && localFieldId < 3) {
            synchronized (this) {
                mDirtyFlags |= (1L << localFieldId);
            }
            return true;
        }
        return false;
    }

    @Override
    public void setFlagsViewModel(@Nullable FlagRankViewModel ViewModel) {
        // Bit 0x8 is in every mask below, so a new view model refreshes all three parts.
        this.flagsViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a change that arrives during the
            // rebind sets a fresh bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        FlagRankViewModel viewModel = this.flagsViewModel;
        // 0x19 is state 0x1, view model 0x8 and full refresh 0x10.
        if ((dirtyFlags & 0x19L) != 0) {
            ObservableInt state = viewModel != null ? viewModel.getDetailState() : null;
            // Slot 0 now listens to the current state observable. null, when there is no view
            // model, drops the old listener.
            updateRegistration(0, state);
            // Only -1 shows the default view; any other state, or no view model, hides it.
            boolean failed = state != null && state.get() == -1;
            defaultView.getRoot().setVisibility(failed ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            ObservableInt image = viewModel != null ? viewModel.getImageRes() : null;
            updateRegistration(1, image);
            defaultView.setIconResource(image != null ? image.get() : 0);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            ObservableField<String> message = viewModel != null ? viewModel.getEmptyTip() : null;
            updateRegistration(2, message);
            defaultView.setLabelText(message != null ? message.get() : null);
        }
        // Runs the included binding's pending changes now instead of on its own later pass.
        executeBindingsOn(defaultView);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The binding also counts as pending while the included view still has changes to run.
        return defaultView.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // A plain assignment is enough here: 0x10 is in every mask, so other bits need not be
            // kept.
            mDirtyFlags = 0x10L;
        }
        defaultView.invalidateAll();
        requestRebind();
    }
}
