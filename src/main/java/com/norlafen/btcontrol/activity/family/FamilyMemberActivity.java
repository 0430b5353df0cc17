/*
 * Edits one family member's profile. The role arrives in the intent under RoleInfo.ROLE_KEY and is
 * shown row by row through AboutMeAdapter. Tapping a row opens a dialog or a separate screen for
 * that field. Dialog edits are sent one field at a time with upLoadRole. A new head photo goes
 * from camera or album, through CropImageActivity, to updateIcon. The weight-goal screens return
 * an updated role directly. Server replies reach onSuccess, which merges each non-null field into
 * mCurInfo, redraws the list and saves the role through DataEngine. Failures show the message and
 * redraw from the unchanged mCurInfo. All dialogs are dismissed in onPause.
 */
package com.norlafen.btcontrol.activity.family;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norlafen.btcontrol.HttpsBusiness;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonActivity;
import com.norlafen.btcontrol.activity.CropImageActivity;
import com.norlafen.btcontrol.adapter.AboutMeAdapter;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.listener.OnChangedListener;
import com.norlafen.code.util.FileUtil;
import com.norlafen.code.util.ImageUtil;
import com.norlafen.code.util.LogUtil;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.TimeUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.json.JsonRoleInfo;
import com.norlafen.view.dialog.DateSelectDialog;
import com.norlafen.view.dialog.HeadPhotoDialog;
import com.norlafen.view.dialog.HeightSelectDialog;
import com.norlafen.view.dialog.LoadDialog;
import com.norlafen.view.dialog.NickNameDialog;

import java.io.File;
import java.lang.reflect.Type;

