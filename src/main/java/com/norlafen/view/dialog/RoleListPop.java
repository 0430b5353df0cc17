/*
 * Builds one row per entry of roles, each tagged with its RoleInfo, then appends the fixed guest
 * and add-member rows; every row uses this class as its click listener. onClick tells the fixed
 * rows apart by identity and the role rows by tag. A null roles list leaves only the two fixed
 * rows.
 */
package com.norlafen.view.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlafen.code.business.ImageBusiness;
import com.norlafen.mode.RoleInfo;
import com.norlafen.view.R;

import java.util.List;

/**
 * Drop-down under the avatar for switching the role: one row per role, then "guest" and "add
 * member". A role row reports checkRoleResult(role), "add member" checkRoleResult(null), "guest"
 * visitorRoleResult(); each closes the list.
 */
public class RoleListPop extends BasePopudialog implements View.OnClickListener {

	public interface RoleCheckImp {
		/** role is null for "add member". */
		void checkRoleResult(RoleInfo role);

		void visitorRoleResult();
	}

	private RoleCheckImp roleCheckImp;
	private View visitorRow;
	private View addRow;

	public RoleListPop(Activity activity, List<RoleInfo> roles) {
		super(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View rootView = inflater.inflate(R.layout.pop_role_list, null);
		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout items = (LinearLayout) rootView.findViewById(R.id.role_list_items);
		if (roles != null) {
			// One ImageBusiness serves every role row. Each row first shows the default head
			// image, then setIcon is given the role's icon path along with the same default
			// resource.
			ImageBusiness imageBusiness = new ImageBusiness(activity);
			for (RoleInfo role : roles) {
				View row = addRow(inflater, items, R.mipmap.default_head_image, role.getNickname());
				imageBusiness.setIcon((ImageView) row.findViewById(R.id.role_icon),
						role.getIcon_image_path(), R.mipmap.default_head_image);
				// onClick turns this tag back into the RoleInfo. A row without a tag would report
				// null, the same as add member.
				row.setTag(role);
			}
		}
		visitorRow = addRow(inflater, items, R.mipmap.vis_man, activity.getString(R.string.visitor));
		addRow = addRow(inflater, items, R.mipmap.role_add, activity.getString(R.string.add_role));
	}

	private View addRow(LayoutInflater inflater, LinearLayout items, int iconRes, String name) {
		// Inflating with items as parent but attachToRoot false keeps the row's layout params.
		// addView then attaches the row in order.
		View row = inflater.inflate(R.layout.item_pop_role, items, false);
		((ImageView) row.findViewById(R.id.role_icon)).setImageResource(iconRes);
		((TextView) row.findViewById(R.id.role_name)).setText(name);
		row.setOnClickListener(this);
		items.addView(row);
		return row;
	}

	public void setRoleCheckImp(RoleCheckImp roleCheckImp) {
		this.roleCheckImp = roleCheckImp;
	}

	public void showPop(View anchor) {
		showAsDropDown(anchor);
	}

	@Override
	public void onClick(View v) {
		// The list closes even when no roleCheckImp is set.
		dismiss();
		if (roleCheckImp == null)
			return;
		if (v == visitorRow) {
			roleCheckImp.visitorRoleResult();
		} else if (v == addRow) {
			roleCheckImp.checkRoleResult(null);
		} else {
			roleCheckImp.checkRoleResult((RoleInfo) v.getTag());
		}
	}
}
