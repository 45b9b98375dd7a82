package com.lanvifen.wisdomclassstu.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Base binding for the work title bar (layout_title_bar): a title, a scoring indicator and the submit
 * button, whose text is the status text and which is enabled while submitting is allowed.
 */
public abstract class TitleBarBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnSubmit;

  @Bindable
  protected String title;

  @Bindable
  protected boolean scoring;

  @Bindable
  protected boolean submitEnabled;

  @Bindable
  protected String statusText;

  protected TitleBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnSubmit) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSubmit = btnSubmit;
  }

  public abstract void setTitle(@Nullable String title);

  public abstract void setScoring(boolean scoring);

  public abstract void setSubmitEnabled(boolean submitEnabled);

  public abstract void setStatusText(@Nullable String statusText);
}
