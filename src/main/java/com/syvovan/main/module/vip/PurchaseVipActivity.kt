/*
 * Runs the VIP purchase screen. It loads prices and payment methods through the view model, lets
 * the user pick one price and one pay type, and asks for a pay order that goes to WeChat or
 * Alipay. Success can arrive four ways: the Alipay result, paySuccessLiveData (driven by the
 * onResume status check), or the ACTION_PAY_SUCCESS local broadcast. The three shown paths end in
 * buyVipSuccess. The receiver is registered in setUpView and must be unregistered in onDestroy.
 */
package com.syvovan.main.module.vip

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.syvovan.commonlib.base.BaseActivity
import com.syvovan.commonlib.dialog.choose.ChooseDialog
import com.syvovan.commonlib.util.intent.SmartIntent
import com.syvovan.commonlib.util.toast.ToastUtil
import com.syvovan.commonlib.widget.recyclerview.divide.LineDivide
import com.syvovan.componentlib.manager.ServiceManager
import com.syvovan.main.R
import com.syvovan.main.helper.H5Helper
import com.syvovan.main.module.login.LoginActivity
import com.syvovan.main.service.response.Alipay
import com.syvovan.main.service.response.OrderBean
import com.syvovan.main.service.response.OrderPayInfoBean
import com.syvovan.main.service.response.OrderPrice
import com.syvovan.main.service.response.PayResult
import com.syvovan.main.service.response.WeChatPay
import com.ivy.adapter.EasyAdapter
import com.ivy.adapter.EasyItemClickListener
import com.valrivel.commonmodel.manager.UserManager
import com.valrivel.commonmodel.network.NetworkBeanObserver
import com.valrivel.commonmodel.network.retrofit.base.BaseResponse
import com.alipay.sdk.app.PayTask

