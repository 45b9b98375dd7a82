/*
 * Binds an area-locating screen to a LocateAreaViewModel: locateText shows the model's observable
 * location text, and a tap on the search row calls loadAreas. Changes arrive three ways:
 * setLocateViewModel, a change event from the observed text field, or invalidateAll. Each of them
 * sets a bit in mDirtyFlags before a rebind. executeBindings then re-reads the text and moves the
 * observer registration to whichever field the current model holds. It attaches the click listener
 * only on a full refresh.
 */
package com.lanvifen.wisdomclassstu.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.lanvifen.wisdomclassstu.R;
import com.lanvifen.wisdomclassstu.act.login.LocateAreaViewModel;
import com.lanvifen.wisdomclassstu.listener.PositionClickListener;

public class LocateBindingImpl extends LocateBaseBinding implements PositionClickListener.ItemClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // These views are looked up by id rather than bound and take array slots 3 to 7, after the
        // root (0), the search row (1) and the location text (2).
        sViewsWithIds.put(R.id.tools_locate_area_header, 3);
        sViewsWithIds.put(R.id.locate_iv_back, 4);
        sViewsWithIds.put(R.id.locate_tv_search, 5);
        sViewsWithIds.put(R.id.locate_iv_location_left, 6);
        sViewsWithIds.put(R.id.locate_result_container, 7);
    }
    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * Bits: 0x1 observed text changed, 0x2 view model replaced, 0x4 full refresh. The field is -1
     * until the constructor's invalidateAll sets 0x4.
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private final View.OnClickListener searchClickListener;

    public LocateBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private LocateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reserves one observable slot, index 0, which holds the location text field.
        super(bindingComponent, root, 1
                , (LinearLayout) bindings[1]
                , (ImageView) bindings[4]
                , (ImageView) bindings[6]
                , (FrameLayout) bindings[7]
                , (TextView) bindings[2]
                , (TextView) bindings[5]
                , (RelativeLayout) bindings[3]
        );
        this.searchLayout.setTag(null);
        this.locateText.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // setRootTag attaches this binding to the root view. The listener created next calls back
        // onItemClick with position 1, so a single callback method can tell clickable views apart
        // by number.
        setRootTag(root);
        // listeners
        searchClickListener = new PositionClickListener(this, 1);
        invalidateAll();
    }
    @Override
    public final void onItemClick(int position, View v) {
        boolean flag = false;
        switch(position) {
            case 1: {

                // The view model field is read at click time, so a tap before a model is set, or
                // after it is cleared to null, does nothing.
                flag = (locateViewModel != null);
                if (flag) {
                    locateViewModel.loadAreas();
                }
                break;
            }        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSearchText((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSearchText(ObservableField<String> SearchText, int fieldId) {
        // fieldId 0 is a whole-value change of the ObservableField. Only that case marks the text
        // dirty and returns true, which leads to a rebind.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }


    @Override
    public void setLocateViewModel(@Nullable LocateAreaViewModel LocateViewModel) {
        this.locateViewModel = LocateViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LocateAreaViewModel locateViewModel = this.locateViewModel;
        ObservableField<String> searchText = null;
        java.lang.String searchTextAllGetValue = null;

        // 0x7 means a text change, a new model or a full refresh, and any of them leads to
        // re-reading the text. Example: setting a null model leaves searchText null, so slot 0's
        // registration is dropped and locateText receives null.
        if ((dirtyFlags & 0x7L) != 0) {



                if (locateViewModel != null) {
                    // read locateViewModel.locationText
                    searchText = locateViewModel.getLocationText();
                }
                // Registering on every pass moves the observer off a previous model's field and
                // onto the current one.
                updateRegistration(0, searchText);


                if (searchText != null) {
                    // read locateViewModel.locationText.get()
                    searchTextAllGetValue = searchText.get();
                }
        }
        // The listener object never changes, so it is attached only on a full refresh.
        if ((dirtyFlags & 0x4L) != 0) {

            this.searchLayout.setOnClickListener(searchClickListener);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            TextViewBindingAdapter.setText(this.locateText, searchTextAllGetValue);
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
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

}
