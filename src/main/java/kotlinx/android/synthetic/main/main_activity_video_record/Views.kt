// The views of main_activity_video_record, as the Kotlin Android Extensions plugin (which does not
// run in this Maven build) would give them to the activity.
package kotlinx.android.synthetic.main.main_activity_video_record

import android.app.Activity
import android.opengl.GLSurfaceView
import android.widget.ImageView
import com.syvovan.main.R
import com.syvovan.main.module.record.SectionProgressBar

/**
 * Each read repeats findViewById; a missing id throws instead of returning null.
 */
val Activity.preview: GLSurfaceView get() = findViewById(R.id.preview)
val Activity.recordProgressBar: SectionProgressBar get() = findViewById(R.id.recordProgressBar)
val Activity.ivRecord: ImageView get() = findViewById(R.id.ivRecord)