public class FamilyMemberActivity extends CommonActivity implements AdapterView.OnItemClickListener, ApiImplListener, OnChangedListener {
    private static final String TAG = "FamilyMemberActivity";
    public static final String FLAG_PICTURE_INTENT = "picture";
    public static final String FLAG_PHOTO_NAME = "photo";
    public static final String FLAG_ABLUM_NAME = "ablum";
    /**
     * These are request codes for onActivityResult: 0 is album pick, 1 is camera, 2 is crop and 3
     * is the weight-goal screens.
     */
    private static final int FLAG_RESULT = 2;
    private static final int FLAG_ROLE = 3;
    private static final int FLAG_ABLUM = 0;
    private static final int FLAG_PHOTO = 1;
    private ViewHolder mViewHolder;
    private HeadPhotoDialog mHeadPhotoDialog;
    private NickNameDialog mNickNameDialog;
    private DateSelectDialog mDateSelectDialog;
    private HeightSelectDialog mHeightSelectDialog;
    private DataEngine mDataEngine;
    /**
     * The camera capture, the saved album copy, the icon upload and the head image redrawn in
     * onSuccess all use this one file. The URI is never reassigned in this class.
     */
    private Uri imageUri = Uri.fromFile(new File(FileUtil.PATH_PICTURE, "tmp_image.jpg"));
    private HttpsBusiness mApi;
    private RoleInfo mCurInfo;
    private LoadDialog mLoadDialog;
    private AboutMeAdapter mAboutMeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The role extra must be present, because its nickname is read immediately for the title.
        mCurInfo = getIntent().getParcelableExtra(RoleInfo.ROLE_KEY);
        setContentSubView(R.layout.activity_about_me, mCurInfo.getNickname());
        initView();
        initValue();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancel();
    }

    private void initValue() {
        mAboutMeAdapter = new AboutMeAdapter(this, mCurInfo);
        mViewHolder.aboutList.setAdapter(mAboutMeAdapter);
        mAboutMeAdapter.setOnChangedListener(this);
        // The API client and load dialog are created only after the adapter, so a row tap cannot
        // reach upLoadRole before mApi exists.
        mApi = new HttpsBusiness(this);
        mApi.setApiImplListener(this);
        mLoadDialog = LoadDialog.getShowDialog(this);
    }

    private void initView() {
        mDataEngine = DataEngine.getInstance(this);
        mViewHolder = new ViewHolder();
        mViewHolder.aboutList = (ListView) findViewById(R.id.about_me_listview);
        mViewHolder.aboutList.setOnItemClickListener(this);
        setTouchView(mViewHolder.aboutList);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions are list rows. Position 2 and rows past 5 have no case here, and the gender
        // change arrives through OnChanged instead.
        switch (position) {
            case 0: // 头像
                onHeadPhotoDialog();
                break;
            case 1: // 昵称
                onNickNameDialog();
                break;
            case 3: // 生日
                onDateSelectDialog();
                break;
            case 4: // 身高
                onHeightSelectDialog();
                break;
            case 5: // 体重目标
                // ST weight units open STWeightInitActivity and every other unit opens
                // WeightGoalActivity. Both screens report back with FLAG_ROLE.
                if (PrefsUtil.getInstance(this).getIntWeightUnit() == PrefsUtil.ST) {
                    onSTWeightSelectDialog();
                } else {
                    onWeightGoal();
                }
                break;
        }
    }

    /**
     * 向服务器上传角色数据
     */
    private void upLoadRole(String paramName, String param) {
        // The load dialog stays open until onSuccess or onFailure closes it. The request carries
        // the field name, the new value and the role id.
        if (mApi != null) {
            mLoadDialog.show();
        }
        mApi.updateRole(paramName, param, mCurInfo.getId());
    }

    /**
     * 体重目标值设置
     */
    private void onSTWeightSelectDialog() {
        Intent intent = new Intent(FamilyMemberActivity.this, STWeightInitActivity.class);
        // The current role is passed under "REQUST_MSG" with "UPDATE", and the result comes back
        // in onActivityResult as FLAG_ROLE.
        intent.putExtra("REQUST_MSG", mCurInfo);
        intent.putExtra("REQUST_UPDATE", "UPDATE");
        startActivityForResult(intent, FLAG_ROLE);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * 体重目标值设置
     */
    private void onWeightGoal() {
        Intent intent = new Intent(FamilyMemberActivity.this, WeightGoalActivity.class);
        intent.putExtra("REQUST_MSG", mCurInfo);
        intent.putExtra("REQUST_UPDATE", "UPDATE");
        startActivityForResult(intent, FLAG_ROLE);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /*
     * 获取图片返回图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, except the role the goal screens return with code 0.
        if (resultCode == Activity.RESULT_OK || (requestCode == FLAG_ROLE && data != null)) {
            // Camera and album results both lead to the crop screen with FLAG_RESULT, and the crop
            // result starts the icon upload. The mode string passed to the crop screen tells it
            // which source was used.
            switch (requestCode) {
                case FLAG_PHOTO:
                    if (imageUri != null) {
                        Intent la = new Intent(FamilyMemberActivity.this, CropImageActivity.class);
                        la.putExtra(FLAG_PICTURE_INTENT, FLAG_PHOTO_NAME);
                        startActivityForResult(la, FLAG_RESULT);
                    }
                    break;
                case FLAG_ABLUM:
                    if (imageUri != null) {
                        Uri uri = data.getData();
                        // If the album image cannot be decoded, nothing further happens and the
                        // crop screen is not opened.
                        Bitmap bm = getBitmapFromUri(uri, getContentResolver());
                        if (bm != null) {
                            // The picked image is compressed and written over tmp_image.jpg, so
                            // the crop and upload steps can read the same path as the camera flow.
                            ImageUtil.savePhotoToSDCard(ImageUtil.comp(bm), FileUtil.PATH_PICTURE, "tmp_image.jpg");
                            if (bm != null && !bm.isRecycled()) {// 回收图片
                                // The original bitmap is recycled once it is saved, since it is
                                // not used after this point.
                                bm.recycle();
                            }
                            Intent la = new Intent(FamilyMemberActivity.this, CropImageActivity.class);
                            la.putExtra(FLAG_PICTURE_INTENT, FLAG_ABLUM_NAME);
                            startActivityForResult(la, FLAG_RESULT);
                        }
                    }
                    break;
                case FLAG_RESULT:
                    if (imageUri != null) {
                        mLoadDialog.show();
                        // The icon upload always reads tmp_image.jpg, and onSuccess later redraws
                        // the head image from that same file.
                        mApi.updateIcon(mCurInfo.getId(), FileUtil.PATH_PICTURE + "tmp_image.jpg");
                    }
                    break;
                case FLAG_ROLE:
                    // The returned role replaces mCurInfo completely and the list is redrawn from
                    // it. The weight-goal screens save their own changes, so nothing is uploaded
                    // here.
                    mCurInfo = data.getParcelableExtra(RoleInfo.ROLE_KEY);
                    if (mAboutMeAdapter != null) {
                        mAboutMeAdapter.updata(mCurInfo);
                    }
                    break;
            }
        }
    }

    /**
     * Any exception while loading the image is printed, and the method returns null.
     */
    public static Bitmap getBitmapFromUri(Uri uri, ContentResolver cr) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 身高设置
     */
    private void onHeightSelectDialog() {
        int lengthUnit = mDataEngine.getLengthUnit();
        // The dialog unit follows the stored length unit: metric uses MODE_MITR and every other
        // unit uses MODE_INCH. A new dialog is built on each open so it starts from the current
        // height.
        int mode = PrefsUtil.METRIC == lengthUnit ? HeightSelectDialog.MODE_MITR : HeightSelectDialog.MODE_INCH;
        mHeightSelectDialog = null;
        mHeightSelectDialog = new HeightSelectDialog(this, mCurInfo.getHeight(), mode);
        mHeightSelectDialog.showAtLocation(mViewHolder.aboutList, Gravity.BOTTOM, 0, 0);
        mHeightSelectDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String param = "";
                if (mHeightSelectDialog.getMode() == HeightSelectDialog.MODE_MITR) {
                    param = param + mHeightSelectDialog.getModeMitr();
                } else {
                    param = param + mHeightSelectDialog.getModeInch();
                }
                // The selected value is compared to the stored height as text, so choosing 170
                // when the height is 170 sends nothing.
                if (!param.equals(mCurInfo.getHeight() + "")) {
                    upLoadRole("height", param);
                }
            }
        });
    }

    /**
     * 日期设置
     */
    private void onDateSelectDialog() {
        mDateSelectDialog = null;
        mDateSelectDialog = new DateSelectDialog(this, mCurInfo.getBirthday());
        mDateSelectDialog.showAtLocation(mViewHolder.aboutList, Gravity.BOTTOM, 0, 0);
        mDateSelectDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date = mDateSelectDialog.getDate();
                // A date that TimeUtil.getDateSate reports as true is rejected with a toast. Any
                // other date is uploaded only if it differs from the stored birthday.
                boolean future = TimeUtil.getDateSate(date);
                if (future) {
                    showToast(getString(R.string.no_add_future_date));
                } else {
                    if (!mCurInfo.getBirthday().equals(date)) {
                        upLoadRole("birthday", date);
                    }
                }
            }
        });
    }

    /**
     * 昵称设置
     */
    private void onNickNameDialog() {
        // The nickname dialog is created once, at 80% of the list's width at that moment. Its text
        // and click listener are refreshed on every open.
        if (mNickNameDialog == null) {
            mNickNameDialog = new NickNameDialog(this, (int) (mViewHolder.aboutList.getWidth() * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mNickNameDialog.setText(mCurInfo.getNickname());
        mNickNameDialog.showDialog();
        mNickNameDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = mNickNameDialog.getText() + "";
                if (!mCurInfo.getNickname().equals(nickName)) {
                    upLoadRole("nickname", nickName);
                }
            }
        });
    }

    // 头像设置
    private void onHeadPhotoDialog() {
        if (mHeadPhotoDialog == null) {
            mHeadPhotoDialog = new HeadPhotoDialog(this, (int) (mViewHolder.aboutList.getWidth() * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mHeadPhotoDialog.showDialog();
        mHeadPhotoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera mode writes the capture straight into tmp_image.jpg under FLAG_PHOTO, and
                // album mode asks any image picker for content under FLAG_ABLUM.
                if (mHeadPhotoDialog.getMode() == HeadPhotoDialog.MODE_CAMERA) { // 拍照
                    FileUtil.startActionCapture(FamilyMemberActivity.this, new File(FileUtil.PATH_PICTURE, "tmp_image.jpg"), FLAG_PHOTO);
                } else if (mHeadPhotoDialog.getMode() == HeadPhotoDialog.MODE_ALBUM) { // 从相册中获取
                    Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
                    intent.setType("image/*");
                    startActivityForResult(intent, FLAG_ABLUM);
                }
            }
        });
    }

    private void show(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * 释放相应的dialog资源
     */
    private void cancel() {
        // Each dialog is dismissed only if it has been created, and the load dialog is closed too,
        // so none stays attached while paused.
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
        closeLoadDialog();
    }

    private class ViewHolder {
        ListView aboutList;
    }

    @Override
    public void OnChanged(View v, int selectIndex) {
        LogUtil.e(TAG, selectIndex + "");
        // A selectIndex of 1 sends "男" and any other index sends "女" as the "sex" value.
        if (selectIndex == 1) {
            upLoadRole("sex", "男");
        } else {
            upLoadRole("sex", "女");

        }
    }

    private void closeLoadDialog() {
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(Object model, Type type) {
        closeLoadDialog();
        // Processing stops early only when there is no current role and the reply type is not
        // JsonRoleInfo.
        if (mCurInfo == null && type != JsonRoleInfo.getType()) {
            return;
        }
        Gson gson = new Gson();
        // The reply is serialised and parsed back as JsonRoleInfo, whatever its runtime class, so
        // each field can be checked for null.
        String s = gson.toJson(model);
        JsonRoleInfo jsonRoleInfo = gson.fromJson(s, JsonRoleInfo.class);
        mCurInfo.setModify_time(jsonRoleInfo.getModify_time());
        if (jsonRoleInfo.getBirthday() != null) {
            mCurInfo.setBirthday(jsonRoleInfo.getBirthday());
        }
        if (jsonRoleInfo.getHeight() != null) {
            // Height arrives as text, is parsed as a float and is truncated, so "172.6" becomes
            // 172.
            mCurInfo.setHeight((int) Float.parseFloat(jsonRoleInfo.getHeight()));
        }
        if (jsonRoleInfo.getNickname() != null) {
            mCurInfo.setNickname(jsonRoleInfo.getNickname());
            setTitle(jsonRoleInfo.getNickname());
        }
        if (jsonRoleInfo.getWeight_goal() != null) {
            mCurInfo.setWeight_goal(Float.parseFloat(jsonRoleInfo.getWeight_goal()));
        }
        if (jsonRoleInfo.getIcon_image_path() != null) {
            String iconImagePath = jsonRoleInfo.getIcon_image_path();
            mCurInfo.setIcon_image_path(iconImagePath);
            // The head image is redrawn from the local tmp_image.jpg as a round bitmap, not from
            // the returned path.
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.PATH_PICTURE + "tmp_image.jpg");
            if (bitmap != null) {
                if (mAboutMeAdapter != null) {
                    mAboutMeAdapter.setHeadImage(ImageUtil.toRoundBitmap(bitmap));
                }
            }
        }
        if (jsonRoleInfo.getSex() != null) {
            mCurInfo.setSex(jsonRoleInfo.getSex());
        }
        if (mAboutMeAdapter != null) {
            mAboutMeAdapter.updata(mCurInfo);
        }
        // The merged role is stored through DataEngine after the list has been redrawn.
        mDataEngine.updateRole(mCurInfo);
    }

    @Override
    public void onFailure(String message, int Status) {
        closeLoadDialog();
        show(message);
        // Redrawing from mCurInfo, which the failed request left unchanged, makes the list show
        // the stored values again instead of the attempted edit.
        if (mAboutMeAdapter != null) {
            mAboutMeAdapter.updata(mCurInfo);
        }
    }
}
