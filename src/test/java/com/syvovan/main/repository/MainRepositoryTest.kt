/*
 * Calls MainRepository's endpoints directly against a LocalServer started for each test, so
 * requests pass through the app's real interceptors. One test checks that DeviceCodeHelper keeps
 * its previous code when its storage directory is gone. The endpoint test chains its calls in
 * order: the device code is stored before user info is asked for, and an order exists before its
 * payment is checked or marked paid. The last test shows that an unknown token fails the request,
 * posts a toast on the main looper and clears the stored user.
 */
package com.syvovan.main.repository

import android.os.Looper
import com.syvovan.main.MainTestEnv
import com.syvovan.main.helper.DeviceCodeHelper
import com.syvovan.main.service.request.CheckPayResultRequest
import com.syvovan.main.service.request.CreateOrderRequest
import com.syvovan.main.service.request.GetDeviceCodeRequest
import com.syvovan.main.service.request.GetImageStickerListRequest
import com.syvovan.main.service.request.GetOrderPriceRequest
import com.syvovan.main.service.request.GetUserInfoRequest
import com.syvovan.main.service.request.WeChatLoginRequest
import com.syvovan.main.service.response.DeviceCodeBean
import com.syvovan.main.service.response.ImageSticker
import com.syvovan.main.service.response.OrderBean
import com.syvovan.main.service.response.OrderPayInfoBean
import com.syvovan.main.service.response.PayResultBean
import com.syvovan.main.service.response.WeChatLoginResult
import com.valrivel.commonmodel.database.bean.User
import com.valrivel.commonmodel.manager.UserManager
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainRepositoryTest {
    private lateinit var server: LocalServer
    private val repository = MainRepository()

    @Before
    fun setUp() {
        server = MainTestEnv.start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun aDeviceCodeThatCannotBeWrittenLeavesTheOldOne() {
        val helper = DeviceCodeHelper.getInstance()
        helper.writeDeviceCode("old")
        // Reads the private file path by reflection to find the directory to remove.
        val path = DeviceCodeHelper::class.java.getDeclaredField("filePath").run { isAccessible = true; get(helper) as String }
        val storage = java.io.File(path).parentFile!!
        // With the directory gone, the write of "new" cannot land.
        storage.deleteRecursively()
        try {
            helper.writeDeviceCode("new")
            assertEquals("old", helper.readDeviceCode())
        } finally {
            // Recreated in finally so later tests can write again even if the assertion fails.
            storage.mkdirs()
        }
    }

    @Test
    fun everyEndpointAnswersThroughTheAppsInterceptors() {
        val code = repository.getDeviceCode(GetDeviceCodeRequest())
        assertTrue(code.isResponseSuccess())
        // The server-issued code is stored before any further request is made.
        DeviceCodeHelper.getInstance().writeDeviceCode(code.getBusinessData<DeviceCodeBean>().devcode)
        val user = repository.getUserInfo(GetUserInfoRequest()).getBusinessData<User>()
        assertFalse(user.judgeIsVip())

        val prices = repository.getOrderPrice(GetOrderPriceRequest()).getBusinessData<OrderBean>()
        assertEquals(listOf(1, 2), prices.payconf)
        // Only the third price is the default choice.
        assertEquals(listOf(false, false, true), prices.pricelist.map { it.judgeIsDefaultChoose() })
        assertEquals(1990, prices.pricelist[0].saleprice)

        val order = repository.createOrder(CreateOrderRequest("1", "1")).getBusinessData<OrderPayInfoBean>()
        // The prepay id is the order number with a fixed prefix.
        assertEquals("prepay" + order.orderno, order.wxinfo.prepayid)
        val alipay = repository.createOrder(CreateOrderRequest("1", "2")).getBusinessData<OrderPayInfoBean>()
        // The second pay type's pay string embeds the same order number.
        assertTrue(alipay.alinfo.paystr.contains("out_trade_no=" + alipay.orderno))
        // Asks the server again on each call rather than keeping the first answer.
        fun paid() = repository.checkPayResult(CheckPayResultRequest(order.orderno))
            .getBusinessData<PayResultBean>().judgeHasPay()
        assertFalse(paid())
        server.markPaid(order.orderno)
        assertTrue(paid())
        // Marking the order paid also makes the user VIP on the next user-info call.
        assertTrue(repository.getUserInfo(GetUserInfoRequest()).getBusinessData<User>().judgeIsVip())

        val stickers = repository.getImageStickerList(GetImageStickerListRequest()).getBusinessData<ImageSticker>()
        // Sticker images are served from the local server's stickers path.
        assertTrue(stickers.iconlist[0].url.startsWith(server.baseUrl + "stickers/"))

        val login = repository.weChatLogin(WeChatLoginRequest("openid-1", "小明", "http://face", 1))
            .getBusinessData<WeChatLoginResult>()
        assertEquals("小明", login.uinfo.nickname)
        assertTrue(login.utoken.isNotEmpty())
    }

    @Test
    fun aTokenTheServerDoesNotKnowLogsTheUserOut() {
        UserManager.getInstance().updateUser(User().apply { userid = 1; token = "unknown" })
        assertFalse(repository.getUserInfo(GetUserInfoRequest()).isResponseSuccess())
        // The toast and logout are posted to the main looper, so it must run before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("登录过期", ShadowToast.getTextOfLatestToast())
        assertNull(UserManager.getInstance().getUser())
    }
}
