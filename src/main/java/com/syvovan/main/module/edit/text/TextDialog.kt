/*
 * Edits a StickerTextView's text and style live from a bottom dialog. Each text change is copied
 * into the sticker and redrawn, while the seek bars and color pickers apply scale, alpha, border
 * color and border width when the user releases them. A KeyboardWindow reports keyboard height,
 * and the dialog sizes llContainer to that height so the style panel fills the keyboard's space;
 * when the keyboard hides, the style tab is selected. The sticker must come through newInstance,
 * and on view destruction an empty text makes the callback delete it before destroyView is
 * reported.
 */
package com.syvovan.main.module.edit.text

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.transition.TransitionManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.syvovan.commonlib.dialog.base.BaseDialogFragment
import com.syvovan.commonlib.util.keyboard.KeyBoardUtils
import com.syvovan.main.R
import com.syvovan.main.module.edit.widget.sticker.StickerTextView
import com.syvovan.main.util.keyboard.KeyboardWindow
import kotlinx.android.synthetic.main.main_dialog_video_text.*

class TextDialog : BaseDialogFragment(), View.OnClickListener {
    // Lazy, so requireActivity is called only on first use, when the fragment is attached.
    private val keyboard: KeyboardWindow by lazy {
        KeyboardWindow(requireActivity())
    }
    private lateinit var stickerTextView: StickerTextView
    var callback: Callback? = null

