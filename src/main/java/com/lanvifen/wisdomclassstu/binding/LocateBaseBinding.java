/*
 * Exposes the search row and the location text of an area-locating screen, plus the
 * LocateAreaViewModel bound to them. The constructor receives seven views but keeps only
 * searchLayout and locateText as fields. It accepts the header, the back and left-location icons,
 * the search label and the result container without storing them. Subclasses supply
 * setLocateViewModel.
 */
package com.lanvifen.wisdomclassstu.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.lanvifen.wisdomclassstu.act.login.LocateAreaViewModel;

public abstract class LocateBaseBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout searchLayout;

  @NonNull
  public final TextView locateText;

  @Bindable
  protected LocateAreaViewModel locateViewModel;

  protected LocateBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout searchLayout, ImageView locateIvBack, ImageView locateIvLocationLeft,
      FrameLayout locateResultContainer, TextView locateText, TextView locateTvSearch,
      RelativeLayout toolsLocateAreaHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.searchLayout = searchLayout;
    this.locateText = locateText;
  }

  public abstract void setLocateViewModel(@Nullable LocateAreaViewModel locateViewModel);
}
