package com.syvovan.main.service.request

/**
 *
 * 描述：获取设备码请求参数
 *
 */

class GetDeviceCodeRequest()
