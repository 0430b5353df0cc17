/*
 * Binds UpScaleFirstActivity's addFacility field for ButterKnife and clears it again. The
 * constructor finds the view by id under the given root, which is the window's decor view by
 * default, and throws if it is missing or not a TextView. unbind sets the field back to null.
 */
package com.solbevio.btcontrol.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbevio.btcontrol.R;

public class UpScaleFirstActivity_ViewBinding implements Unbinder {
  private UpScaleFirstActivity target;

  @UiThread
  public UpScaleFirstActivity_ViewBinding(UpScaleFirstActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpScaleFirstActivity_ViewBinding(UpScaleFirstActivity target, View source) {
    this.target = target;

    target.addFacility = Utils.findRequiredViewAsType(source, R.id.addFacility, "field 'addFacility'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpScaleFirstActivity target = this.target;
    // Because target is nulled on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addFacility = null;
  }
}
