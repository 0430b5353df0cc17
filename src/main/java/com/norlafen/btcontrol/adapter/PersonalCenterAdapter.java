/*
 * Fills the personal-center screen with a fixed set of rows, one per kind of entry, whose count
 * and order depend on whether the UI language is Chinese. getItemViewType maps each position to a
 * type, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder hands
 * every holder the main role read in the constructor. Each holder's refreshData fills its views
 * and attaches a click listener that opens another activity. Screens that edit the main role are
 * started for a result through mActivity with REQUST_CODE, so the hosting activity receives that
 * result.
 */
package com.norlafen.btcontrol.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.ThreadActivity;
import com.norlafen.btcontrol.activity.family.FamilyListActivity;
import com.norlafen.btcontrol.activity.family.NewRoleAddActivity;
import com.norlafen.btcontrol.activity.family.STWeightInitActivity;
import com.norlafen.btcontrol.activity.family.WeightGoalActivity;
import com.norlafen.btcontrol.activity.setting.DeviceListActivity;
import com.norlafen.btcontrol.activity.setting.NoChineseSettingActivity;
import com.norlafen.btcontrol.activity.setting.SettingActivity;
import com.norlafen.code.business.ImageBusiness;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.CustomToast;
import com.norlafen.code.util.LanguageUIUtil;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.ScreenUtils;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.view.BaseHolder;
import com.norlafen.view.text.CustomTextView;
import com.norlafen.view.wheel.CustomRoundAngleImageView;

import java.util.ArrayList;

public class PersonalCenterAdapter extends RecyclerView.Adapter<BaseHolder> {

    private static final int TYPE_TOP = 1;
    private static final int TYPE_TAGER = 2;
    private static final int TYPE_USERS = 3;
    private static final int TYPE_DEVICE = 4;//设备列表
    /**
     * Returned only for position 4 in the Chinese UI. onCreateViewHolder has no branch for it, so
     * it reaches the final else and gets a GuideHolder.
     */
    private static final int TYPE_THREA = 5;
    private static final int TYPE_SETTING = 6;//设置中心

    private Context mContext;
    private ArrayList<RoleInfo> mRoleInfos;
    private int mWidth;
    private Activity mActivity;
    private DataEngine dataEngine;
    private RoleInfo mMainRoleInfo;
    private StandardUtil mStandardUtil;

    /**
     * Intent extra keys and the request code used with the launched screens. REQUST_MSG carries
     * the main role and REQUST_UPDATE carries UPDATE.
     */
    public static final String UPDATE = "UPDATE";
    public static final String REQUST_UPDATE = "REQUST_UPDATE";
    public static final String REQUST = "REQUST";
    public static final String REQUST_MSG = "REQUST_MSG";
    public static final String ADD = "ADD";
    public final static int REQUST_CODE = 1;

