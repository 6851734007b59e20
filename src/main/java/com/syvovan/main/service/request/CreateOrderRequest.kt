package com.syvovan.main.service.request

/**
 *
 * 描述：创建订单请求参数
 *
 */

class CreateOrderRequest(val proid: String, val ptype: String)
