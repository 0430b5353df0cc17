/*
 * Feeds a ListView on the settings screen from two parallel lists, one of string ids and one of
 * drawable ids, built once in the constructor according to the UI language. getView turns a 0
 * entry into a plain gray spacer and every other entry into a freshly inflated row. In the Chinese
 * UI, position 4 gets a switch that reads and stores the voice-play state for the current account,
 * and the last row shows a logout bar. The logout handler ends the session, clears the visitor
 * flag and restarts at LoginOrRegisterActivity.
 */
package com.norlafen.btcontrol.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.account.LoginOrRegisterActivity;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.OnChangedListener;
import com.norlafen.code.util.ActivityUtil;
import com.norlafen.code.util.LanguageUIUtil;
import com.norlafen.view.button.SwitchButton;
import com.norlafen.view.text.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater mInflater;
    private ViewHolder viewHolder;
    private View.OnClickListener l;
    private OnChangedListener changedListener;
    private List<Integer> settingName;
    private List<Integer> settingDrawble;
    private Activity activity;

    public SettingAdapter(Context mContext,Activity activity) {
        this.mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.activity = activity;
        initList();
    }

    /**
     * getView indexes both lists with the same position, so they must keep the same length and
     * order. The Chinese UI has 7 entries: spacer, account, unit, feedback, voice play, about,
     * agreement. Other languages have 6: spacer, account, unit, feedback, agreement, about.
     */
    private void initList() {
        settingName = new ArrayList<>();
        // 0 is not a resource id; getView treats it as the marker for the spacer row.
        settingName.add(0);
        settingName.add(R.string.settingAccount);
        settingName.add(R.string.settingUnit);
        settingName.add(R.string.settingFeedback);
        if (LanguageUIUtil.getInstance(mContext).isChinese()) {
            settingName.add(R.string.settingVoicePlay);
            settingName.add(R.string.settingAboutNorlafen);
            settingName.add(R.string.settingAgreement);
        } else {
            settingName.add(R.string.settingAgreement);
            settingName.add(R.string.settingAboutNorlafen);
        }
        settingDrawble = new ArrayList<>();
        settingDrawble.add(0);
        settingDrawble.add(R.mipmap.setting_accout);
        settingDrawble.add(R.mipmap.setting_unit);
        settingDrawble.add(R.mipmap.setting_feedback);

        if (LanguageUIUtil.getInstance(mContext).isChinese()) {
            settingDrawble.add(R.mipmap.setting_voice_play);
            settingDrawble.add(R.mipmap.setting_aboutyunkang);
            settingDrawble.add(R.mipmap.setting_protect);
        } else {
            settingDrawble.add(R.mipmap.setting_protect);
            settingDrawble.add(R.mipmap.setting_aboutyunkang);
        }
    }

    @Override
    public int getCount() {
        return settingName == null ? 0 : settingName.size();
    }

    @Override
    public Object getItem(int position) {
        return settingName == null ? "" : settingName.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Converts dp to pixels, rounding to the nearest value: at density 1.5, 15 dp gives 15 × 1.5 +
     * 0.5 = 23.0, which truncates to 23.
     */
    public int dp2px(float dpValue) {
        final float scale = this.mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The spacer row has width -1 (MATCH_PARENT), a height of 40 raw pixels and a light gray
        // background, with no holder or listeners.
        if (settingName.get(position) == 0) {
            View v = new View(mContext);
            v.setLayoutParams(new AbsListView.LayoutParams(-1, 40));
            v.setBackgroundColor(Color.rgb(240, 240, 245));
            return v;
        } else {
            // convertView is never reused: each call inflates a new row. The shared viewHolder
            // field is overwritten each time, so it refers only to the last row built.
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_setting, parent, false);
            viewHolder.headImage = (ImageView) convertView.findViewById(R.id.item_setting_head_image);
            viewHolder.arrow = (ImageView) convertView.findViewById(R.id.item_setting_arrow);
            viewHolder.headName = (CustomTextView) convertView.findViewById(R.id.item_setting_head_name);
            viewHolder.value = (CustomTextView) convertView.findViewById(R.id.item_setting_value);
            viewHolder.wifi = (SwitchButton) convertView.findViewById(R.id.item_setting_wifi);
            viewHolder.leftLl = convertView.findViewById(R.id.left_ll);
            viewHolder.rightLl = convertView.findViewById(R.id.right_rl);
            viewHolder.loginOutLl = convertView.findViewById(R.id.login_out_ll);
            viewHolder.lsatView = convertView.findViewById(R.id.last_view);
            // Position 4 is voice play only in the Chinese UI; in other languages it is the
            // agreement row and takes the arrow branch. The switch starts from the state stored
            // for the current account id, and each toggle writes the new state back for that id.
            if (position == 4 && LanguageUIUtil.getInstance(mContext).isChinese()){
                viewHolder.value.setVisibility(View.GONE);
                viewHolder.wifi.setVisibility(View.VISIBLE);
                viewHolder.arrow.setVisibility(View.GONE);
                if (DataEngine.getInstance(mContext).getVoiceState(DataEngine.getInstance(mContext).getAccount().getId())){
                    viewHolder.wifi.setChecked(true);
                }else {
                    viewHolder.wifi.setChecked(false);
                }
                viewHolder.wifi.setOnChangedListener(new SwitchButton.OnChangedListener() {
                    @Override
                    public void OnChanged(SwitchButton v, boolean checkState) {
                       if (checkState){
                           DataEngine.getInstance(mContext).setVoiceState(DataEngine.getInstance(mContext).getAccount().getId(),true);
                       }else {
                           DataEngine.getInstance(mContext).setVoiceState(DataEngine.getInstance(mContext).getAccount().getId(),false);
                       }
                    }
                });
            }else {
                // Rows without a switch keep the value slot's space with INVISIBLE, hide the
                // switch and show the arrow.
                viewHolder.value.setVisibility(View.INVISIBLE);
                viewHolder.wifi.setVisibility(View.GONE);
                viewHolder.arrow.setVisibility(View.VISIBLE);
            }
            viewHolder.leftLl.setGravity(Gravity.CENTER_VERTICAL);
            viewHolder.rightLl.setVisibility(View.VISIBLE);
            // Icon and name come from the same index in the two parallel lists.
            viewHolder.headImage.setImageResource(settingDrawble.get(position));
            viewHolder.headName.setText(settingName.get(position));
            // The logout bar is turned on only for the last index: 6 in the Chinese UI, 5
            // otherwise.
            if (LanguageUIUtil.getInstance(mContext).isChinese()) {
                if (position == 6) {
                    viewHolder.loginOutLl.setVisibility(View.VISIBLE);
                }
            } else {
                if (position == 5) {
                    viewHolder.loginOutLl.setVisibility(View.VISIBLE);
                }
            }
            viewHolder.loginOutLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The session is ended and the visitor flag cleared before
                    // LoginOrRegisterActivity starts with type 1. Then the activities tracked by
                    // ActivityUtil are finished, and the slide transition is set last, after the
                    // startActivity call it applies to.
                    DataEngine.getInstance(mContext).loginOut();
                    DataEngine.getInstance(mContext).setVisitor("CUR_IS_VISTOR", "");
                    Intent intent = new Intent(mContext, LoginOrRegisterActivity.class);
                    intent.putExtra("type",1);
                    activity.startActivity(intent);
                    ActivityUtil.getInstance().finishAllActivity();
                    activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            });
            return convertView;
        }
    }

    public void setOnChangedListener(OnChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    public void setOnClickListener(View.OnClickListener l) {
        this.l = l;
    }

    /**
     * Forwards clicks to the listener given to setOnClickListener, and does nothing if none was
     * set.
     */
    @Override
    public void onClick(View v) {
        if (l != null) {
            l.onClick(v);
        }
    }

    /**
     * Views of one inflated item_setting row, filled in getView.
     */
    private class ViewHolder {
        CustomTextView value;
        ImageView headImage;
        CustomTextView headName;
        ImageView arrow;
        SwitchButton wifi;
        LinearLayout leftLl;
        RelativeLayout rightLl;
        LinearLayout loginOutLl;
        View lsatView;
    }
}
