package com.syvovan.main.service.request

/**
 *
 * 描述：根据设备码获取用户信息请求参数
 *
 */

class GetUserInfoRequest()
