package com.lanvifen.wisdomclassstu.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvifen.wisdomclassstu.act.wisdom.wisdomonclassflags.FlagRankViewModel;

/**
 * Base binding for the flag ranking page (frag_flags_rank). It exposes the list and holds the
 * FlagRankViewModel whose error state the concrete binding shows.
 */
public abstract class FlagRankFragBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @Bindable
  protected FlagRankViewModel viewModel;

  protected FlagRankFragBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  @Nullable
  public FlagRankViewModel getViewModel() {
    return viewModel;
  }

  public abstract void setViewModel(@Nullable FlagRankViewModel viewModel);
}
