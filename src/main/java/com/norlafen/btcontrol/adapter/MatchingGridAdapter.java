/*
 * Shows a grid of roles, each cell a nickname with a round head image, plus one extra trailing
 * cell that invites adding a role. The list is held by reference and swapped wholesale through
 * update. getView tells the trailing cell apart only by comparing the position with getCount.
 */
package com.norlafen.btcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlafen.btcontrol.R;
import com.norlafen.code.business.ImageBusiness;
import com.norlafen.mode.RoleInfo;
import com.norlafen.view.CircleImageView;

import java.util.List;

public class MatchingGridAdapter extends BaseAdapter {

    private List<RoleInfo> mRoleInfos;
    private Context mContext;

    public MatchingGridAdapter(Context context,List<RoleInfo> arrayList) {
        super();
        mContext=context;
        mRoleInfos = arrayList;
    }

    /**
     * Replaces the held list and redraws the grid; passing null makes getCount return 0, so even
     * the add cell disappears.
     */
    public void update(List<RoleInfo> roleInfo) {
        mRoleInfos=roleInfo;
        notifyDataSetChanged();
    }

    /**
     * One extra cell at the end holds the "add role" entry.
     */
    @Override
    public int getCount() {
        // For example, 3 roles give 4 cells: positions 0 to 2 are roles and position 3 is the add
        // cell.
        return mRoleInfos == null ? 0 : mRoleInfos.size()+1;
    }

    @Override
    public RoleInfo getItem(int position) {
        return mRoleInfos.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    /**
     * Stored as the row's tag so that a recycled cell reuses its views without calling
     * findViewById again.
     */
    private class ViewHolder{
        private TextView nameText;
        private CircleImageView headImg;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.matching_grid_item, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
            holder.headImg = (CircleImageView) convertView.findViewById(R.id.headImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With 3 roles getCount is 4, so position 3 takes this branch. Both branches set the text
        // and the image, because a recycled cell may still show another cell's content.
        if (position==getCount()-1){
            holder.nameText.setText(R.string.add_role);
            holder.headImg.setImageResource(R.mipmap.role_add);
        }else {
            RoleInfo info=mRoleInfos.get(position);
            holder.nameText.setText(info.getNickname());
            // Hands the role's icon path and the default_head_image resource to ImageBusiness,
            // which fills headImg.
            new ImageBusiness(mContext).setIcon(holder.headImg,info.getIcon_image_path(),R.mipmap.default_head_image);
        }

        return convertView;
    }
}
