/*
 * Tests the VIP purchase screen against LocalServer. setUp builds the activity and waits until the
 * pay-method list has loaded its two entries from the server. toastAfter clears earlier toasts,
 * runs an action and waits for a new one. response takes a field's value from the last "http" log
 * line that contains it, so server answers are read from the app's own request logging. The first
 * test walks the order flow through the payment checks run on resume, and the second hands a pay
 * result to WXPayEntryActivity.
 */
package com.syvovan.main.module.vip

import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvovan.commonlib.dialog.choose.ChooseDialog
import com.syvovan.main.MainTestEnv
import com.syvovan.main.MainTestEnv.waitUntil
import com.syvovan.main.R
import com.syvovan.videoedit.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import com.valrivel.commonmodel.manager.UserManager
import localserver.LocalServer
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PurchaseVipActivityTest {
    private lateinit var server: LocalServer
    private lateinit var controller: ActivityController<PurchaseVipActivity>
    /**
     * A getter, so each use reads the controller's activity at that moment.
     */
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        server = MainTestEnv.start()
        controller = Robolectric.buildActivity(PurchaseVipActivity::class.java).setup()
        waitUntil { activity.findViewById<RecyclerView>(R.id.rvPay).adapter!!.itemCount == 2 }
    }

    @After
    fun tearDown() = server.stop()

    private fun toastAfter(click: () -> Unit): String {
        // Cleared first so a toast from an earlier step can't be returned.
        ShadowToast.reset()
        click()
        waitUntil { ShadowToast.shownToastCount() > 0 }
        return ShadowToast.getTextOfLatestToast()
    }

    private fun confirm() = activity.findViewById<TextView>(R.id.btnConfirm).performClick()

    /**
     * Captures the word characters after "field": with or without a quote, so string and numeric
     * values both match; null when no log line contains the field.
     */
    private fun response(field: String) = ShadowLog.getLogsForTag("http").map { it.msg }
        .lastOrNull { it.contains(field) }?.let { Regex("\"$field\":\"?(\\w+)").find(it)!!.groupValues[1] }

    @Test
    fun ordersWithTheAgreementTickedAndStaysUnpaidUntilTheServerSaysPaid() {
        // Three price rows; the button shows the price of the row chosen by default.
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.rvPrice).adapter!!.itemCount)
        assertEquals("确认支付98.0", activity.findViewById<TextView>(R.id.btnConfirm).text.toString())
        // Without the agreement ticked, confirming is refused by a toast.
        assertEquals("请勾选同意费用服务说明", toastAfter { confirm() })

        activity.findViewById<CheckBox>(R.id.cbAgreeExplain).isChecked = true
        assertEquals("请安装最新版微信", toastAfter { confirm() })
        MainTestEnv.tap(activity.findViewById(R.id.rvPay), 1)
        // Switching to the second pay method gets past that check, but the payment itself fails
        // here.
        assertEquals("支付失败", toastAfter { confirm() })

        controller.pause().resume()
        // Resuming triggers a payment check; a status of 0 means the order is still unpaid.
        waitUntil { response("pstatus") == "0" }
        assertFalse(UserManager.getInstance().judgeIsVip())

        // The order number is read from the logged create-order answer.
        server.markPaid(response("orderno"))
        // After the server marks it paid, the next resume reports success, makes the user VIP and
        // shows the dialog.
        assertEquals("支付成功", toastAfter { controller.pause().resume() })
        assertTrue(UserManager.getInstance().judgeIsVip())
        assertTrue(ShadowDialog.getLatestDialog() is ChooseDialog)
    }

    @Test
    fun weChatPaySuccessMakesTheUserVipAndTellsThePurchaseScreen() {
        val app = RuntimeEnvironment.getApplication()
        // Sends the SDK's response message to the pay entry activity, carrying a PayResp with
        // errCode 0.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            content = "weixin://sendresp"
            bundle = Bundle().apply {
                PayResp().apply { errCode = 0 }.toBundle(this)
                putString("wx_token_key", "com.tencent.mm.openapi.token")
            }
        })
        // The send is captured as a started activity, and that intent is what the entry activity
        // is built from.
        val wxResult = shadowOf(app).nextStartedActivity
        Robolectric.buildActivity(WXPayEntryActivity::class.java, wxResult).setup()
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付成功" }
        assertTrue(UserManager.getInstance().judgeIsVip())
        assertTrue(ShadowDialog.getLatestDialog() is ChooseDialog)
    }
}
