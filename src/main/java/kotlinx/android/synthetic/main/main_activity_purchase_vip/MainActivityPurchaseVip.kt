// The views of main_activity_purchase_vip that PurchaseVipActivity reads, looked up on the activity
// (what the Kotlin Android Extensions plugin generated; it does not run under Maven).
package kotlinx.android.synthetic.main.main_activity_purchase_vip

import android.app.Activity
import android.widget.CheckBox
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvovan.main.R

/**
 * Each read repeats the lookup on the activity; it throws if the current layout lacks the id.
 */
val Activity.rvPay: RecyclerView get() = findViewById(R.id.rvPay)
val Activity.rvPrice: RecyclerView get() = findViewById(R.id.rvPrice)
val Activity.tvExplain: TextView get() = findViewById(R.id.tvExplain)
val Activity.scrollView: ScrollView get() = findViewById(R.id.scrollView)
val Activity.btnConfirm: TextView get() = findViewById(R.id.btnConfirm)
/**
 * Keep the result in a local when reading it repeatedly.
 */
val Activity.cbAgreeExplain: CheckBox get() = findViewById(R.id.cbAgreeExplain)
