/*
 * Lets the user choose a sex with two buttons, keeping the choice in a static field (1 for the man
 * button, 0 for the women button) and swapping each button between its on and off background.
 */
package com.solbevio.btcontrol.fragment.role;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solbevio.btcontrol.R;
import com.solbevio.view.text.CustomTextView;

public class SexFragment extends Fragment implements View.OnClickListener {

    /**
     * Public and static, so the last choice is readable without an instance and is shared by all
     * instances; it starts at 1.
     */
    public static int sex = 1;
    private CustomTextView man, women;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sex, container, false);
        man = (CustomTextView) view.findViewById(R.id.sex_man);
        women = (CustomTextView) view.findViewById(R.id.sex_women);

        man.setOnClickListener(this);
        women.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity; a click from any other view changes nothing.
        if (v == man) {
            sex = 1;
            man.setBackgroundResource(R.mipmap.role_sex_man_on);
            women.setBackgroundResource(R.mipmap.role_sex_women_off);
        } else if (v == women) {
            sex = 0;
            man.setBackgroundResource(R.mipmap.role_sex_man_off);
            women.setBackgroundResource(R.mipmap.role_sex_women_on);

        }
    }
}
