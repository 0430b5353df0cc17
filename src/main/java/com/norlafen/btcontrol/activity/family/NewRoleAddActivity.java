/*
 * Creates a new family role or edits an existing one: its icon, nickname, birthday, height and
 * sex, plus a target weight for saved roles that are not the main role. A role passed in under
 * "REQUST_MSG" with an id above zero is edited one field at a time. Each dialog's confirm sends
 * one key and value to updateRole, and the new value reaches the screen and DataEngine only when
 * onSuccess parses the server's reply; sex is the one field shown at once. Without such an id,
 * edits stay in mRoleInfo until next calls createRole. The Double id that comes back then leads,
 * through an optional icon upload, to toActivity, which stores the role and opens the weight-goal
 * screen. Picking an icon runs a permission check, the head-photo dialog, camera or album, then
 * CropImageActivity, and every step shares the file tmp_image.jpg under FileUtil.PATH_PICTURE.
 */
package com.norlafen.btcontrol.activity.family;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norlafen.btcontrol.HttpsBusiness;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonWhiteActivity;
import com.norlafen.btcontrol.activity.CropImageActivity;
import com.norlafen.code.business.ActivityBusiness;
import com.norlafen.code.business.ImageBusiness;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.util.CustomToast;
import com.norlafen.code.util.FileUtil;
import com.norlafen.code.util.ImageUtil;
import com.norlafen.code.util.LogUtil;
import com.norlafen.code.util.PermissionUtils;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.ScreenUtils;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.code.util.TimeUtil;
import com.norlafen.code.util.ViewUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.json.JsonRoleInfo;
import com.norlafen.view.dialog.DateSelectDialog;
import com.norlafen.view.dialog.HeadPhotoDialog;
import com.norlafen.view.dialog.HeightSelectDialog;
import com.norlafen.view.dialog.LoadDialog;
import com.norlafen.view.dialog.NickNameDialog;
import com.norlafen.view.dialog.TipDialog;
import com.norlafen.view.wheel.CustomRoundAngleImageView;

import java.io.File;
import java.lang.reflect.Type;

/**
 * The activity is both the click listener for every row and the ApiImplListener of mApi, so
 * replies to createRole, updateRole and updateIcon all arrive in onSuccess or onFailure below.
 */
public class NewRoleAddActivity extends CommonWhiteActivity implements View.OnClickListener, ApiImplListener {

    private static final String TAG = "NewRoleAddActivity";

    /**
     * Values passed to CropImageActivity under FLAG_PICTURE_INTENT, telling it whether
     * tmp_image.jpg came from the camera or from the album.
     */
    public static final String FLAG_PHOTO_NAME = "photo";
    public static final String FLAG_ABLUM_NAME = "ablum";
    /**
     * Request codes for startActivityForResult: the album picker uses 0, the camera uses 1 and the
     * crop step uses 2, and onActivityResult switches on them.
     */
    private static final int FLAG_PHOTO = 0x01;
    private static final int FLAG_ABLUM = 0x00;
    private static final int FLAG_RESULT = 0x02;
    private static final int FLAG_ROLE = 0x03;
    public static final String GOAL = "GOAL";
    public static final String FLAG_PICTURE_INTENT = "picture";

    private StandardUtil mStandardUtil;

