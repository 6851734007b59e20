// The views of main_activity_video_edit, as the Kotlin Android Extensions plugin (which does not
// run in this Maven build) would give them to the activity.
package kotlinx.android.synthetic.main.main_activity_video_edit

import android.app.Activity
import android.opengl.GLSurfaceView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvovan.main.R

/**
 * Each read calls findViewById again and throws if the id is missing from the current layout.
 */
val Activity.rvType: RecyclerView get() = findViewById(R.id.rvType)
val Activity.rvMenu: RecyclerView get() = findViewById(R.id.rvMenu)
val Activity.flGif: FrameLayout get() = findViewById(R.id.flGif)
/**
 * preview is also declared for main_activity_video_record; importing both packages makes the name
 * ambiguous.
 */
val Activity.preview: GLSurfaceView get() = findViewById(R.id.preview)
val Activity.flMenu: FrameLayout get() = findViewById(R.id.flMenu)
val Activity.llChangeAudioVolume: LinearLayout get() = findViewById(R.id.llChangeAudioVolume)
/**
 * ivClose also exists for main_activity_video_in_time.
 */
val Activity.ivClose: ImageView get() = findViewById(R.id.ivClose)
val Activity.tvSaveDraft: TextView get() = findViewById(R.id.tvSaveDraft)
val Activity.ivMenuBack: ImageView get() = findViewById(R.id.ivMenuBack)
val Activity.ivPlay: ImageView get() = findViewById(R.id.ivPlay)
val Activity.tvSave: TextView get() = findViewById(R.id.tvSave)
