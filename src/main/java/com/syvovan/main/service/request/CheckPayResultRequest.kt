package com.syvovan.main.service.request

/**
 *
 * 描述：查询支付结果请求参数
 *
 */

class CheckPayResultRequest(var orderno: String)
