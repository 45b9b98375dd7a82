/*
 * Holds a RecyclerView and the FlagRankViewModel bound to it. The view is fixed at construction,
 * while the view model changes only through the abstract setter a subclass implements and is read
 * back through the getter.
 */
package com.lanvifen.wisdomclassstu.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvifen.wisdomclassstu.act.wisdom.wisdomonclassflags.FlagRankViewModel;

public abstract class FlagsListBaseBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @Bindable
  protected FlagRankViewModel flagsViewModel;

  protected FlagsListBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  public abstract void setFlagsViewModel(@Nullable FlagRankViewModel flagsViewModel);

  @Nullable
  public FlagRankViewModel getFlagsViewModel() {
    return flagsViewModel;
  }

}
