/*
 * Builds loading dialogs through LoadingDialog.Builder and attaches cancel and dismiss listeners.
 * The class holds no state; each call makes a new dialog that is already showing, because
 * Builder.create shows it.
 */
package com.syvovan.commonlib.dialog.load;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 提供一种简便的dialog管理
 */
public class LoadingDialogManager {

    public LoadingDialog createAndShow(Activity activity, String tips) {
        return createAndShow(activity, tips, null, null);
    }

    public LoadingDialog createAndShow(Activity activity, String tips, DialogInterface.OnCancelListener listener, DialogInterface.OnDismissListener dismissListener) {
        LoadingDialog dialog = createLoadingDialog(activity, tips, listener, dismissListener);
        dialog.show();
        return dialog;
    }

    public LoadingDialog createAndShow(Activity activity, boolean cancelable, String tips) {
        LoadingDialog dialog = createLoadingDialog(activity, tips, null, null);
        dialog.show();
        // These run after createLoadingDialog set cancelable to true, so the flag given here wins
        // and also controls cancel on outside touch.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    public LoadingDialog createLoadingDialog(Activity activity, String tips, DialogInterface.OnCancelListener listener, final DialogInterface.OnDismissListener dismissListener) {
        LoadingDialog dialog = new LoadingDialog.Builder(activity)
                .setTextTips(tips)
                .create();
        // Passing null clears any cancel listener.
        dialog.setOnCancelListener(listener);
        // The wrapper lets dismissListener be null without a check at each dismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
        // Every dialog from here can be cancelled with the back key unless the caller changes it
        // afterwards, as the overload with a flag does.
        dialog.setCancelable(true);
        return dialog;
    }

}
