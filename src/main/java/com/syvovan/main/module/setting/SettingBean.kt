/*
 * Holds one settings row: icon resource, label, click action and logout-row flag.
 */
package com.syvovan.main.module.setting

class SettingBean(val pic: Int, val name: String, val deal: () -> Unit, val isLoginOut: Boolean = false)
