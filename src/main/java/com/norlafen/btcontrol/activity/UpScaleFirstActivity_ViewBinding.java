/*
 * ButterKnife binding for UpScaleFirstActivity: it looks up addFacility in the given view,
 * defaulting to the window's decor view, and assigns it to the activity's field. unbind clears
 * that field and the stored target, and a second unbind throws.
 */
package com.norlafen.btcontrol.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norlafen.btcontrol.R;

public class UpScaleFirstActivity_ViewBinding implements Unbinder {
  private UpScaleFirstActivity target;

  public UpScaleFirstActivity_ViewBinding(UpScaleFirstActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UpScaleFirstActivity_ViewBinding(UpScaleFirstActivity target, View source) {
    this.target = target;

    // The lookup is required, so binding fails if the layout has no addFacility view of type
    // TextView.
    target.addFacility = Utils.findRequiredViewAsType(source, R.id.addFacility, "field 'addFacility'", TextView.class);
  }

  @Override
  public void unbind() {
    UpScaleFirstActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addFacility = null;
  }
}
