/*
 * Runs the networking layer against a local JDK HttpServer. The server logs each request path and
 * answers from a queue of scripted status and body pairs. setUp starts the model app, toasts and
 * NetworkManager with a listener whose base URL points at that server, and tearDown stops the
 * server. The tests cover the DirectCall adapter, the LiveData adapter as seen by a
 * NetworkObserver, paging through NetworkPageObserver on an IvyRefresh, the loading dialog, and
 * logout on an expired login.
 */
package com.valrivel.commonmodel.network

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.LiveData
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.sun.net.httpserver.HttpServer
import com.syvovan.commonlib.widget.refresh.IvyRefresh
import com.syvovan.commonlib.util.toast.ToastUtil
import com.valrivel.commonmodel.app.ModelApp
import com.valrivel.commonmodel.database.bean.User
import com.valrivel.commonmodel.manager.UserManager
import com.valrivel.commonmodel.module.photo.PictureScanActivity
import com.valrivel.commonmodel.network.retrofit.ApiBeginRequest
import com.valrivel.commonmodel.network.retrofit.ApiErrorResponse
import com.valrivel.commonmodel.network.retrofit.ApiResponse
import com.valrivel.commonmodel.network.retrofit.ApiSuccessResponse
import com.valrivel.commonmodel.network.retrofit.NetworkManager
import com.valrivel.commonmodel.network.retrofit.OnNetworkNoticeListener
import com.valrivel.commonmodel.network.retrofit.RetrofitManager
import com.valrivel.commonmodel.network.retrofit.base.BaseResponse
import com.valrivel.commonmodel.network.retrofit.bean.CommonResponse
import com.valrivel.commonmodel.network.retrofit.bean.DirectCall
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.http.Body
import retrofit2.http.POST
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    interface Api {
        @POST("api/echo")
        fun direct(@Body body: Map<String, String>): DirectCall<ApiResponse<BaseResponse<String>>>

        @POST("api/echo")
        fun live(@Body body: Map<String, String>): LiveData<ApiResponse<BaseResponse<String>>>
    }

    /** replies, in order, as status to body; "" is no body */
    private val replies = LinkedBlockingQueue<Pair<Int, String>>()
    /**
     * Request paths in arrival order; take() blocks until the server has actually been hit.
     */
    private val paths = LinkedBlockingQueue<String>()
    /**
     * Port 0 lets the system pick a free port, and backlog 0 takes the default. The handler blocks
     * on replies.take(), so a request with no queued reply waits until a test adds one.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            paths.add(exchange.requestURI.path)
            val (status, body) = replies.take()
            val bytes = body.toByteArray()
            // A length of -1 tells HttpServer that no body follows, which is how the empty 204 is
            // sent; otherwise the exact byte count is declared.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Header errcode 0 and a body with code 100 and data "hi"; the tests expect this reply to
     * count as success and to yield "hi".
     */
    private val ok = """{"_hdata":{"errcode":0},"_ddata":{"code":100,"codemsg":"","data":"hi"}}"""

    @Before
    fun setUp() {
        ModelApp().initApplication(app)
        ToastUtil.init(app)
        NetworkManager.init(app, object : OnNetworkNoticeListener {
            override fun getBaseURL() = "http://127.0.0.1:${server.address.port}/"
            override fun getHttpHeader() = emptyMap<String, String>()
            override fun getContext(): Context = app
            override fun getOkHttpClient() = null
        })
    }

    @After
    fun tearDown() = server.stop(0)

    private fun api() = RetrofitManager.instance.create(Api::class.java)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun directCallReachesTheListenersBaseUrlAndCarriesSuccessErrorAndEmpty() {
        // One reply per call, consumed in order: success, server error, then an empty 204.
        replies.addAll(listOf(200 to ok, 500 to "boom", 204 to ""))
        val call = api().direct(mapOf("k" to "v"))
        assertEquals("/api/echo", paths.take())
        // The DirectCall already holds its result when direct() returns, so the result is read
        // without idling.
        assertTrue(call.isResponseSuccess())
        assertEquals("hi", call.getBusinessData<String>())
        val failed = api().direct(emptyMap())
        assertTrue(failed.result is ApiErrorResponse)
        assertFalse(failed.isResponseSuccess())
        // The bodyless 204 is not a success either.
        assertFalse(api().direct(emptyMap()).isResponseSuccess())
        // The failure toast appears only after the main looper has run what was posted to it.
        idle()
        assertEquals("网络开小差", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun liveDataCallTellsTheObserverItsBeginThenSuccessErrorOrEmpty() {
        replies.addAll(listOf(200 to ok, 500 to "boom", 204 to ""))
        val seen = mutableListOf<String>()
        val observer = object : NetworkObserver<String>() {
            override fun onStart() = run { seen += "start" }
            override fun onSuccess(response: BaseResponse<String>, data: String) = run { seen += data }
            override fun onError() = run { seen += "error" }
        }
        // Each round observes a fresh LiveData and polls the main looper every 10 ms, up to 200
        // times (about 2 s), until two more entries arrive: the begin callback and the outcome.
        repeat(3) {
            api().live(emptyMap()).observeForever(observer)
            val size = seen.size
            for (i in 0 until 200) {
                idle()
                if (seen.size == size + 2) break
                Thread.sleep(10)
            }
        }
        // The 500 and the empty 204 both end in onError.
        assertEquals(listOf("start", "hi", "start", "error", "start", "error"), seen)
    }

    @Test
    fun pagedObserverAsksForTheNextPageOnEachLoadMore() {
        val pages = mutableListOf<String>()
        val refresh = IvyRefresh(app)
        // autoRequestServer makes the first request itself, with an empty page number.
        val observer = NetworkPageObserver<List<String>>().setRefresh(refresh)
            .setCallBack(object : NetworkPageObserver.Callback<List<String>>() {
                override fun getDataFromServer(isRefresh: Boolean, pageNo: String) { pages += pageNo }
            }).autoRequestServer()
        // Reads the load-more listener the observer installed from SmartRefreshLayout's private
        // field, so a load-more can be fired without touch input.
        val loadMore = SmartRefreshLayout::class.java.getDeclaredField("mLoadMoreListener")
            .run { isAccessible = true; get(refresh) as OnLoadMoreListener }
        // Each round reports a one-row page and then loads more, so the page numbers run "", then
        // 1, then 2.
        repeat(2) {
            observer.onSuccess(BaseResponse(), listOf("row"))
            loadMore.onLoadMore(refresh)
        }
        assertEquals(listOf("", "1", "2"), pages)
    }

    @Test
    fun observerShowsLoadingDialogUntilTheReplyComes() {
        val intent = Intent(app, PictureScanActivity::class.java)
            .putStringArrayListExtra(PictureScanActivity.PARAM_PIC_LIST, arrayListOf("a.png"))
        val activity = Robolectric.buildActivity(PictureScanActivity::class.java, intent).setup().get()
        // With an activity to show it in, the observer can put up a loading dialog;
        // PictureScanActivity only serves as the host here.
        val observer = object : NetworkObserver<String>(activity) {}
        observer.openLoading("加载中")
        // The begin event shows the dialog set by openLoading, and the error reply that follows
        // dismisses it.
        observer.onChanged(ApiBeginRequest())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        observer.onChanged(ApiErrorResponse("timeout"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun expiredTokenLogsOutFromObserver() {
        UserManager.instance.updateUser(User().apply { userid = 3; token = "t" })
        // Header errcode -4 is the expired-login case: the observer is expected to clear the
        // stored user and toast that the login has expired.
        val response = BaseResponse<String>().apply { set_hdata(CommonResponse().apply { errcode = -4 }) }
        object : NetworkObserver<String>() {}.onChanged(ApiSuccessResponse(response))
        // Runs the work posted to the main looper before the user and the toast are checked.
        idle()
        assertFalse(UserManager.instance.judgeHasUserInfo())
        assertEquals("登录过期", ShadowToast.getTextOfLatestToast())
    }
}
