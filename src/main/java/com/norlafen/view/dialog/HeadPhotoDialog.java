/*
 * Builds a three-choice dialog on BaseDialog's Dialog, with a content size the caller fixes. It
 * records the tapped source in mode before calling l, so l can read getMode during its click.
 */
package com.norlafen.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlafen.view.R;

/**
 * Asks where a head photo comes from. getMode is 0 after "camera" and 1 after "album"; either
 * choice reaches l, cancel only closes.
 */
public class HeadPhotoDialog extends BaseDialog implements View.OnClickListener {

	public static final int MODE_CAMERA = 0;
	public static final int MODE_ALBUM = 1;

	private TextView camera;
	private TextView album;
	private int mode = MODE_CAMERA;

	public HeadPhotoDialog(Context context, int width, int height) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_head_photo, null);
		dialog.addContentView(view, new LinearLayout.LayoutParams(width, height));
		camera = (TextView) view.findViewById(R.id.photo_camera);
		album = (TextView) view.findViewById(R.id.photo_album);
		camera.setOnClickListener(this);
		album.setOnClickListener(this);
		view.findViewById(R.id.photo_cancel).setOnClickListener(this);
	}

	public int getMode() {
		return mode;
	}

	@Override
	public void onClick(View v) {
		// The dialog closes first for every button. mode changes only for camera or album, so
		// after cancel getMode still returns the last choice, or MODE_CAMERA if none was made.
		dismiss();
		if (v == camera || v == album) {
			mode = v == camera ? MODE_CAMERA : MODE_ALBUM;
			if (l != null) {
				l.onClick(v);
			}
		}
	}
}
