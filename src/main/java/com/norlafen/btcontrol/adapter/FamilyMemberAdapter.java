/*
 * Backs a list or grid of family member roles, showing each nickname and avatar with a delete icon
 * that is visible only in delete mode. updata installs a new list and leaves delete mode, and
 * setDeleleable toggles that mode. Both redraw through notifyDataSetChanged. Item views are reused
 * through a tagged holder.
 */
package com.norlafen.btcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norlafen.btcontrol.R;
import com.norlafen.code.business.ImageBusiness;
import com.norlafen.mode.RoleInfo;
import com.norlafen.view.CircleImageView;
import com.norlafen.view.text.CustomTextView;

import java.util.ArrayList;

public class FamilyMemberAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<RoleInfo> mRoleInfos;
    private boolean isDeleteable;
    private RoleInfo addRole;

    public FamilyMemberAdapter(Context context, ArrayList<RoleInfo> roleInfos) {
        this.mContext = context;
        this.mRoleInfos = roleInfos;
    }

    /**
     * The caller's list is kept as is, not copied, and addRole, when set, is appended to it as its
     * last entry. Leaving delete mode also triggers the redraw.
     */
    public void updata(ArrayList<RoleInfo> roleInfos) {
        this.mRoleInfos = roleInfos;
        if (addRole != null) {
            roleInfos.add(addRole);
        }
        setDeleleable(false);
    }

    public boolean isDeleteable() {
        return isDeleteable;
    }

    /**
     * Calls notifyDataSetChanged on every call, even when the flag is unchanged, so every visible
     * item updates its icon.
     */
    public void setDeleleable(boolean isDeleteable) {
        this.isDeleteable = isDeleteable;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is reported as empty, so the view asks for no items.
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

    /**
     * A new view is inflated only when no recycled one is given. It stores its child lookups in a
     * tagged ViewHolder, so later calls skip findViewById. The avatar is loaded from the role's
     * image path, falling back to default_head_image.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_family_member_view, null);
            holder.head = (CircleImageView) convertView.findViewById(R.id.member_head_image);
            holder.name = (CustomTextView) convertView.findViewById(R.id.member_name);
            holder.delete = (ImageView) convertView.findViewById(R.id.member_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(mRoleInfos.get(position).getNickname());
        ImageBusiness imageBusiness = new ImageBusiness(mContext);
        imageBusiness.setIcon(holder.head, mRoleInfos.get(position).getIcon_image_path(), R.mipmap.default_head_image);
        if (isDeleteable) {
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE instead of GONE keeps the icon's space, so items do not shift when delete
            // mode is toggled.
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
