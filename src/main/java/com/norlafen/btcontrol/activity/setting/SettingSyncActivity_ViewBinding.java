/*
 * Binds the SettingSyncActivity's swichBto field to its SwitchButton view and clears it on unbind.
 * The one-argument constructor looks the view up under the activity window's decor view.
 */
package com.norlafen.btcontrol.activity.setting;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norlafen.btcontrol.R;
import com.norlafen.view.button.SwitchButton;

public class SettingSyncActivity_ViewBinding implements Unbinder {
  private SettingSyncActivity target;

  public SettingSyncActivity_ViewBinding(SettingSyncActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingSyncActivity_ViewBinding(SettingSyncActivity target, View source) {
    this.target = target;

    target.swichBto = Utils.findRequiredViewAsType(source, R.id.swichBto, "field 'swichBto'", SwitchButton.class);
  }

  @Override
  public void unbind() {
    SettingSyncActivity target = this.target;
    // Nulling target here makes a second unbind throw instead of clearing the field again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swichBto = null;
  }
}
