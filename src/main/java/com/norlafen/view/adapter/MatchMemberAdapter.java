/*
 * Builds each grid cell in code as a vertical LinearLayout holding a CircleImageView over a
 * single-line text. The holder is stored in the cell's tag, so recycled cells skip the building.
 * getView reads the RoleInfo at the position: a role with id 0 gets the add icon and text, and any
 * other role gets its avatar, loaded through ImageBusiness, and its nickname. The adapter works on
 * the caller's list object itself, never a copy, so the add cell it appends is visible to the
 * caller.
 */
package com.norlafen.view.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlafen.code.business.ImageBusiness;
import com.norlafen.mode.RoleInfo;
import com.norlafen.view.CircleImageView;
import com.norlafen.view.R;
import com.norlafen.view.text.CustomTextView;

import java.util.ArrayList;

/**
 * Grid cells of the role dialogs: a round avatar over the nickname. With isClick the adapter
 * appends an empty RoleInfo (id 0) to the given list itself, shown as the "add member" cell, so
 * the dialog's roleInfos.get(position) also finds that cell.
 */
public class MatchMemberAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * The caller's list, which the constructor may extend.
     */
    private final ArrayList<RoleInfo> mRoleInfos;
    private final int mImageSize;
    private final int mItemHeight;

    /**
     * @param imgPx  avatar size in px
     * @param itemPx cell height in px
     */
    public MatchMemberAdapter(Context context, ArrayList<RoleInfo> roleInfos, int imgPx, int itemPx, boolean isClick) {
        mContext = context;
        mRoleInfos = roleInfos;
        mImageSize = imgPx;
        mItemHeight = itemPx;
        if (isClick) {
            // Appended on every construction with isClick, so building a second adapter on the
            // same list adds a second add cell.
            mRoleInfos.add(new RoleInfo());
        }
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return mRoleInfos == null ? 0 : mRoleInfos.size();
    }

    @Override
    public RoleInfo getItem(int position) {
        return mRoleInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        CircleImageView head;
        TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout cell = new LinearLayout(mContext);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            // The cell's parent is the grid, so it takes AbsListView parameters; its height is
            // fixed to mItemHeight.
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
            holder = new ViewHolder();
            holder.head = new CircleImageView(mContext);
            cell.addView(holder.head, new LinearLayout.LayoutParams(mImageSize, mImageSize));
            holder.name = new CustomTextView(mContext);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.name.setSingleLine(true);
            holder.name.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 4 dp converted to px for the gap between avatar and name.
            nameParams.topMargin = Math.round(4 * mContext.getResources().getDisplayMetrics().density);
            cell.addView(holder.name, nameParams);
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RoleInfo info = mRoleInfos.get(position);
        // Id 0 marks the add cell, so any role whose id is 0 shows the add icon and text instead
        // of its own.
        if (info.getId() == 0) {
            holder.head.setImageResource(R.mipmap.role_add);
            holder.name.setText(R.string.add_role);
        } else {
            // A new ImageBusiness is made for each bind, with default_head_image as the resource
            // passed along with the path.
            new ImageBusiness(mContext).setIcon(holder.head, info.getIcon_image_path(), R.mipmap.default_head_image);
            holder.name.setText(info.getNickname());
        }
        return convertView;
    }
}
