// The views of main_fragment_media_selection that MediaSelectionFragment reads, looked up on the
// fragment's view (what the Kotlin Android Extensions plugin generated; it does not run under Maven).
package kotlinx.android.synthetic.main.main_fragment_media_selection

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.syvovan.main.R

/**
 * Same name as for main_dialog_filter; requireView throws when no view exists.
 */
val Fragment.rv: RecyclerView get() = requireView().findViewById(R.id.rv)
