/*
 * Supplies the rows of a settings list from two parallel lists that map each position to a title
 * string resource and an icon, with a 0 entry marking a grey spacer row. getView builds each row
 * and picks its extra widget by position or title: a cache-size label, a voice switch that reads
 * and writes DataEngine state for the current account, or a logout area. The logout area clears
 * the session, finishes the activities tracked by ActivityUtil and opens the login screen. Click
 * events the adapter receives are passed on to a listener the host registers.
 */
package com.solbevio.btcontrol.adapter;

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

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.account.LoginOrRegisterActivity;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.OnChangedListener;
import com.solbevio.code.util.ActivityUtil;
import com.solbevio.code.util.DataCleanManager;
import com.solbevio.code.util.ImageUtil;
import com.solbevio.code.util.LanguageUIUtil;
import com.solbevio.view.button.SwitchButton;
import com.solbevio.view.text.CustomTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置列表
 */
public class SettingAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Builds each row's layout; it is taken from the context given to the constructor.
     */
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Holds only the holder of the row most recently built, because getView overwrites it on every
     * call.
     */
    private ViewHolder viewHolder;
    /**
     * Title string resource per position; it must keep the same length and order as
     * settingDrawble, because getView reads both with the same index.
     */
    private List<Integer> settingName;
    private List<Integer> settingDrawble;
    private OnChangedListener changedListener;

    private View.OnClickListener clickListener;

    /**
     * Used to start the login screen and set its transition, so it must be a live Activity, not
     * only a Context.
     */
    private Activity activity;

    public SettingAdapter(Context context, Activity activity) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.activity = activity;
        initList();

    }

    /**
     * Spacers sit at indices 0, 5 and 10, which leaves the voice row at index 7 and the cache row
     * at index 11. getView tests those two numbers directly, so inserting or moving an entry here
     * means updating them too.
     */
    private void initList() {
        // 0 marks a separator row
        settingName = new ArrayList<>();
        settingName.add(0);
        settingName.add(R.string.settingAccount);
        settingName.add(R.string.device);
        settingName.add(R.string.settingUnit);
        settingName.add(R.string.settingWeightTip);
        settingName.add(0);
        settingName.add(R.string.settingFeedback);
        settingName.add(R.string.settingVoicePlay);

        settingName.add(R.string.settingAboutOkok);
        settingName.add(R.string.settingAgreement);
        settingName.add(0);
        settingName.add(R.string.settingClear);
        settingName.add(R.string.settingGoogleFit);
        settingName.add(R.string.settingFitBit);
        settingName.add(R.string.sync);

        settingDrawble = new ArrayList<>();
        settingDrawble.add(0);
        settingDrawble.add(R.mipmap.setting_accout);
        settingDrawble.add(R.mipmap.setting_device);
        settingDrawble.add(R.mipmap.setting_unit);
        settingDrawble.add(R.mipmap.setting_remind);
        settingDrawble.add(0);
        settingDrawble.add(R.mipmap.setting_feedback);
        settingDrawble.add(R.mipmap.setting_voice_play);
        settingDrawble.add(R.mipmap.setting_aboutokok);
        settingDrawble.add(R.mipmap.setting_protect);
        settingDrawble.add(0);
        settingDrawble.add(R.mipmap.setting_clear);
        settingDrawble.add(R.mipmap.setting_google_fit);
        settingDrawble.add(R.mipmap.fitbit_lager_icon);
        settingDrawble.add(R.mipmap.setting_synch);
    }

    @Override
    public int getCount() {
        // Both lists have 15 entries, so this returns 15.
        return (settingName == null) ? 0 : settingName.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the Integer title resource, or 0 for a spacer row.
        return (settingName == null) ? "" : settingName.get(position);
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel, e.g. 10 dp at density 2.0 gives
     * 20.5, which becomes 20, and at density 1.5 gives 15.5, which becomes 15.
     */
    public int dp2px(float value) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Spacer rows get a bare View that is 40 raw pixels high, with no holder and no icon
        // lookup, so settingDrawble's 0 at this index is never read.
        if (settingName.get(position) == 0) {
            View view = new View(mContext);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
            view.setBackgroundColor(Color.rgb(240, 240, 245));
            return view;
        }
        viewHolder = new ViewHolder();
        // A new row is inflated on every call and convertView is not reused, so no visibility or
        // listener state carries over from an earlier row.
        convertView = mInflater.inflate(R.layout.item_setting, parent, false);
        viewHolder.headImage = (ImageView) convertView.findViewById(R.id.item_setting_head_image);
        viewHolder.arrow = (ImageView) convertView.findViewById(R.id.item_setting_arrow);
        viewHolder.headName = (CustomTextView) convertView.findViewById(R.id.item_setting_head_name);
        viewHolder.value = (CustomTextView) convertView.findViewById(R.id.item_setting_value);
        viewHolder.wifi = (SwitchButton) convertView.findViewById(R.id.item_setting_wifi);
        viewHolder.leftLl = (LinearLayout) convertView.findViewById(R.id.left_ll);
        viewHolder.rightLl = (RelativeLayout) convertView.findViewById(R.id.right_rl);
        viewHolder.loginOutLl = (LinearLayout) convertView.findViewById(R.id.login_out_ll);
        viewHolder.lsatView = (View) convertView.findViewById(R.id.last_view);
        // For Arabic or Hebrew UI the arrow bitmap is mirrored so it points the other way.
        if (LanguageUIUtil.getInstance(mContext).isArOrIw()){
            viewHolder.arrow.setImageBitmap(ImageUtil.bitmapFlip(mContext, R.mipmap.to_details));
        }
        // Index 11 is the clear-cache row. If reading the cache size throws, the trace is printed
        // and the label keeps whatever text the layout gives it.
        if (position == 11) {
            viewHolder.value.setVisibility(View.VISIBLE);
            viewHolder.wifi.setVisibility(View.GONE);
            try {
                viewHolder.value.setText(DataCleanManager.getTotalCacheSize(mContext));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (position == 7) {
            viewHolder.value.setVisibility(View.GONE);
            viewHolder.wifi.setVisibility(View.VISIBLE);
            viewHolder.arrow.setVisibility(View.GONE);
            if (DataEngine.getInstance(mContext).getVoiceState(DataEngine.getInstance(mContext).getAccount().getId())) {
                viewHolder.wifi.setChecked(true);
            } else {
                viewHolder.wifi.setChecked(false);
            }
            viewHolder.wifi.setOnChangedListener(new SwitchButton.OnChangedListener() {
                @Override
                public void OnChanged(SwitchButton switchButton, boolean checkState) {
                    if (checkState) {
                        DataEngine.getInstance(mContext).setVoiceState(DataEngine.getInstance(mContext).getAccount().getId(), true);
                    } else {
                        DataEngine.getInstance(mContext).setVoiceState(DataEngine.getInstance(mContext).getAccount().getId(), false);
                    }
                }
            });
        } else if (settingName.get(position) == R.string.sync){
            viewHolder.value.setVisibility(View.INVISIBLE);
            viewHolder.loginOutLl.setVisibility(View.VISIBLE);
            viewHolder.wifi.setVisibility(View.GONE);
            viewHolder.lsatView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.value.setVisibility(View.INVISIBLE);
            viewHolder.wifi.setVisibility(View.GONE);
            viewHolder.arrow.setVisibility(View.VISIBLE);
        }
        viewHolder.leftLl.setGravity(Gravity.CENTER_VERTICAL);
        viewHolder.rightLl.setVisibility(View.VISIBLE);

        viewHolder.headImage.setImageResource(settingDrawble.get(position));
        viewHolder.headName.setText(settingName.get(position));
        // The logout listener is attached to every row, but it can only be tapped where the logout
        // area is shown.
        viewHolder.loginOutLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Clears the login and the visitor flag before the login screen starts with
                    // type 1.
                    DataEngine.getInstance(mContext).loginOut();
                    DataEngine.getInstance(mContext).setVisitor("CUR_IS_VISTOR", "");
                    Intent intent = new Intent(mContext, LoginOrRegisterActivity.class);
                    intent.putExtra("type", 1);
                    activity.startActivity(intent);
                    // Finishes the tracked activities so Back cannot return to the logged-in
                    // screens. The transition is set afterwards on the same activity that started
                    // the intent.
                    ActivityUtil.getInstance().finishAllActivity();
                    activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
        return convertView;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        changedListener = listener;
    }

    /**
     * Only onClick below uses this listener, and nothing happens until one is set.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    private class ViewHolder {
        ImageView headImage;
        ImageView arrow;
        CustomTextView headName;
        CustomTextView value;
        SwitchButton wifi;
        LinearLayout leftLl;
        RelativeLayout rightLl;
        LinearLayout loginOutLl;
        View lsatView;
    }
}
