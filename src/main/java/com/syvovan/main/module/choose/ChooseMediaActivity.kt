/*
 * Runs a media picker screen and returns the chosen items to the caller. Selecting an album in a
 * spinner loads its rows from an AlbumCollection and swaps in a MediaSelectionFragment, which
 * reads the shared SelectedItemCollection through provideSelectedItemCollection. Tapping an item
 * opens AlbumPreviewActivity with the current selection. Its result either ends the picker with
 * URIs and paths, or writes the selection back and refreshes the grid and count. The selection and
 * both collections are saved in onSaveInstanceState and restored in onCreate before any album
 * loads.
 */
package com.syvovan.main.module.choose

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.syvovan.main.R
import com.syvovan.main.module.choose.adapter.AlbumMediaAdapter
import com.syvovan.main.module.choose.adapter.AlbumsAdapter
import com.syvovan.main.module.choose.entity.Album
import com.syvovan.main.module.choose.entity.Item
import com.syvovan.main.module.choose.model.AlbumCollection
import com.syvovan.main.module.choose.model.SelectedItemCollection
import com.syvovan.main.module.choose.util.PathUtils
import com.syvovan.main.module.choose.widget.AlbumsSpinner

class ChooseMediaActivity : AppCompatActivity(), MediaSelectionFragment.SelectionProvider,
    AlbumsSpinner.OnItemSelectedListener, AlbumMediaAdapter.CheckStateListener,
    AlbumMediaAdapter.OnMediaClickListener, View.OnClickListener {

    companion object {
        val EXTRA_RESULT_SELECTION = "extra_result_selection"
        val EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path"
        val EXTRA_RESULT_ORIGINAL_ENABLE = "extra_result_original_enable"

        /**
         * The limit goes through the static Matisse.MAX_COUNT rather than the intent, so calling
         * without count resets it from Matisse's initial 3 down to 1 for the next picker.
         */
        fun startActivity(context: Activity, requestCode: Int, count: Int = 1) {
            Matisse.MAX_COUNT = count
            val intent = Intent(context, ChooseMediaActivity::class.java)
            context.startActivityForResult(intent, requestCode)
        }
    }

    private val mAlbumCollection = AlbumCollection(2)
    private val mVideoCollection = AlbumCollection(3)

    /**
     * Posting to the main looper defers the spinner selection until the load callback that swapped
     * the cursor has returned.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val mAlbumsSpinner by lazy { AlbumsSpinner(this) }
    private val mVideosSpinner by lazy { AlbumsSpinner(this) }

    private val mAlbumsAdapter by lazy { AlbumsAdapter(this, null, false) }
    private val mVideosAdapter by lazy { AlbumsAdapter(this, null, false) }

    private val albumCallback by lazy {
        object : AlbumCollection.AlbumCallbacks {
            override fun onAlbumLoad(cursor: Cursor?) {
                mAlbumsAdapter.swapCursor(cursor)
                // select default album.
                handler.post {
                    cursor?.moveToPosition(mAlbumCollection.currentSelection)
                    mAlbumsSpinner.setSelection(
                        this@ChooseMediaActivity,
                        mAlbumCollection.currentSelection
                    )
                    val album = Album.valueOf(cursor)
                }
            }

            override fun onAlbumReset() {
                mAlbumsAdapter.swapCursor(null)
            }
        }
    }

    /**
     * Records which kind of collection the visible fragment came from, because
     * AlbumPreviewActivity receives it as EXTRA_IS_ALBUM.
     */
    private var currentIsAlbum = true

    private val videoCallback by lazy {
        object : AlbumCollection.AlbumCallbacks {
            override fun onAlbumLoad(cursor: Cursor?) {
                mVideosAdapter.swapCursor(cursor)
                // select default album.
                handler.post {
                    // A restored video selection picks the album shown again.
                    cursor?.moveToPosition(mVideoCollection.currentSelection)
                    mVideosSpinner.setSelection(
                        this@ChooseMediaActivity,
                        mVideoCollection.currentSelection
                    )
                    val album = Album.valueOf(cursor)
                    onAlbumSelected(album, false)
                }
            }

            override fun onAlbumReset() {
                mVideosAdapter.swapCursor(null)
            }
        }
    }

    /**
     * The guard lets every album through except one that is both "all" and empty, so an empty
     * ordinary album still gets a fragment. The fixed tag keeps at most one fragment under it,
     * which onActivityResult looks up again. commitAllowingStateLoss keeps a posted load that
     * lands after onSaveInstanceState from throwing.
     */
    internal fun onAlbumSelected(album: Album, isAlbum: Boolean) {
        // an empty "all" album shows nothing
        if (!album.isAll() || !album.isEmpty()) {
            currentIsAlbum = isAlbum
            val fragment = MediaSelectionFragment.newInstance(album, isAlbum)
            getSupportFragmentManager().beginTransaction()
                .replace(
                    R.id.flContainer, fragment,
                    MediaSelectionFragment::class.java.simpleName
                )
                .commitAllowingStateLoss()
        }
    }

    /**
     * Built with the activity at construction, but its state only exists after onCreate calls
     * mSelectedCollection.onCreate, so fragments must not read it earlier.
     */
    private val mSelectedCollection = SelectedItemCollection(this)

    /**
     * Tags the preview launch so onActivityResult can tell its result from others.
     */
    val REQUEST_CODE_PREVIEW = 23

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity_choose_media)
        // Selection is restored before any album loads, so the first fragment already sees earlier
        // checks.
        mSelectedCollection.onCreate(savedInstanceState)
        mVideosSpinner.setOnItemSelectedListener(this)
        mVideosSpinner.setSelectedTextView(findViewById(R.id.tvVideo))
        mVideosSpinner.setPopupAnchorView(findViewById(R.id.llTop))
        mVideosSpinner.setAdapter(mVideosAdapter)
        // Order matters: register the callback, restore the saved spinner position, then load, so
        // the callback's currentSelection is the restored one.
        mVideoCollection.onCreate(this, videoCallback)
        mVideoCollection.onRestoreInstanceState(savedInstanceState)
        mVideoCollection.loadAlbums()
        findViewById<View>(R.id.tvChooseFinish).setOnClickListener(this)
        findViewById<View>(R.id.ivBack).setOnClickListener(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mSelectedCollection.onSaveInstanceState(outState)
        mAlbumCollection.onSaveInstanceState(outState)
        mVideoCollection.onSaveInstanceState(outState)
    }

    override fun provideSelectedItemCollection(): SelectedItemCollection {
        return mSelectedCollection
    }

    /**
     * The local currentIsAlbum shadows the field, and the field is only updated inside
     * onAlbumSelected. The position is stored in the collection so it survives
     * onSaveInstanceState, and the adapter cursor is moved to that row before Album.valueOf reads
     * it.
     */
    override fun onItemSelected(spinner: AlbumsSpinner, parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val currentIsAlbum = spinner == mAlbumsSpinner
        val album: Album
        if (currentIsAlbum) {
            mAlbumCollection.setStateCurrentSelection(position)
            mAlbumsAdapter.cursor.moveToPosition(position)
            album = Album.valueOf(mAlbumsAdapter.cursor)
        } else {
            mVideoCollection.setStateCurrentSelection(position)
            mVideosAdapter.cursor.moveToPosition(position)
            album = Album.valueOf(mVideosAdapter.cursor)
        }
        onAlbumSelected(album, currentIsAlbum)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled preview leaves the selection as it was.
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_CODE_PREVIEW) {
            val bundle = data!!.getBundleExtra("extra_result_bundle")
            val selected: ArrayList<Item>? =
                bundle.getParcelableArrayList<Item>("state_selection")
            val originalEnable =
                data.getBooleanExtra("extra_result_original_enable", true)
            // A missing collection type falls back to 0.
            val collectionType = bundle.getInt(
                "state_collection_type",
                0
            )
            // An apply flag ends the picker straight from the preview's list. Each URI is resolved
            // to a path through PathUtils, and the original-enable flag defaults to true when
            // absent.
            if (data.getBooleanExtra("extra_result_apply", false)) {
                val result = Intent()
                val selectedUris = ArrayList<Uri>()
                val selectedPaths = ArrayList<String>()
                // A null list still produces a result, with empty URI and path lists.
                if (selected != null) {
                    for (item in selected) {
                        selectedUris.add(item.getContentUri())
                        selectedPaths.add(PathUtils.getPath(this, item.getContentUri()))
                    }
                }
                result.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, selectedUris)
                result.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, selectedPaths)
                result.putExtra(EXTRA_RESULT_ORIGINAL_ENABLE, originalEnable)
                setResult(RESULT_OK, result)
                finish()
            } else {
                // Without apply, the preview's list replaces the local selection, then the tagged
                // fragment and the count label are refreshed to match it.
                mSelectedCollection.overwrite(selected, collectionType)
                val mediaSelectionFragment = getSupportFragmentManager().findFragmentByTag(
                    MediaSelectionFragment::class.java.simpleName
                )
                if (mediaSelectionFragment is MediaSelectionFragment) {
                    mediaSelectionFragment.refreshMediaGrid()
                }
                updateBottomToolbar()
            }
        }
    }

    /**
     * Reads the count fresh each call. For example, two selected items make the label end in "2".
     */
    private fun updateBottomToolbar() {
        val selectedCount = mSelectedCollection.count()
        val tvSelectNum = findViewById<TextView>(R.id.tvSelectNum)
        tvSelectNum.setText("已选择 $selectedCount")
    }

    /**
     * The adapter's CheckStateListener hook, called whenever an item's check state flips.
     */
    override fun onUpdate() {
        // notify bottom toolbar that check state changed.
        updateBottomToolbar()
    }

    /**
     * The current selection goes along as a bundle so the preview opens with the same checks. Its
     * answer comes back under REQUEST_CODE_PREVIEW.
     */
    override fun onMediaClick(album: Album, item: Item, adapterPosition: Int) {
        val intent = Intent(this, AlbumPreviewActivity::class.java)
        intent.putExtra("extra_album", album)
        intent.putExtra("extra_item", item)
        intent.putExtra("EXTRA_IS_ALBUM", currentIsAlbum)
        intent.putExtra(
            "extra_default_bundle",
            mSelectedCollection.getDataWithBundle()
        )
        intent.putExtra("extra_result_original_enable", true)
        startActivityForResult(intent, REQUEST_CODE_PREVIEW)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Unlike the preview path, paths come from the collection's own list rather than
            // PathUtils, and the original-enable flag is always true.
            R.id.tvChooseFinish -> {
                val result = Intent()
                val selectedUris = mSelectedCollection.asListOfUri()
                result.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, selectedUris)
                val selectedPaths = mSelectedCollection.asListOfString()
                result.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, selectedPaths)
                result.putExtra(EXTRA_RESULT_ORIGINAL_ENABLE, true)
                setResult(RESULT_OK, result)
                finish()
            }

            // Finishing without setResult leaves the caller with RESULT_CANCELED.
            R.id.ivBack -> {
                finish()
            }
        }
    }
}
