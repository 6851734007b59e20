package com.syvovan.main.service.request

/**
 *
 * 描述：获取贴纸列表请求参数
 *
 */

class GetImageStickerListRequest()
