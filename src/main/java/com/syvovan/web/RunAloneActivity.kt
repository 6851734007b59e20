/*
 * Screen that only supplies its layout resource to the base activity; its listener and view setup
 * hooks do nothing.
 */
package com.syvovan.web

import android.os.Bundle
import com.syvovan.commonlib.base.BaseActivity

class RunAloneActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.web_activity_run_alone
    }

    override fun setListener(savedInstanceState: Bundle?) {
    }

    override fun setUpView(savedInstanceState: Bundle?) {
    }
}
