/*
 * Top banner for the login screen; it inflates the shared title layout and enlarges the title text
 * in the Russian UI.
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

public class LoginTopFragment extends Fragment  {


    CustomTextView titleText;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.login_or_rigister_top_fragment, container, false);
        titleText = (CustomTextView) view.findViewById(R.id.titleText);
        // The title size is raised to 40 only when the UI language is Russian.
        if(LanguageUIUtil.getInstance(getActivity()).isRu())
            titleText.setTextSize(40);
        return view;
    }


}
