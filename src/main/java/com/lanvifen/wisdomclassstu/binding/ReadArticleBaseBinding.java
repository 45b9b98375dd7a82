/*
 * Declares the views of the article-reading screen (a progress view, the list and an included
 * title bar) and the ReadArticleViewModel bound to them. The constructor also receives a
 * FrameLayout controller view but does not store it. Subclasses supply setReadArticleViewModel,
 * and the getter returns the stored model.
 */
package com.lanvifen.wisdomclassstu.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvifen.wisdomclassstu.act.wisdom.works.readarticle.ReadArticleViewModel;
import com.lanvifen.wisdomclassstu.widgets.HwProgressView;

public abstract class ReadArticleBaseBinding extends ViewDataBinding {
  @NonNull
  public final HwProgressView progressView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TitleBarBinding titleBar;

  @Bindable
  protected ReadArticleViewModel readArticleViewModel;

  protected ReadArticleBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HwProgressView progressView, RecyclerView recyclerView, FrameLayout rawortViewController,
      TitleBarBinding titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressView = progressView;
    this.recyclerView = recyclerView;
    this.titleBar = titleBar;
    // Registers the title bar as contained in this binding, so a rebind that the title bar
    // requests goes through this one.
    setContainedBinding(this.titleBar);
  }

  public abstract void setReadArticleViewModel(@Nullable ReadArticleViewModel readArticleViewModel);

  @Nullable
  public ReadArticleViewModel getReadArticleViewModel() {
    return readArticleViewModel;
  }

  /** The list under the name of its view id (rawork_rv_work). */
  @NonNull
  public RecyclerView getRaworkRvWork() {
    return recyclerView;
  }
}
