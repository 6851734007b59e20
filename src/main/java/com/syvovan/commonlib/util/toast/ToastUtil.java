/*
 * Shows short toasts from any thread: init stores the Application, and showMessage posts the toast
 * to a main-looper Handler created with the class.
 */
package com.syvovan.commonlib.util.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 全局 Toast：init 时记下 Application，之后任何线程都可以 showMessage
 */
public class ToastUtil {
    private static Application application;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Application app) {
        application = app;
    }

    /**
     * Shown on the main thread; does nothing before init.
     */
    public static void showMessage(final String message) {
        if (application == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Built inside the posted Runnable, so the toast is made and shown on the main
                // thread.
                Toast.makeText(application, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
