/*
 * Dialog for entering a visitor role's sex, birthday and height, starting from defaults and saved
 * through DataEngine. The constructor inflates the layout at the given size, binds the views and
 * clicks, then fills mRoleInfo and the labels with the defaults. Tapping the sex area toggles
 * between two icons. The birthday and height rows open bottom pickers whose confirm listener
 * updates both the label and mRoleInfo. A caller wires sure and skip and then calls saveRole.
 */
package com.norlafen.btcontrol.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlafen.btcontrol.R;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.CustomToast;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.code.util.TimeUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.view.dialog.BaseDialog;
import com.norlafen.view.dialog.DateSelectDialog;
import com.norlafen.view.dialog.HeightSelectDialog;
import com.norlafen.view.text.CustomTextView;

public class VisAddRoleDilog extends BaseDialog implements View.OnClickListener {

    private ImageView logo;
    private FrameLayout sexFl;
    private CustomTextView age;
    private CustomTextView height;
    private LinearLayout rootLl;
    /**
     * Public so the owner can attach its own listeners; this class sets none on sure or skip.
     */
    public TextView sure;
    public TextView skip;
    private LinearLayout ageLL;
    private LinearLayout heightLl;
    private ImageView women;
    private ImageView men;
    private CustomTextView sexTip;
    private CustomTextView brithdayTip;
    private CustomTextView heightTip;
    private DataEngine dataEngine;
    /**
     * Length unit read once from PrefsUtil at creation. It is compared with PrefsUtil.INCH for the
     * label and with PrefsUtil.METRIC for the picker mode.
     */
    private int unit;
    /**
     * Holds the values being edited. The pickers and the sex toggle write here, and saveRole fills
     * in the remaining fields.
     */
    private RoleInfo mRoleInfo;
    private DateSelectDialog mDateSelectDialog;
    private HeightSelectDialog mHeightSelectDialog;

    public VisAddRoleDilog(Context context, int width, int height) {
        super(context);
        View v = LayoutInflater.from(context).inflate(R.layout.visitor_add_role_layout,null);
        dialog.addContentView(v,new LinearLayout.LayoutParams(width,height));
        initView(v);
        initValue(v);
    }

    private void initView(View v) {
        logo = (ImageView) v.findViewById(R.id.vis_logo_iv);
        sexFl = (FrameLayout) v.findViewById(R.id.sex_fl);
        age = v.findViewById(R.id.age_ctv);
        height = v.findViewById(R.id.height_ctv);
        sure = v.findViewById(R.id.ok_ctv);
        skip = v.findViewById(R.id.skip_tv);
        ageLL = v.findViewById(R.id.brithday_ll);
        heightLl = v.findViewById(R.id.height_ll);
        women = v.findViewById(R.id.woman_iv);
        men = v.findViewById(R.id.man_iv);
        rootLl = v.findViewById(R.id.vis_root_ll);
        sexTip = v.findViewById(R.id.ctv_vis_sex);
        brithdayTip = v.findViewById(R.id.ctv_vis_birithday);
        heightTip = v.findViewById(R.id.ctv_vis_height);

        sexTip.setText(v.getContext().getString(R.string.aboutSex) +": ");
        brithdayTip.setText(v.getContext().getString(R.string.aboutBirthday) +": ");
        heightTip.setText(v.getContext().getString(R.string.aboutHeight) +": ");

        sexFl.setOnClickListener(this);
        ageLL.setOnClickListener(this);
        heightLl.setOnClickListener(this);

    }

    private void initValue(View v) {
        dataEngine = DataEngine.getInstance(v.getContext());
        unit = PrefsUtil.getInstance(v.getContext()).getIntLengthUnit();

        mRoleInfo = new RoleInfo();

        // Defaults are birthday 1991-01-01, height 165 and sex 女, set on both the labels and
        // mRoleInfo so they agree before any edit. With INCH, the 165 cm is shown as feet'inches"
        // through StandardUtil.
        age.setText("1991-01-01");
        if (unit == PrefsUtil.INCH) {
            int[] size = StandardUtil.getInstance(v.getContext()).ExchangeUnitCmToFeetAndInch(Float.valueOf(165));
            height.setText(size[0] + "'" + size[1] + "\"");
        } else {
            height.setText("165" + " cm");
        }

        mRoleInfo.setSex("女");
        mRoleInfo.setBirthday("1991-01-01");
        mRoleInfo.setHeight(165);
    }

