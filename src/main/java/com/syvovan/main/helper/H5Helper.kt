/*
 * Builds the fixed web page addresses for the service agreement, privacy, help and feedback pages,
 * each carrying the same APP_ID path segment.
 */
package com.syvovan.main.helper

class H5Helper {

    companion object {

        private const val APP_ID = "17"

        fun getUserProtocolUrl() = "http://h5.vendor.example/h5app/content/${APP_ID}/userservice"

        fun getSecretProtocolUrl() = "http://h5.vendor.example/h5app/content/${APP_ID}/privacy"

        fun getHelpUrl() = "http://h5.vendor.example/h5app/content/$APP_ID/usehelp"

        fun getFeedBackUrl() = "http://h5.vendor.example/h5app/suggest/$APP_ID/202632"

    }
}
