// The views of main_activity_main, as the Kotlin Android Extensions plugin (which does not run in
// this Maven build) would give them to the activity.
package kotlinx.android.synthetic.main.main_activity_main

import android.app.Activity
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.syvovan.main.R
import com.syvovan.main.module.main.TabStrip

/**
 * Each read calls findViewById again; a layout without the id makes the read throw, not return
 * null.
 */
val Activity.rvMain: RecyclerView get() = findViewById(R.id.rvMain)
val Activity.rvOther: RecyclerView get() = findViewById(R.id.rvOther)
val Activity.vp: ViewPager get() = findViewById(R.id.vp)
val Activity.tabStrip: TabStrip get() = findViewById(R.id.tabStrip)
val Activity.ivMe: ImageView get() = findViewById(R.id.ivMe)
