package com.syvovan.commonlib.util.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Fragment 事务
 */
public class FragmentUtil {

    /**
     * Puts the fragment into the container; allowed after the state was saved.
     */
    public static void replaceAllowingStateLoss(FragmentActivity activity, int containerId, Fragment fragment) {
        // After onSaveInstanceState this transaction may be lost on restore, but it does not
        // throw.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .commitAllowingStateLoss();
    }
}
