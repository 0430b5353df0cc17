/*
 * Dialog with one text field for a nickname, plus cancel and confirm labels. An input filter drops
 * a lone space or newline as it is typed. Confirm runs two checks before calling l.onClick: a
 * failed check shows a short toast and keeps the dialog open, while cancel or a passed check
 * dismisses it.
 */
package com.norlafen.view.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norlafen.code.util.StandardUtil;
import com.norlafen.view.R;
import com.norlafen.view.edit.CustomEditText;
import com.norlafen.view.text.CustomTextView;

public class NickNameDialog extends BaseDialog implements View.OnClickListener{
	
	private Context _context;
	private CustomEditText nickname;
	private CustomTextView cancel,sure;
	private CustomTextView nikeNameCtv;


	public NickNameDialog(Context _context,int width,int height)  {
	     super(_context);
	     this._context = _context;
	     View view = LayoutInflater.from(_context).inflate(R.layout.item_nickname, null);
	     dialog.addContentView(view, new LinearLayout.LayoutParams(width, height));
	     
	     nickname = (CustomEditText) view.findViewById(R.id.edit_nickname);
	     cancel = (CustomTextView) view.findViewById(R.id.edit_cancle);
	     sure = (CustomTextView) view.findViewById(R.id.edit_sure);
	     nikeNameCtv = (CustomTextView) view.findViewById(R.id.ctv_nikename_title);
	     cancel.setOnClickListener(this);
	     sure.setOnClickListener(this);
	     nickname.setFilters(new InputFilter[]{filter});
	}
	
	/**
	 * text must not be null, because its length is used to place the cursor at the end.
	 */
	public void setText(String text) {
		if (nickname != null) {
			nickname.setText(text);
			nickname.setSelection(text.length());
		}
	}
	
	public void setTitle(String title) {
		if (nikeNameCtv != null) {
			nikeNameCtv.setText(title);
		}
	}
	
	public void setText(int id) {
		setText(context.getString(id));
	}
	
	/**
	 * Returns the field's Editable typed as Object, or null when the field is absent.
	 */
	public Object getText() {
		if (nickname!=null) {
			return nickname.getText();
		}
		return null;
	}
	
	private InputFilter filter = new InputFilter(){

	  		@Override
	  		public CharSequence filter(CharSequence source, int start, int end,
	  				Spanned dest, int dstart, int dend) {
	  			// Only an inserted chunk equal to exactly one space or one newline is blocked, by
	  			// returning the empty string. Returning null keeps the input as typed, so a pasted
	  			// "a b" still gets through.
	  			if(source.equals(" ")||source.toString().contentEquals("\n")){
	                 return "";  
	             }  
	             return null;  		
	        }
	  	};
	  	
     private void show(int id){
    	 // A duration of 0 equals Toast.LENGTH_SHORT.
    	 Toast.makeText(_context, id, 0).show();
     }

	@Override
	public void onClick(View v) {
		if (v == sure) {
			// The first check rejects empty text or a name that isNameOk refuses. The second
			// rejects text that is blank after trimming or over the limit of 16 passed to
			// isTextLengthLimitOver. Each failure returns before dismiss, so the dialog stays
			// open.
			if (getText().toString().equals("")
					||!StandardUtil.isNameOk(getText().toString())) {
				show(R.string.nameReinput);
				return;
			}
			if (getText().toString().trim().equals("")||StandardUtil.isTextLengthLimitOver(getText().toString(), 16)){
				show(R.string.nameLengthOver);
				return;
			}
			if (l != null) {
				l.onClick(sure);
			}
		}
		dismiss();
	}
	
}