    // Pairs of tab label and its panel; list order defines the positions used by
    // updateTextControllerView: 0 color, 1 border, 2 size, 3 align.
    private val textControllerView = mutableListOf<Pair<TextView, View>>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Rebuilt by the system without newInstance, the dialog has no sticker and closes.
        if (!::stickerTextView.isInitialized) return dismiss()
        // Reached only with a sticker set, because the early return above skips the base setup
        // otherwise.
        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        /**
         * 创建文字编辑弹框
         */
        fun newInstance(
            stickerTextView: StickerTextView,
            callback: Callback
        ) = TextDialog().apply {
            this.callback = callback
            // Set only through newInstance; the dialog is not re-creatable from arguments, so a
            // system re-creation leaves this uninitialized and the dialog closes at once.
            this.stickerTextView = stickerTextView
        }
    }

    override fun isOpenDim(): Boolean = false

    override fun isWindowMatchParentWidth(): Boolean = true

    override fun getLayout(): Int = R.layout.main_dialog_video_text

    override fun getWindowAnim(): Int = R.style.AnimBottom
    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }


    // Tag that identifies this dialog to the base class.
    override fun getIdentifyTag(): String = "TextDialog"

    override fun setListener(view: View) {
        view.findViewById<TextView>(R.id.tvKeyBorad).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvStyle).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.ivConfirm).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvTextSize).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvTextBorder).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvTextAlign).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvTextColor).setOnClickListener(this)

        val etContent = view.findViewById<EditText>(R.id.etContent)
        // Posted to the view's queue so the click runs after the current setup; it goes through
        // the tvKeyBorad branch of onClick to open the keyboard.
        etContent.post {
            tvKeyBorad.performClick()
        }
        // An empty sticker shows a placeholder while the EditText stays empty, so if nothing is
        // typed the sticker is deleted in onDestroyView.
        if (TextUtils.isEmpty(stickerTextView.text)) {
            stickerTextView.text = "请输入文字"
        } else {
            view.findViewById<EditText>(R.id.etContent).setText(stickerTextView.text)
        }
        // Puts the cursor at the end, e.g. text "abc" gives selection 3.
        view.findViewById<EditText>(R.id.etContent).setSelection(view.findViewById<EditText>(R.id.etContent).text.length)
        view.findViewById<EditText>(R.id.etContent)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Every edit copies the whole EditText content into the sticker and
                    // transformDraw redraws it; clearing the field leaves the sticker empty too.
                    stickerTextView.text = view.findViewById<EditText>(R.id.etContent).text
                    stickerTextView.transformDraw()
                }

            })
        view.findViewById<SeekBar>(R.id.sbSize)
            .apply {
                // Scale maps to progress by a factor of 100, e.g. scale 1.5 shows 150 and
                // releasing at 150 sets 1.5 again.
                progress = (stickerTextView.scale * 100).toInt()
            }
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                // Applied only when the touch ends, since onProgressChanged does nothing, so
                // dragging shows no live preview.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    stickerTextView.scale = seekBar.progress / 100F
                }

            })

        view.findViewById<ColorPickerView>(R.id.colorPickerByColor).setOnColorPickerChangeListener(object :
            ColorPickerView.OnColorPickerChangeListener {
            override fun onStartTrackingTouch(picker: ColorPickerView?) {

            }

            override fun onColorChanged(picker: ColorPickerView?, color: Int) {

            }

            override fun onStopTrackingTouch(picker: ColorPickerView) {
                // The text color is read from the picker once the touch ends.
                stickerTextView.setTextColor(picker.color)
            }
        })

        view.findViewById<SeekBar>(R.id.sbColorAlpha)
            .apply {
                // Alpha 0..1 maps to 0..255 with truncation, e.g. 0.5 gives 127, and releasing at
                // 127 sets about 0.498.
                progress = (stickerTextView.alpha * 255).toInt()
            }
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    stickerTextView.alpha = seekBar.progress / 255F
                }

            })

        view.findViewById<ColorPickerView>(R.id.colorPickerByBorder).setOnColorPickerChangeListener(object :
            ColorPickerView.OnColorPickerChangeListener {
            override fun onStartTrackingTouch(picker: ColorPickerView?) {

            }

            override fun onColorChanged(picker: ColorPickerView?, color: Int) {

            }

            override fun onStopTrackingTouch(picker: ColorPickerView) {
                // The border color is applied once the touch ends.
                stickerTextView.setFrameColor(picker.color)
            }
        })

        view.findViewById<SeekBar>(R.id.sbBorderSize)
            .apply {
                // The border width is used directly as progress, with no scaling.
                progress = stickerTextView.frameWidth
            }
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // After the width changes, adjustLayout runs and then requestLayout, so the
                    // sticker is measured again at its new size.
                    stickerTextView.frameWidth = seekBar.progress
                    stickerTextView.adjustLayout()
                    stickerTextView.requestLayout()
                }

            })

    }

    override fun initView(view: View) {
        // Starts with the keyboard tab highlighted to match the keyboard that the posted click
        // opens.
        showKeyBoard(true) // 默认展示键盘高亮
        keyboard.callback = object : KeyboardWindow.Callback {
            override fun keyboardHeightChange(oldKeyboardHeight: Int, keyboardHeight: Int) {
                // Animates the container height on its parent so the panel follows the keyboard as
                // it resizes.
                TransitionManager.beginDelayedTransition(llContainer.parent as ViewGroup)
                llContainer.layoutParams = llContainer.layoutParams.apply {
                    height = keyboardHeight
                }
            }

            // On show, the container takes the keyboard height so the panel sits where the
            // keyboard is; on hide, the style tab click resets it to wrap content.
            override fun keyboardStatusChange(isShow: Boolean, keyboardHeight: Int) {
                showKeyBoard(isShow)
                if (isShow) {
                    TransitionManager.beginDelayedTransition(llContainer.parent as ViewGroup)
                    llContainer.visibility = View.VISIBLE
                    llContainer.layoutParams = llContainer.layoutParams.apply {
                        height = keyboardHeight
                    }
                } else {
                    tvStyle.performClick()
                }
            }

        }

        // Cleared so a repeated initView does not add the same views again; duplicate pairs at
        // positions 4 to 7 would set the selected panel back to GONE.
        textControllerView.clear()
        textControllerView.apply {
            add(Pair(view.findViewById(R.id.tvTextColor), view.findViewById(R.id.llTextColor)))
            add(Pair(view.findViewById(R.id.tvTextBorder), view.findViewById(R.id.llTextBorder)))
            add(Pair(view.findViewById(R.id.tvTextSize), view.findViewById(R.id.llTextSize)))
            add(Pair(view.findViewById(R.id.tvTextAlign), view.findViewById(R.id.llTextAlign)))
        }
        updateTextControllerView(0) // 默认选中 颜色
        // Starts the keyboard watcher whose callback was installed above.
        keyboard.show(requireActivity())
    }

    // Switches the underline and selected state between the keyboard tab and the style tab; it
    // uses view!!, so it must run only while the view exists.
    private fun showKeyBoard(showKeyBoard: Boolean) {
        view!!.findViewById<View>(R.id.viewLineKeyBoard).visibility =
            if (showKeyBoard) View.VISIBLE else View.INVISIBLE
        view!!.findViewById<View>(R.id.viewLineStyle).visibility =
            if (showKeyBoard) View.INVISIBLE else View.VISIBLE
        view!!.findViewById<TextView>(R.id.tvKeyBorad).apply {
            isSelected = showKeyBoard
        }
        view!!.findViewById<TextView>(R.id.tvStyle).apply {
            isSelected = !showKeyBoard
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvKeyBorad -> {
                // The EditText is made focusable before the keyboard is requested for it.
                etContent.apply {
                    isFocusable = true
                    isFocusableInTouchMode = true
                }
                KeyBoardUtils.showKeyboard(etContent)
            }
            R.id.tvStyle -> {
                // The style tab keeps the container visible at wrap content height and hides the
                // keyboard.
                TransitionManager.beginDelayedTransition(llContainer.parent as ViewGroup)
                llContainer.visibility = View.VISIBLE
                llContainer.layoutParams = llContainer.layoutParams.apply {
                    height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                }
                KeyBoardUtils.hideKeyboard(etContent)
            }
            // Both buttons only dismiss, and edits were already applied live, so close does not
            // restore the earlier text or style.
            R.id.ivConfirm, R.id.ivClose -> {
                dismiss()
            }
            R.id.tvTextSize -> {
                updateTextControllerView(2)
            }
            R.id.tvTextColor -> {
                updateTextControllerView(0)

            }
            R.id.tvTextBorder -> {
                updateTextControllerView(1)
            }
            R.id.tvTextAlign -> {
                updateTextControllerView(3)
            }
        }
    }

    /**
     * 更新文字样式控制模块Tab View
     * @param position 要选中Tab的索引 0、1、2、3 对应 字体颜色、字体描边、字体大小、字体对齐
     */
    private fun updateTextControllerView(position: Int) {
        // Exactly one tab is selected and its panel shown, while all others are hidden; a position
        // outside 0..3 hides every panel.
        textControllerView.forEachIndexed { index, pair ->
            if (index == position) {
                pair.first.isSelected = true
                pair.second.visibility = View.VISIBLE
            } else {
                pair.first.isSelected = false
                pair.second.visibility = View.GONE
            }
        }
    }


    // Lets the host remove an empty sticker and learn that the dialog's view is gone.
    interface Callback {
        /**
         * 销毁弹框 TextDialog
         */
        fun destroyView()

        /**
         * 删除文字 StickerTextView
         */
        fun deleteSticker(stickerTextView: StickerTextView)
    }

    // Stops the keyboard watcher, deletes the sticker when the field is empty, and then reports
    // destroyView, so deleteSticker always comes first.
    override fun onDestroyView() {
        super.onDestroyView()
        keyboard.dismiss()
        if (TextUtils.isEmpty(etContent.text)) {
            callback?.deleteSticker(stickerTextView)
        }
        callback?.destroyView()
    }
}
