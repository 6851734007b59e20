// Stand-in for UMeng share's WXCallbackActivity, the activity WeChat calls back into after a sign-in
// or share; with no WeChat app here it only closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
