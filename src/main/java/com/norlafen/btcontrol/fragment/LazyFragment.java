package com.norlafen.btcontrol.fragment;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the main screen's tab fragments: each inflates its layout into mParentView.
 */
public class LazyFragment extends Fragment {
    protected View mParentView;
    /** The hosting screen, kept by fragments that hand it on as a Context. */
    protected Activity instance;
}
