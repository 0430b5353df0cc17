/*
 * Shows a dialog of the given size, built from item_token_view, with one confirm view. Tapping it
 * passes that view to l, if l is set, and then closes the dialog.
 */
package com.norlafen.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norlafen.view.R;
import com.norlafen.view.text.CustomTextView;

public class TokenDialog extends BaseDialog implements View.OnClickListener {
    private CustomTextView sure;

    public TokenDialog(Context context,int width,int height) {
        super(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.item_token_view, null);
        dialog.addContentView(layout, new LinearLayout.LayoutParams(width, height));
        sure = layout.findViewById(R.id.tip_sure);
        sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm view is registered for clicks. Any other view reaching here skips the
        // callback but still closes the dialog.
        if(v == sure){
            if (null != l) {
                l.onClick(sure);
            }
        }
        dismiss();
    }

}
