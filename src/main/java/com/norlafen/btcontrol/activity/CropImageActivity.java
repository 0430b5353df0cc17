/*
 * Crop screen for a picture saved in the temporary image file. The intent extra "picture" picks
 * the source: "photo" decodes the file, scales it to the screen and corrects its rotation, while
 * "ablum" loads it through a content URI. The result is shown in the CropImageView. Confirming
 * saves the compressed crop as tmp_image.jpg under PATH_PICTURE and sets RESULT_OK. Any click
 * closes the screen.
 */
package com.norlafen.btcontrol.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.norlafen.btcontrol.R;
import com.norlafen.code.util.FileUtil;
import com.norlafen.code.util.ImageUtil;
import com.norlafen.code.util.ScreenUtils;
import com.norlafen.view.CropImageView;
import com.norlafen.view.text.CustomTextView;

import java.io.File;

public class CropImageActivity extends Activity implements View.OnClickListener{
	
	private ViewHolders mViewHolders;
	/**
	 * Built once per instance from the fixed temporary path that the "photo" branch decodes.
	 */
	private Uri imageUri = Uri.fromFile(new File(FileUtil.PICTURE_TMP_IMAGE_PATH));
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		init();
	}
	
	private void init() {
		mViewHolders = new ViewHolders();
		mViewHolders.cropImageView = (CropImageView) findViewById(R.id.cropimage);
		mViewHolders.sure = (CustomTextView) findViewById(R.id.sure);
		mViewHolders.cancle = (CustomTextView) findViewById(R.id.cancle);
		
		mViewHolders.sure.setOnClickListener(this);
		mViewHolders.cancle.setOnClickListener(this);
	    // With no extra or an unknown value, bitmap stays null and the crop view gets a drawable
	    // with no image.
	    String setImage = getIntent().getStringExtra("picture");
	    Bitmap bitmap = null;
	    if(setImage!=null){
	    	if(setImage.equals("photo")){//相机
	    		 Bitmap bm = getBitmapFromUri(imageUri, getContentResolver());
	    		 int degree = ImageUtil.readPictureDegree(FileUtil.PICTURE_TMP_IMAGE_PATH);
	 	    	 if(bm == null){
	 	    		 bitmap = null;
	 	    	 }else if(degree!=90 && degree!=270){
	 	    		 bitmap = ImageUtil.zoomBitmap(bm, ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
	 	    	 }else{
	 	    		 // For 90 or 270 the target width and height are swapped before scaling, so
	 	    		 // that after rotation the image fits the screen the right way up.
	 	    		 bitmap = ImageUtil.rotaingImageView(degree,ImageUtil.zoomBitmap(bm, ScreenUtils.getScreenHeight(this), ScreenUtils.getScreenWidth(this)));
	 	    	 }
	    		 // The decoded original is recycled after scaling, so only the scaled or rotated
	    		 // copy passed to the view may still be used.
	    		 if(bm != null){
	    			 bm.recycle();
	    		 }
	    	}else if(setImage.equals("ablum")){
	    		Uri uri = ImageUtil.getImageContentUri(this, FileUtil.PICTURE_TMP_IMAGE_PATH);
	    		bitmap = ImageUtil.getBitmapFromUri(this, uri);
	    	}
	    }
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		mViewHolders.cropImageView.setDrawable(drawable , 100 , 100);
	}
	
	/**
	 * Any failure while decoding is printed and turned into null, which init handles as no image.
	 */
	public static Bitmap getBitmapFromUri(Uri uri,ContentResolver cr) {     
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(cr, uri); //先得到bitmap图片
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } 
        return bitmap;
	}
	
	public void onClick(View v) {
		// A result is set only when the crop produced a bitmap; otherwise the caller keeps the
		// activity's default result.
		if(v == mViewHolders.sure){
			Bitmap map = mViewHolders.cropImageView.getCropImage();
			if(map != null){
				ImageUtil.savePhotoToSDCard( ImageUtil.comp(map),FileUtil.PATH_PICTURE, "tmp_image.jpg");
				// The cropped bitmap is recycled after it is saved, since nothing else holds it.
				map.recycle();
				setResult(RESULT_OK);
			}
		}
		// Both the confirm and the cancel buttons end here.
		finish();
	}
	
	private class ViewHolders {
		CropImageView cropImageView;
		CustomTextView sure;
		CustomTextView cancle;
		
	}
}
