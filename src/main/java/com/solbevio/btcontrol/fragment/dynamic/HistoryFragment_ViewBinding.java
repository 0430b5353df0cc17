/*
 * Binds HistoryFragment's five view fields to views looked up by id in the inflated layout. unbind
 * later clears them again. The fragment calls ButterKnife.bind after inflating, and unbind in
 * onDestroyView.
 */
package com.solbevio.btcontrol.fragment.dynamic;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solbevio.btcontrol.R;
import com.solbevio.view.text.CustomTextView;

public class HistoryFragment_ViewBinding implements Unbinder {
  private HistoryFragment target;

  @UiThread
  public HistoryFragment_ViewBinding(HistoryFragment target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or the view has a different type, so the
    // layout must contain all five views.
    target.weightType = Utils.findRequiredViewAsType(source, R.id.weightType, "field 'weightType'", CustomTextView.class);
    target.axungeType = Utils.findRequiredViewAsType(source, R.id.axungeType, "field 'axungeType'", CustomTextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.emptyTipText = Utils.findRequiredViewAsType(source, R.id.emptyTipText, "field 'emptyTipText'", TextView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyLayout, "field 'emptyLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryFragment target = this.target;
    // target is nulled before the fields are cleared, so a second unbind throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing recyclerView is what makes the fragment's handler and receiver null checks skip
    // their work after the view is destroyed.
    target.weightType = null;
    target.axungeType = null;
    target.recyclerView = null;
    target.emptyTipText = null;
    target.emptyLayout = null;
  }
}
