package com.syvovan.main.service.request

/**
 *
 * 描述：获取订单商品列表请求参数
 *
 */

class GetOrderPriceRequest()
