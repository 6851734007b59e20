/*
 * Same shape as AppConfig's list, but with a single entry.
 */
package com.syvovan.componentlib.constant

class NoneConfig {
    companion object {
        var apps : Array<String> = arrayOf(
                ""
        )
    }
}