import kotlinx.android.synthetic.main.main_activity_purchase_vip.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PurchaseVipActivity : BaseActivity(), View.OnClickListener {

    //是否检验成功，用于onResume生命周期回调进行订单检查处理时，如果检查成功，无需再执行
    private var isCheckPaySuccess = false;

    private val viewModel by lazy {
        ViewModelProvider(this).get(PurchaseVipViewModel::class.java)
    }

    /**
     * The callback reruns updatePayPrice on each price selection, so the confirm button label
     * follows the chosen row.
     */
    private val vipPriceViewType by lazy {
        VipPriceViewType(object : VipPriceViewType.Callback {
            override fun chooseChange(bean: OrderPrice) {
                updatePayPrice(bean)
            }
        })
    }

    /**
     * The view types are kept as their own fields because pay() reads the current selection back
     * from them, not from the adapters.
     */
    private val adapterPrice by lazy {
        EasyAdapter(this)
            .addType(vipPriceViewType)
    }

    private val vipPayViewType by lazy {
        VipPayViewType()
    }

    private val adapterPay by lazy {
        EasyAdapter(this)
            .addType(vipPayViewType)
    }

    companion object {
        /**
         * Static launcher so callers only need a Context.
         */
        fun startActivity(context: Context) {
            SmartIntent(context)
                .setClass(PurchaseVipActivity::class.java)
                .go()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_activity_purchase_vip
    }

    override fun setUpView(savedInstanceState: Bundle?) {
        val filter = IntentFilter()
        filter.addAction("ACTION_PAY_SUCCESS")
        // Registered here and removed in onDestroy. The receiver field is initialised at
        // construction, before this runs.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)

        mToolbarHelper?.apply {
            showNavCenter("开通VIP")
            hideToolBarLine()
            // The status bar and toolbar share one color so the top of the screen reads as a
            // single band.
            val themeColor = ContextCompat.getColor(this@PurchaseVipActivity, R.color.color_181C24)
            this@PurchaseVipActivity.window.statusBarColor = themeColor
            setToolbarBackground(themeColor)
        }

        rvPay.run {

            layoutManager = LinearLayoutManager(this@PurchaseVipActivity)
            adapter = adapterPay
            addOnItemTouchListener(EasyItemClickListener())

        }

        rvPrice.run {

            layoutManager = LinearLayoutManager(this@PurchaseVipActivity)
            adapter = adapterPrice
            addOnItemTouchListener(EasyItemClickListener())
            addItemDecoration(
                    LineDivide(
                            resources.getDimensionPixelSize(R.dimen.space_10),
                            Color.TRANSPARENT,
                            false,
                            false
                    )
            )

        }


        tvExplain.run {

            val tagString = this.text
            val spanContent = SpannableStringBuilder(tagString)
            // The span runs from the first index of this title to the end of the text, so anything
            // after the title is colored too.
            val start = tagString.indexOf("《费用服务说明》")
            spanContent.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this@PurchaseVipActivity, R.color.color_469dfc)),
                    start, tagString.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            text = spanContent

        }

        // The Callback's getDataFromServer is how this observer fetches data. autoRequestServer
        // starts it by calling viewModel.getPriceInfo.
        viewModel.orderInfoLiveData.observe(
            this,
            object : NetworkBeanObserver<OrderBean>() {

                override fun onSuccess(response: BaseResponse<OrderBean>, data: OrderBean) {
                    super.onSuccess(response, data)
                    val orderInfo = data

                    // A null pricelist becomes an empty list, which skips the price setup below.
                    val priceList = orderInfo.pricelist ?: arrayListOf(/*换新列表，避免服务器垃圾数据导致崩溃*/)
                    if (priceList.isNotEmpty()) {
                        adapterPrice.resetData(priceList)

                        // Picks the first server-recommended row. For example, with three prices
                        // where only the second is default, choose(1); with no default,
                        // indexOfFirst gives -1 and row 0 is chosen.
                        val defaultChoosePosition = priceList.indexOfFirst {
                            /*选择系统默认推荐*/
                            it.judgeIsDefaultChoose()
                        }
                        vipPriceViewType.choose(if (defaultChoosePosition == -1) 0 else defaultChoosePosition)
                    }


                    // Pay code 1 maps to WeChat and 2 to Alipay. WeChat is always listed first,
                    // whatever order payconf uses. For example, payconf [2, 1] yields WeChat then
                    // Alipay, and choose(0) selects WeChat.
                    val payList = arrayListOf<VipPay>()
                    if (orderInfo.payconf?.contains(1) == true) {
                        payList.add(VipPay(R.drawable.main_pic_vip_wechat, "微信支付", 1))
                    }
                    if (orderInfo.payconf?.contains(2) == true) {
                        payList.add(VipPay(R.drawable.main_pic_vip_alipay, "支付宝", 2))
                    }
                    // With a null payconf or neither code present, the pay adapter is left
                    // unchanged and nothing is chosen here.
                    if (payList.isNotEmpty()) {
                        adapterPay.resetData(payList)
                        vipPayViewType.choose(0)
                    }
                }

            }.setCallback(object : NetworkBeanObserver.Callback {

                override fun getDataFromServer() {
                    viewModel.getPriceInfo()
                }

            }).openStatusLayout(scrollView).autoRequestServer()
        )

        viewModel.orderPayInfoLiveData.observe(this,
            object : NetworkBeanObserver<OrderPayInfoBean>() {
                override fun onSuccess(
                    response: BaseResponse<OrderPayInfoBean>,
                    data: OrderPayInfoBean
                ) {
                    super.onSuccess(response, data)
                    data.run {
                        // WeChat takes precedence: Alipay is used only when wxinfo is null. If
                        // both are null, nothing happens.
                        if (this.wxinfo != null) {
                            payWeChat(wxinfo ?: return)
                        } else {
                            alinfo?.apply {
                                payAliPay(this)
                            }
                        }
                    }
                }
            })

        /*支付成功，更新会员状态*/
        viewModel.paySuccessLiveData.observe(this, object : Observer<Boolean> {
            // Success marks the user VIP and sets the flag so later onResume calls stop
            // re-checking the order.
            override fun onChanged(success: Boolean?) {
                if (success == true) {
                    UserManager.getInstance().becomeVip();

                    isCheckPaySuccess = true;

                    ToastUtil.showMessage("支付成功");

                    buyVipSuccess()
                }
            }
        })

    }


    /**
     * saleprice is divided by 100 for display. For example, 1990 shows as "确认支付19.9".
     */
    fun updatePayPrice(orderPrice: OrderPrice) {
        btnConfirm.run {
            this.text = "确认支付" + (orderPrice.saleprice.toFloat() / 100f)
        }
    }

    override fun setListener(savedInstanceState: Bundle?) {
        btnConfirm.setOnClickListener(this)
        tvExplain.setOnClickListener(this)
    }

    /**
     * The result is not read here. This screen reacts to WeChat success only through the
     * ACTION_PAY_SUCCESS broadcast or the onResume status check.
     */
    private fun payWeChat(wxInfo: WeChatPay) {
        val helper = WeChatPayHelper()
        helper.pay(this, wxInfo)
    }

    private fun payAliPay(aliPayBean: Alipay) {
        // payV2 blocks until the Alipay flow returns, so it runs on Dispatchers.Default. The code
        // after withContext resumes on the main thread for the toast and dialog. lifecycleScope
        // cancels the coroutine if the activity is destroyed.
        lifecycleScope.launch {
            var payResult: Map<String, String>? = null
            withContext(Dispatchers.Default) {
                payResult = PayTask(this@PurchaseVipActivity)
                    .payV2(aliPayBean.paystr, true)
            }

            // payResult stays null only if the withContext block did not assign it.
            val payResultBean = PayResult(payResult)

            val result = payResultBean.resultStatus
            //判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(result, "9000")) {
                UserManager.getInstance().becomeVip()
                ToastUtil.showMessage("支付成功")
                buyVipSuccess()
            } else {
                // Any status other than 9000, a cancel for example, lands here.
                ToastUtil.showMessage("支付失败")
            }
        }
    }

    /**
     * Shared end point of the success paths. Users already logged in through WeChat just leave.
     * Others get a dialog that cannot be dismissed outside its buttons. Both buttons finish the
     * activity, and "是" opens LoginActivity first.
     */
    fun buyVipSuccess() {
        if (UserManager.getInstance().judgeIsLoginByWeChat()) {
            finish()
        } else {
            ChooseDialog.Builder(this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setContent("是否前往绑定微信，多设备登录更方便？")
                .setBtnLeftText("否", object : ChooseDialog.OnChooseDialogInterface {
                    override fun onClick(chooseDialog: ChooseDialog?) {
                        finish()
                    }
                })
                .setBtnRightText("是", object : ChooseDialog.OnChooseDialogInterface {
                    override fun onClick(chooseDialog: ChooseDialog?) {
                        LoginActivity.startActivity(this@PurchaseVipActivity)
                        finish()
                    }
                })
                .create()
        }
    }


    override fun onClick(v: View?) {
        // Both clickable views are wired in setListener. Other ids are ignored.
        when (v?.id) {
            R.id.tvExplain -> {
                ServiceManager.instance
                    .getWebService()
                    .goToWebActivity(
                        this,
                        H5Helper.getUserProtocolUrl()
                    );
            }
            R.id.btnConfirm -> {
                pay()
            }
        }
    }

    private fun pay() {
        // The agreement checkbox is checked before any selection is read, so an unchecked box only
        // shows a toast.
        if (!cbAgreeExplain.isChecked) {
            ToastUtil.showMessage("请勾选同意费用服务说明")
            return
        }
        // If either selection is null, this returns silently with no request and no message.
        viewModel.getPayOrderInfo(vipPriceViewType.getChoosePrice() ?: return, vipPayViewType.getChoosePayType() ?: return)
    }

    override fun onResume() {
        super.onResume()

        // After a confirmed success there is nothing left to check, so returning to the screen
        // does no more work.
        if (isCheckPaySuccess) {
            return;
        }

        // Runs on every resume, including when the user comes back from an external payment app.
        // The view model decides whether a status request is needed.
        viewModel.checkIsNeedCheckPayStatus();
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in setUpView. Without it, the receiver would keep a
        // reference to the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    /**
     * Inner class instance, so onReceive can call the activity's buyVipSuccess directly.
     */
    private val receiver = MyReceiver()

    inner class MyReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {
            // Only ACTION_PAY_SUCCESS is handled. It goes straight to buyVipSuccess without
            // calling becomeVip or setting isCheckPaySuccess.
            when (intent?.action) {

                "ACTION_PAY_SUCCESS" -> {

                    buyVipSuccess()

                }
            }
        }

    }

}
