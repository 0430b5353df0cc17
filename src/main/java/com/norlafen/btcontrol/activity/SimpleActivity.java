package com.norlafen.btcontrol.activity;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.norlafen.btcontrol.R;

/**
 * Plain base screen (no title bar of its own) for the start, main and login screens and the
 * Common*Activity bases: a close action with the app's slide-out transition and short toasts.
 */
public class SimpleActivity extends FragmentActivity {

    /**
     * Closes the screen from a back/close view, sliding it out to the right like CommonActivity.
     */
    public void onFinish(View v) {
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    public void showToast(String m) {
        Toast.makeText(this, m, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int m) {
        Toast.makeText(this, m, Toast.LENGTH_SHORT).show();
    }
}
