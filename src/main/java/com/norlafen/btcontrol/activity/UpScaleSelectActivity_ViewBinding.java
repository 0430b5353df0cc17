/*
 * Puts the RecyclerView whose id is recyclerView into UpScaleSelectActivity's recyclerView field,
 * and clears that field again when unbind is called.
 */
package com.norlafen.btcontrol.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norlafen.btcontrol.R;

public class UpScaleSelectActivity_ViewBinding implements Unbinder {
  private UpScaleSelectActivity target;

  public UpScaleSelectActivity_ViewBinding(UpScaleSelectActivity target) {
    // Looks the view up under the window's decor view, so the activity's layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public UpScaleSelectActivity_ViewBinding(UpScaleSelectActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    UpScaleSelectActivity target = this.target;
    // After the first unbind, target is null, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
