package com.syvovan.main.module.vip

/**
 * One pay method row: icon, name and the server's pay type (1 WeChat, 2 Alipay).
 */
class VipPay(val pic: Int, val name: String, val type: Int)
