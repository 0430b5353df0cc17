/*
 * Collects a visitor profile (sex, birthday and height) in a dialog whose fields start with
 * defaults. The constructor adds the inflated layout to the dialog at the given size. initView
 * then finds the views and sets click listeners, and initValue writes the defaults both into the
 * labels and into mRoleInfo. Tapping the sex frame toggles the two sex icons and the stored sex,
 * while the birthday and height rows open picker popups whose confirm callbacks update the label
 * and mRoleInfo together. saveRole stamps the visitor identity and hands mRoleInfo to DataEngine,
 * and sure and skip are public fields with no listener set here.
 */
package com.solbevio.btcontrol.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.solbevio.btcontrol.R;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.CustomToast;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.code.util.TimeUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.dialog.BaseDialog;
import com.solbevio.view.dialog.DateSelectDialog;
import com.solbevio.view.dialog.HeightSelectDialog;
import com.solbevio.view.text.CustomTextView;

public class VisAddRoleDilog extends BaseDialog implements View.OnClickListener {

    private LinearLayout rootLl;
    public TextView sure;

    private FrameLayout sexFl;
    private ImageView men;
    private LinearLayout ageLL;
    private CustomTextView age;




    private LinearLayout heightLl;
    private CustomTextView height;
    private ImageView women;
    private DataEngine dataEngine;
    private DateSelectDialog mDateSelectDialog;
    private HeightSelectDialog mHeightSelectDialog;
    private RoleInfo mRoleInfo;
    public TextView skip;

    /**
     * Length unit code from PrefsUtil, read once in initValue, which decides how heights are shown
     * and which mode the height picker opens in.
     */
    private int unit;
    private ImageView logo;
    private CustomTextView sexTip,brithdayTip,heightTip;

