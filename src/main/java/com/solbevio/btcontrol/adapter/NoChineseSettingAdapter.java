/*
 * Builds the rows of a non-Chinese settings list from two parallel lists of resource ids, where
 * the values 0 and 1 act as markers instead of real ids. getView reads the entry at a position and
 * returns one of three things: a plain gray spacer for 0, a padded gray footer for 1, or an
 * inflated item_setting row with icon, name, optional value and arrow. Row clicks reach a
 * registered View.OnClickListener through onClick. The two lists are filled once in the
 * constructor and never change afterwards.
 */
package com.solbevio.btcontrol.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solbevio.btcontrol.R;
import com.solbevio.code.listener.OnChangedListener;
import com.solbevio.code.util.DataCleanManager;
import com.solbevio.code.util.ImageUtil;
import com.solbevio.code.util.LanguageUIUtil;
import com.solbevio.view.button.SwitchButton;
import com.solbevio.view.text.CustomTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoChineseSettingAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<Integer> settingName;//每个item的头文件和名字
    /**
     * Must keep the same length and order as settingName, because getView reads both lists with
     * the same position; a 0 or 1 here only pads the row so the indexes line up.
     */
    private List<Integer> settingDrawble;//每个item的头部图标
    /**
     * Holds only the most recently built row's views; a new holder is created on every getView
     * call and is not attached to the row view.
     */
    private ViewHolder viewHolder;
    private OnChangedListener changedListener;//wifi打开关闭监听
    private View.OnClickListener clickListener;//点击监听

    public NoChineseSettingAdapter(Context context) {
        super();
        mInflater = LayoutInflater.from(context);
        mContext = context;
        initList();
    }

    /**
     * Android resource ids are never 0 or 1, so those values can serve as row-type markers: each 0
     * separates a group with a spacer and the final 1 adds the footer. The list ends up with 17
     * entries.
     */
    private void initList() {
        //设置头部名字
        settingName = new ArrayList<>();
        settingName.add(0);
        settingName.add(R.string.settingAccount);
        settingName.add(R.string.device);
        settingName.add(R.string.settingUnit);
        settingName.add(R.string.settingWeightTip);//称重提醒
        settingName.add(0);
        settingName.add(R.string.settingFeedback);
        settingName.add(R.string.settingAboutOkok);
        settingName.add(R.string.settingAgreement);
        settingName.add(0);
        // This entry lands at index 10, which is the position getView checks to show the cache
        // size; inserting or removing any entry above it moves that row.
        settingName.add(R.string.settingClear);
        settingName.add(R.string.settingGoogleFit);
        settingName.add(R.string.settingFitBit);
        settingName.add(R.string.sync);
        settingName.add(0);
        settingName.add(R.string.loginOut);
        settingName.add(1);
        //设置头部图标
        settingDrawble = new ArrayList<>();
        settingDrawble.add(0);
        settingDrawble.add(R.mipmap.setting_accout);

        settingDrawble.add(R.mipmap.setting_device);
        settingDrawble.add(R.mipmap.setting_unit);
        settingDrawble.add(R.mipmap.setting_remind);

        settingDrawble.add(0);
        settingDrawble.add(R.mipmap.setting_feedback);
        settingDrawble.add(R.mipmap.setting_aboutokok);
        settingDrawble.add(R.mipmap.setting_protect);

        settingDrawble.add(0);
        settingDrawble.add(R.mipmap.setting_clear);
        settingDrawble.add(R.mipmap.setting_google_fit);
        settingDrawble.add(R.mipmap.fitbit_lager_icon);
        settingDrawble.add(R.mipmap.setting_synch);

        settingDrawble.add(0);
        settingDrawble.add(R.mipmap.out_login_icon);
        settingDrawble.add(1);
    }

    @Override
    public int getCount() {
        // Counts every entry, markers included, so spacers and the footer take up list positions
        // like any other row.
        return settingName == null ? 0 : settingName.size();
    }

    @Override
    public Object getItem(final int position) {
        // Returns the boxed resource id or marker value, or an empty string if the list was never
        // built.
        return settingName == null ? "" : (Serializable) settingName.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel, e.g. 20 dp at density 2.0 gives
     * 20*2+0.5 = 40.5, which becomes 40.
     */
    public int dp2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (settingName.get(position) == 0) {
            View view = new View(mContext);
            // The spacer height of 40 is in raw pixels, not dp, so it gets visually thinner on
            // denser screens.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
            view.setBackgroundColor(Color.rgb(240, 240, 245));
            return view;
        } else if (settingName.get(position) == 1) {
            LinearLayout ll = new LinearLayout(mContext);
            ll.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Footer padding goes through dp2px, so it keeps the same visual size at every
            // density.
            ll.setPadding(dp2px(20), dp2px(30), dp2px(36), dp2px(36));
            ll.setBackgroundColor(Color.rgb(240, 240, 245));
            return ll;
        }
        viewHolder = new ViewHolder();
        // A fresh row is inflated on every call and convertView is ignored, so returning spacer
        // views for marker positions never hands a mismatched view back to this branch.
        convertView = mInflater.inflate(R.layout.item_setting, parent, false);
        viewHolder.headImage = (ImageView) convertView.findViewById(R.id.item_setting_head_image);
        viewHolder.arrow = (ImageView) convertView.findViewById(R.id.item_setting_arrow);
        viewHolder.headName = (CustomTextView) convertView.findViewById(R.id.item_setting_head_name);
        viewHolder.value = (CustomTextView) convertView.findViewById(R.id.item_setting_value);
        viewHolder.wifi = (SwitchButton) convertView.findViewById(R.id.item_setting_wifi);
        viewHolder.leftLl = (LinearLayout) convertView.findViewById(R.id.left_ll);
        viewHolder.rightLl = (RelativeLayout) convertView.findViewById(R.id.right_rl);
        // Under the language check isArOrIw, the arrow is replaced by a mirrored bitmap of
        // to_details.
        if (LanguageUIUtil.getInstance(mContext).isArOrIw()) {
            viewHolder.arrow.setImageBitmap(ImageUtil.bitmapFlip(mContext, R.mipmap.to_details));
        }
        switch (position) {
            // Shows the current total cache size as text. If computing it throws, the trace is
            // printed and the value keeps the layout's default text. Arrow visibility is left as
            // the layout defines it.
            case 10://清理缓存
                viewHolder.value.setVisibility(View.VISIBLE);
                viewHolder.wifi.setVisibility(View.GONE);
                try {
                    viewHolder.value.setText(DataCleanManager.getTotalCacheSize(mContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // INVISIBLE rather than GONE keeps the value's space in the row, so names and
                // arrows stay aligned across rows.
                viewHolder.value.setVisibility(View.INVISIBLE);
                viewHolder.wifi.setVisibility(View.GONE);
                //隐藏value和switch按钮，显示箭头
                viewHolder.arrow.setVisibility(View.VISIBLE);
                break;
        }
        //退出登录item不显示右侧内容
        if (settingName.get(position) == R.string.loginOut) {
            viewHolder.rightLl.setVisibility(View.GONE);
            viewHolder.leftLl.setGravity(Gravity.CENTER);
        } else {
            viewHolder.leftLl.setGravity(Gravity.CENTER_VERTICAL);
            viewHolder.rightLl.setVisibility(View.VISIBLE);
        }
        // Uses the matching icon from the parallel list; for example position 15 gives
        // out_login_icon together with the loginOut name.
        viewHolder.headImage.setImageResource(settingDrawble.get(position));
        viewHolder.headName.setText(settingName.get(position));

        return convertView;
    }

    public void setOnChangedListener(OnChangedListener changeListener) {
        changedListener = changeListener;
    }

    public void setOnClickListener(View.OnClickListener viewListener) {
        clickListener = viewListener;
    }

    /**
     * Forwards any click to the listener registered through setOnClickListener, or does nothing if
     * none is set.
     */
    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    private class ViewHolder {
        ImageView headImage;//item头图标
        ImageView arrow;//右箭头
        CustomTextView headName;//item名字
        CustomTextView value;//item值
        SwitchButton wifi;//打开关闭按钮
        LinearLayout leftLl;
        RelativeLayout rightLl;
    }
}