    public PersonalCenterAdapter(Context mContext, ArrayList<RoleInfo> mRoleInfos, int width, Activity mActivity) {
        this.mContext = mContext;
        dataEngine = DataEngine.getInstance(mContext);
        // The main role is read once here, and this same object is bound to every row. The click
        // handlers instead fetch it again from DataEngine when they are clicked.
        mMainRoleInfo = dataEngine.getMainRole();
        mStandardUtil = StandardUtil.getInstance(mContext);
        this.mRoleInfos = mRoleInfos;
        mWidth = width;
        this.mActivity = mActivity;
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // i is the value from getItemViewType. Any type without its own branch, TYPE_THREA
        // included, ends in the GuideHolder case.
        if (i == TYPE_TOP) {
            return new FamilyMainUserHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.personal_center_top_layout, viewGroup, false));
        } else if (i == TYPE_TAGER) {
            return new FamilyMainUserTargetHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.personal_center_target_layout, viewGroup, false));
        } else if (i == TYPE_USERS) {
            return new FamilyMemberHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.personal_center_family_layout, viewGroup, false));
        } else if (i == TYPE_SETTING) {
            return new SettingHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.personal_center_setting_layout, viewGroup, false));
        } else if (i == TYPE_DEVICE) {
            return new DeviceHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.device_list_layout, viewGroup, false));
        }else {
            return new GuideHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.personal_center_guide_layout, viewGroup, false));
        }

    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder baseHolder, int i) {
        // Every row is bound to the main role regardless of position; what a row shows is fixed by
        // its holder type.
        baseHolder.refreshData(mMainRoleInfo, i);
    }

    @Override
    public int getItemViewType(int position) {
        // In the Chinese UI, positions 0 to 5 are top, target, family, device, thread and setting.
        // Other languages drop the thread row, so positions 0 to 4 are top, target, family, device
        // and setting. Any later position falls to setting, and getItemCount must match these
        // counts.
        if (LanguageUIUtil.getInstance(mContext).isChinese()) {
            if (position == 0) {
                return TYPE_TOP;
            } else if (position == 1) {
                return TYPE_TAGER;
            } else if (position == 2) {
                return TYPE_USERS;
            } else if (position == 3) {
                return TYPE_DEVICE;
            } else if (position == 4) {
                return TYPE_THREA;
            } else {
                return TYPE_SETTING;
            }
        } else {
            if (position == 0) {
                return TYPE_TOP;
            } else if (position == 1) {
                return TYPE_TAGER;
            } else if (position == 2) {
                return TYPE_USERS;
            } else if (position == 3) {
                return TYPE_DEVICE;
            }else {
                return TYPE_SETTING;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Six rows in the Chinese UI and five otherwise, matching the position map in
        // getItemViewType; changing one requires changing the other.
        if (LanguageUIUtil.getInstance(mContext).isChinese()) {
            return 6;
        } else {
            return 5;
        }
    }

    public class FamilyMainUserHolder extends BaseHolder<RoleInfo> {

        LinearLayout mainUserFl;
        CustomRoundAngleImageView mainUserLogo;
        TextView mainUserNikename;

        public FamilyMainUserHolder(View root) {
            super(root);
            mainUserLogo = (CustomRoundAngleImageView) root.findViewById(R.id.civ_user_logo);
            mainUserNikename = (TextView) root.findViewById(R.id.ctv_user_nikename);
            mainUserFl = (LinearLayout) root.findViewById(R.id.fl_main_user);
            // Top padding is the status bar height plus 10 pixels, so the avatar and name sit
            // below the status bar. setPadding takes raw pixels, not dp.
            mainUserFl.setPadding(0, ScreenUtils.getStatusBarHeight(mContext) + 10, 0, 6);
        }

        @Override
        public void refreshData(final RoleInfo roleInfo, int position) {
            super.refreshData(roleInfo, position);
            // Loads the role's icon from its stored path into the round image view, with
            // add_user_logo_normal_bg passed as the default resource.
            new ImageBusiness(mContext).setIcon(mainUserLogo, roleInfo.getIcon_image_path(), R.mipmap.add_user_logo_normal_bg);
            mainUserNikename.setText(roleInfo.getNickname());
            // The listener is set again on every bind. Tapping the avatar opens NewRoleAddActivity
            // with the current main role under REQUST_MSG, for a result with REQUST_CODE.
            mainUserLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, NewRoleAddActivity.class);
                    intent.putExtra(REQUST_MSG, DataEngine.getInstance(mContext).getMainRole());
                    mActivity.startActivityForResult(intent, REQUST_CODE);
                }
            });
        }
    }

    public class FamilyMainUserTargetHolder extends BaseHolder<RoleInfo> {

        FrameLayout editerTarget;

        public FamilyMainUserTargetHolder(View root) {
            super(root);
            editerTarget = (FrameLayout) root.findViewById(R.id.ctv_main_user_to_editer);
        }

        @Override
        public void refreshData(final RoleInfo s, int position) {
            super.refreshData(s, position);
            editerTarget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target screen depends on the stored weight unit: PrefsUtil.ST opens
                    // STWeightInitActivity, and any other unit opens WeightGoalActivity. Both get
                    // REQUST_UPDATE set to UPDATE, plus the main role.
                    Intent intent;
                    // 1403: st/lb weight unit
                    if (PrefsUtil.getInstance(mContext).getIntWeightUnit() == PrefsUtil.ST) {
                        intent = new Intent(mContext, STWeightInitActivity.class);
                    } else {
                        intent = new Intent(mContext, WeightGoalActivity.class);
                    }
                    intent.putExtra(REQUST_UPDATE, UPDATE);
                    intent.putExtra(REQUST_MSG, DataEngine.getInstance(mContext).getMainRole());
                    mActivity.startActivityForResult(intent, REQUST_CODE);
                }
            });
        }
    }

    public class FamilyMemberHolder extends BaseHolder<RoleInfo> {

        FrameLayout toFamlyfl;

        public FamilyMemberHolder(View root) {
            super(root);
            toFamlyfl = (FrameLayout) root.findViewById(R.id.to_family_ll);
        }

        @Override
        public void refreshData(RoleInfo rb, int position) {
            super.refreshData(rb, position);
            toFamlyfl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, FamilyListActivity.class);
                    // Started without a request code, so no result comes back from the family
                    // list.
                    mActivity.startActivity(intent);
                }
            });
        }
    }
    /*设备列表模块*/
    public class DeviceHolder extends BaseHolder<RoleInfo> {

        FrameLayout toFamlyfl;

        public DeviceHolder(View root) {
            super(root);
            // Looks up the same view id as GuideHolder, but inside device_list_layout.
            toFamlyfl = (FrameLayout) root.findViewById(R.id.ctv_center_to_guide);
        }

        @Override
        public void refreshData(RoleInfo rb, int position) {
            super.refreshData(rb, position);
            toFamlyfl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DeviceListActivity.class);
                    // Started through mContext rather than mActivity, and without a result.
                    mContext.startActivity(intent);
                }
            });
        }
    }
    /*设置中心模块*/
    public class SettingHolder extends BaseHolder<RoleInfo> {

        FrameLayout toFamlyfl;

        public SettingHolder(View root) {
            super(root);
            toFamlyfl = (FrameLayout) root.findViewById(R.id.ctv_center_to_set);
        }

        @Override
        public void refreshData(RoleInfo rb, int position) {
            super.refreshData(rb, position);
            toFamlyfl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The settings screen is chosen by language at click time rather than at bind
                    // time.
                    Intent intent = new Intent(mContext, LanguageUIUtil.getInstance(mContext).isChinese() ? SettingActivity.class : NoChineseSettingActivity.class);
                    mContext.startActivity(intent);
                }
            });
        }
    }
    /**仅中文界面显示*/
    public class GuideHolder extends BaseHolder<RoleInfo> {

        FrameLayout toFamlyfl;
        CustomTextView ctv;
        ImageView itemHealthIv;

        public GuideHolder(View root) {
            super(root);
            toFamlyfl = (FrameLayout) root.findViewById(R.id.ctv_center_to_guide);
            ctv = (CustomTextView) root.findViewById(R.id.qushi_tv);
            itemHealthIv = (ImageView) root.findViewById(R.id.item_health_iv);
        }

        @Override
        public void refreshData(RoleInfo rb, int position) {
            super.refreshData(rb, position);
            // Title and icon are set from resources on each bind.
            ctv.setText(mContext.getString(R.string.measure_thread));
            itemHealthIv.setImageResource(R.mipmap.personal_center_ddfff_icon);
            toFamlyfl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A stored value of "visitor" under CUR_IS_VISTOR shows a short toast instead
                    // of opening ThreadActivity. SettingAdapter's logout resets this value to an
                    // empty string.
                    if (dataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor")) {
                        CustomToast.showToast(mContext, mContext.getString(R.string.reportVisitorNo),Toast.LENGTH_SHORT);
                    } else {
                        mActivity.startActivity(new Intent(mContext, ThreadActivity.class));
                    }
                }
            });

        }
    }
}
