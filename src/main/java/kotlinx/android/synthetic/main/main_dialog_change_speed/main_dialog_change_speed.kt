// The views of main_dialog_change_speed, looked up on the fragment's view (what the Kotlin
// Android Extensions plugin generated; it does not run under Maven).
package kotlinx.android.synthetic.main.main_dialog_change_speed

import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.syvovan.main.R
import com.syvovan.main.module.edit.speed.SpeedView

/**
 * requireView throws before onCreateView returns and after onDestroyView; read these only in
 * between.
 */
val Fragment.speedView: SpeedView get() = requireView().findViewById(R.id.speedView)
val Fragment.ivConfirm: ImageView get() = requireView().findViewById(R.id.ivConfirm)
val Fragment.ivClose: ImageView get() = requireView().findViewById(R.id.ivClose)
