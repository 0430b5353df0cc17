/*
 * Builds a fixed settings list from two parallel lists of resource ids, in which the values 0 and
 * 1 stand for a grey separator row and a padded bottom row. getView reads the value at each
 * position to choose one of three row kinds. Only the ordinary rows inflate item_setting. The
 * clear-cache row at position 10 also shows the current cache size, and the logout row is drawn
 * centred without its right part. Clicks passed to onClick go on to a listener set from outside.
 */
package com.norlafen.btcontrol.adapter;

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

import com.norlafen.btcontrol.R;
import com.norlafen.code.listener.OnChangedListener;
import com.norlafen.code.util.DataCleanManager;
import com.norlafen.code.util.ImageUtil;
import com.norlafen.code.util.LanguageUIUtil;
import com.norlafen.view.button.SwitchButton;
import com.norlafen.view.text.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class NoChineseSettingAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Row labels by position. The marker values 0 and 1 cannot clash with real entries because
     * Android resource ids are never that small.
     */
    private List<Integer> settingName;
    /**
     * Icon per row, kept at the same index as settingName. Both lists hold 17 entries, with the
     * markers at the same positions, so any new row must be inserted into both at the same index.
     */
    private List<Integer> settingDrawble;
    /**
     * Shared across calls and replaced on every ordinary row, so it only ever refers to the holder
     * of the last row inflated. It is never stored as a view tag.
     */
    private ViewHolder viewHolder;
    /**
     * Receives every click that reaches onClick; if it is null, clicks are dropped.
     */
    private View.OnClickListener clickListener;
    private OnChangedListener changedListener;

    public void setOnChangedListener(OnChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    private class ViewHolder {
        LinearLayout leftLl;
        RelativeLayout rightLl;
        ImageView headImage;
        ImageView arrow;
        CustomTextView headName;
        CustomTextView value;
        SwitchButton wifi;
    }

    public NoChineseSettingAdapter(Context context) {

        this.mInflater = LayoutInflater.from(context);
        mContext = context;
        initList();
    }

    /**
     * Entry 0 marks a separator row, entry 1 marks the bottom padding row.
     */
    private void initList() {
        settingName = new ArrayList<Integer>();
        settingName.add(0);
        settingName.add(R.string.settingAccount);
        settingName.add(R.string.device);
        settingName.add(R.string.settingUnit);
        settingName.add(R.string.settingWeightTip);
        settingName.add(0);
        settingName.add(R.string.settingFeedback);
        settingName.add(R.string.settingAboutNorlafen);
        settingName.add(R.string.settingAgreement);
        settingName.add(0);
        settingName.add(R.string.settingClear);
        settingName.add(R.string.settingGoogleFit);
        settingName.add(R.string.settingFitBit);
        settingName.add(R.string.sync);
        settingName.add(0);
        settingName.add(R.string.loginOut);
        settingName.add(1);

        settingDrawble = new ArrayList<Integer>();
        settingDrawble.add(0);
        settingDrawble.add(R.mipmap.setting_accout);
        settingDrawble.add(R.mipmap.setting_device);
        settingDrawble.add(R.mipmap.setting_unit);
        settingDrawble.add(R.mipmap.setting_remind);
        settingDrawble.add(0);
        settingDrawble.add(R.mipmap.setting_feedback);
        settingDrawble.add(R.mipmap.setting_aboutyunkang);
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
        return settingName == null ? 0 : settingName.size();
    }

    @Override
    public Object getItem(int position) {

        // Falls back to an empty string only when the list is null. Otherwise it returns the
        // Integer id or marker at that position.
        return settingName == null ? "" : settingName.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int dp2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 20 dp at density 2.625 gives
        // 52.5 + 0.5 = 53.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is ignored and a new view is built for every call, so a row of one kind is
        // never handed a recycled view of another kind.
        View accountView = null;
        if (settingName.get(position) == 0) {
            accountView = new View(mContext);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 40);
            accountView.setLayoutParams(params);
            accountView.setBackgroundColor(Color.rgb(240, 240, 245));
        } else if (settingName.get(position) == 1) {
            accountView = new LinearLayout(mContext);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            accountView.setLayoutParams(params);
            ((LinearLayout) accountView).setPadding(dp2px(20), dp2px(30), dp2px(36), dp2px(36));
            accountView.setBackgroundColor(Color.rgb(240, 240, 245));
        } else {
            viewHolder = new ViewHolder();
            accountView = mInflater.inflate(R.layout.item_setting, parent, false);
            viewHolder.headImage = (ImageView) accountView.findViewById(R.id.item_setting_head_image);
            viewHolder.arrow = (ImageView) accountView.findViewById(R.id.item_setting_arrow);
            viewHolder.headName = (CustomTextView) accountView.findViewById(R.id.item_setting_head_name);
            viewHolder.value = (CustomTextView) accountView.findViewById(R.id.item_setting_value);
            viewHolder.wifi = (SwitchButton) accountView.findViewById(R.id.item_setting_wifi);
            viewHolder.leftLl = (LinearLayout) accountView.findViewById(R.id.left_ll);
            viewHolder.rightLl = (RelativeLayout) accountView.findViewById(R.id.right_rl);
            // When isArOrIw() returns true, the arrow shows a flipped bitmap of to_details instead
            // of the layout's image.
            if (LanguageUIUtil.getInstance(mContext).isArOrIw()) {
                viewHolder.arrow.setImageBitmap(ImageUtil.bitmapFlip(mContext, R.mipmap.to_details));
            }
            // Row 10 is the "clear cache" entry, which shows the current cache size
            if (position == 10) {
                viewHolder.value.setVisibility(View.VISIBLE);
                viewHolder.wifi.setVisibility(View.GONE);
                // If computing the cache size throws, the exception is only printed and the value
                // keeps the text it had when inflated.
                try {
                    viewHolder.value.setText(DataCleanManager
                            .getTotalCacheSize(mContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // INVISIBLE rather than GONE keeps the value's space in the layout; the switch is
                // hidden on every row.
                viewHolder.value.setVisibility(View.INVISIBLE);
                viewHolder.wifi.setVisibility(View.GONE);
                viewHolder.arrow.setVisibility(View.VISIBLE);
            }
            // Compares the label id rather than the position, so the logout row keeps its centred
            // look wherever it sits in the list.
            if (settingName.get(position) == R.string.loginOut) {
                viewHolder.rightLl.setVisibility(View.GONE);
                viewHolder.leftLl.setGravity(Gravity.CENTER);
            } else {
                viewHolder.leftLl.setGravity(Gravity.CENTER_VERTICAL);
                viewHolder.rightLl.setVisibility(View.VISIBLE);
            }
            // Icon and label come from the same index in the two parallel lists.
            viewHolder.headImage.setImageResource(settingDrawble.get(position));
            viewHolder.headName.setText(settingName.get(position));

        }
        return accountView;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }

    }
}
