// The views of main_dialog_video_text, looked up on the fragment's view (what the Kotlin
// Android Extensions plugin generated; it does not run under Maven).
package kotlinx.android.synthetic.main.main_dialog_video_text

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syvovan.main.R

/**
 * requireView throws when the fragment has no view, so use these only between onCreateView and
 * onDestroyView.
 */
val Fragment.tvKeyBorad: TextView get() = requireView().findViewById(R.id.tvKeyBorad)
val Fragment.tvStyle: TextView get() = requireView().findViewById(R.id.tvStyle)
val Fragment.etContent: EditText get() = requireView().findViewById(R.id.etContent)
val Fragment.llContainer: LinearLayout get() = requireView().findViewById(R.id.llContainer)
