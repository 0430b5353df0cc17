/*
 * Lets the user pick a weight on a ruler wheel in the stored unit (kg, jin or lb) and hands it
 * back in kilograms. The constructor builds a styled dialog, and initValue places the ruler at the
 * role's saved weight or at a default, counted in tenths of the unit. Every ruler change rewrites
 * the value text. On confirm, onClick parses that text, converts it and records the unit code
 * before notifying l. showDialog must be called to display it.
 */
package com.norlafen.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlafen.btlib.util.WeightUnitUtil;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.view.R;
import com.norlafen.view.ruler.RulerWheel;
import com.norlafen.view.text.CustomTextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class WeightAddDialog extends BaseDialog implements View.OnClickListener, RulerWheel.OnWheelScrollListener {
    /**
     * Compared with PrefsUtil's stored weight unit; any other code is treated as kilograms.
     */
    private static final int UNIT_LB = 1401;
    private static final int UNIT_JIN = 1402;

    private float value;
    private byte scaleProperty;
    private String scaleValue;

    private ViewHolder mViewHolder;

    public WeightAddDialog(Context context, int width, int height) {
        super(context);

        // Replaces the inherited dialog with one using dialog_style before any content is added,
        // so the layout lands in the styled dialog.
        dialog = new Dialog(context, R.style.dialog_style);

        View layout = LayoutInflater.from(context).inflate(R.layout.item_weight_add, null);
        dialog.addContentView(layout, new LinearLayout.LayoutParams(width, height));

        mViewHolder = new ViewHolder();
        mViewHolder.addUnit = layout.findViewById(R.id.add_weight_ruler_unit);
        mViewHolder.value = layout.findViewById(R.id.add_weight_ruler_value);
        mViewHolder.cancel =  layout.findViewById(R.id.add_weight_cancel);
        mViewHolder.sure = layout.findViewById(R.id.add_sure);
        mViewHolder.rulerWheel = layout.findViewById(R.id.add_weight_ruler);

        mViewHolder.cancel.setOnClickListener(this);
        mViewHolder.sure.setOnClickListener(this);
        mViewHolder.rulerWheel.setScrollingListener(this);

        initValue();
    }

    @SuppressLint("SetTextI18n")
    private void initValue(){
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        // A fixed '.' separator keeps the shown text parseable by Float.valueOf in onClick
        // whatever the device locale.
        DecimalFormat f = new DecimalFormat("##0.0", symbols);
        int curUnit = PrefsUtil.getInstance(context).getIntWeightUnit();
        int maxValue = 0;
        float minValue = 0;
        // minValue is the ruler's starting position in tenths of a unit. A saved weight of 65.37
        // kg gives (int)653.7 = 653, while a saved weight under 1 kg counts as unset and takes the
        // default.
        if((int)(DataEngine.getInstance(context).getRoleData().getWeight())!=0) {
            minValue = (int) (DataEngine.getInstance(context).getRoleData().getWeight()*10); //初始参数
        }else{
            // With no saved weight, a role whose sex is "男" starts at 600 (60.0 kg) and any other
            // starts at 500 (50.0 kg).
            if(DataEngine.getInstance(context).getCurRole().getSex().equals("男"))
                minValue = 600.0f;
            else  minValue = 500.0f;
        }
        // Jin doubles the kilogram figure, so 653 becomes 1306 (130.6 jin). The ruler's upper
        // limits are 400.0 jin, 450.0 lb and 200.0 kg.
        if(curUnit == UNIT_JIN){
            minValue = 2*minValue;
            maxValue = 4000;
        }else if(curUnit ==UNIT_LB){
            // lb
            minValue = StandardUtil.getInstance(context).getExchangeWeight(minValue,"KG","LB");
            maxValue = 4500;
        }else{
            // kg
            maxValue = 2000;
        }
        mViewHolder.addUnit.setText(String.format(context.getString(R.string.roleDataAdd),
                context.getString(StandardUtil.getInstance(context).getWeightExchangeUnit())));
        // The ruler takes whole tenths, so a converted pound figure is rounded there, while the
        // text shows it to one decimal.
        mViewHolder.rulerWheel.setValue(Math.round(minValue), maxValue);
        mViewHolder.value.setText(f.format(minValue / 10.0f) + "");
    }

    public void dismiss() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    public float getValue(){
        return value;
    }

    public byte getScaleProperty(){return scaleProperty;}

    public String getScaleValue(){return scaleValue;}


    @Override
    public void onClick(View v) {
        if(v == mViewHolder.sure){
            int curUnit = PrefsUtil.getInstance(context).getIntWeightUnit();
            // The shown text, not the ruler position, is the chosen weight. scaleValue keeps it in
            // the display unit before value is converted to kilograms. scaleProperty becomes 1 for
            // kilograms, 9 for jin and 17 for pounds.
            value = Float.valueOf(mViewHolder.value.getText()==null?"0":mViewHolder.value.getText().toString());
            scaleProperty = 1;
            scaleValue = value+"";
            // 公斤 斤 磅切换
            if(curUnit==UNIT_JIN){
                value = WeightUnitUtil.JIN2KG(value);
                scaleProperty = 9;
            }else if(curUnit==UNIT_LB){
                value = WeightUnitUtil.LB2KG(value);
                scaleProperty = 17;
            }
            // 添加监听
            if (null != l) {
                l.onClick(v);
            }
        }
        // Also runs for the cancel view, which closes the dialog without changing value or
        // notifying l.
        dismiss();
    }

    @Override
    public void onScrollingStarted(RulerWheel wheel) {

    }

    @Override
    public void onScrollingFinished(RulerWheel wheel) {

    }

    @Override
    public void onChanged(RulerWheel wheel, int oldValue, int newValue) {
        // newValue is in tenths, so 1306 shows as 130.6, which is the text that onClick later
        // parses.
        mViewHolder.value.setText(String.valueOf(newValue / 10.0f));
    }

    public void showDialog(){
        if (null != dialog) {
            dialog.show();
        }
    }

    private class ViewHolder{
        CustomTextView addUnit;
        CustomTextView value;
        ImageView cancel;
        ImageView sure;
        RulerWheel rulerWheel;
    }
}
