// Stand-in for the com.ivy.adapter library (not served by any registry here): the row holder of an
// EasyAdapter, with short-hands that set the views of a row by id.
package com.ivy.adapter

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class EasyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /** The view as View, for getView(id).x and getView(id) as X. */
    fun getView(id: Int): View = itemView.findViewById(id)

    /** The view as the asked type, for getView<X>(id). */
    @JvmName("getViewAs")
    fun <T : View> getView(id: Int): T = itemView.findViewById(id)

    fun setText(id: Int, text: CharSequence?) {
        getView<TextView>(id).text = text
    }

    fun setTextColor(id: Int, color: Int) {
        getView<TextView>(id).setTextColor(color)
    }

    fun setVisible(id: Int, visibility: Int) {
        getView(id).visibility = visibility
    }

    fun setImageResource(id: Int, resId: Int) {
        getView<ImageView>(id).setImageResource(resId)
    }

    fun setImageBitmap(id: Int, bitmap: Bitmap?) {
        getView<ImageView>(id).setImageBitmap(bitmap)
    }
}
