// The views of main_activity_video_in_time, as the Kotlin Android Extensions plugin (which does not
// run in this Maven build) would give them to the activity.
package kotlinx.android.synthetic.main.main_activity_video_in_time

import android.app.Activity
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syvovan.main.R
import com.syvovan.main.module.record.SectionProgressBar

/**
 * recordProgressBar and ivRecord also exist for main_activity_video_record; import only one of the
 * two packages per file.
 */
val Activity.recordProgressBar: SectionProgressBar get() = findViewById(R.id.recordProgressBar)
val Activity.ivRecord: ImageView get() = findViewById(R.id.ivRecord)
/**
 * ivClose also exists for main_activity_video_edit.
 */
val Activity.ivClose: ImageView get() = findViewById(R.id.ivClose)
val Activity.ivSwitchCamera: ImageView get() = findViewById(R.id.ivSwitchCamera)
val Activity.ivDelete: ImageView get() = findViewById(R.id.ivDelete)
val Activity.ivConcat: ImageView get() = findViewById(R.id.ivConcat)
val Activity.cbMuteMicro: CheckBox get() = findViewById(R.id.cbMuteMicro)
val Activity.cbMuteVideo: CheckBox get() = findViewById(R.id.cbMuteVideo)
val Activity.previewParent: LinearLayout get() = findViewById(R.id.previewParent)
/**
 * Looked up again on every read.
 */
val Activity.tvRecordPercent: TextView get() = findViewById(R.id.tvRecordPercent)
