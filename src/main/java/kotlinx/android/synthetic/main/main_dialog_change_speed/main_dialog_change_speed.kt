// Stand-in for the Kotlin Android Extensions' synthetic views of layout main_dialog_change_speed (the plugin does not run under Maven).
package kotlinx.android.synthetic.main.main_dialog_change_speed

import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.syvovan.main.R
import com.syvovan.main.module.edit.speed.SpeedView

val Fragment.speedView: SpeedView get() = requireView().findViewById(R.id.speedView)
val Fragment.ivConfirm: ImageView get() = requireView().findViewById(R.id.ivConfirm)
val Fragment.ivClose: ImageView get() = requireView().findViewById(R.id.ivClose)
