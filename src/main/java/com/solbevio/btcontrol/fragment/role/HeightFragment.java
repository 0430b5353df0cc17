/*
 * Lets the user pick a height in centimetres or in feet and inches, chosen by the stored length
 * unit, where 1401 selects feet and inches. The centimetre wheel runs 50 to 300; the feet wheel
 * runs 0 to 10 and the inch wheel 0 to 11. Static fields keep the chosen values after the fragment
 * is gone: getModeMitr returns the centimetre value, and getModeInch converts feet and inches back
 * to centimetres.
 */
package com.solbevio.btcontrol.fragment.role;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.family.RoleAddActivity;
import com.solbevio.code.util.LogUtil;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.view.adapter.WheelViewAdapter;
import com.solbevio.view.wheel.TosAdapterView;
import com.solbevio.view.wheel.WheelView;

public class HeightFragment extends Fragment implements TosAdapterView.OnItemSelectedListener {
    private View mParentView;
    private ViewHolder mHolder;

    private RoleAddActivity instance;

    /**
     * Static and shared by all instances; value starts at 170 cm and is the source for the initial
     * feet and inch positions.
     */
    private static int value = 170;
    private static float feet;
    private static float inch;

    private WheelViewAdapter heightAdapter, feetAdapter, inchAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        instance = (RoleAddActivity) getActivity();
        if (PrefsUtil.getInstance(instance).getIntLengthUnit() == 1401) {
            mParentView = inflater.inflate(R.layout.item_role_inch_select_view, container, false);
            initInchView();
        } else {
            mParentView = inflater.inflate(R.layout.item_role_height_select_view, container, false);
            initCmView();
        }
        return mParentView;
    }

    private void initInchView() {
        mHolder = new ViewHolder();
        mHolder.feetView = (WheelView) mParentView.findViewById(R.id.height_select_wheel_view_feet);
        feetAdapter = new WheelViewAdapter(instance, 0, 10);
        feetAdapter.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // StandardUtil gives a fractional feet value; the feet wheel uses its whole part, and the
        // remainder becomes inches below, e.g. 5.5 feet gives position 5 and 0.5 * 12 = 6 inches.
        feet = StandardUtil.getInstance(instance).getExchangeLength(value, "cm", "feet");
        initWheelView(mHolder.feetView, feetAdapter, (int) feet - 0);
        mHolder.feetView.setOnItemSelectedListener(this);

        inch = (feet - (int) feet) * 12;

        mHolder.inchView = (WheelView) mParentView.findViewById(R.id.height_select_wheel_view_inch);
        inchAdapter = new WheelViewAdapter(instance, 0, 11);
        inchAdapter.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        initWheelView(mHolder.inchView, inchAdapter, Math.round(inch) - 0);
        mHolder.inchView.setOnItemSelectedListener(this);

    }

    private void initCmView() {
        mHolder = new ViewHolder();
        mHolder.heightView = (WheelView) mParentView.findViewById(R.id.height_select_wheel_view_height);
        heightAdapter = new WheelViewAdapter(instance, 50, 300);
        heightAdapter.setGravity(Gravity.CENTER);
        // The wheel starts at 50, so 170 cm sits at position 120.
        initWheelView(mHolder.heightView, heightAdapter, value - 50);
        mHolder.heightView.setOnItemSelectedListener(this);
    }

    private void initWheelView(WheelView wheelView, WheelViewAdapter adapter, int orignalValue) {
        wheelView.setBackgroundColor(Color.TRANSPARENT);
        wheelView.setAdapter(adapter);
        wheelView.setSelection(orignalValue);
        adapter.setTextColor(orignalValue, Color.WHITE, Color.parseColor("#A0ffffff"));
    }

    /**
     * Returns the centimetre value as last set by the centimetre wheel, or 170 if it was never
     * turned.
     */
    public static int getModeMitr() {
        return value;
    }

    /**
     * Converts whole feet and inches to centimetres separately, sums them, and truncates the
     * result. If that lies within 1 of value, value is kept so an unchanged pick does not drift: a
     * sum of 171 with value 170 returns 170, while 175 is returned as is.
     */
    public static int getModeInch(Context context) {
        StandardUtil util = StandardUtil.getInstance(context);
        // feet is cast to int because any fraction left from initInchView is already carried in
        // inch.
        int cm = (int) (util.getExchangeLength((int)feet, "feet", "cm") + util.getExchangeLength(inch, "inch", "cm"));
        int dex = cm - value;
        LogUtil.e("getModeInch", dex + "");
        if (dex ==0 || dex == 1 || dex == -1) {
            return value;
        } else {
            return cm;
        }

    }



    @Override
    public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
        // Unit 1401 is handled as feet/inch, whose wheels store whole numbers. Every other unit
        // updates the centimetre value.
        if (PrefsUtil.getInstance(instance).getIntLengthUnit() != 1401) {
            heightAdapter.setTextColor(position, Color.WHITE, Color.parseColor("#A0ffffff"));
            heightAdapter.setGravity(Gravity.CENTER);
            TextView text = (TextView)view;
            // Reads the number from the item text, so no 50 offset is applied.
            value = Integer.parseInt(text.getText().toString());
        } else {
            if (parent == mHolder.feetView) {
                feetAdapter.setTextColor(position, Color.WHITE, Color.parseColor("#A0ffffff"));
                feetAdapter.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                TextView text = (TextView) view;
                feet = Integer.parseInt(text.getText().toString());
            } else if (parent == mHolder.inchView) {
                inchAdapter.setTextColor(position, Color.WHITE, Color.parseColor("#A0ffffff"));
                inchAdapter.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                TextView text = (TextView) view;
                inch = Integer.parseInt(text.getText().toString());
            }
        }
    }

    @Override
    public void onNothingSelected(TosAdapterView<?> parent) {

    }

    class ViewHolder{
        WheelView heightView, feetView, inchView;
    }
}
