/*
 * Shows a dialog that cannot be cancelled. Its body text comes from the layout, and two bracketed
 * titles in it become accent-colored links that open web pages through the web service. Its two
 * buttons report the user's choice to a Callback. getInstance is the only place the callback is
 * set. initView rebuilds the text as spans and setListener wires the buttons. onClick then
 * dismisses the dialog and calls agree or unAgree.
 */
package com.syvovan.main.module.main.protocol

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.syvovan.commonlib.dialog.base.BaseDialogFragment
import com.syvovan.componentlib.manager.ServiceManager
import com.syvovan.main.R
import com.syvovan.main.helper.H5Helper

class UserProtocolDialog : BaseDialogFragment(), View.OnClickListener {

    /**
     * Set only by getInstance and not kept in the arguments Bundle, so it is null on an instance
     * made any other way, and the buttons then only dismiss.
     */
    private var callback: Callback? = null

    interface Callback {
        fun agree()

        fun unAgree()
    }

    override fun getLayout(): Int {
        return R.layout.main_dialog_user_protocol
    }

    override fun getIdentifyTag(): String {
        return "UserProtocolDialog"
    }

    /**
     * With this and the next override both false, back-press and outside touches do not cancel, so
     * onClick is the place this class calls dismiss.
     */
    override fun isDialogCancelable(): Boolean {
        return false
    }

    override fun isDialogCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun initView(view: View) {
        // The text set in the layout is copied into a builder so spans can be added before the
        // view is updated at the end.
        val tvContent = requireView().findViewById<TextView>(R.id.tvContent)
        val content = tvContent.text
        val spannableString = SpannableStringBuilder()
        spannableString.append(content)
        val serviceColorSpan = ForegroundColorSpan(
            ContextCompat.getColor(
                requireContext(),
                R.color.colorAccent
            )
        )
        val customServiceSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                ServiceManager.instance.getWebService().goToWebActivity(
                    requireActivity(),
                    H5Helper.getUserProtocolUrl()
                )
            }
        }
        // Each linked title, brackets included, is 6 characters long
        val startIndex = spannableString.indexOf(
            "《服务条款》"
        )
        // The layout text must contain this exact title, since startIndex comes straight from
        // indexOf. A title found at 10 is linked over 10 to 16, with the end excluded.
        spannableString.setSpan(
            customServiceSpan,
            startIndex,
            startIndex + 6,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannableString.setSpan(
            serviceColorSpan,
            startIndex,
            startIndex + 6,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        val startIndexPolicy = spannableString.indexOf(
            "《隐私政策》"
        )
        // Each title gets its own color span instance, because attaching the same span object
        // again would only move it.
        val policyColorSpan = ForegroundColorSpan(
            ContextCompat.getColor(
                requireContext(),
                R.color.colorAccent
            )
        )
        val policySpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                ServiceManager.instance.getWebService().goToWebActivity(
                    requireActivity(),
                    H5Helper.getSecretProtocolUrl()
                )
            }
        }
        spannableString.setSpan(
            policySpan,
            startIndexPolicy,
            startIndexPolicy + 6,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannableString.setSpan(
            policyColorSpan,
            startIndexPolicy,
            startIndexPolicy + 6,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        // LinkMovementMethod passes taps on the text to ClickableSpan.onClick. Without it the
        // titles would be colored but not clickable.
        requireView().findViewById<TextView>(R.id.tvContent).movementMethod =
            LinkMovementMethod()
        requireView().findViewById<TextView>(R.id.tvContent).text = spannableString
    }

    override fun setListener(view: View) {
        requireView().findViewById<Button>(R.id.btnAgree).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnUnAgree).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Agree dismisses before notifying, while unAgree notifies first and dismisses after.
            // A null view or any other id does nothing.
            R.id.btnAgree -> {
                dismiss()
                callback?.agree()
            }
            R.id.btnUnAgree -> {
                callback?.unAgree()
                dismiss()
            }
        }
    }

    companion object {
        /**
         * Builds the dialog with an empty arguments Bundle and keeps the callback only in the
         * instance field.
         */
        fun getInstance(callback: Callback): UserProtocolDialog {
            val instance = UserProtocolDialog()
            val argument = Bundle()
            instance.callback = callback
            instance.arguments = argument
            return instance
        }
    }
}
