/*
 * Top banner for the registration screen; it reuses the login title layout, replaces the title
 * with the register string and enlarges it in the Russian UI.
 */
package com.norlafen.btcontrol.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norlafen.btcontrol.R;
import com.norlafen.code.util.LanguageUIUtil;
import com.norlafen.view.text.CustomTextView;

public class RegisterTopFragment extends Fragment  {


    CustomTextView titleText;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.login_or_rigister_top_fragment, container, false);
        titleText = (CustomTextView) view.findViewById(R.id.titleText);
        // The layout is shared with LoginTopFragment, so only this text tells the two banners
        // apart.
        titleText.setText(R.string.logonRegister);
        if(LanguageUIUtil.getInstance(getActivity()).isRu())
            titleText.setTextSize(40);
        return view;
    }


}
