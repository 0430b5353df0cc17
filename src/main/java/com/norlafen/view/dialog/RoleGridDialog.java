/*
 * Modal dialog that shows a four-column grid of RoleInfo entries with a cancel image. Tapping a
 * role passes it and its position to the grid listener and then closes the dialog, while the
 * cancel image only closes it. It has no timer or close listener, and it builds its adapter with
 * isClick set to false.
 */
package com.norlafen.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlafen.code.listener.OnGridItemClicklisenter;
import com.norlafen.code.util.ImageUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.view.R;
import com.norlafen.view.adapter.MatchMemberAdapter;

import java.util.ArrayList;

public class RoleGridDialog extends BaseDialog implements AdapterView.OnItemClickListener,View.OnClickListener{
	
	private ArrayList<RoleInfo> roleInfos;
	private OnGridItemClicklisenter itemClicklisenter;
	
	public RoleGridDialog(Context _context, ArrayList<RoleInfo> roleInfos,int width,int height){
		super(_context);
		this.roleInfos = roleInfos;
		// The dialog field is replaced here, so showDialog and dismiss act on this dialog_style
		// instance.
		dialog = new Dialog(_context, R.style.dialog_style);
	    View view = LayoutInflater.from(_context).inflate(R.layout.item_role_gridview, null);
	    dialog.addContentView(view, new LinearLayout.LayoutParams(width, height));
	    
	    GridView matchMemberView = (GridView) view.findViewById(R.id.role_gridview);
	    ImageView cancle = (ImageView) view.findViewById(R.id.role_cancel);
	    MatchMemberAdapter _adapter = new MatchMemberAdapter(_context, roleInfos, ImageUtil.dip2px(_context, 50),ImageUtil.dip2px(_context, 90),false);
	    matchMemberView.setAdapter(_adapter);
		matchMemberView.setNumColumns(4);
		matchMemberView.setVerticalSpacing(10);
	    matchMemberView.setOnItemClickListener(this);
	    cancle.setOnClickListener(this);
	}
	
	@Override
	public void dismiss() {
		if ( dialog != null)
			dialog.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(itemClicklisenter!=null){
			// position indexes the list given to the adapter, and the listener runs before the
			// dialog closes.
			itemClicklisenter.onItemClick(roleInfos.get(position),position);
		}
		dialog.dismiss();
	}
	
	public void setOnGridItemClicklisenter(OnGridItemClicklisenter l){
		this.itemClicklisenter = l;
	}
	
	@Override
	public void showDialog() {
		if (dialog != null)
			dialog.show();
	}
}
