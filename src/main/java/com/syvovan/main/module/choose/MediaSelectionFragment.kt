/*
 * Shows the media of one album in a three-column grid where items can be checked. The hosting
 * Context must implement SelectionProvider, which supplies the shared SelectedItemCollection.
 * onAttach captures the host, and then onViewCreated builds the adapter with that collection.
 * AlbumMediaCollection loads a cursor and hands it back through onAlbumMediaLoad and
 * onAlbumMediaReset, which swap it into the adapter. Check-state changes and media clicks from the
 * adapter are passed on to the host when it implements the matching listener interface.
 */
package com.syvovan.main.module.choose

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvovan.main.R
import com.syvovan.main.module.choose.adapter.AlbumMediaAdapter
import com.syvovan.main.module.choose.entity.Album
import com.syvovan.main.module.choose.entity.Item
import com.syvovan.main.module.choose.model.AlbumMediaCollection
import com.syvovan.main.module.choose.model.SelectedItemCollection
import com.syvovan.main.module.choose.widget.MediaGridInset

import kotlinx.android.synthetic.main.main_fragment_media_selection.*

class MediaSelectionFragment : Fragment(), AlbumMediaCollection.AlbumMediaCallbacks,
    AlbumMediaAdapter.CheckStateListener, AlbumMediaAdapter.OnMediaClickListener {

    // Built lazily on first use in onViewCreated, after the arguments are set. Its constructor
    // argument depends on the isAlbum flag.
    private val mAlbumMediaCollection by lazy { AlbumMediaCollection(if (isAlbum) 2 else 3) }
    // Falls back to true only when there is no arguments Bundle; a Bundle that lacks the key makes
    // getBoolean return false.
    private val isAlbum by lazy { arguments?.getBoolean(PARAM_IS_ALBUM) ?: true }
    // May be null when arguments are missing; it is passed as is to load and to the click
    // listener.
    private val album by lazy { arguments?.getParcelable<Album>(PARAM_ALBUM) }

    // Assigned in onViewCreated, so the cursor callbacks and refreshMediaGrid must not run before
    // the view is created.
    private lateinit var mAdapter: AlbumMediaAdapter
    // Optional host listener; it stays null when the host does not implement the interface, and
    // forwarding is then skipped.
    private var mCheckStateListener: AlbumMediaAdapter.CheckStateListener? = null
    private var mOnMediaClickListener: AlbumMediaAdapter.OnMediaClickListener? = null
    // Set in onAttach, which throws if the host lacks SelectionProvider, so it is ready when
    // onViewCreated reads it.
    private lateinit var mSelectionProvider: SelectionProvider

    companion object {
        const val PARAM_ALBUM = "PARAM_ALBUM"
        const val PARAM_IS_ALBUM = "PARAM_IS_ALBUM"
        /**
         * Both values go into arguments so they are restored when the system recreates the
         * fragment.
         */
        fun newInstance(album: Album, isAlbum: Boolean) = MediaSelectionFragment().apply {
            arguments = Bundle().apply {
                putParcelable(PARAM_ALBUM, album)
                putBoolean(PARAM_IS_ALBUM, isAlbum)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.main_fragment_media_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The collection belongs to the host, so checks made in this grid change the host's
        // selection directly.
        val selectedCollection = mSelectionProvider.provideSelectedItemCollection()

        mAdapter = AlbumMediaAdapter(context, selectedCollection, rv)
        mAdapter.registerCheckStateListener(this)
        mAdapter.registerOnMediaClickListener(this)
        rv.setHasFixedSize(true)
        // Three columns, matching the span count given to MediaGridInset below.
        rv.layoutManager = GridLayoutManager(context, 3)
        rv.addItemDecoration(
            MediaGridInset(
                3,
                requireContext().resources.displayMetrics.run {
                    // Converts 10dp to pixels for the screen density; for example, density 3.0
                    // gives 30px, which toInt truncates.
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10F,
                        this
                    )
                }.toInt(),
                false
            )
        )
        rv.adapter = mAdapter
        // The collection gets the activity and this callback target before load is called.
        mAlbumMediaCollection.onCreate(requireActivity(), this)
        mAlbumMediaCollection.load(album, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the selection provider is mandatory; the two listener roles are optional and are
        // checked only inside this branch.
        if (context is SelectionProvider) {
            mSelectionProvider = context

            if (context is AlbumMediaAdapter.CheckStateListener) {
                mCheckStateListener = context
            }
            if (context is AlbumMediaAdapter.OnMediaClickListener) {
                mOnMediaClickListener = context
            }
        } else {
            throw IllegalStateException("Context must implement SelectionProvider.")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the onCreate call made in onViewCreated.
        mAlbumMediaCollection.onDestroy()
    }

    override fun onAlbumMediaReset() {
        // Passing null empties the grid when the loaded data is reset.
        mAdapter.swapCursor(null)
    }

    override fun onAlbumMediaLoad(cursor: Cursor?) {
        mAdapter.swapCursor(cursor)
    }

    override fun onUpdate() {
        // notify outer Activity that check state changed
        mCheckStateListener?.onUpdate()
    }

    override fun onMediaClick(clickedAlbum: Album?, item: Item?, adapterPosition: Int) {
        mOnMediaClickListener?.onMediaClick(album, item, adapterPosition)
    }

    /**
     * Refresh the current media grid.
     */
    fun refreshMediaGrid() {
        // Rebinds all cells without reloading the cursor.
        mAdapter.notifyDataSetChanged()
    }

    // Must be implemented by the host Context, and onAttach enforces this.
    interface SelectionProvider {
        fun provideSelectedItemCollection(): SelectedItemCollection
    }
}
