/*
 * Drives a fixed five-row personal center screen in a RecyclerView. The rows are the main user's
 * avatar and nickname, weight-goal editing, family members, settings and a guide entry.
 * getItemViewType maps each position to a type, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder passes the main role fetched at construction to that holder's refreshData.
 * Each holder's refreshData fills its views and installs a click listener that opens another
 * screen. Some screens are chosen by the UI language or a stored unit code, and two are started
 * for a result with REQUST_CODE so the host activity can react when they return.
 */
package com.solbevio.btcontrol.adapter;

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

import androidx.recyclerview.widget.RecyclerView;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.ThreadActivity;
import com.solbevio.btcontrol.activity.WebBrowerActivity;
import com.solbevio.btcontrol.activity.family.FamilyListActivity;
import com.solbevio.btcontrol.activity.family.RoleUpdateActivity;
import com.solbevio.btcontrol.activity.family.STWeightInitActivity;
import com.solbevio.btcontrol.activity.family.WeightGoalActivity;
import com.solbevio.btcontrol.activity.setting.NoChineseSettingActivity;
import com.solbevio.btcontrol.activity.setting.SettingActivity;
import com.solbevio.code.business.ImageBusiness;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.CustomToast;
import com.solbevio.code.util.LanguageUIUtil;
import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.ScreenUtils;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.view.BaseHolder;
import com.solbevio.view.CircleImageView;
import com.solbevio.view.text.CustomTextView;

import java.util.ArrayList;

public class PersonalCenterAdapter extends RecyclerView.Adapter<BaseHolder> {
    private static final int TYPE_TOP = 1;
    private static final int TYPE_CENTER = 2;
    private static final int TYPE_BOTTOM = 3;
    private static final int TYPE_SETTING = 5;
    private static final int TYPE_GUIDE = 6;
    /**
     * The request code (4) used for the profile and goal screens started from this adapter; the
     * host activity's result handling must check this value.
     */
    public static final int REQUST_CODE = 0x04;
    /**
     * Intent extra keys: REQUST_MSG carries the main role and REQUST_UPDATE carries the mode
     * value, for example UPDATE from the goal row.
     */
    public static final String REQUST_UPDATE = "REQUST_UPDATE";
    public static final String REQUST_MSG = "REQUST_MSG";
    public static final String UPDATE = "UPDATE";
    public static final String ADD = "ADD";
    public static final String REQUST = "REQUST";
    private Context mContext;
    private ArrayList<RoleInfo> mRoleInfos;
    private Activity mActivity;
    /**
     * Read once in the constructor, so the avatar and nickname shown by binding keep this snapshot
     * until a new adapter is created; the click handlers fetch the main role again instead.
     */
    private RoleInfo mMainRoleInfo;
    private int mWidth;
    private StandardUtil mStandardUtil;
    private DataEngine dataEngine;

    public PersonalCenterAdapter(Context context, ArrayList<RoleInfo> roleInfos, int width, Activity activity) {
        super();
        mContext = context;
        dataEngine = DataEngine.getInstance(mContext);
        mMainRoleInfo = dataEngine.getMainRole();
        mStandardUtil = StandardUtil.getInstance(mContext);
        mRoleInfos = roleInfos;
        mWidth = width;
        mActivity = activity;
    }

