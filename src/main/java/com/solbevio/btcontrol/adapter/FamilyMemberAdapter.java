/*
 * Backs a list or grid of family member roles, each cell showing avatar and nickname plus a delete
 * icon. One shared delete-mode flag decides whether every cell's delete icon is visible, and
 * changing it redraws all cells. The list is held by reference, not copied.
 */
package com.solbevio.btcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solbevio.btcontrol.R;
import com.solbevio.code.business.ImageBusiness;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.CircleImageView;
import com.solbevio.view.text.CustomTextView;

import java.util.ArrayList;

public class FamilyMemberAdapter extends BaseAdapter {
    
    private ArrayList<RoleInfo> mRoleInfos;
    private Context mContext;
    private boolean isDeleteable;
    private RoleInfo addRole;

    public FamilyMemberAdapter(Context context, ArrayList<RoleInfo> roles) {
        this.mContext = context;
        this.mRoleInfos = roles;
    }

    /**
     * Keeps the caller's list itself and appends addRole to it when one is set, so each such call
     * grows that list by one. Delete mode is also turned off.
     */
    public void updata(ArrayList<RoleInfo> leds) {
        this.mRoleInfos = leds;
        if (addRole != null) {
            this.mRoleInfos.add(addRole);
        }
        setDeleleable(false);
    }

    public boolean isDeleteable() {
        return isDeleteable;
    }

    /**
     * Every call triggers notifyDataSetChanged, so it also serves to redraw after updata changes
     * the list.
     */
    public void setDeleleable(boolean deleleable) {
        isDeleteable = deleleable;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells, and getItem then returns null.
        return mRoleInfos == null ? 0 : mRoleInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mRoleInfos == null ? null : mRoleInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Cells are recycled: views and holder are created only when no convertView is given, and
        // the holder is kept in the view's tag for later binds.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_family_member_view, null);
            holder.head = convertView.findViewById(R.id.member_head_image);
            holder.name = convertView.findViewById(R.id.member_name);
            holder.delete = convertView.findViewById(R.id.member_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(mRoleInfos.get(position).getNickname());
        new ImageBusiness(mContext).setIcon(holder.head, mRoleInfos.get(position).getIcon_image_path(), R.mipmap.default_head_image);
        // INVISIBLE rather than GONE keeps the icon's space, so cells keep the same layout in both
        // modes.
        if (isDeleteable) {
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.delete.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView delete;
        CustomTextView name;
        CircleImageView head;
    }

 
}
