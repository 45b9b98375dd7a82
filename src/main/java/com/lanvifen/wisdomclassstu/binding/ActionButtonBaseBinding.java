/*
 * Declares an action button row of three views (a button, an icon and a label) and four bindable
 * values for a subclass to apply. The view references are fixed at construction. The values change
 * only through the abstract setters.
 */
package com.lanvifen.wisdomclassstu.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.lanvifen.wisdomclassstu.widgets.EkButton;

public abstract class ActionButtonBaseBinding extends ViewDataBinding {
  @NonNull
  public final EkButton actionButton;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView labelView;

  @Bindable
  protected String buttonText;

  @Bindable
  protected int iconResource;

  @Bindable
  protected String labelText;

  @Bindable
  protected View.OnClickListener clickHandler;

  protected ActionButtonBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EkButton actionButton, ImageView iconView, TextView labelView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.iconView = iconView;
    this.labelView = labelView;
  }

  /**
   * In ActionButtonBindingImpl each setter stores its value, marks it dirty and requests a rebind,
   * so the views change only when bindings execute.
   */
  public abstract void setClickHandler(@Nullable View.OnClickListener clickHandler);

  public abstract void setLabelText(@Nullable String labelText);

  public abstract void setIconResource(int iconResource);

  public abstract void setButtonText(@Nullable String buttonText);
}