    public VisAddRoleDilog(@NonNull Context context, int width, int height) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.visitor_add_role_layout, null);
        dialog.addContentView(view, new LinearLayout.LayoutParams(width, height));
        initView(view);
        initValue(view);
    }

    private void initView(View view) {
        logo = view.findViewById(R.id.vis_logo_iv);
        sexFl = view.findViewById(R.id.sex_fl);
        age = view.findViewById(R.id.age_ctv);
        height = view.findViewById(R.id.height_ctv);
        sure = view.findViewById(R.id.ok_ctv);
        skip = view.findViewById(R.id.skip_tv);
        ageLL = view.findViewById(R.id.brithday_ll);
        heightLl = view.findViewById(R.id.height_ll);

        women = view.findViewById(R.id.woman_iv);
        men = view.findViewById(R.id.man_iv);
        rootLl = view.findViewById(R.id.vis_root_ll);

        sexTip = view.findViewById(R.id.ctv_vis_sex);
        brithdayTip = view.findViewById(R.id.ctv_vis_birithday);
        heightTip = view.findViewById(R.id.ctv_vis_height);

        sexTip.setText(view.getContext().getString(R.string.aboutSex) + ": ");
        brithdayTip.setText(view.getContext().getString(R.string.aboutBirthday) + ": ");
        heightTip.setText(view.getContext().getString(R.string.aboutHeight) + ": ");

        sexFl.setOnClickListener(this);
        ageLL.setOnClickListener(this);
        heightLl.setOnClickListener(this);

    }

    private void initValue(View view) {
        dataEngine = DataEngine.getInstance(view.getContext());
        unit = PrefsUtil.getInstance(view.getContext()).getIntLengthUnit();
        mRoleInfo = new RoleInfo();
        // The label and mRoleInfo get the same default birthday, because onDateSelectDialog later
        // reads the label text as the picker's starting date.
        age.setText("1991-01-01");
        // 1401: feet/inch length unit
        if (unit == 1401) {
            // The 165 cm default becomes a two-element feet and inch array, shown as feet'inch".
            int[] feetInch = StandardUtil.getInstance(view.getContext()).ExchangeUnitCmToFeetAndInch(Float.valueOf(165));
            height.setText(feetInch[0] + "'" + feetInch[1] + "\"");
        } else {
            height.setText("165" + " cm");
        }
        // This default is the value paired with the woman icon, and onClick picks the next sex
        // from that icon's visibility rather than from mRoleInfo.
        mRoleInfo.setSex("女");
        mRoleInfo.setBirthday("1991-01-01");
        mRoleInfo.setHeight(165);
    }

    @Override
    public void onClick(View v) {
        if (v == sexFl) {
            // With the woman icon visible, a tap switches to the man icon, logo and value, and any
            // other state switches back.
            if (women.getVisibility() == View.VISIBLE){
                women.setVisibility(View.GONE);
                men.setVisibility(View.VISIBLE);
                mRoleInfo.setSex("男");
                logo.setImageResource(R.mipmap.vis_man);
            }else {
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
     * Gives the visitor id -1, the localized visitor nickname and the current time as creation
     * time. IsSkip is set to 1 only when the argument is false, and with true the field is left as
     * it was.
     */
    public void saveRole(boolean isSkip) {
        mRoleInfo.setId(-1);
        mRoleInfo.setNickname(context.getString(R.string.visitor));
        mRoleInfo.setCreate_time(TimeUtil.getCurDateAndTime());
        if (!isSkip)mRoleInfo.setIsSkip(1);
        dataEngine.setVisitorRole(mRoleInfo);
    }


    private void onDateSelectDialog(final View view) {
        // Each tap makes a new picker, and the confirm callback reads the mDateSelectDialog field,
        // so it always takes the date from the newest picker.
        mDateSelectDialog = null;
        String birthday = age.getText().toString();
        mDateSelectDialog = new DateSelectDialog(view.getContext(), birthday);
        mDateSelectDialog.showAtLocation(rootLl, Gravity.BOTTOM, 0, 0);
        mDateSelectDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date = mDateSelectDialog.getDate();
                // When TimeUtil.getDateSate flags the date, only a future-date toast appears, and
                // both the label and mRoleInfo keep their previous birthday.
                if (TimeUtil.getDateSate(date)) {
                    CustomToast.showToast(view.getContext(), view.getContext().getString(R.string.no_add_future_date), Toast.LENGTH_SHORT);
                } else {
                    age.setText(date);
                    mRoleInfo.setBirthday(date);
                }
            }
        });
    }


    private void onHeightSelectDialog(final View view) {
        mHeightSelectDialog = null;
        // 1400: centimetre length unit -> mode 1, otherwise mode 0
        int modeType = unit == 1400 ? 1 : 0;
        // The picker starts from the height stored in mRoleInfo, not from the label, which may
        // show feet and inches.
        int height = mRoleInfo.getHeight();
        mHeightSelectDialog = new HeightSelectDialog(view.getContext(), height, modeType);
        mHeightSelectDialog.showAtLocation(rootLl, Gravity.BOTTOM, 0, 0);
        mHeightSelectDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = "";
                // The text is read from the picker's current mode, which may differ from modeType
                // if the user switched modes in the picker.
                if (mHeightSelectDialog.getMode() == 1) {
                    text = mHeightSelectDialog.getModeMitr() + "";
                } else {
                    text = mHeightSelectDialog.getModeInch() + "";
                }
                // With the feet/inch unit the text goes through ExchangeUnitCmToFeetAndInch for
                // display, and otherwise it is shown with " cm". In both cases the same text is
                // parsed as an integer into mRoleInfo.
                if (unit == 1401) {
                    int[] feetInch = StandardUtil.getInstance(view.getContext()).ExchangeUnitCmToFeetAndInch(Float.valueOf(text));
                    VisAddRoleDilog.this.height.setText(feetInch[0] + "'" + feetInch[1] + "\"");
                } else {
                    VisAddRoleDilog.this.height.setText(text + " cm");
                }
                mRoleInfo.setHeight(Integer.valueOf(text));
            }
        });
    }
}
