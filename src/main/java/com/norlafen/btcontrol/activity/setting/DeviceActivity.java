/*
 * Shows the details of one paired scale and lets the user unbind it. The launching screen passes
 * the scale as the "scaleInfo" intent extra. onCreate finds the views, reads that extra, and sets
 * the device name, then getProduct requests the product record from the server. The success
 * callback converts the reply into a JsonProductInfo, and setProductInfo fills in the logo and the
 * localized company name, address and phone. Confirming the unbind dialog sends the unbind
 * request, removes the scale from the local ScaleInfoDB, sets the Bluetooth state to 0 when no
 * scales remain, and closes the screen.
 */
package com.norlafen.btcontrol.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.norlafen.btcontrol.HttpsBusiness;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonWhiteActivity;
import com.norlafen.code.business.ImageBusiness;
import com.norlafen.code.db.ScaleInfoDB;
import com.norlafen.code.engine.CsBtEngine;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.util.LanguageUIUtil;
import com.norlafen.code.util.LogUtil;
import com.norlafen.mode.ProductInfo;
import com.norlafen.mode.ScaleInfo;
import com.norlafen.mode.json.JsonProductInfo;
import com.norlafen.view.dialog.SimpleDialog;

import java.lang.reflect.Type;

public class DeviceActivity extends CommonWhiteActivity{
    private static final String TAG = "DeviceActivity";
    ImageView scaleImg;

    TextView companyName;

    TextView companyAddr;

    TextView companyPhone;

    TextView unBound;

    TextView deviceName;

    /**
     * Read from the intent extra in onCreate. initView, getProduct, unboudDevice and the unbind
     * dialog all use it without a null check, so the caller must supply it.
     */
    private ScaleInfo scaleInfo;

    private HttpsBusiness api;

    private CsBtEngine mCsBtEngine;
    private DataEngine mDataEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_device, getString(R.string.settingDeviceInfo));
        ButterKnife.bind(this);
        scaleImg = findViewById(R.id.scaleImg);
        companyName = findViewById(R.id.companyName);
        companyAddr = findViewById(R.id.companyAddr);
        companyPhone = findViewById(R.id.companyPhone);
        unBound = findViewById(R.id.unBound);
        deviceName = findViewById(R.id.deviceName);
        Intent intent = getIntent();
        // The key "scaleInfo" matches the extra that DeviceListActivity.onItemClick puts.
        scaleInfo = (ScaleInfo) intent.getSerializableExtra("scaleInfo");
        initView();
        // onOtherClick does not check which view was clicked, so any click it receives opens the
        // unbind confirmation.
        unBound.setOnClickListener(this);
    }

    private void initView(){
        mCsBtEngine = CsBtEngine.getInstance(this);
        mDataEngine = DataEngine.getInstance(this);
        api = new HttpsBusiness(this);
        deviceName.setText(scaleInfo.getName());
        getProduct();
    }

    private void getProduct(){
        // The request is started first and the listener is set on the same api instance right
        // after. unboudDevice later sets its own listener on this same instance.
        api.getProductInfo(scaleInfo.getProduct_id(),null);
        api.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object info, Type type) {
                if(info==null){
                    return;
                }
                // Gson writes the untyped reply back to JSON and reads it as a JsonProductInfo.
                // This maps whatever object the listener delivers onto the typed model by field
                // name.
                Gson gson = new Gson();
                String json = gson.toJson(info);
                JsonProductInfo productInfo = gson.fromJson(json, JsonProductInfo.class);
                setProductInfo(productInfo);
            }

            @Override
            public void onFailure(String errMsg, int code) {
                // Passing null makes setProductInfo do nothing, so the layout keeps its default
                // texts and image.
                setProductInfo(null);
            }
        });
    }

    public void setProductInfo(JsonProductInfo productInfo) {
        if (productInfo != null) {
            ProductInfo info;
            // The Chinese block is used when the UI language is Chinese; every other language uses
            // the English block.
            if (LanguageUIUtil.getInstance(this).isChinese()) {
                info = productInfo.getZh();
            } else {
                info = productInfo.getEn();
            }
            ImageBusiness imageBusiness = new ImageBusiness(this);
            // The logo is set before the null check on the localized block. The image therefore
            // still appears when that block is missing. The mipmap resource is passed along as the
            // local image.
            imageBusiness.setProduct(scaleImg, productInfo.getLogo_path(), R.mipmap.device_info);
            if (info == null) {
                return;
            }
            companyName.setText(info.getName());
            companyAddr.setText(info.getAddress());
            companyPhone.setText(info.getPhone());
        }
    }

    /**
     * Only the server call is made here. On success it just logs; on failure it shows the error
     * message as a toast. The local removal in onOtherClick does not wait for either outcome.
     */
    private void unboudDevice() {
        api.unbindDevice(scaleInfo.getMac());
        api.setApiImplListener(
                new ApiImplListener() {
                    @Override
                    public void onSuccess(Object info, Type type) {
                        LogUtil.i(TAG,"++onSuccess++");
                    }

                    @Override
                    public void onFailure(String errMsg, int code) {
                        LogUtil.i(TAG,"+onFailure++msg++"+errMsg+"++code++"+code);
                        showToast(errMsg);
                    }
                }
        );
    }

    @Override
    protected void onOtherClick(View v) {
        final SimpleDialog simpleDialog = new SimpleDialog(this,  R.string.settingDeviceUnboundTip,R.string.unbound, R.string.cancle );
        simpleDialog.showDialog();
        simpleDialog.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only the button with id exitText (the unbind action) acts. Any other dialog
                // button does nothing in this listener.
                if (v.getId()==R.id.exitText){
                    unboudDevice();//解绑
                    // The scale is removed from the local database right after the request is
                    // sent, before any server reply.
                    ScaleInfoDB.getInstance(DeviceActivity.this).remove(scaleInfo);
                    if (ScaleInfoDB.getInstance(DeviceActivity.this).findALL().size()==0){//没有已配对体脂秤了
                        // When the stored list is empty after the removal, the Bluetooth state is
                        // reset to 0.
                        mDataEngine.setBluetoothState(0);
                    }
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                }
            }
        });
    }

}
