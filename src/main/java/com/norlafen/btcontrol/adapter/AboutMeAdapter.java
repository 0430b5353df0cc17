/*
 * Feeds a list of six profile rows (head image, nickname, sex, birthday, height, weight goal) from
 * a RoleInfo. The constructor builds fixed label and icon lists, then copies the role's fields
 * into a string array; updata swaps the role and refreshes. getView picks one of three row layouts
 * by position: head image, sex toggle, or text value with height and weight shown in the user's
 * units. Sex taps go to the OnChangedListener, and setHeadImage draws a bitmap into whichever view
 * currently shows the head row.
 */
package com.norlafen.btcontrol.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norlafen.btcontrol.R;
import com.norlafen.code.business.ImageBusiness;
import com.norlafen.code.listener.OnChangedListener;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.view.CircleImageView;
import com.norlafen.view.text.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class AboutMeAdapter extends BaseAdapter {
    /**
     * Label string resource ids, one per row; index i matches mDrawable and values.
     */
    private List<Integer> name;
    private List<Integer> mDrawable;
    /**
     * Null until a non-null RoleInfo arrives; getCount reports zero rows while it is null.
     */
    private String[] values;
    private Context context;
    private RoleInfo roleInfo;
    private LayoutInflater mInflater;
    private OnChangedListener l;

    private StandardUtil mStandardUtil;
    public AboutMeAdapter(Context context,RoleInfo roleInfo){
        this.context = context;
        this.roleInfo = roleInfo;
        mStandardUtil = StandardUtil.getInstance(context);
        mInflater = LayoutInflater.from(context);
        init();
        upRole();
    }

    /**
     * Written while binding row 2: 1 when the stored sex is 男, otherwise 0; the click listener
     * reads it later.
     */
    private int sexIndex;
    private void init(){
        name = new ArrayList<>();
        name.add(R.string.aboutHead);
        name.add(R.string.aboutNickname);
        name.add(R.string.aboutSex);
        name.add(R.string.aboutBirthday);
        name.add(R.string.aboutHeight);
        name.add(R.string.aboutWeightGoal);

        mDrawable = new ArrayList<>();
        mDrawable.add(R.mipmap.about_head);
        mDrawable.add(R.mipmap.about_nickname);
        mDrawable.add(R.mipmap.about_sex);
        mDrawable.add(R.mipmap.about_birthday);
        mDrawable.add(R.mipmap.about_height);
        mDrawable.add(R.mipmap.about_goal);
    }

    /**
     * Leaves values untouched when roleInfo is null, so updata(null) keeps showing the previous
     * role. Height and weight become strings by concatenation, e.g. a height of 170 becomes "170".
     */
    private void upRole(){
        if(roleInfo != null){
            values = new String[6];
        values[0] = roleInfo.getIcon_image_path();
        values[1] = roleInfo.getNickname();
        values[2] = roleInfo.getSex();
        values[3] = roleInfo.getBirthday();
        values[4] = roleInfo.getHeight()+"";
        values[5] = roleInfo.getWeight_goal()+"";
        }
    }

    public void updata(RoleInfo roleInfo){
        this.roleInfo = roleInfo;
        upRole();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows appear only once values is filled; the count is then the six labels.
        return name == null || values == null ? 0 : name.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the label resource id, not the displayed value.
        return name == null ?  null : name.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds whichever row getView bound last.
     */
    private ViewHolder holder;
    /**
     * Holds the row currently bound to position 0; setHeadImage draws into its head image.
     */
    private ViewHolder headHolder;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_about_me,parent,false);
            holder.head = (ImageView) convertView.findViewById(R.id.about_head_image);
            holder.headImage = (CircleImageView) convertView.findViewById(R.id.about_head);
            holder.arrow = (ImageView) convertView.findViewById(R.id.about_arrow);
            holder.name = (CustomTextView) convertView.findViewById(R.id.about_head_name);
            holder.value = (CustomTextView) convertView.findViewById(R.id.about_head_value);

            holder.sexLl = (FrameLayout) convertView.findViewById(R.id.sex_fl);
            holder.manIv = (ImageView) convertView.findViewById(R.id.man_iv);
            holder.womanIv = (ImageView) convertView.findViewById(R.id.woman_iv);

            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Tracks which recycled holder shows row 0; when that holder is reused for another row it
        // is dropped, so setHeadImage never draws into the wrong row.
        if(position == 0) headHolder = holder; else if(holder == headHolder) headHolder = null;
        holder.head.setImageResource(mDrawable.get(position));
        holder.name.setText(name.get(position));

        if(position == 0){
            holder.sexLl.setVisibility(View.INVISIBLE);
            holder.value.setVisibility(View.INVISIBLE);
            holder.headImage.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.VISIBLE);
            // Loads the image at the path in values[0] into the circular view, using the default
            // head drawable as fallback.
            ImageBusiness imageBusiness = new ImageBusiness(context);
            imageBusiness.setIcon(holder.headImage , values[0] , R.mipmap.default_head_image);
        }else if (position == 2){
            holder.arrow.setVisibility(View.INVISIBLE);
            holder.value.setVisibility(View.INVISIBLE);
            holder.headImage.setVisibility(View.INVISIBLE);
            holder.sexLl.setVisibility(View.VISIBLE);
            // Only the exact text 男 after trimming counts as man; any other value shows the woman
            // icon.
            if(values[2].trim().equals("男")){
                holder.manIv.setVisibility(View.VISIBLE);
                holder.womanIv.setVisibility(View.INVISIBLE);
                sexIndex = 1;
            }else{
                holder.manIv.setVisibility(View.INVISIBLE);
                holder.womanIv.setVisibility(View.VISIBLE);
                sexIndex = 0;
            }
            // Reports the sex the tap switches to: while the man icon shows (sexIndex 1) the
            // listener gets 0, otherwise 1. The shared sexIndex field is read at click time.
            holder.sexLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (l!= null){
                            if(sexIndex == 1)
                                l.OnChanged(view, 0);
                            else
                                l.OnChanged(view,1);
                    }
                }
            });
        }else{
            holder.value.setVisibility(View.VISIBLE);
            holder.sexLl.setVisibility(View.INVISIBLE);
            holder.headImage.setVisibility(View.INVISIBLE);
            holder.arrow.setVisibility(View.VISIBLE);

            // Null values show as empty text; rows 1 and 3 display the stored string unchanged.
            String value = values[position] == null ? "" : values[position];
            if(position == 4){
                // In inch mode the centimetre height goes through ExchangeUnitCmToFeetAndInch and
                // its two results are shown with ' and " marks, e.g. {5, 7} gives 5'7".
                if (PrefsUtil.getInstance(context).getIntLengthUnit() == PrefsUtil.INCH) {
                    int[] heights = mStandardUtil.ExchangeUnitCmToFeetAndInch(Float.parseFloat(values[position]));
                    value = heights[0] + "'" + heights[1] + "\"";
                } else {
                        value = values[position] + " cm";   //身高的数值
                }
            }else if(position == 5){  //体重目标
                // The stored weight goal is converted by getWeightExchangeValue and followed by
                // the unit string that getWeightExchangeUnit picks.
                value = mStandardUtil.getWeightExchangeValue(Float.parseFloat(values[position]),"",(byte) 1)+" "+context.getString(mStandardUtil.getWeightExchangeUnit());
            }
            holder.value.setText(value);
        }
        return convertView;
    }

    /**
     * Does nothing while no view is bound to the head row.
     */
    public void setHeadImage(Bitmap bitmap){
        if(headHolder != null)
            headHolder.headImage.setImageBitmap(bitmap);
    }

    /**
     * Caches one inflated row's views so recycled rows skip findViewById.
     */
    private class ViewHolder{
        ImageView head;
        CircleImageView headImage;
        ImageView arrow;
        CustomTextView name,value;

        /**
         * Holds the man and woman icons; visible only on row 2.
         */
        FrameLayout sexLl;
        ImageView  manIv,womanIv;

    }

    /**
     * While no listener is set, sex taps are ignored.
     */
    public void setOnChangedListener(OnChangedListener l){
        this.l = l;
    }
}