    @Override
    public void onClick(View v) {
        // The women icon's visibility holds the toggle state. If it is visible, the dialog
        // switches to the man icon, sex 男 and the man logo; otherwise it switches back to the
        // woman icon, 女 and the woman logo.
        if (v == sexFl) {
            if (women.getVisibility() == View.VISIBLE) {
                women.setVisibility(View.GONE);
                men.setVisibility(View.VISIBLE);
                mRoleInfo.setSex("男");
                logo.setImageResource(R.mipmap.vis_man);

            } else {
                women.setVisibility(View.VISIBLE);
                men.setVisibility(View.GONE);
                mRoleInfo.setSex("女");
                logo.setImageResource(R.mipmap.vis_woman);
            }
        } else if (v == ageLL) {
            onDateSelectDialog(v);
        } else if (v == heightLl) {
            onHeightSelectDialog(v);
        }
    }

    /**
     * Marks the role as the visitor, with id -1, the visitor nickname and the current time. isSkip
     * is set to 1 only when completed is false; otherwise it keeps the value the new RoleInfo
     * started with.
     */
    public void saveRole(boolean completed){
        mRoleInfo.setId(-1);
        mRoleInfo.setNickname(context.getString(R.string.visitor));
        mRoleInfo.setCreate_time(TimeUtil.getCurDateAndTime());
        if (!completed){
            mRoleInfo.setIsSkip(1);
        }
        dataEngine.setVisitorRole(mRoleInfo);
    }

    /**
     * A new picker is built on each tap, starting from the date shown in the label. On confirm, a
     * date for which TimeUtil.getDateSate returns true shows the no_add_future_date toast and
     * leaves the label and birthday unchanged. Any other date updates both.
     */
    private void onDateSelectDialog(View v) {
        mDateSelectDialog = null;
        String curDate = age.getText().toString();
        mDateSelectDialog = new DateSelectDialog(v.getContext(), curDate);
        mDateSelectDialog.showAtLocation(rootLl, Gravity.BOTTOM, 0, 0);
        mDateSelectDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String mydate = mDateSelectDialog.getDate();
                if (TimeUtil.getDateSate(mydate)) {
                    CustomToast.showToast(v.getContext(), v.getContext().getString(R.string.no_add_future_date), 0);
                } else {
                    age.setText(mydate);
                    mRoleInfo.setBirthday(mydate);
                }
            }
        });
    }

    private void onHeightSelectDialog(View v) {
        mHeightSelectDialog = null;

        // METRIC selects MODE_MITR; any other unit selects MODE_INCH.
        int mode = HeightSelectDialog.MODE_INCH;
        if (unit == PrefsUtil.METRIC) {
            mode = HeightSelectDialog.MODE_MITR;
        } else {
            mode = HeightSelectDialog.MODE_INCH;
        }

        int curHeight = mRoleInfo.getHeight();

        mHeightSelectDialog = new HeightSelectDialog(v.getContext(), curHeight, mode);
        mHeightSelectDialog.showAtLocation(rootLl, Gravity.BOTTOM, 0, 0);
        mHeightSelectDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reads the value for the picker's own mode as a string. With INCH it goes through
                // the cm-to-feet/inch converter for the label; otherwise it is shown with a cm
                // suffix. In both cases it is parsed back to int for mRoleInfo, so it must be an
                // integer string.
                String result = "";
                if (mHeightSelectDialog.getMode() == HeightSelectDialog.MODE_MITR) {
                    result = mHeightSelectDialog.getModeMitr() + "";
                } else {
                    result = mHeightSelectDialog.getModeInch() + "";
                }
                if (unit == PrefsUtil.INCH) {
                    int[] size = StandardUtil.getInstance(v.getContext()).ExchangeUnitCmToFeetAndInch(Float.valueOf(result));
                    height.setText(size[0] + "'" + size[1] + "\"");
                } else {
                    height.setText(result + " cm");
                }
                mRoleInfo.setHeight(Integer.valueOf(result));
            }
        });
    }

}
