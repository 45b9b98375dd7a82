/*
 * Declares the views of the class-flags screen (a tab indicator and a view pager) and the two
 * values bound to it: a WisdomOnClassFlagsAct activity and a FlagRankViewModel. The constructor
 * also receives a title LinearLayout but does not store it. Subclasses implement both setters, and
 * the getters return the stored values. getOnclassFlagsIndicator and getOnclassFlagsVp return the
 * same view objects as indicator and pager.
 */
package com.lanvifen.wisdomclassstu.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.lanvifen.wisdomclassstu.act.wisdom.wisdomonclassflags.FlagRankViewModel;
import com.lanvifen.wisdomclassstu.act.wisdom.wisdomonclassflags.WisdomOnClassFlagsAct;

import net.lucode.hackware.magicindicator.MagicIndicator;

public abstract class WisdomOnClassFlagsBaseBinding extends ViewDataBinding {
  @NonNull
  public final MagicIndicator indicator;

  @NonNull
  public final ViewPager pager;

  /**
   * In WisdomOnClassFlagsBindingImpl, this is the activity that both title click targets finish.
   */
  @Bindable
  protected WisdomOnClassFlagsAct activity;

  @Bindable
  protected FlagRankViewModel flagsViewModel;

  protected WisdomOnClassFlagsBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MagicIndicator indicator, ViewPager pager, LinearLayout toolsFlagsTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.indicator = indicator;
    this.pager = pager;
  }

  public abstract void setActivity(@Nullable WisdomOnClassFlagsAct activity);

  public abstract void setFlagsViewModel(@Nullable FlagRankViewModel flagsViewModel);

  @Nullable
  public WisdomOnClassFlagsAct getActivity() {
    return activity;
  }

  @Nullable
  public FlagRankViewModel getFlagsViewModel() {
    return flagsViewModel;
  }

  /** The tab indicator under the name of its view id (onclass_flags_indicator). */
  @NonNull
  public MagicIndicator getOnclassFlagsIndicator() {
    return indicator;
  }

  /** The pager under the name of its view id (onclass_flags_vp). */
  @NonNull
  public ViewPager getOnclassFlagsVp() {
    return pager;
  }
}
