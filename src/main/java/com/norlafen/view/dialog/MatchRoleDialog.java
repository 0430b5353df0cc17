/*
 * Modal dialog that shows a weight reading with its unit above a four-column grid of RoleInfo
 * entries, and it can close itself after a delay. A Handler holds the auto-close Runnable, and
 * each close path removes it first, so a dialog the user closes does not also report a timeout.
 * Callers learn the outcome through two listeners: the grid listener gets the tapped role, and the
 * close listener gets onDialogClose for cancel or onDiaglogOverTime for the timer.
 */
package com.norlafen.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlafen.code.listener.OnDialogCloselisenter;
import com.norlafen.code.listener.OnGridItemClicklisenter;
import com.norlafen.code.util.ImageUtil;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.view.R;
import com.norlafen.view.adapter.MatchMemberAdapter;
import com.norlafen.view.text.CustomTextView;

import java.util.ArrayList;

public class MatchRoleDialog extends BaseDialog implements AdapterView.OnItemClickListener,
	View.OnClickListener, DialogInterface.OnCancelListener {
	
	private ArrayList<RoleInfo> roleInfos;
	private OnGridItemClicklisenter itemClicklisenter;
	private OnDialogCloselisenter dialogCloselisenter;
	private MatchMemberAdapter matchMemberAdapter;
	
	public MatchRoleDialog(Context _context, ArrayList<RoleInfo> roleInfos,float weight,String unit,byte type,int width, int height, boolean isClick) {
		super(_context);
		this.roleInfos = roleInfos;
		// Android calls the cancel listener on back press or cancel(), not on the dismiss() calls
		// used by the other close paths.
		dialog = new Dialog(_context, R.style.dialog_style);
		dialog.setOnCancelListener(this);
		View view = LayoutInflater.from(_context).inflate(
				R.layout.item_role_match, null);
		dialog.addContentView(view, new LinearLayout.LayoutParams(width, height));

		mViewHolder = new ViewHolder();
		mViewHolder.cancel = (ImageView) view.findViewById(R.id.match_cancel);
		mViewHolder.value = (CustomTextView) view.findViewById(R.id.match_value);
		mViewHolder.unit = (CustomTextView) view.findViewById(R.id.match_value_unit);
		mViewHolder.roles = (GridView) view.findViewById(R.id.match_role_gridview);
		mViewHolder.roles.setOnItemClickListener(this);
		mViewHolder.cancel.setOnClickListener(this);
		matchMemberAdapter = null;
		matchMemberAdapter = new MatchMemberAdapter(_context, this.roleInfos,
				ImageUtil.dip2px(_context, 50), ImageUtil.dip2px(_context, 90),
				isClick);
		mViewHolder.roles.setAdapter(matchMemberAdapter);
		mViewHolder.roles.setNumColumns(4);
		mViewHolder.roles.setVerticalSpacing(10);
		// The displayed number and its unit both come from StandardUtil, which converts weight
		// using unit and type.
		mViewHolder.value.setText(StandardUtil.getInstance(_context)
				.getWeightExchangeValue(weight, unit, type));
		mViewHolder.unit.setText(StandardUtil.getInstance(_context)
				.getWeightExchangeUnit());
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		mHandler.removeCallbacks(autoCloseRunable);
		if (dialogCloselisenter != null)
			dialogCloselisenter.onDialogClose();
	}

	/**
	 * Created during field initialisation, so it posts to the looper of the thread that constructs
	 * the dialog.
	 */
	private Handler mHandler = new Handler();

	/**
	 * The argument goes straight to postDelayed, which counts milliseconds, so 3000 closes the
	 * dialog after three seconds. Calling it again queues another post, and removeCallbacks later
	 * clears all of them.
	 */
	public void setDelayAutoClose(int delaySecond) {
		mHandler.postDelayed(autoCloseRunable, delaySecond);
	}

	/**
	 * On the timer path, the dialog closes through dismiss and then reports onDiaglogOverTime
	 * instead of onDialogClose.
	 */
	Runnable autoCloseRunable = new Runnable() {
		@Override
		public void run() {
			dismiss();
			if (dialogCloselisenter != null) {
				dialogCloselisenter.onDiaglogOverTime();
			}
		}

	};

	@Override
	public void dismiss() {
		mHandler.removeCallbacks(autoCloseRunable);
		if (dialog != null)
			dialog.dismiss();
	}

	private ViewHolder mViewHolder;

	private class ViewHolder {
		ImageView cancel;
		CustomTextView value,unit;
		GridView roles;
	}

	@Override
	public void onClick(View view) {
		mHandler.removeCallbacks(autoCloseRunable);
		dialog.dismiss();
		if (dialogCloselisenter != null) {
			dialogCloselisenter.onDialogClose();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mHandler.removeCallbacks(autoCloseRunable);
		if (itemClicklisenter != null) {
			// position indexes the same list handed to the adapter; this path reports only the
			// chosen role and does not call onDialogClose.
			itemClicklisenter.onItemClick(roleInfos.get(position), position);
		}
		dialog.dismiss();
	}

	public void setOnGridItemClicklisenter(OnGridItemClicklisenter l) {
		this.itemClicklisenter = l;
	}

	public void setDialogCloselisenter(OnDialogCloselisenter l) {
		this.dialogCloselisenter = l;
	}

	@Override
	public void showDialog() {
		if (dialog != null)
			dialog.show();
	}

}