    @Override
    public BaseHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (viewType == TYPE_TOP) {
            return new FamilyMainUserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_center_top_layout, parent, false));
        } else if (viewType == TYPE_CENTER) {
            return new FamilyMainUserTargetHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_center_target_layout, parent, false));
        } else if (viewType == TYPE_SETTING) {
            return new SettingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_center_setting_layout, parent, false));
        } else if (viewType == TYPE_GUIDE) {
            return new GuideHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_center_guide_layout, parent, false));
        }
        return new FamilyMemberHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_center_family_layout, parent, false));
    }

    @Override
    public int getItemCount() {
        // One top row, three middle rows (target, family, setting) and one guide row, i.e.
        // positions 0 to 4.
        return 1 + 3 + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TOP;
        } else if (position == 1) {
            return TYPE_CENTER;
        } else if (position == 2) {
            return TYPE_BOTTOM;
        } else if (position == 3) {
            return TYPE_SETTING;
        } else {
            return TYPE_GUIDE;
        }
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        if (holder instanceof FamilyMainUserHolder) {
            ((FamilyMainUserHolder) holder).refreshData(mMainRoleInfo, position);
        } else if (holder instanceof FamilyMainUserTargetHolder) {
            ((FamilyMainUserTargetHolder) holder).refreshData(mMainRoleInfo, position);
        } else if (holder instanceof SettingHolder) {
            ((SettingHolder) holder).refreshData(mMainRoleInfo, position);
        } else if (holder instanceof GuideHolder) {
            ((GuideHolder) holder).refreshData(mMainRoleInfo, position);
        } else {
            holder.refreshData(mMainRoleInfo, position);
        }
    }

    /**
     * Top row: shows the main user's icon (with default_head_image as fallback) and nickname, and
     * opens RoleUpdateActivity for a result when the avatar is tapped.
     */
    public class FamilyMainUserHolder extends BaseHolder<RoleInfo> {
        CircleImageView mainUserLogo;
        TextView mainUserNikename;
        LinearLayout mainUserFl;

        public FamilyMainUserHolder(View view) {
            super(view);
            mainUserLogo = (CircleImageView) view.findViewById(R.id.civ_user_logo);
            mainUserNikename = (TextView) view.findViewById(R.id.ctv_user_nikename);
            mainUserFl = (LinearLayout) view.findViewById(R.id.fl_main_user);
            // setPadding takes pixels, so the top inset is the status bar height plus 10 px, which
            // pushes the content below the status bar.
            mainUserFl.setPadding(0, ScreenUtils.getStatusBarHeight(mContext) + 10, 0, 6);
        }

        @Override
        public void refreshData(RoleInfo info, int position) {
            super.refreshData(info, position);
            ImageBusiness imageBusiness = new ImageBusiness(mContext);
            imageBusiness.setIcon(mainUserLogo, info.getIcon_image_path(), R.mipmap.default_head_image);
            mainUserNikename.setText(info.getNickname());
            // The listener is installed again on every bind; setOnClickListener replaces the
            // previous one, so the view never holds more than one.
            mainUserLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, RoleUpdateActivity.class);
                    // Fetches the main role at click time rather than using mMainRoleInfo, so the
                    // edit screen receives the current record even after it has changed since
                    // construction.
                    intent.putExtra(REQUST_MSG, DataEngine.getInstance(mContext).getMainRole());
                    mActivity.startActivityForResult(intent, REQUST_CODE);
                }
            });
        }
    }

    /**
     * Goal row: tapping it opens a weight-goal screen for a result, and the stored unit setting
     * decides which screen.
     */
    public class FamilyMainUserTargetHolder extends BaseHolder<RoleInfo> {
        FrameLayout editerTarget;

        public FamilyMainUserTargetHolder(View view) {
            super(view);
            editerTarget = view.findViewById(R.id.ctv_main_user_to_editer);
        }

        @Override
        public void refreshData(RoleInfo info, int position) {
            super.refreshData(info, position);
            editerTarget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // A stored unit code of exactly 1403 sends the user to STWeightInitActivity;
                    // every other code goes to WeightGoalActivity. Both receive UPDATE under
                    // REQUST_UPDATE and the current main role under REQUST_MSG.
                    if (PrefsUtil.getInstance(mContext).getIntWeightUnit() == 1403) {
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

    /**
     * Family row: opens FamilyListActivity with a plain startActivity, so no result comes back
     * through REQUST_CODE.
     */
    public class FamilyMemberHolder extends BaseHolder<RoleInfo> {
        FrameLayout toFamlyfl;

        public FamilyMemberHolder(View view) {
            super(view);
            toFamlyfl = view.findViewById(R.id.to_family_ll);
        }

        @Override
        public void refreshData(RoleInfo info, int position) {
            super.refreshData(info, position);
            toFamlyfl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, FamilyListActivity.class);
                    mActivity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Settings row: opens SettingActivity when the UI language is Chinese and
     * NoChineseSettingActivity otherwise.
     */
    public class SettingHolder extends BaseHolder<RoleInfo> {
        FrameLayout toFamlyfl;

        public SettingHolder(View view) {
            super(view);
            toFamlyfl = view.findViewById(R.id.ctv_center_to_set);
        }

        @Override
        public void refreshData(RoleInfo info, int position) {
            super.refreshData(info, position);
            toFamlyfl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (LanguageUIUtil.getInstance(mContext).isChinese()) {
                        intent = new Intent(mContext, SettingActivity.class);

                    } else {
                        intent = new Intent(mContext, NoChineseSettingActivity.class);
                    }

                    // Launched through mContext rather than mActivity, and without a request code.
                    mContext.startActivity(intent);

                }
            });
        }
    }

    /**
     * Guide row: its label, icon and destination all depend on whether the UI language is Chinese.
     */
    public class GuideHolder extends BaseHolder<RoleInfo> {
        FrameLayout toFamlyfl;
        CustomTextView ctv;
        ImageView itemHealthIv;

        public GuideHolder(View view) {
            super(view);
            toFamlyfl = view.findViewById(R.id.ctv_center_to_guide);
            ctv = view.findViewById(R.id.qushi_tv);
            itemHealthIv = view.findViewById(R.id.item_health_iv);
        }

        @Override
        public void refreshData(RoleInfo info, int position) {
            super.refreshData(info, position);
            // Chosen on each bind, so a language change shows up the next time the row is bound.
            if (LanguageUIUtil.getInstance(mContext).isChinese()) {
                ctv.setText(mContext.getString(R.string.measure_thread));
                itemHealthIv.setImageResource(R.mipmap.personal_center_ddfff_icon);
            } else {
                ctv.setText(mContext.getString(R.string.helth_guide));
                itemHealthIv.setImageResource(R.mipmap.personal_center_guide_icon);

            }
            toFamlyfl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent;
                    if (LanguageUIUtil.getInstance(mContext).isChinese()) {
                        // In Chinese mode, a visitor session (getVisitor for CUR_IS_VISTOR
                        // returning "visitor") only gets a short toast and no screen opens. Other
                        // users go to ThreadActivity.
                        if (dataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor")) {
                            CustomToast.showToast(mContext, mContext.getString(R.string.reportVisitorNo), Toast.LENGTH_SHORT);
                            return;
                        }
                        intent = new Intent(mContext, ThreadActivity.class);
                        mActivity.startActivity(intent);
                    } else {
                        Intent intent1 = new Intent(mContext, WebBrowerActivity.class);
                        // The webUrl extra is a two-element String array: the page address first
                        // and the localized guide title second, in that order.
                        intent1.putExtra("webUrl", new String[]{"https://www.guidesite.example/mobile/?version=1562402355206", mContext.getString(R.string.helth_guide)});
                        mContext.startActivity(intent1);
                    }
                }
            });
        }
    }
}
