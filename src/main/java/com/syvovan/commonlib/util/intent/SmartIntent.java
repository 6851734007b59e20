/*
 * Builder around a single Intent. Each put and flag method writes into that Intent and returns
 * this for chaining, and go or goResult finally starts it from the stored context. setClass
 * resolves the target against the same context. Reusing an instance carries earlier extras and
 * flags into the next start.
 */
package com.syvovan.commonlib.util.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 链式构建 Intent 并启动页面
 */
public class SmartIntent {
    private final Context context;
    private final Intent intent = new Intent();

    public SmartIntent(Context context) {
        this.context = context;
    }

    public SmartIntent setClass(Class<?> cls) {
        // Without setClass, the Intent names no activity.
        intent.setClass(context, cls);
        return this;
    }

    public SmartIntent putString(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    public SmartIntent putBoolean(String key, boolean value) {
        intent.putExtra(key, value);
        return this;
    }

    public SmartIntent putInt(String key, int value) {
        intent.putExtra(key, value);
        return this;
    }

    public SmartIntent putStringArrayList(String key, ArrayList<String> value) {
        intent.putStringArrayListExtra(key, value);
        return this;
    }

    public SmartIntent putParcelable(String key, Parcelable value) {
        intent.putExtra(key, value);
        return this;
    }

    public SmartIntent addFlags(int flags) {
        intent.addFlags(flags);
        return this;
    }

    /**
     * Outside an Activity the new page needs a task of its own.
     */
    public void go() {
        // A non-Activity context, such as an Application, has no task to join, so NEW_TASK is
        // added; the flag then stays on this Intent.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Needs an Activity context, whose onActivityResult gets the result.
     */
    public void goResult(int requestCode) {
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
