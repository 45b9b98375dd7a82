package com.lanvifen.wisdomclassstu.binding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.lanvifen.wisdomclassstu.act.login.LocateAreaViewModel;

/**
 * Base binding for the county page of the area locating screen (frag_locate_area). It holds the
 * LocateAreaViewModel whose empty state the concrete binding shows.
 */
public abstract class LocateAreaBinding extends ViewDataBinding {
  @Bindable
  protected LocateAreaViewModel viewModel;

  protected LocateAreaBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @Nullable
  public LocateAreaViewModel getViewModel() {
    return viewModel;
  }

  public abstract void setViewModel(@Nullable LocateAreaViewModel viewModel);
}
