// The views of main_dialog_filter, looked up on the fragment's view (what the Kotlin
// Android Extensions plugin generated; it does not run under Maven).
package kotlinx.android.synthetic.main.main_dialog_filter

import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.syvovan.main.R

/**
 * ivConfirm and ivClose also exist for main_dialog_change_speed; import one package per file.
 */
val Fragment.ivConfirm: ImageView get() = requireView().findViewById(R.id.ivConfirm)
val Fragment.ivClose: ImageView get() = requireView().findViewById(R.id.ivClose)
/**
 * requireView throws when the fragment has no view.
 */
val Fragment.rv: RecyclerView get() = requireView().findViewById(R.id.rv)