    private HeadPhotoDialog mHeadPhotoDialog;
    private NickNameDialog mNickNameDialog;
    private DateSelectDialog mDateSelectDialog;
    private HeightSelectDialog mHeightSelectDialog;
    private HttpsBusiness mApi;
    private DataEngine dataEngine;
    private TipDialog mDeleteDialog;
    private LoadDialog mLoadDialog;
    private RoleInfo mRoleInfo;
    private ViewHolder mHolder;
    /**
     * Decoded cropped icon of a role not yet created; a non-null value tells onSuccess to upload
     * the icon right after createRole returns the new id.
     */
    private Bitmap bitmap1;
    private int initHeight;
    private boolean isLogo = false;
    private boolean isSelectLogo = false;
    /**
     * Last date confirmed in the date dialog, kept so it can be compared with the stored birthday.
     */
    private String birthday = "";
    /**
     * Last height confirmed in the height dialog, held as a string so it can be compared with the
     * stored height text, e.g. "170" against 170 + "".
     */
    private String value = "";
    private boolean isBirthdaySeelct = false;
    private boolean isValueSeelct = false;
    /**
     * Storage permissions checked before the icon picker opens, since the picker writes and reads
     * tmp_image.jpg.
     */
    private String[] dangerousPermission = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Request code that onRequestPermissionsResult matches against the storage-permission request.
     */
    private final int ACCESS_COARSE_LOCATION_REQUEST_CODE = 0x07;
    /**
     * Length unit read once in initView; it picks feet-and-inch or centimetre display and the mode
     * of the height dialog.
     */
    private int unit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityBusiness.getInstance().addActivity(this);
        // The layout must be set before initView, because every findViewById there looks inside
        // it.
        setContentSubView(R.layout.activity_role_add_new, "");
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen dismisses every dialog created so far and the loading spinner.
        cancel();
        closeLoadDailog();
    }

    /**
     * Binds the views, wires the click handlers and the API listener, then fills the screen from
     * the role passed in or from defaults.
     */
    private void initView() {
        mHolder = new ViewHolder();
        mHolder.logo = findViewById(R.id.logo_have_civ);
        mHolder.nikeName = findViewById(R.id.nike_name_ctv);
        mHolder.age = findViewById(R.id.age_ctv);
        mHolder.height = findViewById(R.id.height_ctv);
        mHolder.next = findViewById(R.id.next_ctv);
        mHolder.womanIv = findViewById(R.id.woman_iv);
        mHolder.manIv = findViewById(R.id.man_iv);
        mHolder.manTv = findViewById(R.id.man_tv);
        mHolder.womanTv = findViewById(R.id.woman_tv);
        mHolder.mainLl = findViewById(R.id.main_ll);
        mHolder.fmanLl = findViewById(R.id.fman_ll);
        mHolder.nikeNameLl = findViewById(R.id.nike_name_ll);
        mHolder.brithdayLl = findViewById(R.id.brithday_ll);
        mHolder.heightLl = findViewById(R.id.height_ll);
        mHolder.rootViewLl = findViewById(R.id.root_view_ll);
        mHolder.targetWeightLl = findViewById(R.id.target_weight_ll);
        mHolder.targetWeight = findViewById(R.id.target_weight_ctv);
        getRightTopIcon().setVisibility(View.VISIBLE);
        ScreenUtils.setScreenFullStyle(this, Color.WHITE);
        mHolder.logo.setOnClickListener(this);
        mHolder.next.setOnClickListener(this);
        mHolder.nikeNameLl.setOnClickListener(this);
        mHolder.brithdayLl.setOnClickListener(this);
        mHolder.heightLl.setOnClickListener(this);
        mHolder.mainLl.setOnClickListener(this);
        mHolder.fmanLl.setOnClickListener(this);
        mHolder.targetWeightLl.setOnClickListener(this);
        getBackImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mApi = new HttpsBusiness(this);
        // Replies to requests made through mApi come back to this activity's onSuccess and
        // onFailure.
        mApi.setApiImplListener(this);
        mLoadDialog = LoadDialog.getShowDialog(this);
        mStandardUtil = StandardUtil.getInstance(this);
        dataEngine = DataEngine.getInstance(this);
        // A null extra means a brand-new role is being added.
        mRoleInfo = getIntent().getParcelableExtra("REQUST_MSG");
        if (mRoleInfo == null) {
            // Defaults for a new role: no icon or nickname, a fixed birthday, 170 for height and
            // the sex value that the man row also stores. Height is kept in centimetres whatever
            // unit is shown.
            mRoleInfo = new RoleInfo();
            mRoleInfo.setIcon_image_path("");
            mRoleInfo.setNickname("");
            mRoleInfo.setBirthday("1987-09-20");
            mRoleInfo.setHeight(170);
            mRoleInfo.setSex("\u7537");
        } else {
            // The main role gets neither a target-weight row nor a delete button here. Other
            // existing roles get both, with next relabelled as delete; the visitor's details
            // (id -1 or 0) stay a new role, which next creates.
            if (dataEngine.isMainRole(mRoleInfo)) {
                mHolder.targetWeightLl.setVisibility(View.GONE);
                mHolder.next.setVisibility(View.GONE);
            } else if (mRoleInfo.getId() > 0) {
                mHolder.targetWeightLl.setVisibility(View.VISIBLE);
                // Shows the goal weight converted to the user's weight unit, followed by that
                // unit's label.
                mHolder.targetWeight.setText(StandardUtil.getWeightExchangeValue(this, mRoleInfo.getWeight_goal(), "", (byte) 1) + " " + getString(mStandardUtil.getWeightExchangeUnit()));
                mHolder.next.setText(getString(R.string.delete));
                mHolder.next.setVisibility(View.VISIBLE);
            }
        }
        // Loads the icon from its stored path, falling back to the add-user placeholder when the
        // path gives no image.
        new ImageBusiness(this).setIcon(mHolder.logo, mRoleInfo.getIcon_image_path(), R.mipmap.add_user_logo_normal_bg);
        mHolder.nikeName.setText(mRoleInfo.getNickname());
        mHolder.age.setText(mRoleInfo.getBirthday());
        unit = PrefsUtil.getInstance(this).getIntLengthUnit();
        if (unit == PrefsUtil.INCH) {//imperial
            // The centimetre height is split into feet and inches for display; a result of {5, 7}
            // shows as 5'7".
            int[] ints = mStandardUtil.ExchangeUnitCmToFeetAndInch(mRoleInfo.getHeight());
            String height = ints[0] + "'" + ints[1] + "\"";
            mHolder.height.setText(height);
        } else {//metric
            mHolder.height.setText(mRoleInfo.getHeight() + " cm");
        }
        // Any sex value other than the woman value, including the default, shows the man styling.
        if (mRoleInfo.getSex().equals("\u5973")) {
            setWomanUI();
        } else {
            setManUi();
        }
    }

    /**
     * Highlights the man icon and label and greys out the woman ones; any exception from a
     * resource lookup is only printed, so the screen still opens.
     */
    private void setManUi() {
        try {
            mHolder.manIv.setImageResource(R.mipmap.add_user_new_man_icon);
            mHolder.womanIv.setImageResource(R.mipmap.icon_f_nor);
            mHolder.manTv.setTextColor(getResources().getColor(R.color.trend_muscle_rg_color));
            mHolder.womanTv.setTextColor(getResources().getColor(R.color.main_top_color6));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of setManUi: highlights the woman choice and greys out the man one.
     */
    private void setWomanUI() {
        try {
            mHolder.manIv.setImageResource(R.mipmap.icon_m_nor);
            mHolder.womanIv.setImageResource(R.mipmap.add_user_new_woman_icon);
            mHolder.manTv.setTextColor(getResources().getColor(R.color.main_top_color6));
            mHolder.womanTv.setTextColor(getResources().getColor(R.color.main_top_color5));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From API 23, if either storage permission is missing it asks first, and the dialog opens
     * from onRequestPermissionsResult; otherwise the head-photo dialog opens at once.
     */
    @TargetApi(23)
    private void toCehckPermis() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(this, dangerousPermission)) {
            requestPermissions(dangerousPermission, ACCESS_COARSE_LOCATION_REQUEST_CODE);
        } else {
            onHeadPhotoDialog();
        }
    }

    /**
     * A denial finishes the whole activity, so any unsaved edits of a new role are discarded.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == ACCESS_COARSE_LOCATION_REQUEST_CODE) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                onHeadPhotoDialog();
            } else {
                finish();
            }
        }
    }

    /**
     * Dispatches by view identity, comparing each view to the ones held in mHolder.
     */
    @Override
    public void onClick(View view) {
        if (view == mHolder.logo) {
            toCehckPermis();
        } else if (view == mHolder.next) {
            // For a saved role, next either closes the screen (main role) or asks to delete; for
            // an unsaved role it creates it.
            if (mRoleInfo.getId() > 0) {
                if (dataEngine.isMainRole(mRoleInfo)) {
                    finish();
                } else {
                    onDeleteDialog(mRoleInfo);
                }
            } else {
                try {
                    // The nickname text view changes only after the dialog has accepted a name, so
                    // a non-empty label means mRoleInfo already holds a valid nickname.
                    if (!mHolder.nikeName.getText().toString().equals("")) {
                        mLoadDialog.show();
                        // Sends every field of the new role in one request. The spinner stays
                        // until onSuccess receives the new id as a Double, or until onFailure.
                        mApi.createRole(mRoleInfo.getNickname(), mRoleInfo.getSex(), mRoleInfo.getBirthday(), mRoleInfo.getHeight());
                    } else {
                        CustomToast.showToast(this, getString(R.string.empty_data), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (view == mHolder.nikeNameLl) {
            onNickNameDialog();
        } else if (view == mHolder.brithdayLl) {
            onDateSelectDialog();
        } else if (view == mHolder.heightLl) {
            onHeightSelectDialog();
        } else if (view == mHolder.mainLl) {
            // A change of sex is applied to mRoleInfo and the screen at once; a saved role also
            // sends it to the server.
            setManUi();
            mRoleInfo.setSex("\u7537");
            if (mRoleInfo.getId() > 0) {
                upLoadRole("sex", mRoleInfo.getSex());
            }
        } else if (view == mHolder.fmanLl) {
            setWomanUI();
            mRoleInfo.setSex("\u5973");
            if (mRoleInfo.getId() > 0) {
                upLoadRole("sex", mRoleInfo.getSex());
            }
        } else if (view == mHolder.targetWeightLl) {
            // Users who weigh in stone get STWeightInitActivity, and all others get
            // WeightGoalActivity. The goal chosen there is read back in onActivityResult's
            // RESULT_CANCELED branch.
            Intent intent;
            if (PrefsUtil.getInstance(this).getIntWeightUnit() == PrefsUtil.ST) {
                intent = new Intent(this, STWeightInitActivity.class);
            } else {
                intent = new Intent(this, WeightGoalActivity.class);
            }
            intent.putExtra("REQUST_UPDATE", "UPDATE");
            intent.putExtra("REQUST_MSG", mRoleInfo);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * The delete dialog is built once, at 80% of the root layout's width; its confirm listener is
     * set again on each call.
     */
    private void onDeleteDialog(RoleInfo mRoleInfo) {
        if (mDeleteDialog == null) {
            mDeleteDialog = new TipDialog(this, (int) (mHolder.rootViewLl.getWidth() * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
            mDeleteDialog.setText(R.string.memberDeleteTip);
        }
        mDeleteDialog.showDialog();
        mDeleteDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses its own HttpsBusiness with its own listener, so the delete reply never
                // reaches the activity's onSuccess, which handles create and update replies.
                HttpsBusiness business = new HttpsBusiness(NewRoleAddActivity.this);
                business.deleteRole(mRoleInfo.getId());
                mLoadDialog.show();
                business.setApiImplListener(new ApiImplListener() {
                    @Override
                    public void onSuccess(Object data, Type type) {
                        closeLoadDailog();
                        // On success the role is marked with state 1 and its local data cleared
                        // through DataEngine before the screen closes; on failure only a toast
                        // shows and the screen stays.
                        mRoleInfo.setCurrent_state(1);
                        dataEngine.clearRoleAndRoleData(mRoleInfo);
                        finish();
                    }

                    @Override
                    public void onFailure(String msg, int failureMode) {
                        CustomToast.showToast(NewRoleAddActivity.this, msg, Toast.LENGTH_SHORT);
                        closeLoadDailog();
                    }
                });
            }
        });
    }

    /**
     * A new height dialog is built on every open, seeded with the current height and a metric or
     * inch mode that follows the length unit.
     */
    private void onHeightSelectDialog() {
        mHeightSelectDialog = null;
        int mode = HeightSelectDialog.MODE_INCH;
        if (unit == PrefsUtil.METRIC) {
            mode = HeightSelectDialog.MODE_MITR;
        }
        mHeightSelectDialog = new HeightSelectDialog(this, mRoleInfo.getHeight(), mode);
        mHeightSelectDialog.showAtLocation(mHolder.rootViewLl, Gravity.BOTTOM, 0, 0);
        mHeightSelectDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked value is treated as centimetres in both modes: it is stored with
                // setHeight and displayed through the centimetre-to-feet conversion.
                if(mHeightSelectDialog.getMode() == HeightSelectDialog.MODE_MITR){
                    value = mHeightSelectDialog.getModeMitr()+"";
                }else{
                    value = mHeightSelectDialog.getModeInch()+ "";
                }
                if (mRoleInfo.getId() > 0) {
                    // For a saved role the height is sent only if it differs from the stored one;
                    // the label then updates when onSuccess handles the reply.
                    if (!value.equals(mRoleInfo.getHeight() + "")) {
                        upLoadRole("height", value);
                    }
                } else {
                    mRoleInfo.setHeight(Integer.valueOf(value));
                    if (unit == PrefsUtil.INCH) {
                        int[] a = mStandardUtil.ExchangeUnitCmToFeetAndInch(Float.valueOf(value));
                        String heightShow = a[0] + "'" + a[1] + "\"";
                        mHolder.height.setText(heightShow);
                    } else {
                        mHolder.height.setText(value + " cm");
                    }
                }
            }
        });
    }

    /**
     * A new date dialog is built on every open, starting from the date the screen currently shows.
     */
    private void onDateSelectDialog() {
        mDateSelectDialog = null;
        String startTime = mHolder.age.getText().toString();
        mDateSelectDialog = new DateSelectDialog(this, startTime);
        mDateSelectDialog.showAtLocation(mHolder.rootViewLl, Gravity.BOTTOM, 0, 0);
        mDateSelectDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthday = mDateSelectDialog.getDate();
                // A date that TimeUtil.getDateSate flags is rejected with the no-future-date
                // toast, and the role is left unchanged.
                if (TimeUtil.getDateSate(birthday)) {
                    showToast(getString(R.string.no_add_future_date));
                    return;
                }
                if (mRoleInfo.getId() > 0) {
                    // For a saved role, only a changed date is uploaded; the label is updated from
                    // the server's reply.
                    if (!mRoleInfo.getBirthday().equals(birthday)) {
                        upLoadRole("birthday", birthday);
                    }
                } else {
                    mRoleInfo.setBirthday(birthday);
                    mHolder.age.setText(birthday);
                }
            }
        });
    }

    /**
     * Enables next and switches its background only when both the birthday and height flags are
     * set; otherwise it disables next and uses the inactive background.
     */
    private void chnageNextBtn() {
        if (isBirthdaySeelct && isValueSeelct) {
            mHolder.next.setEnabled(true);
            mHolder.next.setBackground(getResources().getDrawable(R.drawable.to_add_device_bg));
        } else {
            mHolder.next.setEnabled(false);
            mHolder.next.setBackground(getResources().getDrawable(R.drawable.to_add_device_no_bg));
        }
    }

    /**
     * The nickname dialog is built once at 80% of the screen width, titled for renaming or for
     * naming, and prefilled with the shown name.
     */
    private void onNickNameDialog() {
        if (mNickNameDialog == null) {
            mNickNameDialog = new NickNameDialog(this, (int) (ViewUtil.getScreenWidthAndHeight(this)[0] * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (mRoleInfo.getId() > 0) {
            mNickNameDialog.setTitle(getString(R.string.changNickname));
        } else {
            mNickNameDialog.setTitle(getString(R.string.aboutNickname));
        }
        mNickNameDialog.setText(mHolder.nikeName.getText().toString());
        mNickNameDialog.showDialog();
        mNickNameDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nickname = mNickNameDialog.getText() + "";
                // A saved role uploads any changed name at once; the blank and 16-character checks
                // below apply only to a new role's name.
                if (mRoleInfo.getId() > 0) {
                    if (!mRoleInfo.getNickname().equals(nickname)) {
                        upLoadRole("nickname", nickname);
                    }
                } else {
                    if (nickname.trim().equals("")) {
                        showToast(R.string.nameReinput);
                        return;
                    }

                    if (nickname.trim().equals("") || StandardUtil.isTextLengthLimitOver(nickname, 16)) {
                        showToast(R.string.nameLengthOver);
                        return;
                    }
                    mRoleInfo.setNickname(nickname);
                    mHolder.nikeName.setText(nickname);
                }
            }
        });
    }

    /**
     * Sends one field of a saved role per request. The reply lands in onSuccess, where only the
     * non-null fields of the returned JSON are copied.
     */
    private void upLoadRole(String key, String value) {
        if (mApi != null) {
            mLoadDialog.show();
        }
        mApi.updateRole(key, value, mRoleInfo.getId());
    }

    /**
     * Only dialogs that were ever created can be showing, so null ones are skipped.
     */
    private void cancel() {
        if (mHeadPhotoDialog != null) {
            mHeadPhotoDialog.dismiss();
        }
        if (mNickNameDialog != null) {
            mNickNameDialog.dismiss();
        }

        if (mDateSelectDialog != null) {
            mDateSelectDialog.dismiss();
        }

        if (mHeightSelectDialog != null) {
            mHeightSelectDialog.dismiss();
        }

        if (mDeleteDialog != null) {
            mDeleteDialog.dismiss();
        }
    }

    private void onHeadPhotoDialog() {
        if (mHeadPhotoDialog == null) {
            mHeadPhotoDialog = new HeadPhotoDialog(this, (int) (ViewUtil.getScreenWidthAndHeight(this)[0] * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mHeadPhotoDialog.showDialog();
        mHeadPhotoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mHeadPhotoDialog.getMode() == HeadPhotoDialog.MODE_CAMERA) {
                    FileUtil.startActionCapture(NewRoleAddActivity.this, new File(FileUtil.PATH_PICTURE, "tmp_image.jpg"), FLAG_PHOTO);
                } else if (mHeadPhotoDialog.getMode() == HeadPhotoDialog.MODE_ALBUM) {
                    Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT, null);
                    getAlbum.setType("image/*");
                    startActivityForResult(getAlbum, FLAG_ABLUM);
                }
            }
        });
    }

    /**
     * Continues the icon chain. A picked or captured image is staged in tmp_image.jpg and sent to
     * CropImageActivity, whose FLAG_RESULT reply then either uploads or previews the cropped file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            LogUtil.i(TAG, "+++onActivityResult++");
            switch (requestCode) {
                case FLAG_ABLUM:
                    if (imageUri != null) {
                        // The album image is decoded from the returned content URI, compressed,
                        // written over tmp_image.jpg, and the full-size bitmap recycled before the
                        // crop screen starts.
                        Bitmap bitmap = getBitmapFromUri(data.getData(), getContentResolver());
                        if (bitmap != null) {
                            ImageUtil.savePhotoToSDCard(ImageUtil.comp(bitmap), FileUtil.PATH_PICTURE, "tmp_image.jpg");
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            Intent intent = new Intent(this, CropImageActivity.class);
                            intent.putExtra(FLAG_PICTURE_INTENT, FLAG_ABLUM_NAME);
                            startActivityForResult(intent, FLAG_RESULT);
                        }
                    }
                    break;
                case FLAG_PHOTO:
                    if (imageUri != null) {
                        // The camera has already written tmp_image.jpg, so the crop screen starts
                        // straight away.
                        Intent intent = new Intent(this, CropImageActivity.class);
                        intent.putExtra(FLAG_PICTURE_INTENT, FLAG_PHOTO_NAME);
                        startActivityForResult(intent, FLAG_RESULT);
                    }
                    break;
                case FLAG_RESULT:
                    if (imageUri != null) {
                        // A saved role uploads the cropped file at once. A new role only decodes
                        // it into bitmap1 for a round preview, and the upload waits until
                        // createRole has returned an id.
                        if (mRoleInfo.getId() > 0) {
                            mLoadDialog.show();
                            mApi.updateIcon(mRoleInfo.getId(), FileUtil.PATH_PICTURE + "tmp_image.jpg");
                        } else {
                            bitmap1 = BitmapFactory.decodeFile(FileUtil.PATH_PICTURE + "tmp_image.jpg");
                            if (bitmap1 != null && !bitmap1.isRecycled()) {
                                mHolder.logo.setImageBitmap(ImageUtil.toRoundBitmap(bitmap1));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled result carrying a RoleInfo under ROLE_KEY comes from the target-weight
            // screen; its goal is copied in and shown in the current weight unit.
            if (data != null) {
                RoleInfo roleInfo = data.getParcelableExtra(RoleInfo.ROLE_KEY);
                if (roleInfo != null) {
                    mRoleInfo.setWeight_goal(roleInfo.getWeight_goal());
                    mHolder.targetWeight.setText(StandardUtil.getWeightExchangeValue(this, roleInfo.getWeight_goal(), "", (byte) 1) + " " + getString(mStandardUtil.getWeightExchangeUnit()));
                }
            }
        }
    }

    /**
     * URI of the same tmp_image.jpg path that the camera, the album copy and the crop step all
     * use.
     */
    private Uri imageUri = Uri.fromFile(new File(FileUtil.PATH_PICTURE, "tmp_image.jpg"));


    /**
     * Decodes a full bitmap through MediaStore. Any exception is printed and turns into null,
     * which the album branch takes as nothing picked.
     */
    public static Bitmap getBitmapFromUri(Uri uri, ContentResolver resolver) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null-guarded because onPause can call it at any point.
     */
    private void closeLoadDailog() {
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
        }
    }

    /**
     * Holds the views bound in initView so handlers can compare clicked views against them and
     * update them.
     */
    private class ViewHolder {
        CustomRoundAngleImageView logo;
        TextView nikeName;
        TextView age;
        TextView height;
        TextView next;
        TextView manTv;
        TextView womanTv;
        ImageView womanIv;
        ImageView manIv;
        LinearLayout mainLl;
        LinearLayout fmanLl;
        LinearLayout nikeNameLl;
        LinearLayout brithdayLl;
        LinearLayout heightLl;
        LinearLayout rootViewLl;
        LinearLayout targetWeightLl;
        TextView targetWeight;
    }

    @Override
    public void onSuccess(Object data, Type type) {
        closeLoadDailog();
        if (null != data) {
            if (data instanceof Double) {
                mRoleInfo.setAccount_id(dataEngine.getAccount().getId());
                // The id is parsed through its text form and truncated, so a reply of 12.0 gives
                // the text "12.0" and the id 12.
                mRoleInfo.setId((int) Float.parseFloat(data.toString()));
                // The create time is the device's current time, not a value from the server.
                mRoleInfo.setCreate_time(TimeUtil.getCurDateAndTime());
                // A new role with a chosen icon uploads it first. toActivity runs when that reply
                // arrives, whether the upload succeeded or failed.
                if (null != bitmap1) {
                    mLoadDialog.show();
                    mApi.updateIcon(mRoleInfo.getId(), FileUtil.PATH_PICTURE + "tmp_image.jpg");
                } else {
                    toActivity();
                }
            } else {
                Gson gson = new Gson();
                // Serialising and parsing again turns the untyped reply into a JsonRoleInfo; only
                // its non-null fields are copied below, so a height update changes just the height
                // and the modify time.
                JsonRoleInfo jsonRoleInfo = gson.fromJson(gson.toJson(data), JsonRoleInfo.class);
                if (null != jsonRoleInfo) {
                    mRoleInfo.setModify_time(jsonRoleInfo.getModify_time());
                    if (jsonRoleInfo.getBirthday() != null) {
                        mRoleInfo.setBirthday(jsonRoleInfo.getBirthday());
                        mHolder.age.setText(jsonRoleInfo.getBirthday());
                    }
                    if (jsonRoleInfo.getHeight() != null) {
                        // The height arrives as text and is truncated to whole centimetres, so
                        // "170.5" gives 170.
                        mRoleInfo.setHeight((int) Float.parseFloat(jsonRoleInfo.getHeight()));
                        if (unit == PrefsUtil.INCH) {
                            int[] a = mStandardUtil.ExchangeUnitCmToFeetAndInch(mRoleInfo.getHeight());
                            String height = a[0] + "'" + a[1] + "\"";
                            mHolder.height.setText(height);
                        } else {
                            mHolder.height.setText(mRoleInfo.getHeight() + " cm");
                        }
                    }
                    if (jsonRoleInfo.getNickname() != null) {
                        mRoleInfo.setNickname(jsonRoleInfo.getNickname());
                        mHolder.nikeName.setText(jsonRoleInfo.getNickname());
                    }
                    if (jsonRoleInfo.getIcon_image_path() != null) {
                        mRoleInfo.setIcon_image_path(jsonRoleInfo.getIcon_image_path());
                        try {
                            new ImageBusiness(this).setIcon(mHolder.logo, mRoleInfo.getIcon_image_path(), R.mipmap.default_head_image);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (jsonRoleInfo.getSex() != null) {
                        mRoleInfo.setSex(jsonRoleInfo.getSex());
                        if (jsonRoleInfo.getSex().equals("\u7537")) {
                            setManUi();
                        } else {
                            setWomanUI();
                        }
                    }
                    // A role with an id that DataEngine does not yet hold is one just created
                    // whose icon upload has now returned, so toActivity stores it. Known roles are
                    // updated in place, and the main-role and current-role copies are refreshed
                    // when they match.
                    if (dataEngine.findRole(mRoleInfo.getId()) == null) {
                        toActivity();
                    } else {
                        dataEngine.updateRole(mRoleInfo);
                        if (dataEngine.isMainRole(mRoleInfo)) {
                            dataEngine.setMainRole(mRoleInfo);
                        }
                        if(dataEngine.getCurRole().getId() == mRoleInfo.getId()) {
                            dataEngine.setRole(mRoleInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the role, makes it the current role and, if there is no main role yet, the main role.
     * It then opens the weight-goal screen for the user's weight unit, returns the role to the
     * caller with RESULT_OK and closes with a slide animation.
     */
    private void toActivity() {
        dataEngine.storeRole(mRoleInfo);
        dataEngine.setRole(mRoleInfo);
        if (!dataEngine.hasMainRole()) {
            dataEngine.setMainRole(mRoleInfo);
        }
        Intent intent;
        if (PrefsUtil.getInstance(this).getIntWeightUnit() == PrefsUtil.ST) {
            intent = new Intent(this, STWeightInitActivity.class);
        } else {
            intent = new Intent(this, WeightGoalActivity.class);
        }
        // Forwards the caller's "REQUST" extra unchanged as "REQUST_UPDATE" for the weight-goal
        // screen.
        intent.putExtra("REQUST_UPDATE", getIntent().getStringExtra("REQUST"));
        intent.putExtra("REQUST_MSG", mRoleInfo);
        startActivity(intent);
        Intent i = new Intent();
        i.putExtra(RoleInfo.ROLE_KEY, mRoleInfo);
        setResult(RESULT_OK, i);
        finish();
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }

    /**
     * Local state is left unchanged, so an existing role keeps showing its previous value. A role
     * just created here whose icon upload fails is still stored, without the icon.
     */
    @Override
    public void onFailure(String msg, final int failureMode) {
        showToast(msg);
        closeLoadDailog();
        // An id above zero that DataEngine does not yet hold marks a role that exists on the
        // server but has not been stored here. A failed createRole never sets the id, so nothing
        // is stored then.
        if (mRoleInfo.getId() > 0 && dataEngine.findRole(mRoleInfo.getId()) == null) {
            toActivity();
        }
    }
}
