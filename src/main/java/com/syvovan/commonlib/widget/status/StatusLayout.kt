/*
 * Wraps one content view in a FrameLayout and overlays empty, loading and error views, showing
 * only the view for the current status. The status views are inflated on first use, after which
 * they are only shown or hidden. switchView hides every view, then shows or inflates the one for
 * the new status through showView. It then tells the listener and starts or stops the loading
 * animation. That order matters, because the listener only gets its AnimationDrawable in
 * onCreateLoadingView. attach wraps an existing view of an Activity, Fragment or View, picking a
 * parse helper by the parent's type.
 */
package com.syvovan.commonlib.widget.status

import android.app.Activity
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.syvovan.commonlib.R
import com.syvovan.commonlib.widget.status.parse.CommonParse
import com.syvovan.commonlib.widget.status.parse.ConstrainParse
import com.syvovan.commonlib.widget.status.parse.RelativeParse

/**
 * @description 状态布局，一个父 View 只能有一个子 View
 */
class StatusLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Comes from the single XML child in onFinishInflate or from setContentView; stays null if
     * neither ran.
     */
    private var contentView: View? = null
    /**
     * The default is a no-op subclass. Its layout ids and onCreate callbacks are read only when a
     * status view is first inflated, so a listener set later cannot change views that already
     * exist.
     */
    var onStatusListener: OnStatusListener = object : OnStatusListener() {}

    // 空布局 View
    private var emptyView: View? = null

    // 错误布局 View
    private var errorView: View? = null

    // 加载布局 View
    private var loadingView: View? = null

    // loading 布局
    @LayoutRes
    var loadingLayoutRes: Int = R.layout.common_view_status_layout_loading

    // 空布局
    @LayoutRes
    var emptyLayoutRes: Int = R.layout.common_view_status_layout_empty

    // 错误布局
    @LayoutRes
    var errorLayoutRes: Int = R.layout.common_view_status_layout_error

    /**
     * Lazy, so no inflater is created until a status view is first needed.
     */
    private val mInflater: LayoutInflater by lazy { LayoutInflater.from(context) }

    // 不显示任何布局，则为 -1
    var currentStatus = STATUS_NONE
        /**
         * Only onFinishInflate and switchView change it, so it always matches the view being
         * shown.
         */
        private set

    // 当前状态对应的 View，无状态时为 null
    val currentStatusView: View?
        get() = when (currentStatus) {
            STATUS_CONTENT -> contentView
            STATUS_EMPTY -> emptyView
            STATUS_LOADING -> loadingView
            STATUS_ERROR -> errorView
            else -> null
        }

    /**
     * should analysis the child status
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        // With no children the status stays STATUS_NONE and contentView stays null until
        // setContentView is called.
        if (childCount == 1) {
            // 显示内容布局
            contentView = getChildAt(0)
            currentStatus = STATUS_CONTENT
        } else if (childCount > 1) {
            throw IllegalArgumentException("must only have a one child view")
        }
    }

    fun showEmptyStatus() {
        switchView(STATUS_EMPTY)
    }

    fun showLoadingStatus() {
        switchView(STATUS_LOADING)
    }

    fun showErrorStatus() {
        switchView(STATUS_ERROR)
    }

    fun showContentLayout() {
        switchView(STATUS_CONTENT)
    }

    /**
     * 设置内容 View
     * @param view
     */
    fun setContentView(view: View, isNeedAdd: Boolean = true) {
        removeView(contentView)
        // The new view takes the old one's visibility, or INVISIBLE when there was none, so
        // swapping content while an empty or error view is up does not reveal it.
        view.visibility = contentView?.visibility ?: INVISIBLE
        contentView = view
        // Pass false when the view is already a child of this layout, so it is not added twice.
        if (isNeedAdd) {
            addView(contentView)
        }
    }

    private fun switchView(status: Int) {
        // Repeating the current status is a no-op: the listener is not notified again and the
        // animation is not restarted.
        if (status == currentStatus) {
            return
        }

        currentStatus = status

        // Every existing view is hidden first, so the single view made visible below is the only
        // one on screen.
        emptyView?.visibility = INVISIBLE
        contentView?.visibility = INVISIBLE
        errorView?.visibility = INVISIBLE
        loadingView?.visibility = INVISIBLE

        when (status) {
            // If contentView is null, no view is left visible.
            STATUS_CONTENT -> contentView?.visibility = VISIBLE
            STATUS_EMPTY -> {
                // A listener layout id of NONE_LAYOUT means "use the default layout res"; any other
                // value replaces it. The id is only read the first time the view is inflated.
                emptyView = showView(
                    emptyView,
                    if (onStatusListener.generateEmptyLayoutId() == NONE_LAYOUT) emptyLayoutRes else onStatusListener.generateEmptyLayoutId(),
                    status
                )
            }
            // On the first switch, showView runs onCreateLoadingView before dealSwitchAction, so
            // startLoadingAnim already has a drawable to start.
            STATUS_LOADING -> {
                loadingView = showView(
                    loadingView,
                    if (onStatusListener.generateLoadingLayoutId() == NONE_LAYOUT) loadingLayoutRes else onStatusListener.generateLoadingLayoutId(),
                    status
                )
            }
            STATUS_ERROR -> {
                errorView = showView(
                    errorView,
                    if (onStatusListener.generateErrorLayoutId() == NONE_LAYOUT) errorLayoutRes else onStatusListener.generateErrorLayoutId(),
                    status
                )
            }
        }
        // Called only after the view for the new status is visible or freshly inflated.
        onStatusListener.onSwitchStatus(currentStatus)
        dealSwitchAction(status)
    }

    /**
     * 如果是内容 View 的话，设置相关的事件，否则拦截事件
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches that no child handles are consumed here in every non-content status, including
        // STATUS_NONE, so they do not reach the views behind this layout.
        return if (currentStatus != STATUS_CONTENT) {
            true
        } else {
            super.onTouchEvent(event)
        }
    }

    /**
     * 切换关联的事件
     */
    private fun dealSwitchAction(status: Int) {
        // Only the loading status starts the animation; every other status stops it, so it never
        // keeps running behind another view.
        when (status) {
            STATUS_CONTENT -> {
                onStatusListener.stopLoadingAnim()
            }
            STATUS_EMPTY -> {
                onStatusListener.stopLoadingAnim()
            }
            STATUS_LOADING -> {
                onStatusListener.startLoadingAnim()
            }
            STATUS_ERROR -> {
                onStatusListener.stopLoadingAnim()
            }
        }
    }

    /**
     * An existing view is just made visible, so layoutRes matters only on the first call for each
     * status.
     */
    private fun showView(view: View?, @LayoutRes layoutRes: Int, status: Int): View {
        if (view != null) {
            view.visibility = VISIBLE
            return view
        }
        // attachToRoot is false so the root's layout params are built for this layout; the view is
        // added only after the listener has set it up.
        val newView = mInflater.inflate(layoutRes, this, false)
        when (status) {
            STATUS_EMPTY -> onStatusListener.onCreateEmptyView(newView)
            STATUS_LOADING -> onStatusListener.onCreateLoadingView(newView)
            STATUS_ERROR -> onStatusListener.onCreateErrorView(newView)
        }
        // It is added after the content view, so it is drawn on top of it.
        addView(newView)
        return newView
    }

    abstract class OnStatusListener {
        /**
         * Set only by onCreateLoadingView. Until the loading view exists, start and stop do
         * nothing.
         */
        private var animDrawable: AnimationDrawable? = null

        open fun onEmptyLayoutClick(view: View) {

        }

        open fun onErrorLayoutRetryClick(view: View) {

        }

        open fun onSwitchStatus(currentStatus: Int) {

        }

        fun stopLoadingAnim() {
            animDrawable?.stop()
        }

        fun startLoadingAnim() {
            animDrawable?.start()
        }

        /**
         * 创建默认的空布局
         */
        open fun onCreateEmptyView(view: View) {
            // Any of these may be null in a custom layout, so the click listener is attached only
            // if the button exists.
            val ivEmpty = view.findViewById<ImageView>(R.id.ivEmpty)
            val tvEmpty = view.findViewById<TextView>(R.id.tvEmpty)
            val btnEmpty = view.findViewById<Button>(R.id.btnEmpty)
            btnEmpty?.setOnClickListener { onEmptyLayoutClick(it) }
            setEmptyLayoutSetTextAndImage(ivEmpty, tvEmpty)
        }

        open fun onCreateErrorView(view: View) {
            val btnRetry = view.findViewById<Button>(R.id.btnRetry)
            btnRetry?.setOnClickListener { onErrorLayoutRetryClick(it) }
            setErrorLayoutSetTextAndImage(
                view.findViewById(R.id.ivRetry),
                view.findViewById(R.id.tvRetry)
            )
        }

        open fun onCreateLoadingView(view: View) {
            val ivLoading = view.findViewById<ImageView>(R.id.ivLoading)
            // A custom loading layout must contain ivLoading with an AnimationDrawable, or this
            // method must be overridden.
            animDrawable = ivLoading.drawable as AnimationDrawable
        }

        /**
         * 设置空布局显示的图片和文字
         */
        open fun setEmptyLayoutSetTextAndImage(ivRetry: ImageView?, tvRetry: TextView?) {}

        /**
         * 设置错误布局显示的图片和文字
         */
        open fun setErrorLayoutSetTextAndImage(ivRetry: ImageView?, tvRetry: TextView?) {}

        /**
         * Returning NONE_LAYOUT keeps the layout res set on the StatusLayout; override it to give
         * a different layout.
         */
        open fun generateEmptyLayoutId(): Int {
            return NONE_LAYOUT
        }

        open fun generateLoadingLayoutId(): Int {
            return NONE_LAYOUT
        }

        open fun generateErrorLayoutId(): Int {
            return NONE_LAYOUT
        }
    }

    companion object {
        /**
         * A status view maps to each value from 0 to 3; -1 means nothing is shown.
         */
        const val STATUS_NONE = -1
        const val STATUS_CONTENT = 0
        const val STATUS_EMPTY = 1
        const val STATUS_LOADING = 2
        const val STATUS_ERROR = 3

        /**
         * A listener returning this keeps the layout res set on the StatusLayout. For example,
         * generateErrorLayoutId() returning -1 means errorLayoutRes is inflated.
         */
        const val NONE_LAYOUT = -1

        /**
         * params:
         * `activityOrFragmentOrView: Any` 可以是 View Activity Fragment
         */
        fun attach(
            activityOrFragmentOrView: Any,
            onStatusListener: OnStatusListener = object : OnStatusListener() {}
        ): StatusLayout {
            // Each branch assigns context, parent and the view to wrap before a parse helper is
            // chosen.
            val context: Context
            val parent: ViewGroup
            val view: View
            when (activityOrFragmentOrView) {
                is Activity -> {
                    context = activityOrFragmentOrView

                    // For an Activity, the first child of the content frame is wrapped.
                    parent =
                        activityOrFragmentOrView.findViewById<View>(android.R.id.content) as ViewGroup
                    view = parent.getChildAt(0)
                }
                is Fragment -> {
                    context = activityOrFragmentOrView.requireContext()

                    // The Fragment's view must already exist and be a ViewGroup; its first child
                    // is wrapped.
                    parent = activityOrFragmentOrView.view as ViewGroup
                    view = parent.getChildAt(0)
                }
                is View -> {
                    view = activityOrFragmentOrView

                    context = view.context
                    // A View is wrapped in place, inside its current parent.
                    parent = view.parent as ViewGroup
                }
                else -> {
                    throw IllegalArgumentException("the argument's type must be Fragment or Activity: init(context)")
                }
            }
            // The helper is picked by the parent's class; any other ViewGroup goes to CommonParse.
            val statusLayout = when (parent) {
                is ConstraintLayout -> {
                    ConstrainParse(view, parent, context).createStatusLayout()
                }
                is RelativeLayout -> {
                    RelativeParse(view, parent, context).createStatusLayout()
                }
                else -> {
                    CommonParse(view, parent, context).createStatusLayout()
                }
            }
            // Set after creation, so later status switches use the caller's listener when
            // inflating and notifying.
            statusLayout.onStatusListener = onStatusListener
            return statusLayout
        }
    }
}
