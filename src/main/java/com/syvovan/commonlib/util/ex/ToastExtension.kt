package com.syvovan.commonlib.util.ex

/** toast方法顶层函数重载扩展 */
class ToastExtension
